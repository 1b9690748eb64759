/*
 * Imports worklist requests in batch from text files. Both directories come from
 * PropriedadesAplicacao under "worklist-integrator". Each file in the request directory is read
 * line by line, and valid comma-separated lines become WorkListTo objects that WorkListDao inserts
 * one at a time. Each file is then moved to the response directory, whether or not its import
 * succeeded. Doctor names in the lines are resolved to codes through MedicoDao, and a placeholder
 * doctor is created when none matches. A failure in one file is logged and the loop moves on to
 * the next.
 */
package br.com.garsario.dicom.worklist.integrator.arquivo;

import br.com.garsario.dicom.worklist.integrator.dao.MedicoDao;
import br.com.garsario.dicom.worklist.integrator.dao.WorkListDao;
import br.com.garsario.dicom.worklist.integrator.model.MedicoModel;
import br.com.garsario.dicom.worklist.integrator.to.MedicoTo;
import br.com.garsario.dicom.worklist.integrator.to.WorkListTo;
import br.com.garsario.dicom.worklist.integrator.util.PropriedadesAplicacao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class IntegradorTxtSPDATA {

	private static Logger log = Logger.getLogger(IntegradorTxtSPDATA.class);
	
	public static void main(String[] args) {
		
		String diretorioEntrada = PropriedadesAplicacao.getInstancia().getPropriedade("worklist-integrator", "diretorio.requisicao");
		String diretorioSaida = PropriedadesAplicacao.getInstancia().getPropriedade("worklist-integrator", "diretorio.resposta"); 

		log.trace("Iniciando o processamento com as seguintes configurações: diretório de requisição: " + diretorioEntrada + " e diretório de resposta: " + diretorioSaida);

		File dirEntrada = new File(diretorioEntrada);
		File dirSaida = new File(diretorioSaida); 
		
		// Nothing is processed unless both paths are directories; otherwise each misconfigured
		// path is logged on its own.
		if (dirEntrada.isDirectory() && dirSaida.isDirectory()) {
			
			String[] children = dirEntrada.list();			
		    
			// File.list gives null when the listing itself fails; an empty directory gives an
			// empty array, and the loop then runs zero times.
			if (children == null) {
		        	log.trace("Não existem arquivos no diretório de requisição");
		    } else {
				log.trace("Encontrados: "+children.length + " arquivos no diretorio de requisição");

				for (int i=0; i<children.length; i++) {					
		        	try {
		        		// When the entry no longer exists, lerArquivo returns null, and the
		        		// iterator call then throws into the catch below.
		        		List<WorkListTo> listaWorkList = lerArquivo(dirEntrada.getAbsolutePath() + File.separator + children[i]);
		        		
		        		Iterator<WorkListTo> iterator = listaWorkList.iterator();
		        		while (iterator.hasNext()) {
							WorkListTo workListTo = iterator.next();
							
							// Rows are inserted one at a time, so an exception here skips the
							// remaining lines of this file but keeps those already inserted.
							Long codigoWorklist = WorkListDao.getInstancia().inserir(workListTo);
							log.trace("Worklist de código: " + codigoWorklist + " foi inserido com sucesso!");
						}
		        		
					} catch (Exception e) {
						log.error("Problema no processamento do arquivo: " + children[i], e);
					}
		        	
		        	// This move is outside the try, so every file leaves the request directory
		        	// even after an error, and REPLACE_EXISTING overwrites a same-named file in
		        	// the response directory.
		        	transferirArquivo(dirEntrada.getAbsolutePath() + File.separator + children[i], dirSaida.getAbsolutePath() + File.separator + children[i]);
		        }	
		    }
		}else {
			if (!dirEntrada.isDirectory())
				log.error("O diretorio de requisição esta configurado errado. " + diretorioEntrada);		
			if (!dirSaida.isDirectory())
				log.error("O diretorio de resposta esta configurado errado. " + diretorioSaida);
		}	    
	}
		
	
	private static void transferirArquivo(String pathArquivo, String diretorioDestino) {
		
		try {
			
			Files.move(Paths.get(pathArquivo), Paths.get(diretorioDestino), StandardCopyOption.REPLACE_EXISTING);
			
		} catch (Exception e) {
			// A failed move is only printed, so the file stays in the request directory and is
			// read again on the next run.
			System.out.println("Deu errado copiar o arquivo: " + pathArquivo + " para o diretorio: " + diretorioDestino + ". Motivo: " + e.getMessage());
		}
	}
	
	
	private static List<WorkListTo> lerArquivo(String path) throws Exception {
		
		// Stays null when the file is missing; an existing file always yields a list, possibly
		// empty.
		List<WorkListTo> listaWorkList = null;
		
		File file = new File(path);
		
		if (file.exists()) {
			
			listaWorkList = new ArrayList<WorkListTo>();
			
			BufferedReader in = null;
			try {
	
				in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				Integer nrLinha = 0;
				
				while(in.ready()) {
					
					String linha = in.readLine();
					// Expected layout: 0 exam id, 1 procedure, 3 sex, 4 birth date yyyyMMdd, 5
					// patient id, 6 patient name, 7 doctor name, 8 the marker V1; field 2 is never
					// read. A line with a comma inside a name splits into 10 fields and is only
					// logged.
					String[] campos = linha.split(",");
					nrLinha++;
					
					if (campos != null && campos.length == 9 && campos[8].trim().equals("V1")) {
						
						listaWorkList.add(linhaToTo(campos));
					}else {
						log.trace("Linha inválida: " + linha);
					}
					
					
				}
			} catch (Exception e) {
				// An error mid-file ends reading, but the list built so far is still returned, so
				// those earlier lines are inserted.
				log.error("Erro inesperado na leitura do arquivo: " + path, e);
			}finally{
				if (in!=null)
					in.close();
			}
		}else {
			log.error("Arquivo não encontrado: " + path);
		}
		
		return listaWorkList;
	}
	
	private static WorkListTo linhaToTo(String[] campos) throws Exception {
		
		WorkListTo workListTo = new WorkListTo();
		
		workListTo.setCodigoMedico(getCodigoMedico(campos[7]));
		// The scheduling date is the time of import, and the modality is always CR, whatever the
		// file says.
		workListTo.setDataAgendamento(new Date());
		workListTo.setDescricaoProcedimento(campos[1].trim().toUpperCase());
		workListTo.setExameId(campos[0].trim());
		workListTo.setModalidade("CR");
		
		// The birth date is set only for exactly 8 characters; a non-numeric 8-character value
		// makes parse throw, which ends reading this file through the catch in lerArquivo.
		if (!campos[4].trim().isEmpty() &&  campos[4].trim().length() == 8) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");	
			workListTo.setPacienteDataNascimento(sdf.parse(campos[4].trim()));	
		}
		
		workListTo.setPacienteId(campos[5].trim());
		workListTo.setPacienteNome(campos[6].trim());
		workListTo.setPacienteSexo(campos[3].trim());
		
		return workListTo;
	}


	/**
	 * MedicoDao.get matches the trimmed, upper-cased name exactly. A new doctor is stored under
	 * the same normalized name with CRM 0000, so the same name finds that row on later lines.
	 */
	private static Long getCodigoMedico(String nomeMedico) throws Exception {
		
		MedicoModel medicoModel = MedicoDao.getInstancia().get(nomeMedico);
		
		if (medicoModel == null || medicoModel.getCodigo() == null) {
			log.trace("Médico: " + nomeMedico + " inexistente. Incluindo-o no banco de dados");
			
			MedicoTo medicoTo = new MedicoTo();
			medicoTo.setNome(nomeMedico.trim().toUpperCase());
			medicoTo.setCrm("0000");
			
			return MedicoDao.getInstancia().inserir(medicoTo);
		}else
			return medicoModel.getCodigo();
	}
}
