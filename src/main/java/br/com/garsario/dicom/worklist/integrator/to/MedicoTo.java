/*
 * Serializable carrier of a name and a crm text that MedicoDao.inserir accepts to register a
 * record and return its new code.
 */
package br.com.garsario.dicom.worklist.integrator.to;

import java.io.Serializable;

public class MedicoTo implements Serializable {

	private static final long serialVersionUID = 1735640930224317855L;
	
	private String nome;
	private String crm;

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
}
