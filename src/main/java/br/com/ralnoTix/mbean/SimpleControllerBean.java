package br.com.ralnoTix.mbean;

import br.com.ralnoTix.excecao.excecaonegocio.ExcecaoNegocio;
import br.com.ralnoTix.util.FacesUtil;
import br.com.ralnoTix.util.LibSettings;
import br.com.ralnoTix.util.PermissaoUtil;
import br.com.ralnoTix.util.excecao.ErrorAdapter;
import br.com.ralnoTix.util.excecao.ExcecaoHandler;
import br.com.ralnoTix.util.excecao.Log;
import br.com.ralnoTix.util.excecao.LogAdapter;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.primefaces.context.RequestContext;
import org.primefaces.model.menu.MenuModel;

/**
 * Super classe genérica para os controllers de página.
 * 
 * Contém implementações para verificação de permissões, montagem de menus,
 * resolução de mensagens do bundle, acesso a request e sessão, etc.
 */
public abstract class SimpleControllerBean {

	/**
	 * Defaults are read from the global adapters when the controller is built, so ErrorAdapter and
	 * LogAdapter must be set first. Otherwise these fields hold null.
	 */
	private ExcecaoHandler excecaoHandler = ErrorAdapter.getInstance();
	private Log logger = LogAdapter.getInstance();

	/**
	 * Name under which the JSF Application resolves the bundle, as registered for the application.
	 */
	private String bundleName = "bundle";

	/**
	 * Empty unless a constructor sets it; passed unchanged to every PermissaoUtil call.
	 */
	private String endPoint = "";
	

	/**
	 * Construtor default.
	 */
	public SimpleControllerBean() {
	}

	/**
	 * Construtor que recebe como parâmetro um exception handler.
	 * @param excecaoUtil Exception handler.
	 * @param endPoint Endpoint do serviço de permissões.
	 */
	public SimpleControllerBean(ExcecaoHandler excecaoUtil, String endPoint) {
		// Replaces the ErrorAdapter default for this controller only; the logger still comes from
		// LogAdapter.
		this.excecaoHandler = excecaoUtil;
		this.endPoint = endPoint;
	}

	/**
	 * Construtor que recebe como parâmetro um exception handler e o nome do bundle de mensagens.
	 * @param excecaoUtil Exception handler.
	 * @param endPoint Endpoint do serviço de permissões.
	 * @param bundleName Nome do bundle de mensagens.
	 */
	public SimpleControllerBean(ExcecaoHandler excecaoUtil, String endPoint,
			String bundleName) {
		this.excecaoHandler = excecaoUtil;
		this.endPoint = endPoint;
		this.bundleName = bundleName;
	}

	/**
	 * Metodo que add uma mensagem do JSF para ser exibida na página, suportando bundle.
	 * 
	 * @param tipo Tipo da mensagem [Info| ERro| warn|critical]
	 * @param info chave do bundle para o sumário
	 * @param detail chave do buindle para o detalhamento da mensagem
	 */
	protected void addMsg(FacesMessage.Severity tipo, String info, String detail){
		// Both keys go through getMessageFor, so a key missing from the bundle is shown literally
		// instead of failing.
		String msgTexto = getMessageFor(info);
		String msgDetalhe = getMessageFor(detail);
		FacesMessage msg = new FacesMessage(tipo, msgTexto, msgDetalhe);
		// A null client id makes this a global message, not bound to any component.
		FacesContext.getCurrentInstance().addMessage(null, msg);
	}

	/**
	 * Metodo que add uma mensagem do JSF para ser exibida na página, suportando bundle.
	 * 
	 * @param tipo Tipo da mensagem [Info| ERro| warn|critical]
	 * @param info chave do bundle para o sumário
	 */
	protected void addMsg(FacesMessage.Severity tipo, String info){
		String msgTexto = getMessageFor(info);
		// Summary only; the detail is left null.
		FacesMessage msg = new FacesMessage(tipo, msgTexto, null);
		FacesContext.getCurrentInstance().addMessage(null, msg);

	}

