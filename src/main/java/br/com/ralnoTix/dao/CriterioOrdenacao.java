package br.com.ralnoTix.dao;

/**
 * Critério de ordenação de uma consulta: o campo (caminho de propriedades) e o sentido.
 * 
 * <p>Um campo de uma associação, como "cidade.nome", é ordenado dentro do subcritério da
 * associação quando o exemplo a preenche; nas demais consultas, use comAlias para que o
 * alias da associação seja criado antes da ordenação.
 */
public class CriterioOrdenacao {

	private final String campo;
	private final boolean asc;
	private final boolean comAlias;

	/**
	 * @param campo Caminho da propriedade, como "nome" ou "cidade.nome".
	 * @param asc true para ordem ascendente.
	 */
	public CriterioOrdenacao(String campo, boolean asc) {
		this(campo, asc, false);
	}

	/**
	 * @param campo Caminho da propriedade na associação, como "cidade.nome".
	 * @param asc true para ordem ascendente.
	 * @param comAlias true para criar o alias da associação antes de ordenar.
	 */
	public CriterioOrdenacao(String campo, boolean asc, boolean comAlias) {
		this.campo = campo;
		this.asc = asc;
		this.comAlias = comAlias;
	}

	public String getCampo() {
		return campo;
	}

	public boolean isAsc() {
		return asc;
	}

	public boolean isComAlias() {
		return comAlias;
	}

	/**
	 * @return Nome da associação (parte do campo antes do primeiro ponto), ou null quando o
	 *         campo não passa por uma associação.
	 */
	public String getNomePropriedade() {
		int ponto = campo == null ? -1 : campo.indexOf('.');
		return ponto < 0 ? null : campo.substring(0, ponto);
	}

	/**
	 * @return Alias da associação, com o mesmo nome dela, para que o campo o alcance.
	 */
	public String getAlias() {
		return getNomePropriedade();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CriterioOrdenacao)) {
			return false;
		}
		CriterioOrdenacao outro = (CriterioOrdenacao) obj;
		return asc == outro.asc && comAlias == outro.comAlias
				&& (campo == null ? outro.campo == null : campo.equals(outro.campo));
	}

	@Override
	public int hashCode() {
		return (campo == null ? 0 : campo.hashCode()) * 4 + (asc ? 2 : 0) + (comAlias ? 1 : 0);
	}
}
