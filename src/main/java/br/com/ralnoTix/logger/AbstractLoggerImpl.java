package br.com.ralnoTix.logger;

import br.com.ralnoTix.dao.Entidade;

import java.util.Date;

import javax.persistence.EntityManager;

import org.hibernate.dialect.Dialect;

/**
 * Logger que também recebe o EntityManager da operação, para registrar na mesma transação.
 */
public abstract class AbstractLoggerImpl extends AbstractLogger {

	/**
	 * Registra uma operação realizada sobre a entidade, dentro da transação do EntityManager.
	 * 
	 * @param entidadeNew Entidade no estado posterior à operação.
	 * @param tipoOperacao Operação realizada.
	 * @param dataHora Quando a operação foi realizada.
	 * @param aEntityManager EntityManager com a transação da operação aberta.
	 * @throws Exception Qualquer falha no registro, que faz a operação falhar.
	 */
	public abstract <E extends Entidade> void log(E entidadeNew, TipoOperacao tipoOperacao,
			Date dataHora, EntityManager aEntityManager) throws Exception;

	/**
	 * @return Dialeto do banco onde o log é gravado.
	 */
	protected abstract Dialect getDialect();
}
