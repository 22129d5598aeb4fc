/*
 * Exercises SimpleControllerBean through a subclass with a fixed user, system 1 and page
 * /index.xhtml. It runs against a real HTTP permission server, started once per class on a free
 * loopback port from stubs/permissoes.txt. Before each test the error, log and settings adapters
 * are reset and a mocked FacesContext is built by ContextoFacesTeste; that context is released
 * after each test. Results are checked as redirects, FacesMessages read back through mensagens,
 * Mockito verifications on the Log mock and PrimeFaces RequestContext calls.
 */
package br.com.ralnoTix.mbean;

import static br.com.ralnoTix.ContextoFacesTeste.mensagens;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.stream.Collectors;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.primefaces.context.RequestContext;
import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultSubMenu;
import org.primefaces.model.menu.MenuElement;

import com.sun.net.httpserver.HttpServer;

import br.com.ralnoTix.ContextoFacesTeste;
import br.com.ralnoTix.stubs.permissao.ServidorPermissoes;
import br.com.ralnoTix.util.LibSettings;
import br.com.ralnoTix.util.excecao.ErrorAdapter;
import br.com.ralnoTix.util.excecao.Log;
import br.com.ralnoTix.util.excecao.LogAdapter;
import br.com.ralnoTix.util.excecao.RalnoTixExcecaoHandler;

/**
 * Testes de permissões, menus e mensagens através de um controller de página, com o substituto do serviço de permissões.
 */
public class SimpleControllerBeanTest {

	private static HttpServer servidor;
	/**
	 * Static and shared by every test. It must be set before any PaginaController is built,
	 * because the constructor passes it to the superclass.
	 */
	private static String endPoint;
	private final Log logger = mock(Log.class);
	private FacesContext contexto;

	/**
	 * Controller como uma aplicação o escreve: o usuário informado, no sistema 1, na página /index.xhtml.
	 */
	private static class PaginaController extends SimpleControllerBean {
		private final String usuario;

		PaginaController(String usuario) {
			// Reads the static endPoint, so a controller works only after iniciarServico has run.
			super(ErrorAdapter.getInstance(), endPoint);
			this.usuario = usuario;
		}

		@Override
		public AbstractUsuarioLogadoBean getUsuarioLogado() {
			return new AbstractUsuarioLogadoBean() {
				public String getCodUsuario() { return usuario; }
				public Long getIdSistema() { return 1L; }
				public String getPaginaCorrente() { return "/index.xhtml"; }
			};
		}
	}

	@BeforeClass
	public static void iniciarServico() throws IOException {
		// Port 0 lets the system pick a free port. The real port is read back from the bound
		// address to build endPoint.
		servidor = ServidorPermissoes.iniciar(0, "stubs/permissoes.txt");
		endPoint = "http://localhost:" + servidor.getAddress().getPort();
	}

	@AfterClass
	public static void pararServico() {
		servidor.stop(0);
	}

	@Before
	public void configurar() {
		ErrorAdapter.setAdapter(RalnoTixExcecaoHandler.getInstance());
		LogAdapter.setAdapter(logger);
		// Adapter giving the authorization page path. The tests expect the redirect to this path
		// prefixed with "/exemplo".
		LibSettings.setAdapter(() -> "/autorizacao.xhtml");
		contexto = ContextoFacesTeste.criar();
	}

	@After
	public void liberar() {
		ContextoFacesTeste.liberar();
	}

	@Test
	public void paginaPermitidaNaoRedireciona() throws Exception {
		new PaginaController("admin").verificaPermissao();
		// "admin" may open /index.xhtml in system 1, so there is no redirect and no message.
		verify(contexto.getExternalContext(), never()).redirect(anyString());
		assertEquals(emptyList(), mensagens(contexto));
	}

	@Test
	public void paginaRecusadaRedirecionaParaAutorizacao() throws Exception {
		// A refused page redirects and completes the response but adds no message, unlike the
		// service-failure case below.
		new PaginaController("visitante").verificaPermissao();
		verify(contexto.getExternalContext()).redirect("/exemplo/autorizacao.xhtml");
		verify(contexto).responseComplete();
		assertEquals(emptyList(), mensagens(contexto));
	}

