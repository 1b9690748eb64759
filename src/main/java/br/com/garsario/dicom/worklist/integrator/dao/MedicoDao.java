/*
 * Reads and inserts rows of sc_cad.tbl_med through the shared ConexaoPostgres, using one instance
 * created on the first getInstancia call. Each public method closes the connection in finally, so
 * each call stands alone. The insert takes its code from the sc_cad.sq_med sequence before
 * writing, and commits inside the private overload before the public one closes the connection.
 * Names are stored and looked up trimmed and upper-cased, so both lookups and inserts see the same
 * normalized form.
 */
package br.com.garsario.dicom.worklist.integrator.dao;

import br.com.garsario.dicom.worklist.integrator.model.MedicoModel;
import br.com.garsario.dicom.worklist.integrator.to.MedicoTo;
import br.com.garsario.dicom.worklist.integrator.util.ConexaoPostgres;

import java.util.Date;

public class MedicoDao extends GenericDao {
	
	private static MedicoDao instancia;
	
	private MedicoDao() { }
	
	public static MedicoDao getInstancia() {
		
		if (instancia == null)
			instancia = new MedicoDao();
		
		return instancia;
	}


	public MedicoModel get(Long codigo) throws Exception {
		
		try {
			String comando = "select cd_med as codigo, nm_med as nome, nr_crm_med as crm, dt_inc_med as dataInclusao \n" +
					 "from sc_cad.tbl_med \n" +
					 "where cd_med = " + codigo.toString() + ";";
			
			MedicoModel medicoModel = (MedicoModel) ConexaoPostgres.getInstancia().executarGet(comando, MedicoModel.class);
			
			return medicoModel;
		}finally {
			ConexaoPostgres.getInstancia().fechaConexao();
		}
	}
	
	
	public MedicoModel get(String nome) throws Exception {
		
		try {
			String comando = "select cd_med as codigo, nm_med as nome, nr_crm_med as crm, dt_inc_med as dataInclusao \n" +
					 "from sc_cad.tbl_med \n" +
					 "where nm_med = '" + escaparTexto(nome.trim().toUpperCase()) + "';";
	
			MedicoModel medicoModel = (MedicoModel) ConexaoPostgres.getInstancia().executarGet(comando, MedicoModel.class);
			
			return medicoModel;
		}finally {
			ConexaoPostgres.getInstancia().fechaConexao();
		}
	}
	

	public Long inserir(MedicoTo medicoTo) throws Exception {
		try {
			// The sequence value is taken before the insert, and a PostgreSQL sequence does not
			// give back a value when the insert then fails.
			MedicoModel medicoModel = toToModel(medicoTo);
			return inserir(medicoModel);
		}finally {
			ConexaoPostgres.getInstancia().fechaConexao();
		}
	}
	
	
	private Long inserir(MedicoModel medicoModel) throws Exception{
		
		String comando = gerarComandoInsert(medicoModel);
		ConexaoPostgres.getInstancia().executarComando(comando);
		// Commits right after the insert; the public overload only closes the connection
		// afterwards.
		ConexaoPostgres.getInstancia().confirmaOperacoes();
		// The code is already known from the sequence, so no read-back query is needed.
		return medicoModel.getCodigo();
	}

	
	private String gerarComandoInsert(MedicoModel medicoModel) {
		
		// Name and CRM go through getCampoTexto and so are stored trimmed and upper-cased.
		String comando = "INSERT INTO sc_cad.tbl_med ( \n" +
						 "       cd_med, nm_med, nr_crm_med, dt_inc_med) \n" +
						 "VALUES (         " + getCampoNumero(medicoModel.getCodigo()) + ", \n" +
						 "        " + getCampoTexto(medicoModel.getNome()) + ", \n" +
						 "        " + getCampoTexto(medicoModel.getCrm()) + ", \n" +
						 "        " + getCampoData(medicoModel.getDataInclusao()) + ");";
		
		return comando;
	}
	
	
	private MedicoModel toToModel(MedicoTo medicoTo) throws Exception {
		
		MedicoModel medicoModel = new MedicoModel();
		
		medicoModel.setCodigo(ConexaoPostgres.getInstancia().getSequence("sc_cad.sq_med"));
		medicoModel.setNome(medicoTo.getNome());
		medicoModel.setCrm(medicoTo.getCrm());
		// The inclusion date is always the insert time, never taken from the input.
		medicoModel.setDataInclusao(new Date());
		
		return medicoModel;
	}
	
}