	/**
	 * Metodo que add uma mensagem do JSF para ser exibida na página, suportando bundle.
	 * Nesta versäo do metodo, pode se informar um ID DE componente destino.
	 * 
	 * @param id_message id do componente destino, ex.: formoHOlle:meuInputTeste
	 * @param tipo Tipo da mensagem [Info| ERro| warn|critical]
	 * @param info chave do bundle para o sumário
	 * @param detail chave do buindle para o detalhamento da mensagem
	 */
	protected void addMsg(String id_message, FacesMessage.Severity tipo, String info, String detail){
		String msgTexto = getMessageFor(info);
		String msgDetalhe = getMessageFor(detail);
		FacesMessage msg = new FacesMessage(tipo, msgTexto, msgDetalhe);
		// id_message must be the full client id, such as form:input, for the message to attach to
		// that component.
		FacesContext.getCurrentInstance().addMessage(id_message, msg);
	}

	/**
	 * Metodo que add uma mensagem do JSF para ser exibida na página, suportando bundle.
	 * Nesta versäo do metodo, pode se informar um ID DE componente destino.
	 * 
	 * @param id_message
	 * @param tipo
	 * @param info
	 */
	protected void addMsg(String id_message, FacesMessage.Severity tipo, String info) {
		String msgTexto = getMessageFor(info);
		FacesMessage msg = new FacesMessage(tipo, msgTexto, null);
		FacesContext.getCurrentInstance().addMessage(id_message, msg);
	}

	/**
	 * Metodo que add uma mensagem do JSF para ser exibida na página, suportando bundle e parametros variaveis.
	 * 
	 * Exemplos:
	 * Com um parametro:
	 * addMsg(FacesMessage.SEVERITY_ERROR, "minha.mensagem.no.bundle", meuParametro);
	 * Com mais de um parametro:
	 * addMsg(FacesMessage.SEVERITY_WARN, "mensagem.que.recebe.varios.parametros", meuParametro, meuParametro2);
	 * 
	 * No MyMessage.properties:
	 * minha.mensagem.no.bundle=Estamos falando do {0} em Belo Horizonte.
	 * login.e.senha.diferentes=Login esta diferente da senha {0} envelope {1}.
	 * 	
	 * @param tipo
	 * @param info
	 * @param params
	 */
	protected void addMsg(FacesMessage.Severity tipo, String info, Object... params) {
		// A call with a single String after info resolves to the (tipo, info, detail) overload,
		// since Java prefers fixed arity. To reach this overload, pass new Object[]{...}.
		String msgTexto = getMessageFor(info);
		// The bundle text is a MessageFormat pattern. "Falta {0} em {1}" with "nome", "cadastro"
		// gives "Falta nome em cadastro", and single quotes in the pattern must be doubled.
		msgTexto = MessageFormat.format(msgTexto, params);
		// The formatted text serves as both summary and detail.
		FacesMessage msg = new FacesMessage(tipo, msgTexto, msgTexto);
		FacesContext.getCurrentInstance().addMessage(null, msg);
	}

	/**
	 * Metodo para invocar o service de resolução de permissões de usuário no apontamento do sistema corrente e página corrente.
	 */
	public void verificaPermissao() throws ExcecaoNegocio{
		// Checks the page currently held by the logged-in user bean.
		verificaPermissaoPagina(getUsuarioLogado().getPaginaCorrente());
	}

	/**
	 * Verifica se o usuário logado tem permissao para acessar a página informada,
	 * redirecionando para a página de autorização caso não tenha.
	 * 
	 * @param pagina
	 */
	public void verificaPermissaoPagina(String pagina){

		// Runs only on the initial request; postbacks of a page already shown are not checked
		// again.
		if(!FacesContext.getCurrentInstance().isPostback())
			try {

				FacesContext context = FacesContext.getCurrentInstance();
				HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
				// Starts false, so any exception before PermissaoUtil answers still leads to the
				// redirect in finally.
				boolean permitido = false;

				try {
					// Either ExcecaoNegocio leaves permitido false, which triggers the redirect
					// below.
					if(getUsuarioLogado() != null && getUsuarioLogado().getIdSistema() == null){
						throw new ExcecaoNegocio("O parâmetro IDSISTEMA não está cadastrado no sistema.");
					}

					if(getUsuarioLogado() == null || getUsuarioLogado().getCodUsuario() == null){
						throw new ExcecaoNegocio("O usuário logado não foi informado no sistema.");
					}

					permitido = PermissaoUtil.usuarioTemPermissaoEmPagina(getUsuarioLogado().getCodUsuario(), getUsuarioLogado().getIdSistema(), pagina, endPoint);
				} finally {
					//caso o response tenha sido commitado, não faz nada.
					if(!permitido && !response.isCommitted()){
						// The authorization page comes from LibSettings, which must have been set
						// through setAdapter.
						FacesUtil.redirecionar(null, LibSettings.getInstance().getPaginaAutorizacao(), true, null);
					}
				}
			} catch (Exception e) {
				// The inner finally runs before this catch, so a failed check both redirects and
				// reports the error.
				excecaoHandler.tratarExcecaoView(e, logger);
			}
	}