	@Test
	public void falhaDoServicoRedirecionaExibeELoga() throws Exception {
		// The server answers 404 for this user. The controller then redirects, shows the error
		// text and logs an IOException.
		new PaginaController("desconhecido").verificaPermissao();
		verify(contexto.getExternalContext()).redirect("/exemplo/autorizacao.xhtml");
		assertTrue(mensagens(contexto).get(0).startsWith("Serviço de permissões respondeu 404"));
		verify(logger).logarErro(any(IOException.class));
	}

	@Test
	public void permissaoEspecialConcedidaERecusada() throws Exception {
		PaginaController controller = new PaginaController("admin");
		// "salvar" is granted to admin on this page, but "excluir" is not.
		assertTrue(controller.verificarPermissaoEspecial("salvar"));
		assertFalse(controller.verificarPermissaoEspecial("excluir"));
	}

	@Test
	public void menusComSecoesSubmenusEItensPermitidos() {
		PaginaController controller = new PaginaController("admin");
		// obterMenu returns only system 1's sections. obterMenuSCA nests each system's sections
		// under the system name, such as Exemplo, and also includes other systems such as
		// Relatórios, each with its own base URL.
		assertEquals("[Principal[Páginas[Início=http://localhost:8080/exemplo/index.xhtml]]]", descrever(controller.obterMenu().getElements()));
		assertEquals("[Exemplo[Principal[Páginas[Início=http://localhost:8080/exemplo/index.xhtml]]], Relatórios[Consultas[Mensal=http://localhost:8080/relatorios/mensal.xhtml]]]",
				descrever(controller.obterMenuSCA().getElements()));
	}

	@Test
	public void mensagensDoBundleChaveAusenteEParametros() throws IOException {
		// Bundle named "bundle" with two keys. "falta" takes two MessageFormat parameters.
		when(contexto.getApplication().getResourceBundle(contexto, "bundle"))
				.thenReturn(new PropertyResourceBundle(new StringReader("salvo=Registro salvo\nfalta=Falta {0} em {1}")));
		PaginaController controller = new PaginaController("admin");
		// "salvo" resolves to "Registro salvo". "chave.ausente" is not in the bundle, so it is
		// kept as the detail text unchanged.
		controller.addMsg(FacesMessage.SEVERITY_INFO, "salvo", "chave.ausente");
		// With an Object[] argument, both summary and detail are the formatted text "Falta nome em
		// cadastro".
		controller.addMsg(FacesMessage.SEVERITY_WARN, "falta", new Object[] { "nome", "cadastro" });
		assertEquals(asList("Registro salvo|chave.ausente", "Falta nome em cadastro|Falta nome em cadastro"), mensagens(contexto));
	}

	@Test
	public void updatesEScriptsNoRequestContextDoPrimeFaces() {
		RequestContext requestContext = mock(RequestContext.class);
		// The mocked context is given a real map, so setCurrentInstance has somewhere to keep the
		// RequestContext.
		when(contexto.getAttributes()).thenReturn(new HashMap<Object, Object>());
		RequestContext.setCurrentInstance(requestContext, contexto);
		// These static helpers act on the current RequestContext registered above. A single id, a
		// list of ids and a script are each forwarded as-is.
		SimpleControllerBean.enviarUpdate("cadastro:nome");
		SimpleControllerBean.enviarUpdate(asList("mensagens", "documentos"));
		SimpleControllerBean.enviarJavascript("alert('salvo')");
		verify(requestContext).update("cadastro:nome");
		verify(requestContext).update(asList("mensagens", "documentos"));
		verify(requestContext).execute("alert('salvo')");
	}

	@Test
	public void atributoDeSessaoSemSessaoENulo() {
		// The mocked context provides no session, and the call returns null instead of failing.
		assertNull(new PaginaController("admin").getSessionAttribute("usuario"));
	}

	/**
	 * Renders a menu tree as nested list text. A submenu becomes its label followed by its
	 * children's list, and an item becomes value=url; for example,
	 * [Principal[Páginas[Início=url]]]. Any other element type throws ClassCastException.
	 */
	private static String descrever(List<MenuElement> elementos) {
		return elementos.stream().map(e -> e instanceof DefaultSubMenu
				? ((DefaultSubMenu) e).getLabel() + descrever(((DefaultSubMenu) e).getElements())
				: ((DefaultMenuItem) e).getValue() + "=" + ((DefaultMenuItem) e).getUrl()).collect(Collectors.toList()).toString();
	}
}
