/*
 * Runs the DAO singletons once, in a fixed order, printing each result. It inserts a worklist,
 * looks one up by exam id and, if found, discharges that patient. It then deletes the worklist
 * with exam id "123456", inserts a doctor and lists the performed worklists from one year back.
 * Each private helper only forwards to getInstancia() of one DAO. Any exception goes to the single
 * catch in main, which skips every step after it.
 */
import br.com.garsario.dicom.worklist.integrator.dao.MedicoDao;
import br.com.garsario.dicom.worklist.integrator.dao.PacienteDao;
import br.com.garsario.dicom.worklist.integrator.dao.WorkListDao;
import br.com.garsario.dicom.worklist.integrator.model.WorkListModel;
import br.com.garsario.dicom.worklist.integrator.to.MedicoTo;
import br.com.garsario.dicom.worklist.integrator.to.WorkListTo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class TesteUtilizacao {

	public static void main(String[] args) {
		
		try {
			
			//inserindo um worklist
			Long codigoWorkList = criarWorkList();
			System.out.println("WorkList de código: " + codigoWorkList + " gravado com sucesso");

			//obtendo um worklist
			WorkListModel workListModel = obterWorklist("300018363");
			if (workListModel != null) {
				System.out.println("Dados do woklist gravado: \n" + workListModel.toString());
	
				//dar alta para o paciente
				Long qtdeExame = marcarAltaPaciente(workListModel.getPacienteId());
				
				// marcarAlta returns a boxed primitive count, so this unboxing cannot meet null.
				if (qtdeExame > 0)
					System.out.println(qtdeExame + " exame(s) foam marcados para exclusão");
				else
					System.out.println("Não existiam exames para serem marcados para exclusao do paciente que recebeu alta.");
				
			}else
				System.out.println("Woklist do exameId: 123456 não encontrado!");
			
			
			//excluir o worklist criado
			excluirWorklist("123456");
			System.out.println("WorkList do exameId: 123456 excluído com sucesso");
		
		
			//inserindo médico
			Long codigoMedico = criarMedico();
			System.out.println("Médico de código: " + codigoMedico + " gravado com sucesso");
			
			Calendar calendar = new GregorianCalendar();
			// The current time minus one year is the lower bound passed to getRealizados.
			calendar.add(Calendar.YEAR, -1);
			
			List<WorkListModel> lista = getRealizados(calendar.getTime());
			 
			if (lista != null && lista.size() > 0) {
				System.out.println("Foram obtidos: " + lista.size() + " worklists.\n");
				
				Iterator<WorkListModel> iterator = lista.iterator();
				while (iterator.hasNext()) {
					WorkListModel workListItem = iterator.next();
					System.out.println("Dados do woklist obtido: \n" + workListItem.toString());
				}
			}	
			
		} catch (Exception e) {
			// This one handler covers all steps, so a failure in the lookup, for example, also
			// skips the delete, the doctor insert and the listing.
			e.printStackTrace();
		}
	}

	private static Long marcarAltaPaciente(String pacienteId) throws Exception {
		
		return PacienteDao.getInstancia().marcarAlta(pacienteId);
	}

	private static void excluirWorklist(String exameId) throws Exception {

		WorkListDao.getInstancia().excluir(exameId);
	}

	private static WorkListModel obterWorklist(String exameId) throws Exception {
		
		return WorkListDao.getInstancia().get(exameId);
	}
	
	private static List<WorkListModel> getRealizados(Date dataInicial) throws Exception {
		
		return WorkListDao.getInstancia().getRealizados(dataInicial);
	}
	
	private static Long criarWorkList() throws Exception {
		
		WorkListTo workListTo = new WorkListTo();
		workListTo.setCodigoMedico(1L);
		// This pattern needs the time part, so it only fits the scheduling value.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		workListTo.setDataAgendamento(sdf.parse("10/10/2014 15:15"));
		workListTo.setDescricaoProcedimento("TESTE DE DESCRICAO DE PROCEDIMENTO");
		workListTo.setEquipamentoId("EQP001");
		workListTo.setExameId("123456");
		workListTo.setModalidade("DX");
		// A new date-only pattern is needed because the birth date has no time, and parsing it
		// with the previous pattern would throw ParseException.
		sdf = new SimpleDateFormat("dd/MM/yyyy");
		workListTo.setPacienteDataNascimento(sdf.parse("31/12/1981"));
		workListTo.setPacienteId("123456");
		workListTo.setPacienteNome("TESTE DE PACIENTE");
		workListTo.setPacienteSexo("M");
		
		
		// Returns whatever code WorkListDao.inserir produces for the new row.
		return WorkListDao.getInstancia().inserir(workListTo);
	}
	
	private static Long criarMedico() throws Exception {
		
		MedicoTo medicoTo = new MedicoTo();
		medicoTo.setCrm("1234");
		medicoTo.setNome("TESTE DE CADASTRO DE MEDICO");
		
		// The returned code comes from the sc_cad.sq_med sequence, which MedicoDao reads before
		// the insert.
		return MedicoDao.getInstancia().inserir(medicoTo);
	}

}
