/*
 * Serializable holder for one text value, title, read and written only through its getter and
 * setter.
 */
package br.com.garsario.dicom.worklist.integrator.model;

import java.io.Serializable;

public class EquipamentoModel implements Serializable{

	private static final long serialVersionUID = 6203958011412735364L;

	private String title;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
