package br.com.ralnoTix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.DefaultSubMenu;
import org.primefaces.model.menu.MenuElement;
import org.primefaces.model.menu.MenuModel;

/**
 * Cliente HTTP do serviço de permissões: permissões de página, permissões especiais e menus.
 * 
 * Serviços consultados (GET, parâmetros em UTF-8, resposta em texto UTF-8):
 * {endPoint}/permissao?usuario=&amp;sistema=&amp;pagina= e
 * {endPoint}/permissaoEspecial?usuario=&amp;sistema=&amp;pagina=&amp;permissao= respondem "true" ou "false";
 * {endPoint}/menu?usuario=&amp;sistema= e {endPoint}/menuSCA?usuario= respondem um item por linha,
 * no formato "Seção/Submenu;Rótulo;/url".
 */
public class PermissaoUtil {

	/**
	 * Verifica se o usuário pode acessar a página do sistema.
	 * 
	 * @param codUsuario Código do usuário.
	 * @param idSistema Identificador do sistema.
	 * @param pagina Página, ex.: /index.xhtml
	 * @param endPoint Endereço do serviço de permissões.
	 * @return true somente se o serviço responder "true".
	 * @throws IOException Caso o serviço não responda com sucesso.
	 */
	public static boolean usuarioTemPermissaoEmPagina(String codUsuario, Long idSistema, String pagina, String endPoint) throws IOException {
		return "true".equals(consultar(endPoint + "/permissao?usuario=" + codificar(codUsuario) + "&sistema=" + idSistema
				+ "&pagina=" + codificar(pagina)));
	}

	/**
	 * Verifica se o usuário possui a permissão especial na página do sistema.
	 * 
	 * @param codUsuario Código do usuário.
	 * @param idSistema Identificador do sistema.
	 * @param pagina Página, ex.: /index.xhtml
	 * @param dsPermissao Descrição da permissão especial.
	 * @param endPoint Endereço do serviço de permissões.
	 * @return true somente se o serviço responder "true".
	 * @throws IOException Caso o serviço não responda com sucesso.
	 */
	public static boolean usuarioTemPermissaoEspecial(String codUsuario, Long idSistema, String pagina, String dsPermissao, String endPoint) throws IOException {
		return "true".equals(consultar(endPoint + "/permissaoEspecial?usuario=" + codificar(codUsuario) + "&sistema=" + idSistema
				+ "&pagina=" + codificar(pagina) + "&permissao=" + codificar(dsPermissao)));
	}

	/**
	 * Monta o menu do sistema com as páginas que o usuário pode acessar.
	 * 
	 * @param codUsuario Código do usuário.
	 * @param idSistema Identificador do sistema.
	 * @param endPoint Endereço do serviço de permissões.
	 * @return Menu com seções, submenus e itens.
	 * @throws IOException Caso o serviço não responda com sucesso.
	 */
	public static MenuModel obterMenu(String codUsuario, Long idSistema, String endPoint) throws IOException {
		return montarMenu(consultar(endPoint + "/menu?usuario=" + codificar(codUsuario) + "&sistema=" + idSistema));
	}

	/**
	 * Monta o menu do SCA: os menus de todos os sistemas que o usuário acessa, uma seção por sistema.
	 * 
	 * @param codUsuario Código do usuário.
	 * @param idSistema Identificador do sistema corrente (não restringe o menu SCA).
	 * @param endPoint Endereço do serviço de permissões.
	 * @return Menu com uma seção por sistema.
	 * @throws IOException Caso o serviço não responda com sucesso.
	 */
	public static MenuModel obterMenuSCA(String codUsuario, Long idSistema, String endPoint) throws IOException {
		return montarMenu(consultar(endPoint + "/menuSCA?usuario=" + codificar(codUsuario)));
	}

	/**
	 * Monta o MenuModel a partir das linhas "Seção/Submenu;Rótulo;/url", reunindo os itens de mesmo caminho.
	 */
	private static MenuModel montarMenu(String resposta) throws IOException {
		DefaultMenuModel menu = new DefaultMenuModel();
		for (String linha : resposta.split("\n")) {
			if (linha.isEmpty()) {
				continue;
			}
			String[] campos = linha.split(";", -1);
			if (campos.length != 3) {
				throw new IOException("Item de menu inválido: " + linha);
			}
			List<MenuElement> elementos = menu.getElements();
			for (String rotulo : campos[0].isEmpty() ? new String[0] : campos[0].split("/")) {
				DefaultSubMenu submenu = null;
				for (MenuElement elemento : elementos) {
					if (elemento instanceof DefaultSubMenu && rotulo.equals(((DefaultSubMenu) elemento).getLabel())) {
						submenu = (DefaultSubMenu) elemento;
					}
				}
				if (submenu == null) {
					submenu = new DefaultSubMenu(rotulo);
					elementos.add(submenu);
				}
				elementos = submenu.getElements();
			}
			elementos.add(new DefaultMenuItem(campos[1], null, campos[2]));
		}
		menu.generateUniqueIds();
		return menu;
	}

	/**
	 * Faz o GET na url e retorna o corpo da resposta, lançando IOException se o status não for 200.
	 */
	private static String consultar(String url) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("Serviço de permissões respondeu " + conexao.getResponseCode() + " em " + url);
		}
		List<String> linhas = new ArrayList<String>();
		try (BufferedReader leitor = new BufferedReader(new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8))) {
			for (String linha = leitor.readLine(); linha != null; linha = leitor.readLine()) {
				linhas.add(linha);
			}
		}
		return String.join("\n", linhas);
	}

	private static String codificar(String valor) throws IOException {
		return URLEncoder.encode(String.valueOf(valor), "UTF-8");
	}
}
