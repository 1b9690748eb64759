/*
 * Discharges a patient through the shared ConexaoPostgres instance, using one instance created on
 * the first getInstancia call.
 */
package br.com.garsario.dicom.worklist.integrator.dao;

import br.com.garsario.dicom.worklist.integrator.util.ConexaoPostgres;

public class PacienteDao extends GenericDao {
	
	private static PacienteDao instancia;
	
	private PacienteDao() { }
	
	public static PacienteDao getInstancia() {
	
		if (instancia == null)
			instancia = new PacienteDao();
		
		return instancia;
	}

	
	/**
	 * Counts the patient's studies whose situacao_exclusao is null or 1 and, if there are any,
	 * sets them to 2. It then deletes the patient's worklist rows with situacao 1. The count, the
	 * update and both deletes all use the id escaped once at the start, and all the changes are
	 * committed together.
	 */
	public Long marcarAlta(String pacienteId) throws Exception {
		
		try {
			String pacienteIdSql = escaparTexto(pacienteId);
			
			String comando = "select count(*) \n" +
							"from study s \n" +
							"     inner join patient p on s.patient_fk = p.pk \n" +
							"where p.pat_id = '" + pacienteIdSql + "' \n" +
							"  and coalesce(s.situacao_exclusao, 1) = 1;";
			
			long qtde = ConexaoPostgres.getInstancia().getCount(comando);
			
			if (qtde > 0) {
				comando = "update study \n" +
					  	  "   set situacao_exclusao = 2 \n" +
						  "where patient_fk in (select pk from patient where pat_id = '" + pacienteIdSql + "') \n" +
						  "  and coalesce(situacao_exclusao, 1) = 1;";
				
				ConexaoPostgres.getInstancia().executarComando(comando);
			}
			
			// The worklist_ae rows that point at these worklist rows through worklist_fk are
			// removed before the worklist rows themselves.
			comando = "delete from worklist_ae where worklist_fk in (select pk from worklist where pat_id = '"  + pacienteIdSql + "' and situacao = 1);";
			ConexaoPostgres.getInstancia().executarComando(comando);
	
	
			comando = "delete from worklist where pat_id = '"  + pacienteIdSql + "' and situacao = 1;";
			ConexaoPostgres.getInstancia().executarComando(comando);
	
			// This one commit covers the study update and both deletes, and the finally below
			// closes the connection even when a statement fails.
			ConexaoPostgres.getInstancia().confirmaOperacoes();
		
			// Returns the count taken before the update, so 3 pending studies give 3 even when no
			// worklist rows were deleted.
			return qtde;
		}finally {
			ConexaoPostgres.getInstancia().fechaConexao();
		}
	}
}
