package br.com.ralnoTix.excecao.excecaobanco;

/**
 * A entidade não foi encontrada no banco de dados.
 */
public class ExcecaoBancoEntidadeNaoEncontrada extends ExcecaoBanco {

	private static final long serialVersionUID = 1L;

	public ExcecaoBancoEntidadeNaoEncontrada(String nomeClasse, Throwable causa) {
		super("Entidade do tipo " + nomeClasse + " não encontrada no banco de dados.",
				"O registro não foi encontrado.", causa);
	}
}
