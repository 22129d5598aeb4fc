// Substituto do serviço de permissões (permissões de página, permissões especiais e menus),
// que não está disponível: responde a PermissaoUtil a partir de um arquivo de dados (stubs/permissoes.txt).
package br.com.ralnoTix.stubs.permissao;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Servidor HTTP, no endereço de loopback, que responde às consultas de permissões e menus.
 * 
 * Registros do arquivo de dados (um por linha, campos separados por ';', '#' inicia comentário):
 * usuario;código | sistema;id;nome;endereço completo da aplicação | pagina;usuário;sistema;página |
 * especial;usuário;sistema;página;permissão | menu;sistema;seção/submenu;rótulo;página
 */
public class ServidorPermissoes {

	private final Set<String> usuarios = new HashSet<String>();
	/** Id do sistema para {nome, endereço completo da aplicação}. */
	private final Map<String, String[]> sistemas = new HashMap<String, String[]>();
	/** "usuário;sistema;página" que o usuário pode abrir. */
	private final Set<String> paginas = new HashSet<String>();
	/** "usuário;sistema;página;permissão". */
	private final Set<String> especiais = new HashSet<String>();
	/** {sistema, seção/submenu, rótulo, página}, na ordem do arquivo. */
	private final List<String[]> menus = new ArrayList<String[]>();

	/**
	 * Inicia o servidor: java ... ServidorPermissoes porta arquivo
	 */
	public static void main(String[] args) throws IOException {
		HttpServer servidor = iniciar(Integer.parseInt(args[0]), args[1]);
		System.out.println("Serviço de permissões em http://localhost:" + servidor.getAddress().getPort());
	}

	/**
	 * Lê o arquivo de dados e inicia o servidor no loopback.
	 * 
	 * @param porta Porta; 0 escolhe uma porta livre.
	 * @param arquivo Caminho do arquivo de dados.
	 * @return Servidor iniciado, do qual se lê a porta real.
	 */
	public static HttpServer iniciar(int porta, String arquivo) throws IOException {
		ServidorPermissoes dados = new ServidorPermissoes();
		int numero = 0;
		for (String linha : Files.readAllLines(Paths.get(arquivo), StandardCharsets.UTF_8)) {
			numero++;
			linha = linha.trim();
			if (!linha.isEmpty() && !linha.startsWith("#")) {
				dados.registrar(linha.split(";", -1), numero);
			}
		}
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		servidor.createContext("/", dados::atender);
		servidor.start();
		return servidor;
	}

	private void registrar(String[] c, int numero) {
		String tipo = c[0] + "/" + c.length;
		if (tipo.equals("usuario/2")) {
			usuarios.add(c[1]);
		} else if (tipo.equals("sistema/4")) {
			sistemas.put(c[1], new String[] { c[2], c[3] });
		} else if (tipo.equals("pagina/4")) {
			paginas.add(c[1] + ";" + c[2] + ";" + c[3]);
		} else if (tipo.equals("especial/5")) {
			especiais.add(c[1] + ";" + c[2] + ";" + c[3] + ";" + c[4]);
		} else if (tipo.equals("menu/5")) {
			menus.add(new String[] { c[1], c[2], c[3], c[4] });
		} else {
			throw new IllegalArgumentException("Registro inválido na linha " + numero + ": " + String.join(";", c));
		}
	}

	/**
	 * Responde pelo último segmento do caminho: permissao, permissaoEspecial, menu ou menuSCA.
	 * Usuário desconhecido ou serviço inexistente respondem 404.
	 */
	private void atender(HttpExchange troca) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String consulta = troca.getRequestURI().getRawQuery();
		for (String par : consulta == null ? new String[0] : consulta.split("&")) {
			String[] chaveValor = par.split("=", 2);
			p.put(chaveValor[0], chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], "UTF-8") : "");
		}
		String usuario = p.get("usuario");
		String caminho = troca.getRequestURI().getPath();
		String servico = caminho.substring(caminho.lastIndexOf('/') + 1);
		String chave = usuario + ";" + p.get("sistema") + ";" + p.get("pagina");
		String resposta = null;
		if (usuarios.contains(usuario)) {
			if (servico.equals("permissao")) {
				resposta = String.valueOf(paginas.contains(chave));
			} else if (servico.equals("permissaoEspecial")) {
				resposta = String.valueOf(especiais.contains(chave + ";" + p.get("permissao")));
			} else if (servico.equals("menu") || servico.equals("menuSCA")) {
				resposta = menu(usuario, servico.equals("menuSCA") ? null : p.get("sistema"));
			}
		}
		byte[] corpo = (resposta != null ? resposta : "Usuário ou serviço desconhecido: " + usuario + " " + servico)
				.getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		troca.sendResponseHeaders(resposta != null ? 200 : 404, corpo.length > 0 ? corpo.length : -1);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(corpo);
		}
	}

	/**
	 * Itens de menu cuja página o usuário pode abrir, um por linha: "seção/submenu;rótulo;url".
	 * Sem sistema (menu SCA), todos os sistemas, cada caminho prefixado com o nome do sistema.
	 */
	private String menu(String usuario, String sistema) {
		StringBuilder resposta = new StringBuilder();
		for (String[] item : menus) {
			String[] dadosSistema = sistemas.get(item[0]);
			if ((sistema == null || sistema.equals(item[0])) && paginas.contains(usuario + ";" + item[0] + ";" + item[3])) {
				String secao = sistema != null ? item[1] : dadosSistema[0] + (item[1].isEmpty() ? "" : "/" + item[1]);
				resposta.append(secao).append(';').append(item[2]).append(';').append(dadosSistema[1]).append(item[3]).append('\n');
			}
		}
		return resposta.toString();
	}
}
