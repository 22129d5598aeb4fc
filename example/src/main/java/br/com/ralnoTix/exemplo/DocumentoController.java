/*
 * View-scoped JSF bean behind the document page. The constructor passes the error adapter and the
 * permission endpoint to the superclass, and iniciar loads the menus and the "salvar" permission
 * once per view. salvar builds a new Documento from the form's name and uploaded file and inserts
 * it in its own transaction. It then clears the cached list, so the next getDocumentos call
 * queries again. Any exception goes to ExcecoesUtil.tratarExcecaoView.
 */
package br.com.ralnoTix.exemplo;

import br.com.ralnoTix.dao.CriterioOrdenacao;
import br.com.ralnoTix.mbean.AbstractUsuarioLogadoBean;
import br.com.ralnoTix.mbean.SimpleControllerBean;
import br.com.ralnoTix.util.excecao.ErrorAdapter;
import br.com.ralnoTix.util.excecao.ExcecoesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.Part;

import org.primefaces.model.menu.MenuModel;

/**
 * Controller da página de documentos: permissão da página, menus, lista e cadastro.
 */
@ManagedBean
@ViewScoped
public class DocumentoController extends SimpleControllerBean {

	private final DocumentoDAO dao = new DocumentoDAO();

	@ManagedProperty("#{usuarioLogadoBean}")
	private AbstractUsuarioLogadoBean usuarioLogado;

	private MenuModel menu;
	private MenuModel menuSCA;
	private boolean podeSalvar;
	private List<Documento> documentos;
	private String nome;
	private Part arquivo;

	public DocumentoController() {
		// The constructor needs a current FacesContext, so the bean must be created inside a JSF
		// request; the endpoint comes from the "endPointPermissoes" context parameter.
		super(ErrorAdapter.getInstance(),
				FacesContext.getCurrentInstance().getExternalContext().getInitParameter("endPointPermissoes"));
	}

	/**
	 * Os menus e a permissão especial são obtidos uma vez, na abertura da página.
	 */
	@PostConstruct
	public void iniciar() {
		menu = obterMenu();
		menuSCA = obterMenuSCA();
		// If the permission check throws, the error is shown in the view and podeSalvar keeps its
		// default of false.
		try {
			podeSalvar = verificarPermissaoEspecial("salvar");
		} catch (Exception e) {
			ExcecoesUtil.tratarExcecaoView(e);
		}
	}

	public void salvar() {
		try {
			Documento documento = new Documento();
			documento.setNome(nome);
			// A missing or zero-byte upload stores null rather than an empty byte array.
			documento.getAnexo().setArquivo(arquivo == null || arquivo.getSize() == 0 ? null : ler(arquivo));
			dao.saveAtomico(documento);
			addMsg(FacesMessage.SEVERITY_INFO, "documento.salvo");
			// These fields are cleared only after a successful save; on failure the form keeps the
			// typed name and the old list.
			nome = null;
			documentos = null;
		} catch (Exception e) {
			ExcecoesUtil.tratarExcecaoView(e);
		}
	}

	private static byte[] ler(Part parte) throws IOException {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		byte[] bloco = new byte[8192];
		try (InputStream entrada = parte.getInputStream()) {
			// read returns -1 at end of stream, which ends the loop; each chunk may be shorter
			// than the buffer, so only lidos bytes are copied. For example, a 20000-byte part
			// could arrive as 8192, 8192 and 3616 bytes.
			for (int lidos = entrada.read(bloco); lidos > 0; lidos = entrada.read(bloco)) {
				saida.write(bloco, 0, lidos);
			}
		}
		return saida.toByteArray();
	}

	public List<Documento> getDocumentos() throws Exception {
		if (documentos == null) {
			// JSF may call this getter many times per render, so the list is fetched once, sorted
			// by nome ascending, and reused until salvar sets it to null.
			documentos = dao.findAll(new CriterioOrdenacao("nome", true));
		}
		return documentos;
	}

	@Override
	public AbstractUsuarioLogadoBean getUsuarioLogado() {
		return usuarioLogado;
	}

	public void setUsuarioLogado(AbstractUsuarioLogadoBean usuarioLogado) {
		this.usuarioLogado = usuarioLogado;
	}

	public MenuModel getMenu() {
		return menu;
	}

	public MenuModel getMenuSCA() {
		return menuSCA;
	}

	public boolean isPodeSalvar() {
		return podeSalvar;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Part getArquivo() {
		return arquivo;
	}

	public void setArquivo(Part arquivo) {
		this.arquivo = arquivo;
	}
}
