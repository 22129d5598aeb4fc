package br.com.ralnoTix.util.excecao;

/**
 * Define métodos e implementações para logging utilizados pela RalnoTix
 */
public interface Log {
	/**
	 * Metódo utilizado sempre que é crítico logar uma exceção (erros não esperados pela aplicação que
	 * devem ser LOGADOS).
	 * 
	 * @param ex Exceção para ser logada.
	 */
	void logarErro(Exception ex);
}
