/*
 * Serializable bean with a numeric code, a name, a crm text and an inclusion date, each exposed
 * through a getter and setter; ConexaoPostgresTest inserts, updates and reads it back against a
 * table whose columns carry the same four names.
 */
package br.com.garsario.dicom.worklist.integrator.model;

import java.io.Serializable;
import java.util.Date;

public class MedicoModel implements Serializable{

	private static final long serialVersionUID = -2081553916436412057L;

	private Long codigo;
	private String nome;
	private String crm;
	private Date dataInclusao;
	
	public Long getCodigo() {
		return codigo;
	}
	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCrm() {
		return crm;
	}
	public void setCrm(String crm) {
		this.crm = crm;
	}
	public Date getDataInclusao() {
		return dataInclusao;
	}
	public void setDataInclusao(Date dataInclusao) {
		this.dataInclusao = dataInclusao;
	}
}
