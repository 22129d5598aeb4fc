package br.com.ralnoTix.excecao.excecaobanco;

/**
 * A entidade não é gerenciada pela unidade de persistência.
 */
public class ExcecaoBancoEntidadeNaoGerenciada extends ExcecaoBanco {

	private static final long serialVersionUID = 1L;

	public ExcecaoBancoEntidadeNaoGerenciada(String mensagem, String mensagemExterna, Throwable causa) {
		super(mensagem, mensagemExterna, causa);
	}
}
