package br.com.ralnoTix.util.excecao;

import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBanco;
import br.com.ralnoTix.excecao.excecaonegocio.ExcecaoNegocio;

/**
 * Interface para as implementações de handlers de exceções.
 */
public interface ExcecaoHandler {
	/**
	 * Metódo que deve tratar qualquer tipo de exceção.
	 * Logar, exibir as mensagens adequadas, etc.
	 * 
	 * @param ex		Excessão que será tratada.
	 * @param logger	Logger para logar o erro quando for necessário.
	 */
	void tratarExcecao(Exception ex, Log logger);
	
	/**
	 * Metódo que deve tratar qualquer tipo de exceção.
	 * Logar, exibir as mensagens adequadas, etc.
	 * Esse metódo específico tem seu tratamento orientado a view das páginas, tratando e exibindo as mensagens
	 * de forma mais adequada às telas.
	 * 
	 * @param ex		Exceção a ser tratada.
	 * @param logger	Logger para logar o erro quando necessário.
	 */
	void tratarExcecaoView(Exception ex, Log logger);

	/**
	 * Metódo que deve tratar exceções de banco, convertendo-as em exceções de negócio.
	 * Logar, exibir as mensagens adequadas, etc.
	 * 
	 * Será usado no tratamento de exceções da camada de EJB, não na view.
	 * 
	 * @param ex		Exceção que será tratada.
	 * @param logger	Logger para logar o erro quando necessário.
	 * @throws ExcecaoNegocio Exceção de negócio é a configurada na aplicação, um tipo de ExcecaoLib.
	 */
	void tratarExcecaoBO(ExcecaoBanco ex, Log logger) throws ExcecaoNegocio;
}
