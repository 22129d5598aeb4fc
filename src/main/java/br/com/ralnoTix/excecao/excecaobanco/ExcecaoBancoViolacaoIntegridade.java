package br.com.ralnoTix.excecao.excecaobanco;

/**
 * Violação de restrição de integridade (chave única, chave estrangeira, etc.).
 */
public class ExcecaoBancoViolacaoIntegridade extends ExcecaoBanco {

	private static final long serialVersionUID = 1L;

	public ExcecaoBancoViolacaoIntegridade(Throwable causa) {
		super("Violação de restrição de integridade do banco de dados.",
				"O registro viola uma restrição do banco de dados, como um valor duplicado.", causa);
	}
}
