package br.com.ralnoTix;

import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.List;
import java.util.stream.Collectors;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import org.mockito.ArgumentCaptor;

/**
 * FacesContext de teste: um mock do Mockito registrado como instância corrente.
 */
public abstract class ContextoFacesTeste extends FacesContext {

	/**
	 * Cria o mock de uma requisição inicial da aplicação de contexto /exemplo e o torna a instância corrente.
	 */
	public static FacesContext criar() {
		FacesContext contexto = mock(FacesContext.class);
		ExternalContext externo = mock(ExternalContext.class);
		when(contexto.getExternalContext()).thenReturn(externo);
		when(contexto.getApplication()).thenReturn(mock(Application.class));
		when(externo.getRequestContextPath()).thenReturn("/exemplo");
		when(externo.getResponse()).thenReturn(mock(HttpServletResponse.class));
		setCurrentInstance(contexto);
		return contexto;
	}

	/**
	 * Remove a instância corrente.
	 */
	public static void liberar() {
		setCurrentInstance(null);
	}

	/**
	 * Mensagens globais adicionadas ao contexto, como "sumário|detalhe".
	 */
	public static List<String> mensagens(FacesContext contexto) {
		ArgumentCaptor<FacesMessage> mensagem = ArgumentCaptor.forClass(FacesMessage.class);
		verify(contexto, atLeast(0)).addMessage(isNull(), mensagem.capture());
		return mensagem.getAllValues().stream().map(m -> m.getSummary() + "|" + m.getDetail()).collect(Collectors.toList());
	}
}
