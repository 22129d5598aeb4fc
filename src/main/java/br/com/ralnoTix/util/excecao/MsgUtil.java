package br.com.ralnoTix.util.excecao;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * Utilitário para exibir mensagens do JSF na página corrente.
 */
public class MsgUtil {

	/**
	 * Adiciona uma mensagem global (sem componente destino) ao FacesContext corrente.
	 * 
	 * @param tipo Severidade da mensagem.
	 * @param resumo Sumário da mensagem.
	 * @param detalhe Detalhamento da mensagem.
	 */
	public static void updateMessage(FacesMessage.Severity tipo, String resumo, String detalhe) {
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(tipo, resumo, detalhe));
	}
}