	/**
	 * Retorna se o usuario do sistema em questao tem permissão especial na página corrente.
	 * 
	 * @param dsPermissao descrição da permissão especial.
	 * @return true = possui a permissao especial em questao.
	 */
	public Boolean verificarPermissaoEspecial(String dsPermissao) throws Exception{
		// Unlike the page and menu checks, failures here propagate to the caller instead of going
		// to the handler.
		if(getUsuarioLogado() != null && getUsuarioLogado().getIdSistema() == null){
			throw new ExcecaoNegocio("O parâmetro IDSISTEMA não está cadastrado no sistema.");
		}

		if(getUsuarioLogado() == null || getUsuarioLogado().getCodUsuario() == null){
			throw new ExcecaoNegocio("O usuário logado não foi informado no sistema.");
		}
		return PermissaoUtil.usuarioTemPermissaoEspecial(getUsuarioLogado().getCodUsuario(), getUsuarioLogado().getIdSistema(), getUsuarioLogado().getPaginaCorrente(), dsPermissao, endPoint);
	}


	/**
	 * <b> Obter Menu </b>
	 * <br>
	 * Monta o menu completo com itens de menu, seções e submenus.
	 * 
	 * @return MenuModel configurado com o menu, seções e submenus completos.
	 */
	public MenuModel obterMenu(){
		// Stays null on postbacks and whenever a step fails, so the caller receives no menu in
		// those cases.
		MenuModel menu = null;

		if(!FacesContext.getCurrentInstance().isPostback()){
			try {
				if(getUsuarioLogado() != null && getUsuarioLogado().getIdSistema() == null){
					throw new ExcecaoNegocio("O parâmetro IDSISTEMA não está cadastrado no sistema.");
				}

				if(getUsuarioLogado() == null || getUsuarioLogado().getCodUsuario() == null){
					throw new ExcecaoNegocio("O usuário logado não foi informado no sistema.");
				}

				menu = PermissaoUtil.obterMenu(getUsuarioLogado().getCodUsuario(), getUsuarioLogado().getIdSistema(), endPoint);

			} catch (Exception e) {
				excecaoHandler.tratarExcecaoView(e, logger);
			}
		}
		return menu;
	}

	/**
	 * <b> Obter Menu SCA </b>
	 * <br>
	 * Monta o menu completo do SCA diferenciado.
	 * 
	 * @return Menu SCA.
	 */
	public MenuModel obterMenuSCA(){
		// Same rules as obterMenu; only the PermissaoUtil call differs.
		MenuModel menu = null;

		if(!FacesContext.getCurrentInstance().isPostback()){
			try {
				if(getUsuarioLogado() != null && getUsuarioLogado().getIdSistema() == null){
					throw new ExcecaoNegocio("O parâmetro IDSISTEMA não está cadastrado no sistema.");
				}

				if(getUsuarioLogado() == null || getUsuarioLogado().getCodUsuario() == null){
					throw new ExcecaoNegocio("O usuário logado não foi informado no sistema.");
				}

				menu = PermissaoUtil.obterMenuSCA(getUsuarioLogado().getCodUsuario(), getUsuarioLogado().getIdSistema(), endPoint);

			} catch (Exception e) {
				excecaoHandler.tratarExcecaoView(e, logger);
			}
		}
		return menu;
	}



	/**
	 * Recupera uma mensagem como a mesma está no bundle de mensagens para o JSF.
	 * Caso a chave não exista, retorna a própria chave.
	 * 
	 * @param entry Chave da mensagem.
	 * @return Mensagem correspondente à chave.
	 */
	public String getMessageFor(String entry) {
		// Only a missing key is absorbed, and the key itself is returned. Other failures
		// propagate.
		try {
			return getResourceBundle(entry);
		} catch (MissingResourceException e) {
		}
		return entry;
	}


	/**
	 * Método privado auxiliar para recuperar resource bundle de acordo com a chave repassada.
	 * 
	 * @param entry Chave pela qual será recuperado a mensagem.
	 * @return Mensagem correspondente à chave.
	 */
	private String getResourceBundle(String entry) {
		// Looked up on every call, so the text follows the locale of the current view.
		ResourceBundle bundle = FacesContext.getCurrentInstance()
				.getApplication().getResourceBundle(
						FacesContext.getCurrentInstance(), bundleName);
		return bundle.getString(entry);
	}

