/*
 * Lazily created singleton that loads "<name>.properties" from the classpath through WorkListDao's
 * class loader and caches each loaded file in a map under its name. getPropriedade returns single
 * values from the cached file, loading it on first use.
 */
package br.com.garsario.dicom.worklist.integrator.util;

import br.com.garsario.dicom.worklist.integrator.dao.WorkListDao;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropriedadesAplicacao {

	private PropriedadesAplicacao(){}
	
	private static PropriedadesAplicacao instancia;
	private Map<String, Properties> mapaPropriedades = null;
	
	public static PropriedadesAplicacao getInstancia(){
		if (instancia == null){
			instancia = new PropriedadesAplicacao();
		}
		
		return instancia;
	}
	
	/**
	 * Returns null when the file cannot be loaded or the key is absent.
	 */
	public String getPropriedade(String nomeArquivo, String nomePropriedade){
		if (mapaPropriedades == null){
			mapaPropriedades = new HashMap<String, Properties>();
		}
		
		Properties properties = mapaPropriedades.get(nomeArquivo);
		if (properties == null){
			properties = new Properties(); 
			// A missing file yields a null stream, so load throws NullPointerException and null is returned.
			InputStream is = WorkListDao.class.getClassLoader().getResourceAsStream(nomeArquivo + ".properties");
			
			try {
				properties.load(is);
				is.close();
				// Only a successful load is cached, so a file that failed to load is tried again
				// on every call.
				mapaPropriedades.put(nomeArquivo, properties);
			} catch (Exception e) {
				properties = null;				
			}			
		} 
		
		if (properties != null){
			return properties.getProperty(nomePropriedade);
		} else {
			return null;
		}		
	}
	
}
