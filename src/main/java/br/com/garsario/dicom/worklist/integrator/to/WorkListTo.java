/*
 * Serializable bean that carries one worklist entry: the patient's identity, sex and birth date,
 * the exam, modality and equipment, the scheduled time, the procedure description and a doctor
 * code. It has only matching get/set pairs, with no validation and no defaults.
 */
package br.com.garsario.dicom.worklist.integrator.to;

import java.io.Serializable;
import java.util.Date;

public class WorkListTo implements Serializable {

	private static final long serialVersionUID = -3273464810893492246L;
	
	private String pacienteId;
	private String pacienteNome;
	private String pacienteSexo;
	private Date   pacienteDataNascimento;
	private String exameId;
	private String modalidade;
	private String equipamentoId;
	private Date dataAgendamento;
	private String descricaoProcedimento;	
	/**
	 * Every field has an object type, so any of them may be null; an unset doctor code is null,
	 * not 0.
	 */
	private Long codigoMedico;

	/**
	 * Each accessor name is get or set plus the field name with its first letter upper-cased, the
	 * pattern ConexaoPostgres builds by reflection, so renaming a field means renaming its
	 * accessors.
	 */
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
	public String getDescricaoProcedimento() {
		return descricaoProcedimento;
	}
	public void setDescricaoProcedimento(String descricaoProcedimento) {
		this.descricaoProcedimento = descricaoProcedimento;
	}
	public String getPacienteSexo() {
		return pacienteSexo;
	}
	public void setPacienteSexo(String pacienteSexo) {
		this.pacienteSexo = pacienteSexo;
	}
	public Long getCodigoMedico() {
		return codigoMedico;
	}
	public void setCodigoMedico(Long codigoMedico) {
		this.codigoMedico = codigoMedico;
	}
	public Date getPacienteDataNascimento() {
		return pacienteDataNascimento;
	}
	/**
	 * The caller's Date object itself is stored and returned, so later changes to that object show
	 * through this bean.
	 */
	public void setPacienteDataNascimento(Date pacienteDataNascimento) {
		this.pacienteDataNascimento = pacienteDataNascimento;
	}
	public Date getDataAgendamento() {
		return dataAgendamento;
	}
	public void setDataAgendamento(Date dataAgendamento) {
		this.dataAgendamento = dataAgendamento;
	}
}
