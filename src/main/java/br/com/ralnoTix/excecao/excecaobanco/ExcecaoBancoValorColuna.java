package br.com.ralnoTix.excecao.excecaobanco;

/**
 * Valor inválido ou ausente para uma coluna do banco de dados.
 */
public class ExcecaoBancoValorColuna extends ExcecaoBanco {

	private static final long serialVersionUID = 1L;

	public ExcecaoBancoValorColuna(Throwable causa) {
		super("Valor inválido ou ausente para uma coluna do banco de dados.",
				"Um dos valores informados é inválido ou obrigatório e não foi preenchido.", causa);
	}
}
