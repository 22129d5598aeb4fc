package br.com.ralnoTix.excecao.excecaobanco;

/**
 * Falha de conexão com o banco de dados.
 */
public class ExcecaoBancoConexao extends ExcecaoBanco {

	private static final long serialVersionUID = 1L;

	public ExcecaoBancoConexao(Throwable causa) {
		super("Falha de conexão com o banco de dados.",
				"Não foi possível acessar o banco de dados. Tente novamente mais tarde.", causa);
	}
}
