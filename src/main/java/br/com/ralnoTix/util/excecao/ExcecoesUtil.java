package br.com.ralnoTix.util.excecao;

import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBanco;
import br.com.ralnoTix.excecao.excecaonegocio.ExcecaoNegocio;

/**
 * Utilitário de Tratamento de Exceção, para centralizar o tratamento padronizado.
 */
public class ExcecoesUtil {
	/**
	 * Método para tratar Exceções de forma padronizada, que não sejam da view, ou seja, as exceções da CAMADA DE SERVIÇO.
	 * Utiliza o error handler de ErrorAdapter e o logger de LogAdapter.
	 * @param e Exceção a ser tratada.
	 */
	public static void tratarExcecao(Exception e) {
		// The handler and logger are looked up on every call, so a later setAdapter takes effect
		// here at once. Both adapters must be set before use.
		ErrorAdapter.getInstance().tratarExcecao(e, LogAdapter.getInstance());
	}

	/**
	 * Método para tratar Exceções de forma padronizada, que não sejam da CAMADA DE SERVIÇO, ou seja, as exceções da view.
	 * Utiliza o error handler de ErrorAdapter e o logger de LogAdapter. Deve ser utilizado na camada de ViewBean
	 * @param e Exceção a ser tratada.
	 */
	public static void tratarExcecaoView(Exception e) {
		// Meant for view beans: messages go to the page through the view branch of the handler.
		ErrorAdapter.getInstance().tratarExcecaoView(e, LogAdapter.getInstance());
	}
	/**
	 * Método para tratar Exceções de banco de forma padronizada, na CAMADA DE SERVIÇO.
	 * Utiliza o error handler de ErrorAdapter e o logger de LogAdapter. Será usado no tratamento de exceções da camada de EJB, não na view.
	 * 
	 * @param e		Exceção que será tratada.
	 * @throws ExcecaoNegocio Exceção de negócio é a configurada na aplicação, um tipo de ExcecaoLib.
	 */
	public static void tratarExcecaoBO(ExcecaoBanco e) throws ExcecaoNegocio {
		// With RalnoTixExcecaoHandler installed, every non-null exception ends in a thrown
		// ExcecaoNegocio.
		ErrorAdapter.getInstance().tratarExcecaoBO(e, LogAdapter.getInstance());
	}
	
}
