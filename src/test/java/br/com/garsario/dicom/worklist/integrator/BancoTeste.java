/*
 * Gives database tests two helpers, executar for changes and consultar for one-value reads, that
 * both build a PreparedStatement on the ConexaoPostgres singleton and close that connection when
 * done. Because limparTabelas runs before every test method, no test can depend on rows left
 * behind by another.
 */
package br.com.garsario.dicom.worklist.integrator;

import br.com.garsario.dicom.worklist.integrator.util.ConexaoPostgres;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Before;

/**
 * Base of the tests that run against the database that .ci/run prepares: each test starts with
 * the tables cleared.
 */
public abstract class BancoTeste {

	@Before
	public void limparTabelas() throws Exception {
		// Tables holding worklist_fk and patient_fk values are emptied before the worklist and
		// patient tables whose rows those values point at.
		executar("delete from worklist_ae; delete from worklist; delete from study; delete from patient; " +
				 "delete from ae; delete from sc_cad.tbl_med;");
	}

	protected static void executar(String comando, Object... valores) throws Exception {
		// The commit comes only after a successful execute, but the finally block closes the
		// shared connection on success and on failure alike.
		try (PreparedStatement ps = preparar(comando, valores)) {
			ps.execute();
			ConexaoPostgres.getInstancia().confirmaOperacoes();
		} finally {
			ConexaoPostgres.getInstancia().fechaConexao();
		}
	}

	/** First column of the first row, as text. */
	protected static String consultar(String comando, Object... valores) throws Exception {
		try (PreparedStatement ps = preparar(comando, valores); ResultSet rs = ps.executeQuery()) {
			// An empty result gives null rather than throwing.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ConexaoPostgres.getInstancia().fechaConexao();
		}
	}

	private static PreparedStatement preparar(String comando, Object... valores) throws Exception {
		PreparedStatement ps = ConexaoPostgres.getInstancia().getConexao().prepareStatement(comando);
		// JDBC numbers parameters from 1, so value i binds to position i + 1.
		for (int i = 0; i < valores.length; i++)
			ps.setObject(i + 1, valores[i]);
		return ps;
	}
}
