/*
 * Exercises WorkListDao scheduling, lookup, listing and deletion against a database seeded with
 * equipment AE1 and AE2 and one doctor. An exam counts as performed once a study row with the same
 * study_id exists, which realizar inserts directly. Each read through the DAO (get, getRealizados,
 * excluir) is expected to detect that study and write situacao 3 back to the worklist row, which
 * the situacao helper checks in the table itself.
 */
package br.com.garsario.dicom.worklist.integrator.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.garsario.dicom.worklist.integrator.BancoTeste;
import br.com.garsario.dicom.worklist.integrator.model.WorkListModel;
import br.com.garsario.dicom.worklist.integrator.to.MedicoTo;
import br.com.garsario.dicom.worklist.integrator.to.WorkListTo;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class WorkListDaoTest extends BancoTeste {

	/**
	 * 365 days in milliseconds is 31,536,000,000, too large for int, so the first factor is a long
	 * literal.
	 */
	private static final long UM_ANO = 365L * 24 * 60 * 60 * 1000;

	/**
	 * Code of the doctor registered before each test, so schedules can point at a known doctor.
	 */
	private Long codigoMedico;

	@Before
	public void cadastrarMedicoEEquipamentos() throws Exception {
		executar("insert into ae (aet) values (?), (?)", "AE1", "AE2");
		MedicoTo medicoTo = new MedicoTo();
		medicoTo.setNome("DR. CARLOS");
		codigoMedico = MedicoDao.getInstancia().inserir(medicoTo);
	}

	/**
	 * Schedules exam exameId for patient P1 at the current time and returns the new worklist key.
	 */
	private Long agendar(String exameId, Long medico) throws Exception {
		WorkListTo workListTo = new WorkListTo();
		workListTo.setCodigoMedico(medico);
		workListTo.setDataAgendamento(new Date());
		workListTo.setExameId(exameId);
		workListTo.setPacienteId("P1");
		return WorkListDao.getInstancia().inserir(workListTo);
	}

	/**
	 * The patient insert ignores conflicts so that a test can call this twice, for E1 and E2, with
	 * the same patient 1.
	 */
	private void realizar(long pk, String exameId, Date criacao) throws Exception {
		executar("insert into patient (pk, pat_id) values (?, ?) on conflict do nothing", 1L, "P1");
		executar("insert into study (pk, patient_fk, study_id, created_time) values (?, ?, ?, ?)",
				pk, 1L, exameId, new Timestamp(criacao.getTime()));
	}

	/**
	 * Reads the stored situacao column directly, bypassing the DAO, so tests see what was actually
	 * persisted.
	 */
	private String situacao(String exameId) throws Exception {
		return consultar("select situacao from worklist where study_id = ?", exameId);
	}

	@Test
	public void agendaEConsulta() throws Exception {
		Long codigo = agendar("E1", codigoMedico);

		// The worklist row stores the doctor's name as ref_physician, and with AE1 and AE2
		// registered it is assigned AE2.
		assertEquals("DR. CARLOS|AE2", consultar("select ref_physician || '|' || sched_aet from worklist where pk = ?", codigo));
		assertEquals(Integer.valueOf(WorkListDao.ST_CADASTRADO), WorkListDao.getInstancia().get("E1").getSituacao());

		// Once a study with study_id E1 exists, get reports the exam as performed and has
		// persisted situacao 3.
		realizar(1, "E1", new Date());
		assertEquals(Integer.valueOf(WorkListDao.ST_REALIZADO), WorkListDao.getInstancia().get("E1").getSituacao());
		assertEquals("3", situacao("E1"));
	}

	@Test
	public void agendarRecusaMedicoDesconhecidoESemEquipamento() throws Exception {
		// codigoMedico + 1 is a code that no doctor has.
		Exception e = assertThrows(Exception.class, () -> agendar("E1", codigoMedico + 1));
		assertTrue(e.getMessage(), e.getMessage().contains("não encontrado"));
		executar("delete from ae");
		e = assertThrows(Exception.class, () -> agendar("E2", codigoMedico));
		assertEquals("Não existe nenhum equipamento cadastrado", e.getMessage());
		// Neither refused schedule left a worklist row behind.
		assertEquals("0", consultar("select count(*) from worklist"));
	}

	@Test
	public void listaRealizadosDesdeAData() throws Exception {
		agendar("E1", codigoMedico);
		agendar("E2", codigoMedico);
		realizar(1, "E1", new Date());
		// E2 was performed two years ago, so it falls before the one-year cutoff used below.
		realizar(2, "E2", new Date(System.currentTimeMillis() - 2 * UM_ANO));

		// With the cutoff one year back, only E1 qualifies: 1 result.
		List<WorkListModel> realizados = WorkListDao.getInstancia().getRealizados(new Date(System.currentTimeMillis() - UM_ANO));

		assertEquals(1, realizados.size());
		assertEquals("E1", realizados.get(0).getExameId());
		assertEquals(Integer.valueOf(WorkListDao.ST_REALIZADO), realizados.get(0).getSituacao());
		assertEquals("3", situacao("E1"));
	}

	@Test
	public void excluiSoOPendente() throws Exception {
		agendar("E1", codigoMedico);
		agendar("E2", codigoMedico);
		realizar(2, "E2", new Date());

		// Deleting a pending exam keeps its row and only sets situacao to 4.
		WorkListDao.getInstancia().excluir("E1");
		assertEquals("4", situacao("E1"));
		// E2 now has a study, so deletion is refused and the row's situacao becomes 3 instead.
		Exception e = assertThrows(Exception.class, () -> WorkListDao.getInstancia().excluir("E2"));
		assertTrue(e.getMessage(), e.getMessage().contains("já foi realizado"));
		assertEquals("3", situacao("E2"));
		e = assertThrows(Exception.class, () -> WorkListDao.getInstancia().excluir("NAOEXISTE"));
		assertTrue(e.getMessage(), e.getMessage().contains("não foi encontrado"));
	}
}
