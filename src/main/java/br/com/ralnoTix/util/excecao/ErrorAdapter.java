package br.com.ralnoTix.util.excecao;

/**
 * Error handler usado pela RalnoTix.
 */
public class ErrorAdapter {

	private static ExcecaoHandler INSTANCE;

	/**
	 * Seta o error handler que será usado pela RalnoTix. Uma implementação default
	 * está disponível na propria lib (br.com.ralnoTix.util.excecao.RalnoTixExcecaoHandler).
	 */
	public static void setAdapter(ExcecaoHandler error) {
		INSTANCE = error;
	}

	/**
	 * Prints a stack trace and returns null when setAdapter was never called. SimpleControllerBean
	 * reads it at construction.
	 */
	public static ExcecaoHandler getInstance() {
		try {
			if (INSTANCE == null) {
				throw new RuntimeException("Error handler não configurado");
			}
			return INSTANCE;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
