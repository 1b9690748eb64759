/*
 * Renders Java values as SQL literal text for the DAOs to join into statement strings. Each helper
 * returns the bare word null for a null input, so the result goes into the SQL unquoted.
 */
package br.com.garsario.dicom.worklist.integrator.dao;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GenericDao {

	protected String getCampoData(Date data) {
		
		String campo = "null";
		if (data != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Gives a quoted yyyy-MM-dd HH:mm:ss value; milliseconds are dropped.
			campo = "'" + sdf.format(data) + "'";
		}
		
		return campo;
	}
	
	
	protected String getCampoTexto(String texto) {
			
		String campo = "null";
		if (texto != null) {
			// Text is trimmed and upper-cased before the quotes are doubled, so " ab'c " is
			// written as 'AB''C'.
			campo = "'" + escaparTexto(texto.trim().toUpperCase()) + "'";
		}
			
		return campo;
	}

	protected String getCampoNumero(Number numero) {
	
		String campo = "null";
		if (numero != null) {
			campo = numero.toString();
		}
	
		return campo;
	}

	// duplica as aspas simples para uso seguro dentro de um literal SQL
	protected String escaparTexto(String texto) {
		
		return texto == null ? null : texto.replace("'", "''");
	}
}
