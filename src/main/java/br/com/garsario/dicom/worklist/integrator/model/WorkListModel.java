/*
 * Carries one worklist row between WorkListDao's queries and its callers, with property names
 * matching the column aliases used in the DAO's selects. Dates and times are mostly kept as text
 * in storage formats; read queries set data to dd/MM/yyyy text, while toToModel sets it to
 * yyyyMMdd. situacao holds the stored status, and situacaoNova is filled only by read queries.
 * toString builds a labelled, multi-line summary for display or logging.
 */
package br.com.garsario.dicom.worklist.integrator.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WorkListModel implements Serializable{

	/**
	 * Fixed so that serialized copies stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 4087108116893648286L;

	/**
	 * Primary key of the worklist row, taken from worklist_pk_seq when a worklist is built for
	 * insertion.
	 */
	private Long codigo;
	private String pacienteId;
	private String pacienteNome;
	private String pacienteSexo;
	/**
	 * yyyyMMdd text, or eight zeros when the request had no birth date.
	 */
	private String pacienteDataNascimento;
	private String exameId;
	private String exameUniversalId;
	private String modalidade;
	private String equipamentoId;
	/**
	 * Set to the insert time by toToModel and written to sched_datetime.
	 */
	private Date dataInclusao;
	/**
	 * Format depends on origin: yyyyMMdd when built for insertion, dd/MM/yyyy when read back
	 * through the DAO's selects.
	 */
	private String data;
	/**
	 * HHmmss text of the scheduled time.
	 */
	private String hora;
	private String medicoExecutor;
	private String descricaoProcedimento;
	private String procedimentoId;
	private String descricaoRequisicao;
	private String requisicaoId;
	/**
	 * Stored status: 1 registered, 2 sent, 3 done, 4 deleted, matching the legend in toString.
	 */
	private Integer situacao;
	/**
	 * Derived by the select queries (3 when a study row exists, otherwise situacao); it has no
	 * column of its own and is never inserted.
	 */
	private Integer situacaoNova;
	/**
	 * 1 private, 2 insurance, 3 SUS, per the constants in WorkListDao.
	 */
	private Integer formaPagto;
	private Long codigoMedico;
	/**
	 * Comes from study.study_datetime and stays null when the worklist has no matching study row.
	 */
	private Date dataRealizacaoExame;
	
	private MedicoModel medico;
	
	public Long getCodigo() {
		return codigo;
	}
	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}
	public String getPacienteId() {
		return pacienteId;
	}
	public void setPacienteId(String pacienteId) {
		this.pacienteId = pacienteId;
	}
	public String getPacienteNome() {
		return pacienteNome;
	}
	public void setPacienteNome(String pacienteNome) {
		this.pacienteNome = pacienteNome;
	}
	public String getExameId() {
		return exameId;
	}
	public void setExameId(String exameId) {
		this.exameId = exameId;
	}
	public String getExameUniversalId() {
		return exameUniversalId;
	}
	public void setExameUniversalId(String exameUniversalId) {
		this.exameUniversalId = exameUniversalId;
	}
	public String getModalidade() {
		return modalidade;
	}
	public void setModalidade(String modalidade) {
		this.modalidade = modalidade;
	}
	public String getEquipamentoId() {
		return equipamentoId;
	}
	public void setEquipamentoId(String equipamentoId) {
		this.equipamentoId = equipamentoId;
	}
	public Date getDataInclusao() {
		return dataInclusao;
	}
	public void setDataInclusao(Date dataInclusao) {
		this.dataInclusao = dataInclusao;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
	public String getMedicoExecutor() {
		return medicoExecutor;
	}
	public void setMedicoExecutor(String medicoExecutor) {
		this.medicoExecutor = medicoExecutor;
	}
	public String getDescricaoProcedimento() {
		return descricaoProcedimento;
	}
	public void setDescricaoProcedimento(String descricaoProcedimento) {
		this.descricaoProcedimento = descricaoProcedimento;
	}
	public String getProcedimentoId() {
		return procedimentoId;
	}
	public void setProcedimentoId(String procedimentoId) {
		this.procedimentoId = procedimentoId;
	}
	public Integer getSituacao() {
		return situacao;
	}
	public void setSituacao(Integer situacao) {
		this.situacao = situacao;
	}
	public Integer getFormaPagto() {
		return formaPagto;
	}
	public void setFormaPagto(Integer formaPagto) {
		this.formaPagto = formaPagto;
	}
	public String getPacienteSexo() {
		return pacienteSexo;
	}
	public void setPacienteSexo(String pacienteSexo) {
		this.pacienteSexo = pacienteSexo;
	}
	public String getDescricaoRequisicao() {
		return descricaoRequisicao;
	}
	public void setDescricaoRequisicao(String descricaoRequisicao) {
		this.descricaoRequisicao = descricaoRequisicao;
	}
	public String getRequisicaoId() {
		return requisicaoId;
	}
	public void setRequisicaoId(String requisicaoId) {
		this.requisicaoId = requisicaoId;
	}
	public Long getCodigoMedico() {
		return codigoMedico;
	}
	public void setCodigoMedico(Long codigoMedico) {
		this.codigoMedico = codigoMedico;
	}
	public MedicoModel getMedico() {
		return medico;
	}
	public void setMedico(MedicoModel medico) {
		this.medico = medico;
	}
	public String getPacienteDataNascimento() {
		return pacienteDataNascimento;
	}
	public void setPacienteDataNascimento(String pacienteDataNascimento) {
		this.pacienteDataNascimento = pacienteDataNascimento;
	}
	public Integer getSituacaoNova() {
		return situacaoNova;
	}
	public void setSituacaoNova(Integer situacaoNova) {
		this.situacaoNova = situacaoNova;
	}
	
	/**
	 * Null fields print as the word null; the numeric codes are followed by inline legends so the
	 * output can be read without the constants.
	 */
	@Override
	public String toString() {
		String retorno = "Data: " + getData() + "\n" +  
				"Descrição procedimento: " + getDescricaoProcedimento() +  "\n" +  
				"Descrição requisição: " + getDescricaoRequisicao() +  "\n" +  
				"EquipamentoId: " + getEquipamentoId() +  "\n" +  
				"ExameId: " + getExameId() +  "\n" +  
				"Exame Universal Id: " + getExameUniversalId() +  "\n" +  
				"Hora: " + getHora() +  "\n" +  
				"Médico executor: " + getMedicoExecutor() +  "\n" +  
				"Modalidade: " + getModalidade() +  "\n" +  
				"Data nascimento do paciente: " + getPacienteDataNascimento() +  "\n" +  
				"PacienteId: " + getPacienteId() +  "\n" +  
				"Paciente Nome: " + getPacienteNome() +  "\n" +  
				"Paciente Sexo: " + getPacienteSexo() +  "\n" +  
				"ProcedimentoId: " + getProcedimentoId() +  "\n" +  
				"RquisicaoId: " + getRequisicaoId() +  "\n" +  
				"Código: " + getCodigo() +  "\n" +  
				"Código do Médico: " + getCodigoMedico() +  "\n" +
				"Forma pagto: " + getFormaPagto() + " (1 - PARTICULAR; 2 - CONVENIO; 3 - SUS) \n" +
				"Situação: " + getSituacao() + " (1 - CADASTRADO; 2 - ENVIADO; 3 - REALIZADO; 4 - EXCLUIDO) \n";
		
		// Added only when the exam date is set, which in the DAO's reads means a study row was
		// joined.
		if (getDataRealizacaoExame() != null) {
			// The formatter is created on each call rather than shared between calls.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			
			retorno += "Data realização: " + sdf.format(getDataRealizacaoExame()) + " \n";
		}
		
		return retorno;
	}
	public Date getDataRealizacaoExame() {
		return dataRealizacaoExame;
	}
	public void setDataRealizacaoExame(Date dataRealizacaoExame) {
		this.dataRealizacaoExame = dataRealizacaoExame;
	}
}
