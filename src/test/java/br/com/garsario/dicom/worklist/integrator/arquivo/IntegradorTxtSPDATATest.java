/*
 * Writes a request file into target/requisicao, runs IntegradorTxtSPDATA.main and checks three
 * results: the file moved to target/resposta, a single doctor row was registered and the worklist
 * rows were imported.
 */
package br.com.garsario.dicom.worklist.integrator.arquivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.garsario.dicom.worklist.integrator.BancoTeste;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class IntegradorTxtSPDATATest extends BancoTeste {

	@Test
	public void importaLinhasValidasEMoveOArquivo() throws Exception {
		// Registers the equipment that the imported rows are expected to receive as sched_aet.
		executar("insert into ae (aet) values (?)", "AE1");
		File requisicao = new File("target/requisicao"), resposta = new File("target/resposta");
		requisicao.mkdirs();
		resposta.mkdirs();
		// E1 and E2 spell the same doctor with different case and spacing, E2 carries a birth date
		// of only four digits, and E3 differs in its last field, V2.
		Files.write(new File(requisicao, "pedido.txt").toPath(), Arrays.asList(
				"E1, raio x de torax ,x,M,19811231,P1, joao da silva ,Dr. Carlos,V1",
				"E2,rx mao,x,F,1981,P2,maria,dr. carlos ,V1",
				"E3,rx pe,x,F,19811231,P3,ana,dr. carlos,V2"), StandardCharsets.UTF_8);

		IntegradorTxtSPDATA.main(new String[0]);

		assertFalse(new File(requisicao, "pedido.txt").exists());
		assertTrue(new File(resposta, "pedido.txt").exists());
		String medico = consultar("select cd_med || '|' || nm_med || '|' || nr_crm_med from sc_cad.tbl_med");
		// Both spellings collapse to one upper-cased doctor registered with crm 0000.
		assertTrue(medico, medico.endsWith("|DR. CARLOS|0000"));
		String codigoMedico = medico.substring(0, medico.indexOf('|'));
		// Expected values: fields are trimmed and upper-cased, modality is CR, forma_pagto is 3
		// and situacao is 1, the short birth date becomes 00000000, and E3 produces no row.
		assertEquals("E1|P1|JOAO DA SILVA|RAIO X DE TORAX|CR|3|1|AE1|19811231|" + codigoMedico + ";" +
					 "E2|P2|MARIA|RX MAO|CR|3|1|AE1|00000000|" + codigoMedico,
				consultar("select string_agg(concat_ws('|', study_id, pat_id, pat_name, sched_proc_desc, modality, " +
						  "forma_pagto, situacao, sched_aet, pat_birthdate, cd_med), ';' order by study_id) from worklist"));
	}
}
