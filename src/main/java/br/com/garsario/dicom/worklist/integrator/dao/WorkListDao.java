/*
 * Stores scheduling requests as rows of the worklist table and reads them back, running every
 * statement through the shared ConexaoPostgres instance and calling fechaConexao in each public
 * method's finally block. An insert goes from a WorkListTo through toToModel, which takes the key
 * from a sequence, looks up equipment and doctor and fills fixed values, then through an INSERT
 * assembled as text. Reads left-join the study table, so a worklist whose study_id matches a study
 * row counts as done (3), and a stored status that lags is written back as 3 before returning.
 * Deletion only sets the status to 4, and is refused once the exam is done.
 */
package br.com.garsario.dicom.worklist.integrator.dao;

import br.com.garsario.dicom.worklist.integrator.model.EquipamentoModel;
import br.com.garsario.dicom.worklist.integrator.model.MedicoModel;
import br.com.garsario.dicom.worklist.integrator.model.WorkListModel;
import br.com.garsario.dicom.worklist.integrator.to.WorkListTo;
import br.com.garsario.dicom.worklist.integrator.util.ConexaoPostgres;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkListDao extends GenericDao{
	/**
	 * Created lazily by getInstancia; the private constructor makes that method the only way to
	 * obtain one.
	 */
	private static WorkListDao instancia;
	
	/**
	 * Codes kept in the situacao column; excluir writes 4, which has no constant here but is
	 * labelled deleted in WorkListModel.toString.
	 */
	public static final int ST_CADASTRADO = 1;
	public static final int ST_ENVIADO = 2;
	public static final int ST_REALIZADO = 3;
	
	/**
	 * Codes kept in the forma_pagto column; toToModel always writes FORMA_PAGTO_SUS.
	 */
	public static final int FORMA_PAGTO_PARTICULAR = 1;
	public static final int FORMA_PAGTO_CONVENIO = 2;
	public static final int FORMA_PAGTO_SUS = 3;
	
	private WorkListDao () {}
	
	public static WorkListDao getInstancia() 
	{
		if(instancia == null)
			instancia = new WorkListDao();
		
		return instancia;
	}
	
	/**
	 * Returns the primary key that toToModel took from the sequence, so the caller gets it without
	 * reading the row back; the connection is closed even when mapping or the insert throws.
	 */
	public Long inserir(WorkListTo workListTo) throws Exception {
		try {
			WorkListModel workListModel = toToModel(workListTo);
			
			inserir(workListModel);
			
			return workListModel.getCodigo();
		} finally {
			ConexaoPostgres.getInstancia().fechaConexao();
		}
	}

	/**
	 * Runs the INSERT and commits it straight away.
	 */
	private void inserir(WorkListModel workListModel) throws Exception {
		String comando = gerarComandoInsert(workListModel);
		
		ConexaoPostgres.getInstancia().executarComando(comando);
		ConexaoPostgres.getInstancia().confirmaOperacoes();
	}

	/**
	 * The column list and the VALUES list are paired by position, so adding or moving a column
	 * means changing both lists in the same order. Numbers go through getCampoNumero, text through
	 * getCampoTexto and dataInclusao through getCampoData, all from the parent class. sched_date
	 * gets the yyyyMMdd text and sched_time the HHmmss text made in toToModel.
	 */
	private String gerarComandoInsert(WorkListModel workListModel) {
		String comando = "INSERT INTO worklist( \n" + 
		"       pk, pat_id, pat_name, study_id, study_iuid, modality, sched_aet, \n" +
		"       sched_datetime, sched_date, sched_time, ref_physician, sched_proc_desc, \n" +
		"       sched_proc_id, situacao, forma_pagto, pat_sex, req_proc_desc, \n" + 
		"       req_proc_id, cd_med, pat_birthdate) \n" + 
		"VALUES (         " + getCampoNumero(workListModel.getCodigo()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getPacienteId()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getPacienteNome()) + ", \n" +
		"        " + getCampoTexto(workListModel.getExameId()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getExameUniversalId()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getModalidade()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getEquipamentoId()) + ", \n" + 
		"        " + getCampoData(workListModel.getDataInclusao()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getData()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getHora()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getMedicoExecutor()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getDescricaoProcedimento()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getProcedimentoId()) + ", \n" + 
		"        " + getCampoNumero(workListModel.getSituacao()) + ", \n" + 
		"        " + getCampoNumero(workListModel.getFormaPagto()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getPacienteSexo()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getDescricaoRequisicao()) + ", \n" + 
		"        " + getCampoTexto(workListModel.getRequisicaoId()) + ", \n" + 
		"        " + getCampoNumero(workListModel.getCodigoMedico()) + ", \n" +
		"        " + getCampoTexto(workListModel.getPacienteDataNascimento()) + ");";

		return comando;
	}

	/**
	 * Looks up the worklist by study id, with column aliases named after WorkListModel fields for
	 * executarGet to fill. sched_date is kept as yyyyMMdd text and comes back as dd/MM/yyyy text.
	 * situacaoNova is 3 when a study row with the same study_id exists and otherwise copies
	 * situacao.
	 */
	public WorkListModel get(String exameId) throws Exception {
		try {
			String exameIdSql = escaparTexto(exameId);
			String comando = 
					"select w.pk as codigo, w.pat_id as pacienteId, w.pat_name as pacienteNome, w.study_id as exameId, s.study_iuid as exameUniversalId, w.modality as modalidade, w.sched_aet as equipamentoId, \n" + 
					"       w.sched_datetime as dataInclusao, to_char(to_date(w.sched_date, 'yyyyMMdd'), 'dd/MM/yyyy') as data, w.sched_time as hora, w.ref_physician as medicoExecutor, w.sched_proc_desc as descricaoProcedimento, \n" + 
					"       w.sched_proc_id as procedimentoId, w.situacao, case when s.pk is not null then 3 else w.situacao end as situacaoNova, w.forma_pagto as formaPagto, w.pat_sex as pacienteSexo, w.req_proc_desc as descricaoRequisicao, \n" + 
					"       w.req_proc_id as requisicaoId, w.cd_med as codigoMedico, w.pat_birthdate as pacienteDataNascimento, s.study_datetime as dataRealizacaoExame \n" + 
					"from worklist w \n" + 
					"     left join study s on w.study_id = s.study_id \n" + 
					"where w.study_id = '" + exameIdSql + "';";
			
			WorkListModel worklistModel = (WorkListModel) ConexaoPostgres.getInstancia().executarGet(comando, WorkListModel.class);
			
			// The null checks keep the comparisons below from unboxing a null Integer. Example:
			// stored situacao 2 with a matching study row gives situacaoNova 3, so both the model
			// and the row become 3; stored 3 needs no update.
			if (worklistModel != null &&
				worklistModel.getSituacaoNova() != null &&
				worklistModel.getSituacao() != null)
			{
				if (worklistModel.getSituacaoNova() == WorkListDao.ST_REALIZADO &&
						worklistModel.getSituacao() != WorkListDao.ST_REALIZADO) {
					worklistModel.setSituacao(WorkListDao.ST_REALIZADO);
					// Updates by pk and commits at once, so the column itself holds 3 and later
					// reads or excluir see the exam as done.
					comando = "update worklist set situacao = " + WorkListDao.ST_REALIZADO + " where pk = " + worklistModel.getCodigo() + ";"; 
					ConexaoPostgres.getInstancia().executarComando(comando);
					ConexaoPostgres.getInstancia().confirmaOperacoes();
				}
			}
			
			return worklistModel;
		} finally {
			ConexaoPostgres.getInstancia().fechaConexao();
		}
	}

	/**
	 * Returns worklists whose study row was created at or after dataInicial; the s.pk filter keeps
	 * only joined rows, so each one has situacaoNova 3. The date is formatted as yyyy-MM-dd
	 * HH:mm:ss in the JVM's default time zone. When nothing matches, the result is null rather
	 * than an empty list.
	 */
	public List<WorkListModel> getRealizados(Date dataInicial) throws Exception {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String comando = 
					"select w.pk as codigo, w.pat_id as pacienteId, w.pat_name as pacienteNome, w.study_id as exameId, s.study_iuid as exameUniversalId, w.modality as modalidade, w.sched_aet as equipamentoId, \n" +  
					"       w.sched_datetime as dataInclusao, to_char(to_date(w.sched_date, 'yyyyMMdd'), 'dd/MM/yyyy') as data, w.sched_time as hora, w.ref_physician as medicoExecutor, w.sched_proc_desc as descricaoProcedimento, \n" + 
					"       w.sched_proc_id as procedimentoId, w.situacao, case when s.pk is not null then 3 else w.situacao end as situacaoNova, w.forma_pagto as formaPagto, w.pat_sex as pacienteSexo, w.req_proc_desc as descricaoRequisicao, \n" +  
					"       w.req_proc_id as requisicaoId, w.cd_med as codigoMedico, w.pat_birthdate as pacienteDataNascimento, s.study_datetime as dataRealizacaoExame \n" +  
					"from worklist w \n" +  
					"     left join study s on w.study_id = s.study_id \n" +  
					"where s.created_time >= '" + sdf.format(dataInicial) + "' " +   
					"and s.pk is not null;" ; 
			
			List<Object> listaObject = ConexaoPostgres.getInstancia().executarPesquisar(comando, WorkListModel.class);
			List<WorkListModel> listaWorkListModel = null;
			
			if (listaObject != null &&
				listaObject.size() > 0){
				listaWorkListModel = new ArrayList<WorkListModel>();
				
				for (Object itemListaObject : listaObject) {
					WorkListModel worklistModel = (WorkListModel) itemListaObject;
					
					// Rows with a null situacao or situacaoNova are left out of the result; the
					// others are promoted to 3 one at a time, with one update and commit each.
					if (worklistModel != null &&
						worklistModel.getSituacaoNova() != null &&
						worklistModel.getSituacao() != null)
					{
						if (worklistModel.getSituacaoNova() == WorkListDao.ST_REALIZADO &&
								worklistModel.getSituacao() != WorkListDao.ST_REALIZADO) {
							worklistModel.setSituacao(WorkListDao.ST_REALIZADO);
							comando = "update worklist set situacao = " + WorkListDao.ST_REALIZADO + " where pk = " + worklistModel.getCodigo() + ";"; 
							ConexaoPostgres.getInstancia().executarComando(comando);
							ConexaoPostgres.getInstancia().confirmaOperacoes();
						}
			
						listaWorkListModel.add(worklistModel);	
					}
				}
			}
			
			return listaWorkListModel;
		} finally {
			ConexaoPostgres.getInstancia().fechaConexao();
		}
	}

	/**
	 * Refuses when get finds nothing or when the status is 3. Because get first promotes any
	 * worklist that has a study row, an exam that already has a study cannot be deleted. The
	 * update matches on study_id, so every worklist row sharing that id gets status 4.
	 */
	public void excluir(String exameId) throws Exception {
		try {
			WorkListModel workListModel = get(exameId);
			
			if (workListModel == null)
					throw new Exception("Worklist vinculado ao exameId: " + exameId + " não foi encontrado!");
			
			if (workListModel.getSituacao() != null &&
				workListModel.getSituacao() == WorkListDao.ST_REALIZADO)
				throw new Exception("Worklist não pode ser excluído pois o exame " + workListModel.getExameId() + " já foi realizado!");

			String exameIdSql = escaparTexto(exameId);
			String comando = 
					"update worklist set situacao = 4 \n" + 
					"where study_id = '" + exameIdSql + "';";
			
			ConexaoPostgres.getInstancia().executarComando(comando);
			ConexaoPostgres.getInstancia().confirmaOperacoes();
		} finally {
			ConexaoPostgres.getInstancia().fechaConexao();
		}
	}

	/**
	 * Fills every column value; the sequence value is taken first because inserir returns it and
	 * requisicaoId reuses it as text.
	 */
	private WorkListModel toToModel(WorkListTo workListTo) throws Exception {
		WorkListModel workListModel = new WorkListModel();
		workListModel.setCodigo(ConexaoPostgres.getInstancia().getSequence("worklist_pk_seq"));
		workListModel.setCodigoMedico(workListTo.getCodigoMedico());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		// data (yyyyMMdd) and, below, hora (HHmmss) both come from the one dataAgendamento, which
		// therefore must be non-null.
		workListModel.setData(sdf.format(workListTo.getDataAgendamento()));
		workListModel.setDataInclusao(new Date());
		workListModel.setDescricaoProcedimento(workListTo.getDescricaoProcedimento());
		// The requisition description is deliberately the procedure description; WorkListTo has no
		// separate field for it here.
		workListModel.setDescricaoRequisicao(workListTo.getDescricaoProcedimento());

		// The equipment title from EquipamentoDao.getMaximo becomes sched_aet; when there is none,
		// the insert is stopped with an exception.
		EquipamentoModel equipamentoModel = EquipamentoDao.getInstancia().getMaximo();
		
		if (equipamentoModel != null && equipamentoModel.getTitle() != null) {
			workListModel.setEquipamentoId(equipamentoModel.getTitle());
		} else
			throw new Exception ("Não existe nenhum equipamento cadastrado");
		
		workListModel.setExameId(workListTo.getExameId());
		// Payment type is fixed to SUS (3) whatever the request holds.
		workListModel.setFormaPagto(FORMA_PAGTO_SUS);
		
		sdf = new SimpleDateFormat("HHmmss");
		
		workListModel.setHora(sdf.format(workListTo.getDataAgendamento()));
				
		// The doctor's name becomes ref_physician; an unknown codigoMedico aborts the insert with
		// an exception.
		MedicoModel medicoModel = MedicoDao.getInstancia().get(workListTo.getCodigoMedico());
		
		if (medicoModel != null)
			workListModel.setMedicoExecutor(medicoModel.getNome());
		else
			throw new Exception ("Código de médico: " + workListTo.getCodigoMedico() + " não encontrado no banco de dados");
		
		workListModel.setModalidade(workListTo.getModalidade());
		
		if (workListTo.getPacienteDataNascimento() != null) {
			sdf = new SimpleDateFormat("yyyyMMdd");
			workListModel.setPacienteDataNascimento(sdf.format(workListTo.getPacienteDataNascimento()));	
		} else {
			// A missing birth date is written as eight zeros, keeping the yyyyMMdd width.
			workListModel.setPacienteDataNascimento("00000000");
		}
		
		workListModel.setPacienteId(workListTo.getPacienteId());
		workListModel.setPacienteNome(workListTo.getPacienteNome());
		workListModel.setPacienteSexo(workListTo.getPacienteSexo());
		// Procedure id is always the fixed text "01".
		workListModel.setProcedimentoId("01");
		workListModel.setRequisicaoId(workListModel.getCodigo().toString());
		// New worklists always start at status 1; get and getRealizados later move them to 3.
		workListModel.setSituacao(ST_CADASTRADO);
		
		return workListModel;
	}
}
