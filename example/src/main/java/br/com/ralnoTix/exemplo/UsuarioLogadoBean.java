package br.com.ralnoTix.exemplo;

import br.com.ralnoTix.mbean.AbstractUsuarioLogadoBean;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * Usuário logado. No lugar de um login, o usuário vem do parâmetro "usuario" da requisição e fica na
 * sessão; sem ele, vale o parâmetro de contexto "usuarioPadrao".
 */
@ManagedBean
@SessionScoped
public class UsuarioLogadoBean extends AbstractUsuarioLogadoBean {

	private String codUsuario;

	@Override
	public String getCodUsuario() {
		ExternalContext externo = FacesContext.getCurrentInstance().getExternalContext();
		String informado = externo.getRequestParameterMap().get("usuario");
		if (informado != null) {
			codUsuario = informado;
		} else if (codUsuario == null) {
			codUsuario = externo.getInitParameter("usuarioPadrao");
		}
		return codUsuario;
	}

	@Override
	public Long getIdSistema() {
		return Long.valueOf(FacesContext.getCurrentInstance().getExternalContext().getInitParameter("idSistema"));
	}

	@Override
	public String getPaginaCorrente() {
		return FacesContext.getCurrentInstance().getViewRoot().getViewId();
	}
}
