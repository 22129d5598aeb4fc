/*
 * Test DAO for Pessoa that sets a default ordering on idade and appends one text line to eventos
 * for each insert or update hook and each logger call. A test can read the order in which
 * GenericDAOImpl runs its hooks and logging from that single list.
 */
package br.com.ralnoTix.dao.impl;

import br.com.ralnoTix.dao.CriterioOrdenacao;
import br.com.ralnoTix.dao.Entidade;
import br.com.ralnoTix.logger.AbstractLogger;
import br.com.ralnoTix.logger.TipoOperacao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * DAO de teste, escrito como em uma aplicação: ordenação padrão por idade decrescente, e os
 * ganchos e o log registrados em {@link #eventos}.
 */
@PersistenceContext(unitName = "teste")
public class PessoaDAO extends GenericDAOImpl<Pessoa, Long> {

	/**
	 * Package-private and shared by the hooks and the logger. Entries look like "beforeInsert
	 * <nome>", "afterInsert <id>" or "log <operacao> <nome>".
	 */
	final List<String> eventos = new ArrayList<String>();

	public PessoaDAO() {
		setOrdenacaoPadrao(new CriterioOrdenacao[] { new CriterioOrdenacao("idade", false) });
		setLogger(new AbstractLogger() {
			@Override
			public <E extends Entidade> void log(E entidade, TipoOperacao operacao, Date dataHora) {
				// The cast means this logger throws ClassCastException if it receives any Entidade
				// that is not a Pessoa.
				eventos.add("log " + operacao + " " + ((Pessoa) entidade).getNome());
			}
		});
	}

	@Override
	protected void beforeInsert(Pessoa entidade, EntityManager em) {
		eventos.add("beforeInsert " + entidade.getNome());
	}

	@Override
	protected void afterInsert(Pessoa entidade, EntityManager em) {
		// Unlike the other hooks, this one records the id rather than the name.
		eventos.add("afterInsert " + entidade.getId());
	}

	@Override
	protected void beforeUpdate(Pessoa entidade, EntityManager em) {
		eventos.add("beforeUpdate " + entidade.getNome());
	}

	@Override
	protected void afterUpdate(Pessoa entidade, EntityManager em) {
		eventos.add("afterUpdate " + entidade.getNome());
	}
}
