/*
 * Runs ConexaoPostgres's bean helpers against a temporary table: a MedicoModel is inserted, read
 * back, updated and read again, and a missing sequence must raise an error.
 */
package br.com.garsario.dicom.worklist.integrator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.garsario.dicom.worklist.integrator.model.MedicoModel;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ConexaoPostgresTest {

	/**
	 * Minute precision keeps the dates exactly representable, so the round trip can be compared
	 * with equals.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	@After
	public void descartar() throws Exception {
		// Closing the singleton after each test also drops the temporary table, giving the next
		// test a fresh connection.
		ConexaoPostgres.getInstancia().fechaConexao();
	}

	private MedicoModel lerUnico(ConexaoPostgres conexao) throws Exception {
		// Exactly one row is required, so an update that duplicated the record would fail here.
		List<Object> lista = conexao.executarPesquisar("select * from medico_teste", MedicoModel.class);
		assertEquals(1, lista.size());
		return (MedicoModel) lista.get(0);
	}

	@Test
	public void insereAlteraEPesquisaUmBean() throws Exception {
		ConexaoPostgres conexao = ConexaoPostgres.getInstancia();
		// temporary table: it goes with the connection, which is closed without a commit
		conexao.executarComando("create temp table medico_teste (codigo bigint, nome varchar, crm varchar, dataInclusao timestamp)");
		MedicoModel medico = new MedicoModel();
		medico.setCodigo(1L);
		medico.setNome("CARLOS");
		medico.setCrm("1234");
		medico.setDataInclusao(sdf.parse("05/03/2024 14:30"));

		conexao.executarInserir(medico, "medico_teste");
		// The date survives the round trip through the timestamp column unchanged.
		assertEquals(medico.getDataInclusao(), lerUnico(conexao).getDataInclusao());

		medico.setNome("ANA");
		medico.setCrm(null);
		medico.setDataInclusao(sdf.parse("06/03/2024 15:45"));
		// executarAlterar reports the number of rows changed, here 1.
		assertEquals(1, conexao.executarAlterar(medico, "medico_teste"));

		MedicoModel lido = lerUnico(conexao);
		assertEquals("ANA", lido.getNome());
		// A null field is written as SQL null rather than keeping the old 1234.
		assertNull(lido.getCrm());
		assertEquals(medico.getDataInclusao(), lido.getDataInclusao());
	}

	@Test(expected = Exception.class)
	public void sequenciaInexistenteLancaOErro() throws Exception {
		// Any exception passes this test, whatever its type or message.
		ConexaoPostgres.getInstancia().getSequence("sequencia_inexistente");
	}
}
