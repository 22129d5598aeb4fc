package br.com.ralnoTix.util;

import java.io.IOException;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * Utilitário para operações sobre o contexto do JSF.
 */
public class FacesUtil {

	/**
	 * Redireciona a requisição corrente para a página informada e encerra a resposta do JSF.
	 * 
	 * @param contexto FacesContext da requisição; null usa a instância corrente.
	 * @param pagina Página de destino.
	 * @param noContexto true = a página é um caminho dentro da aplicação, prefixado com o contexto da mesma.
	 * @param parametros Query string acrescentada à url, quando não for null, ex.: id=1&amp;modo=edicao
	 * @throws IOException Caso o redirecionamento falhe.
	 */
	public static void redirecionar(FacesContext contexto, String pagina, boolean noContexto, String parametros) throws IOException {
		if (contexto == null) {
			contexto = FacesContext.getCurrentInstance();
		}
		ExternalContext externo = contexto.getExternalContext();
		String url = noContexto ? externo.getRequestContextPath() + pagina : pagina;
		if (parametros != null) {
			url += "?" + parametros;
		}
		externo.redirect(url);
		contexto.responseComplete();
	}
}
