/*
 * Gives one shared instance, created on the first getInstancia call, whose getMaximo reads the
 * highest aet value from table ae, aliased as title, into an EquipamentoModel through
 * ConexaoPostgres.executarGet.
 */
package br.com.garsario.dicom.worklist.integrator.dao;

import br.com.garsario.dicom.worklist.integrator.model.EquipamentoModel;
import br.com.garsario.dicom.worklist.integrator.util.ConexaoPostgres;

public class EquipamentoDao extends GenericDao {
	
	private static EquipamentoDao instancia;
	
	private EquipamentoDao() { }
	
	public static EquipamentoDao getInstancia() {
	
		if (instancia == null)
			instancia = new EquipamentoDao();
		
		return instancia;
	}

	public EquipamentoModel getMaximo() throws Exception {
		
		String comando = "select max(aet) as title \n" +
						 "from ae;";
		
		EquipamentoModel equipamentoModel = (EquipamentoModel) ConexaoPostgres.getInstancia().executarGet(comando, EquipamentoModel.class);
		
		return equipamentoModel;
	}
}
