package br.com.ralnoTix.excecao.excecaonegocio;

import br.com.ralnoTix.excecao.ExcecaoLib;

/**
 * Excessao para tratamento interno da RalnoTix.
 * Deve ser usado somente em projetos que herdem RalnoTix.
 */
public class ExcecaoNegocio extends ExcecaoLib {

	/**
	 * Business exception: in RalnoTixExcecaoHandler its message is shown to the user and it is not
	 * logged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Construtor que recebe uma mensagem e uma causa. A mensagem é exibida para o usuário,
	 * enquanto a causa pode ser uma exceção com a stacktrace completo.
	 * @param mensagem A mensagem é exibida para o usuário.
	 * @param causa A causa pode ser uma exceção com a stacktrace completo.
	 */
	public ExcecaoNegocio(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	/**
	 * Construtor que recebe somente a mensagem. A mensagem informada é exibida ao usuário.
	 * @param mensagem A mensagem é exibida para o usuário.
	 */
	public ExcecaoNegocio(String mensagem) {
		super(mensagem);
	}

	/**
	 * Construtor que recebe somente a causa. A causa pode ser uma exceção
	 * com a stacktrace completo.
	 * @param causa A causa pode ser uma exceção com a stacktrace completo.
	 */
	public ExcecaoNegocio(Throwable causa) {
		// With only a cause, the message becomes the cause's toString, and that is the text the
		// user sees.
		super(causa);
	}
}
