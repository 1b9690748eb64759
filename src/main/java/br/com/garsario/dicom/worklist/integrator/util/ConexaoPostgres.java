/*
 * Lazily created singleton that holds one PostgreSQL connection, with autocommit off, set up from
 * the worklist-integrator properties. It runs raw statements and MAX, nextval and count queries on
 * that connection, and maps beans to INSERT, UPDATE and SELECT by reflection over their declared
 * Integer, Long, Double, String and Date fields. The connection opens on first use in getConexao,
 * and nothing is saved until a caller runs confirmaOperacoes; desfazOperacoes rolls the work back.
 * When preparing a statement fails, the data source is rebuilt and the statement is prepared once
 * more on a new connection. Dates go to the database as text in the sdf pattern and are parsed
 * there by to_timestamp with the matching pattern.
 */
package br.com.garsario.dicom.worklist.integrator.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.postgresql.ds.PGSimpleDataSource;

public class ConexaoPostgres {
	/**
	 * Shared by every caller of the singleton, so all work done through it runs in one transaction
	 * until commit or rollback.
	 */
	private Connection 	conn = null;
	private PGSimpleDataSource dataSource = null;
	private static ConexaoPostgres instancia;
	/**
	 * Day/month/year with 24-hour time, the same layout as 'DD/MM/YYYY HH24:MI:SS' in the
	 * to_timestamp calls, so the two must change together.
	 */
	private  SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private static String PREFIXO_LOG = "GARSARIO - WORKLIST INTEGRATOR: ";
	
	
	/**
	 * If the constructor throws, the error is printed, instancia stays null and null is returned;
	 * the next call tries again.
	 */
	public static ConexaoPostgres getInstancia() {
		if (instancia == null){
			try {
				instancia = new ConexaoPostgres();
			} catch ( Exception e) {
				System.out.println(PREFIXO_LOG + "Erro no metodo getInstancia");
				e.printStackTrace();
			}
		}
		return instancia;			
	}
	
	private ConexaoPostgres() throws Exception{
		System.out.println(PREFIXO_LOG + " Inicializando a classe de conexao");
		renovarConexao();
	}
	
