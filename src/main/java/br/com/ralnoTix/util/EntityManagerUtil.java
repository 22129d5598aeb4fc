package br.com.ralnoTix.util;

import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBanco;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;

/**
 * Cria EntityManagers de uma unidade de persistência. A EntityManagerFactory de cada unidade
 * é criada no primeiro uso e compartilhada por todos os DAOs da mesma unidade. Sem nome, vale a
 * única unidade do persistence.xml.
 */
public class EntityManagerUtil {

	private static final Map<String, EntityManagerFactory> FABRICAS = new HashMap<String, EntityManagerFactory>();

	private final String nomeUnidade;

	/**
	 * @param nomeUnidade Nome da persistence unit (persistence.xml).
	 */
	public EntityManagerUtil(String nomeUnidade) {
		this.nomeUnidade = nomeUnidade;
	}

	/**
	 * @return Novo EntityManager da unidade de persistência; quem o recebe deve fechá-lo.
	 */
	public EntityManager getEntityManager() {
		EntityManagerFactory fabrica;
		synchronized (FABRICAS) {
			fabrica = FABRICAS.get(nomeUnidade);
			if (fabrica == null) {
				fabrica = Persistence.createEntityManagerFactory(nomeUnidade);
				FABRICAS.put(nomeUnidade, fabrica);
			}
		}
		return fabrica.createEntityManager();
	}

	/**
	 * Desfaz a transação, caso ainda esteja ativa.
	 * 
	 * @param transacao Transação a ser desfeita.
	 * @throws ExcecaoBanco Falha ao desfazer a transação.
	 */
	public void rollbackTransaction(EntityTransaction transacao) throws ExcecaoBanco {
		try {
			if (transacao != null && transacao.isActive()) {
				transacao.rollback();
			}
		} catch (Exception e) {
			throw new ExcecaoBanco("Falha ao desfazer a transação.", e);
		}
	}
}
