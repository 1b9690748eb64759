/*
 * Checks that PacienteDao.marcarAlta updates one patient's studies and deletes that patient's
 * still-pending worklist entries, leaving other patients untouched.
 */
package br.com.garsario.dicom.worklist.integrator.dao;

import static org.junit.Assert.assertEquals;

import br.com.garsario.dicom.worklist.integrator.BancoTeste;

import org.junit.Test;

public class PacienteDaoTest extends BancoTeste {

	@Test
	public void altaMarcaOsExamesERemoveOsWorklistsPendentes() throws Exception {
		executar("insert into patient (pk, pat_id) values (?, ?), (?, ?)", 1L, "P1", 2L, "P2");
		// P1 has studies 1 to 3 with situacao_exclusao null, 1 and 3; study 4 belongs to P2.
		executar("insert into study (pk, patient_fk, situacao_exclusao) values (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				1L, 1L, null, 2L, 1L, 1, 3L, 1L, 3, 4L, 2L, null);
		executar("insert into worklist (pk, pat_id, situacao) values (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				1L, "P1", WorkListDao.ST_CADASTRADO, 2L, "P1", WorkListDao.ST_REALIZADO, 3L, "P2", WorkListDao.ST_CADASTRADO);
		executar("insert into worklist_ae (worklist_fk) values (?), (?)", 1L, 3L);

		// Two rows change: study 1 (null) and study 2 (1) both become 2, study 3 keeps 3, and
		// study 4 belongs to P2.
		assertEquals(Long.valueOf(2), PacienteDao.getInstancia().marcarAlta("P1"));

		assertEquals("1:2,2:2,3:3,4:", consultar("select string_agg(pk || ':' || coalesce(situacao_exclusao::text, ''), ',' order by pk) from study"));
		// Only P1's pending worklist 1 is removed; performed worklist 2 and P2's worklist 3
		// remain, and the worklist_ae link to 1 goes with it.
		assertEquals("2,3", consultar("select string_agg(pk::text, ',' order by pk) from worklist"));
		assertEquals("3", consultar("select string_agg(worklist_fk::text, ',') from worklist_ae"));
	}
}
