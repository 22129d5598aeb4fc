package br.com.ralnoTix.excecao.excecaobanco;

import br.com.ralnoTix.excecao.ExcecaoLib;

/**
 * Excessao para tratamento interno da RalnoTix.
 * Deve ser usado somente em projetos que herdem RalnoTix.
 */
public class ExcecaoBanco extends ExcecaoLib {

	private static final long serialVersionUID = 1L;
	/**
	 * Text meant for the user, kept apart from the technical message in the superclass, which is
	 * meant for the log.
	 */
	private final String mensagemExterna;
	
	/**
	 * Construtor público da classe ExcecaoBanco.
	 * @param mensagem Mensagem técnica da exceção, logada mas não exibida para o usuário.
	 * @param causa A causa pode ser uma exceção com a stacktrace completo.
	 */
	public ExcecaoBanco(String mensagem, Throwable causa) {
		super(mensagem, causa);
		// Without an explicit external message the user always sees the fixed text "ERRO", never
		// the technical message.
		mensagemExterna = "ERRO";
	}

	/**
	 * Construtor público da classe ExcecaoBanco com suporte a mensagem externa.
	 * @param mensagemInterna Mensagem técnica da exceção, logada mas não exibida para o usuário.
	 * @param mensagemExterna Mensagem externa, exibida ao usuário.
	 * @param causa A causa pode ser uma exceção com a stacktrace completo.
	 */
	public ExcecaoBanco(String mensagemInterna, String mensagemExterna, Throwable causa) {
		super(mensagemInterna, causa);
		// Stored exactly as given, so a null here reaches callers of getMensagemExterna unchanged.
		this.mensagemExterna = mensagemExterna;
	}

	/**
	 * Recupera a mensagem externa, a ser exibida ao usuário.
	 * @return Mensagem externa, à ser exibida ao usuário.
	 */
	public String getMensagemExterna() {
		return mensagemExterna;
	}
}