	/**
	 * Recupera o nome do BUNDLE DE MENSAGENS.
	 * 
	 * @return Nome do bundle de mensagens.
	 */
	public String getBundleName() {
		return bundleName;
	}

	/**
	 * Seta o nome do BUNDLE DE MENSAGENS
	 * 
	 * @param bundleName Nome do bundle de mensagens.
	 */
	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	/**
	 * Recupera o objeto correspondete ao usuário atualmente logado. Logica deve ser implementada nas classes filhas.
	 * 
	 * @return Objeto correspondente ao usuário atualmente logado.
	 */
	public abstract AbstractUsuarioLogadoBean getUsuarioLogado();

	/**
	 * Envia um update genérico para a página.
	 * 
	 * @param idComponente ID do componente/bloco para ser atualizado a tela, ou seja, renderizado de novo no html via ajax.
	 */
	public static void enviarUpdate(String idComponente){
		// These static helpers act on the PrimeFaces RequestContext bound to the current request.
		getPrimefacesRequestContext().update(idComponente);
	}

	/**
	 * Envia um conjunto de updates para a página.
	 * 
	 * @param idComponentes conjunto de IDs de componentes/blocos para ser atualizado a tela, ou seja, renderizado novamente no html via ajax.
	 */
	public static void enviarUpdate(Collection<String> idComponentes){
		getPrimefacesRequestContext().update(idComponentes);
	}

	/**
	 * Seta um script Java script para ser executado na página via Primefaces requestContext.
	 * @param script Java script para ser executado na página.
	 */
	public static void enviarJavascript(String script){
		// The script runs in the browser once the ajax response has been applied.
		getPrimefacesRequestContext().execute(script);
	}

	/**
	 * recupera a referência para a instancia do Primefaces requestContext.
	 * 
	 * @return Referência Primefaces requestContext
	 */
	private static RequestContext getPrimefacesRequestContext() {
		return RequestContext.getCurrentInstance();
	}

	/**
	 * Recupera o objeto request.
	 * @return HttpServletRequest
	 */
	protected HttpServletRequest getRequest() {
		return (HttpServletRequest) getExternalContext().getRequest();
	}	

	/**
	 * Recupera um objeto external context.
	 * @return ExternalContext
	 */
	protected ExternalContext getExternalContext() {
		return getFacesContext().getExternalContext();
	}

	/**
	 * Recupera um objeto faces context.
	 * @return FacesContext
	 */
	protected static FacesContext getFacesContext() {
		return FacesContext.getCurrentInstance();
	}

	/**
	 * Recupera um attributo do request.
	 * @param name Nome do attributo
	 */
	protected Object getRequestAttribute(String name) {
		return getRequest().getAttribute(name);
	}

	/**
	 * Recupera um param do request.
	 * @param name Nome do param
	 */
	protected String getRequestParam(String name) {
		String value = getRequest().getParameter(name);
		// A missing parameter and the literal text "null" in any letter case both come back as "",
		// never as null.
		if((value!= null) && (!value.equalsIgnoreCase("null")))
			return value;
		else
			return "";
	}

	/**
	 * Metódo que recupera a sessão utilizada.
	 * @return HttpSession
	 */
	protected HttpSession getSession() {
		// getSession(false) creates no session; when there is none, this returns null.
		return (HttpSession) getFacesContext().getExternalContext().getSession(false);
	}

	/**
	 * Metódo que recupera o Map da sessão utilizada.
	 * @return Map
	 */
	protected Map<String,Object> getSessionMap(){
		return getFacesContext().getExternalContext().getSessionMap();
	}

	/**
	 * Metodo que recupera um objeto da sessão a partir da chave informada.
	 * 
	 * @param name chave do objeto salvo na sessao.
	 * @return Objeto recuperado da sessao atual.
	 */
	protected Object getSessionAttribute(String name) {
		// Reads only from an existing session and never creates one; without a session, returns
		// null.
		HttpSession session = getSession();
		return session == null ? null : session.getAttribute(name);
	}

	/**
	 * Metodo que retorna o ID do componente corrente.
	 * 
	 * @return ID do componente corrente.
	 */
	protected String getComponentId(){
		// A current component exists only while a component is being processed, for example during
		// evaluation of its EL expressions.
		UIComponent component = UIComponent.getCurrentComponent(getFacesContext());
		return component.getId();
	}

}
