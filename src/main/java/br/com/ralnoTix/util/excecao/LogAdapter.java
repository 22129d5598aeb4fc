package br.com.ralnoTix.util.excecao;

/**
 * Log handler usado pela RalnoTix.
 */
public class LogAdapter {

	private static Log INSTANCE;

	/**
	 * Seta o log handler que será usado pela RalnoTix.
	 */
	public static void setAdapter(Log logger) {
		INSTANCE = logger;
	}
	
	public static Log getInstance() {
		try {
			if (INSTANCE == null) {
				throw new RuntimeException("Logger não configurado");
			}
			return INSTANCE;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
