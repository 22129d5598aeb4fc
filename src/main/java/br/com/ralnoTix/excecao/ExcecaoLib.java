package br.com.ralnoTix.excecao;

/**
 * Excessao para tratamento interno da RalnoTix.
 * Deve ser usado somente em projetos que herdem RalnoTix.
 */
public class ExcecaoLib extends Exception {

	/**
	 * Fixed serialization id; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 2645345588724349385L;

	/**
	 * Construtor que recebe uma mensagem e uma causa. A mensagem é exibida para o usuário,
	 * enquanto a causa pode ser uma exceção com a stacktrace completo.
	 * 
	 * @param mensagem Mensagem exibida ao usuário.
	 * @param causa A causa pode ser uma exceção com a stacktrace completo.
	 */
	public ExcecaoLib(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	/**
	 * Construtor que recebe somente a mensagem. A mensagem informada é exibida ao usuário.
	 * 
	 * @param mensagem Mensagem exibida ao usuário.
	 */
	public ExcecaoLib(String mensagem) {
		super(mensagem);
	}

	/**
	 * Construtor que recebe somente a causa. A causa pode ser uma exceção
	 * com a stacktrace completo.
	 * 
	 * @param causa A causa pode ser uma exceção com a stacktrace completo.
	 */
	public ExcecaoLib(Throwable causa) {
		// With only a cause, Exception sets the message to the cause's toString, or to null when
		// the cause is null.
		super(causa);
	}
}
