/*
 * Checks that MedicoDao.inserir stores the name upper-cased and that the record can be found both
 * by code and by name.
 */
package br.com.garsario.dicom.worklist.integrator.dao;

import static org.junit.Assert.assertEquals;

import br.com.garsario.dicom.worklist.integrator.BancoTeste;
import br.com.garsario.dicom.worklist.integrator.to.MedicoTo;

import org.junit.Test;

public class MedicoDaoTest extends BancoTeste {

	private Long inserir(String nome) throws Exception {
		MedicoTo medicoTo = new MedicoTo();
		medicoTo.setNome(nome);
		medicoTo.setCrm("1234");
		return MedicoDao.getInstancia().inserir(medicoTo);
	}

	@Test
	public void cadastraEEncontraPorCodigoENome() throws Exception {
		Long codigo = inserir("Dr. Carlos");

		assertEquals("DR. CARLOS", MedicoDao.getInstancia().get(codigo).getNome());
		assertEquals("1234", MedicoDao.getInstancia().get(codigo).getCrm());
		// The name lookup ignores surrounding spaces and letter case.
		assertEquals(codigo, MedicoDao.getInstancia().get("  dr. carlos ").getCodigo());

		// A name containing an apostrophe must be stored and found like any other name.
		Long codigoApostrofo = inserir("Ana D'Avila");
		assertEquals(codigoApostrofo, MedicoDao.getInstancia().get("ana d'avila").getCodigo());
	}
}