	/**
	 * Reads five keys from worklist-integrator.properties, then replaces the data source. A
	 * missing or non-numeric port makes Integer.valueOf throw NumberFormatException to the caller.
	 */
	private void renovarConexao() throws Exception{
		System.out.println(PREFIXO_LOG + " Renovando a conexao");
		String user = PropriedadesAplicacao.getInstancia().getPropriedade("worklist-integrator", "postgres.usuario");
		String password = PropriedadesAplicacao.getInstancia().getPropriedade("worklist-integrator", "postgres.senha");
		String host = PropriedadesAplicacao.getInstancia().getPropriedade("worklist-integrator", "postgres.host");
		String port = PropriedadesAplicacao.getInstancia().getPropriedade("worklist-integrator", "postgres.porta");
		String database = PropriedadesAplicacao.getInstancia().getPropriedade("worklist-integrator", "postgres.database");
		Class.forName("org.postgresql.Driver");
    	dataSource = new PGSimpleDataSource();
    	dataSource.setUser(user);
    	dataSource.setPassword(password);
    	dataSource.setServerName(host);
    	dataSource.setPortNumber(Integer.valueOf(port));
    	dataSource.setDatabaseName(database);
    	// Both timeouts are in seconds: 60 to log in and 60 for a blocked socket read.
    	dataSource.setLoginTimeout(60);
    	dataSource.setSocketTimeout(60);

	
		// The old connection is closed, so its uncommitted work is lost; a failed close still drops it.
		try {
			fechaConexao();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// fechaConexao clears conn only after a successful close, so conn is cleared here as well;
		// the next getConexao then opens a new connection even if the close failed.
		conn = null;			
	}
	
	/**
	 * Opens a connection from the current data source only when none is held, and turns autocommit
	 * off so each statement waits for confirmaOperacoes.
	 */
	public Connection getConexao() throws Exception{
		if (conn == null){
			System.out.println(PREFIXO_LOG + " Obtendo uma nova conexao");
			conn = dataSource.getConnection();
			conn.setAutoCommit(false);
		}
		return conn;	
	}
	
	public void fechaConexao() throws Exception{
		if (conn != null){
			System.out.println(PREFIXO_LOG + " Fechando a conexao");
			conn.close();
			conn = null;
		}
	}
	
	/**
	 * Errors are printed and swallowed, so callers can use this in their own catch blocks; it does
	 * nothing when no connection is open.
	 */
	public void desfazOperacoes(){
		try{
			if (conn != null){
				System.out.println(PREFIXO_LOG + " Realizacao rollback");
				conn.rollback();
			}
			
		} catch (Exception e){
			System.out.println(PREFIXO_LOG + " Problema ao realizar o desfazimento de opera\u00e7\u00f5es");
			e.printStackTrace();
		}
	}
		
	/**
	 * Does nothing when no connection is open; a failed commit is thrown to the caller.
	 */
	public void confirmaOperacoes() throws Exception{
		if (conn != null){
			System.out.println(PREFIXO_LOG + " Realizacao commit");
			conn.commit();
		}	
	}
	
	/**
	 * Runs the text as a callable statement and returns its update count. The statement is closed
	 * even when execution throws, and the exception then reaches the caller.
	 */
	public int executarComando(String comando) throws Exception{
		int retorno = 1;
		CallableStatement cs = getCallableStatement(comando);
		try {
			retorno = cs.executeUpdate();
		} finally {
			cs.close();
		}
		System.out.println(PREFIXO_LOG + " Valor retornado pelo comando: " + retorno);
		return retorno;
	}
	
	private int executarComando(PreparedStatement ps) throws Exception{
		int retorno;
		try {
			retorno = ps.executeUpdate();
		} finally {
			ps.close();
		}
		System.out.println(PREFIXO_LOG + " Valor retornado pelo comando: " + retorno);
		return retorno;
	}
	
	/**
	 * Retries once: after the first failure renovarConexao drops the current connection, so the
	 * retry runs on a new one and any earlier uncommitted statements are no longer in the
	 * transaction. A second failure is thrown.
	 */
	private PreparedStatement getPreparedStatement(String cmdSql) throws Exception{			
		PreparedStatement ps = null;
		try {
			ps = getConexao().prepareStatement(cmdSql);
			System.out.println(PREFIXO_LOG + " obtendo o prepared statement, sql:\n" + cmdSql);
		}catch ( Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo getPreparedStatement");
			e.printStackTrace();
			renovarConexao();
			ps = getConexao().prepareStatement(cmdSql);
		}
		return ps;
	}
	
	private CallableStatement getCallableStatement(String cmdSql) throws Exception{
		CallableStatement cs = null;
		try {
			cs = getConexao().prepareCall(cmdSql);
			System.out.println(PREFIXO_LOG + " obtendo o callabled statement, sql:\n" + cmdSql);
		}catch ( Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo getCallabledStatement");
			e.printStackTrace();
			renovarConexao();
			cs = getConexao().prepareCall(cmdSql);
		}
		return cs;
	}
	
	/**
	 * Returns 0 for an empty table, because MAX yields NULL and getLong reads NULL as 0. It also
	 * returns 0 on any error, which is printed and not thrown.
	 */
	public long getChaveMaximo(String tabela, String campoChave){
		long retorno = 0;
		String cmdSql = "SELECT MAX("+ campoChave +") as codigo FROM " + tabela;
		
		try {
			PreparedStatement ps = getPreparedStatement(cmdSql);
			ResultSet rs = ps.executeQuery();
			if (rs != null){
				if (rs.next())
					retorno = rs.getLong(1);
				
				rs.close();
				ps.close();
			}
		} catch (Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo getChaveMaximo");
			e.printStackTrace();
		}
		
		return retorno;
	}

	/**
	 * A failed call is printed and thrown to the caller.
	 */
	public long getSequence(String sequence) throws Exception{
		long retorno = 0;
		// The sequence name goes between the quotes of the nextval literal, and the single value
		// is read from the codigo column.
		String cmdSql = "SELECT nextval('"+ sequence +"') as codigo";
		
		try {
			PreparedStatement ps = getPreparedStatement(cmdSql);
			ResultSet rs = ps.executeQuery();
			if (rs != null){
				if (rs.next())
					retorno = rs.getLong("codigo");
				
				rs.close();
				ps.close();
			}
		} catch (Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo getSequence");
			e.printStackTrace();
			throw e;
		}
		
		return retorno;
	}
	/**
	 * Reads the first column of the first row, so the query should start with something like
	 * SELECT COUNT(*). It returns 0 for no rows or on any error.
	 */
	public long getCount(String select){
		long retorno = 0;
		try {
			PreparedStatement ps = getPreparedStatement(select);
			ResultSet rs  = ps.executeQuery();
			
			if (rs != null){
				if (rs.next())
					retorno = rs.getLong(1);
				
				rs.close();
				ps.close();
			}
		} catch (Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo getCount");
			e.printStackTrace();
		}
		
		System.out.println(PREFIXO_LOG + " Retorno do getCount: " + retorno);
		return retorno;
	}	
	
	/**
	 * Builds "a = ?, b = to_timestamp(?, ...)" from declared field order; that order must match
	 * getCamposParametro(elemento, true) so each placeholder gets the right value.
	 */
	private String getListaCampoAlteracao(Object elemento){
		String retorno = "";
		try {
			Field[] fields = elemento.getClass().getDeclaredFields();
			
			for (int i=0; i<fields.length; i++){
				if (!fields[i].getName().equalsIgnoreCase("serialVersionUID") && !fields[i].getName().equalsIgnoreCase("codigo")){
					String marcador = getMarcadorParaSql(fields[i]); 			
					if (marcador != null){
						retorno = retorno + fields[i].getName() + " = " + marcador + ", ";										
					}   						        			
				}			
			}
			// Removes the trailing ", ". If no field qualifies, substring(0, -2) throws, the error
			// is caught, and "" is returned.
			retorno = retorno.substring(0, retorno.length() - 2 ); 
		} catch (Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo getListaCampoAlteracao");
			e.printStackTrace();
		}
		
		return retorno;						
	}
	
	/**
	 * A null result means the field's type is not supported; every SQL builder and
	 * getCamposParametro then skip that field, which keeps the placeholder and parameter counts
	 * equal. A Date gets a to_timestamp wrapper because its value is bound as formatted text.
	 */
	private String getMarcadorParaSql(Field field){
		if (field.getType().equals(Integer.class) || 
				field.getType().equals(Long.class) || 
				field.getType().equals(Double.class) ||
				field.getType().equals(String.class)){
			return "?";
		} else if (field.getType().equals(Date.class)) {
			return "to_timestamp(?, 'DD/MM/YYYY HH24:MI:SS')";
		}
		return null;
	}
	
	/**
	 * Gives the type for setNull only; String and Date both fall through to VARCHAR, since a Date
	 * is bound as text.
	 */
	private int getTipoSql(Field field){
		if (field.getType().equals(Integer.class))
			return Types.INTEGER;
		if (field.getType().equals(Long.class))
			return Types.BIGINT;
		if (field.getType().equals(Double.class))
			return Types.DOUBLE;
		return Types.VARCHAR;
	}
	
	/**
	 * For field pacienteId, calls the public method getPacienteId; a missing getter throws
	 * NoSuchMethodException. A non-null Date is returned as text in the sdf pattern.
	 */
	private Object getValorParametro(Object bean, Field field) throws Exception{
		Method method = bean.getClass().getMethod("get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1));
		Object valor = method.invoke(bean);
		if (valor != null && field.getType().equals(Date.class))
			return sdf.format((Date) valor);
		return valor;
	}
	
	/**
	 * Applies the same exclusions as the SQL builders: serialVersionUID, unsupported types, and
	 * codigo only for an update, where codigo goes in the WHERE clause.
	 */
	private List<Field> getCamposParametro(Object elemento, boolean alteracao){
		List<Field> campos = new ArrayList<Field>();
		Field[] fields = elemento.getClass().getDeclaredFields();
		for (int i=0; i<fields.length; i++){
			String nome = fields[i].getName();
			if (!nome.equalsIgnoreCase("serialVersionUID") && !(alteracao && nome.equalsIgnoreCase("codigo")) && getMarcadorParaSql(fields[i]) != null){
				campos.add(fields[i]);
			}
		}
		return campos;
	}
	
	/**
	 * Binds values from index 1 and returns the next free index: three fields fill 1 to 3 and
	 * return 4, which executarAlterar uses for the codigo placeholder. Null values become typed
	 * SQL NULLs.
	 */
	private int preencherParametros(PreparedStatement ps, Object elemento, List<Field> campos) throws Exception{
		int indice = 1;
		for (Field campo : campos){
			Object valor = getValorParametro(elemento, campo);
			if (valor != null)
				ps.setObject(indice, valor);
			else
				ps.setNull(indice, getTipoSql(campo));
			indice++;
		}
		return indice;
	}
	
	/**
	 * Turns a field's value into inline SQL text: numbers with toString, strings quoted (it's
	 * becomes 'it''s'), dates through dateToSql, and null values as the word null. It returns Java
	 * null for unsupported types.
	 */
	private String getPropriedadeParaSql(Object bean, Field field) throws Exception{
		Method method = bean.getClass().getMethod("get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1));
		Object valor = null;
		
		if (field.getType().equals(Integer.class) || 
				field.getType().equals(Long.class) || 
				field.getType().equals(Double.class)){			
			valor = method.invoke(bean);
			if (valor != null)
				return valor.toString();
			else
				return "null";			
		} else if (field.getType().equals(String.class)) {
			valor = method.invoke(bean);
			
			// Aspas simples sao duplicadas para formar um literal SQL valido
			if (valor != null)
				return "'" + valor.toString().replace("'", "''") + "'";
			else
				return "null";			
		} else if (field.getType().equals(Date.class)) {
			valor = method.invoke(bean);
			if (valor != null){
				return dateToSql((Date) valor);
			}
			else
				return "null";		
			
		}
		
		return null;
	}
	
	/**
	 * The trim runs outside the try, so a bean with no supported fields makes substring(0, -1)
	 * throw to the caller. codigo is kept, matching getCamposParametro(elemento, false).
	 */
	private String getListaValorCampoInclusao(Object elemento){		
		String retorno = "";
		
		try {
			Field[] fields = elemento.getClass().getDeclaredFields();
			
			for (int i=0; i<fields.length; i++){
				if (!fields[i].getName().equalsIgnoreCase("serialVersionUID")){
					String marcador = getMarcadorParaSql(fields[i]); 			
					if (marcador != null){
						retorno = retorno + marcador + ",";										
					}   					
				}								
			}
		} catch ( Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo getListaValorCampoInclusao");
			e.printStackTrace();
		}
		
		retorno = retorno.substring(0, retorno.length() - 1); 
		
		return retorno;
	}
	
	/**
	 * Column names are the field names as written. On error, including having no supported field,
	 * "" is returned.
	 */
	private String getListaNomeCampoInclusao(Object elemento){
		String retorno = "";		
		try {
			Field[] fields = elemento.getClass().getDeclaredFields();
			
			for (int i=0; i<fields.length; i++){
				if (!fields[i].getName().equalsIgnoreCase("serialVersionUID") && !fields[i].getType().equals(List.class)){
					String marcador = getMarcadorParaSql(fields[i]);
					if (marcador != null){
						retorno = retorno + fields[i].getName() + ",";										
					}
				}			
			}	
			
			retorno = retorno.substring(0, retorno.length() - 1);
		} catch (Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo getListaNomeCampoInclusao");
			e.printStackTrace();
		}
		
		return retorno;		
	}

	/**
	 * Returns null when getCodigo returns null, and "" when the call fails.
	 */
	private String getValorCodigo(Object elemento){
		String retorno = "";
		try {
			Method method = elemento.getClass().getMethod("getCodigo");
			Object valor = method.invoke(elemento);
			
			if (valor != null)
				retorno = valor.toString();
			else 
				retorno = null; 
				
		} catch (Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo getValorCodigo");
			e.printStackTrace();
		}
		return retorno;
	}
	
	/**
	 * Returns the number of updated rows, or -1 on any error, which is printed and not thrown. The
	 * bean needs a public getCodigo, and its value is bound after all SET parameters.
	 */
	public int executarAlterar(Object elemento, String tabela){
		
		String comandoSQL = "UPDATE "+ tabela +" \n" +
							"   SET "+ getListaCampoAlteracao(elemento) +" \n" +
							"WHERE codigo = ?";
		int retorno = -1;
		
		try {
			Object codigo = elemento.getClass().getMethod("getCodigo").invoke(elemento);
			PreparedStatement ps = getPreparedStatement(comandoSQL);
			int indice = preencherParametros(ps, elemento, getCamposParametro(elemento, true));
			ps.setObject(indice, codigo);
			retorno = executarComando(ps);
		} catch (Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo executarAlterar");
			e.printStackTrace();
		}
		
		return retorno;
	}

	/**
	 * Inserts every supported field, including codigo, with null values as SQL NULL. Errors reach
	 * the caller.
	 */
	public int executarInserir(Object elemento, String tabela) throws Exception{
			
		String comandoSQL = "INSERT INTO "+ tabela +" (" + getListaNomeCampoInclusao(elemento) + ") \n" +
							"VALUES (" + getListaValorCampoInclusao(elemento) + ")";
		
		PreparedStatement ps = getPreparedStatement(comandoSQL);
		preencherParametros(ps, elemento, getCamposParametro(elemento, false));
		return executarComando(ps);
	}
	
	/**
	 * Runs the given SQL as is; an error is printed and thrown to the caller.
	 */
	public List<Object> executarPesquisar(String comando, Class classe) throws Exception{
		List<Object>  listaRetorno = new ArrayList<Object>();
		
		try {						
			PreparedStatement ps = getPreparedStatement(comando);
			ResultSet rs  = ps.executeQuery();
			
			if (rs != null){
				while (rs.next()){
					// When rsToObject cannot create the bean it returns null, and that null is
					// added to the list as a row.
					listaRetorno.add(rsToObject(rs, classe));
				}
				
				rs.close();
				ps.close();
			}
		} catch ( Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo executarPesquisar");
			e.printStackTrace();
			throw e;
	    }
		return listaRetorno;
	}
	
	/**
	 * Returns null when no row matches, and the filled bean when one does.
	 */
	public Object executarGet(String comando, Class classe){
		Object obj = null;
		
		try {
			// Only the first row is read. Errors are printed and swallowed, so null can also mean
			// that the query failed.
			PreparedStatement ps = getPreparedStatement(comando);
			ResultSet rs  = ps.executeQuery();
			
			if (rs != null){
				if (rs.next()){
					obj = rsToObject(rs, classe);
				}
				
				rs.close();
				ps.close();
			}
		} catch ( Exception e) {
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo executarGet");
			e.printStackTrace();
	    }
		return obj;		
	}
	
	/**
	 * Needs a public no-argument constructor and reads each field from the column with the same
	 * name. A missing column or setter skips only that field, because the inner catch continues
	 * the loop. If the object cannot be created, null is returned.
	 */
	private Object rsToObject(ResultSet rs, Class classe){
		Object retorno = null;
		try {
			retorno = classe.newInstance();			
			Field[] fields = classe.getDeclaredFields();
			
			//Percorrer todos os campos da classe
			for (int i=0; i<fields.length; i++){
				try {
					Field field = fields[i];
					if (!field.getName().equals("serialVersionUID")){					
						Method method = classe.getMethod("set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1), field.getType());
						if (field.getType().equals(Integer.class)){
							// getInt, getLong and getDouble return 0 for SQL NULL, so the column
							// is first read as text. A NULL value then leaves the field null
							// instead of setting it to 0.
							String testaNulo = rs.getString(field.getName());
							if (testaNulo != null)
							method.invoke(retorno, rs.getInt(field.getName()));
						} else if (field.getType().equals(Long.class)){
							String testaNulo = rs.getString(field.getName());
							if (testaNulo != null)
							method.invoke(retorno, rs.getLong(field.getName()));
						} else if (field.getType().equals(Double.class)){
							String testaNulo = rs.getString(field.getName());
							if (testaNulo != null)
							method.invoke(retorno, rs.getDouble(field.getName()));
						} else if (field.getType().equals(String.class)){
							method.invoke(retorno, rs.getString(field.getName()));	
						} else if (field.getType().equals(Date.class)){
							// getTimestamp returns a Timestamp, which is a Date, so it fits the
							// Date setter; SQL NULL passes null.
							method.invoke(retorno, rs.getTimestamp(field.getName()));
						}
					}
				} catch (  Exception e){
					System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo rsToObject interno");
					e.printStackTrace();
				}				
			}
		} catch (  Exception e){
			System.out.println(PREFIXO_LOG + " Ocorreu um erro no metodo rsToObject externo");
			e.printStackTrace();
		}
		
		return retorno;
	}
	
	/**
	 * Builds an inline to_timestamp literal from the same sdf pattern that the bound Date
	 * parameters use.
	 */
	public String dateToSql(Date data) {
		return "to_timestamp('" + sdf.format(data) + "', 'DD/MM/YYYY HH24:MI:SS')";
	}	 
}
