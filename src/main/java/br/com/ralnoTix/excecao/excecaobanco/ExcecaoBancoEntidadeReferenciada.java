package br.com.ralnoTix.excecao.excecaobanco;

/**
 * A entidade não pode ser removida porque outros registros a referenciam.
 */
public class ExcecaoBancoEntidadeReferenciada extends ExcecaoBanco {

	private static final long serialVersionUID = 1L;

	public ExcecaoBancoEntidadeReferenciada(String nomeClasse, Throwable causa) {
		super("Entidade do tipo " + nomeClasse + " referenciada por outros registros.",
				"O registro não pode ser excluído porque é utilizado por outros registros.", causa);
	}
}
