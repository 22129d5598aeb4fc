package br.com.ralnoTix.mbean;

/**
 * Usuário logado, preenchido pela aplicação e retornado por SimpleControllerBean.getUsuarioLogado().
 */
public abstract class AbstractUsuarioLogadoBean {

	/**
	 * Recupera o código do usuário logado.
	 * 
	 * @return Código do usuário.
	 */
	public abstract String getCodUsuario();

	/**
	 * Recupera o identificador do sistema corrente no serviço de permissões.
	 * 
	 * @return Identificador do sistema.
	 */
	public abstract Long getIdSistema();

	/**
	 * Recupera a página corrente, ex.: /index.xhtml
	 * 
	 * @return Página corrente.
	 */
	public abstract String getPaginaCorrente();
}
