package br.com.ralnoTix.logger;

import br.com.ralnoTix.dao.Entidade;

import java.util.Date;

/**
 * Logger de auditoria das operações dos DAOs, registrado por GenericDAOImpl.setLogger.
 */
public abstract class AbstractLogger {

	/**
	 * Registra uma operação realizada sobre a entidade.
	 * 
	 * @param entidadeNew Entidade no estado posterior à operação.
	 * @param tipoOperacao Operação realizada.
	 * @param dataHora Quando a operação foi realizada.
	 * @throws Exception Qualquer falha no registro, que faz a operação falhar.
	 */
	public abstract <E extends Entidade> void log(E entidadeNew, TipoOperacao tipoOperacao,
			Date dataHora) throws Exception;
}
