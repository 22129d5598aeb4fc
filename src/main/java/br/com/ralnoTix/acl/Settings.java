package br.com.ralnoTix.acl;

/**
 * Configurações da aplicação usadas pela RalnoTix, repassadas a LibSettings.setAdapter.
 */
public interface Settings {

	/**
	 * Recupera a página para a qual é redirecionado o usuário sem permissão na página acessada.
	 * 
	 * @return Caminho da página de autorização dentro da aplicação, ex.: /autorizacao.xhtml
	 */
	String getPaginaAutorizacao();
}
