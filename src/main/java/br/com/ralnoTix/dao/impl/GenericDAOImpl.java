/*
 * Generic JPA and Hibernate persistence for one entity type and its key type: lookup by id, query
 * by example, criteria and named queries, save, delete, bulk update or delete by example, HQL
 * execution and refresh. Many operations come in pairs. One works inside an EntityManager the
 * caller owns; the other creates its own manager through EntityManagerUtil, begins a transaction,
 * delegates to the first, commits, rolls back on failure and closes the manager. Failures are
 * translated into the ExcecaoBanco family by inspecting the cause chain. The shared dialect field
 * decides whether HQL gets the nolock() rewrite and whether result rows carry an extra leading
 * column.
 */
package br.com.ralnoTix.dao.impl;

import br.com.ralnoTix.dao.CriterioOrdenacao;
import br.com.ralnoTix.dao.Entidade;
import br.com.ralnoTix.dao.GenericDAO;
import br.com.ralnoTix.dao.PageList;
import br.com.ralnoTix.excecao.ExcecaoLib;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBanco;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoConexao;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoEntidadeNaoEncontrada;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoEntidadeNaoGerenciada;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoEntidadeReferenciada;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoValorColuna;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoViolacaoIntegridade;
import br.com.ralnoTix.logger.AbstractLogger;
import br.com.ralnoTix.logger.AbstractLoggerImpl;
import br.com.ralnoTix.logger.TipoOperacao;
import br.com.ralnoTix.util.EntityManagerUtil;
import br.com.ralnoTix.util.datastore.IDataStore;
import br.com.ralnoTix.util.datastore.TJSEDataStoreAdapter;
import br.jus.tjse.binarios.api.exceptions.DataStoreServiceException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.EntityTransaction;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.collection.internal.PersistentBag;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.Cache71Dialect;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.exception.JDBCConnectionException;
import org.hibernate.internal.CriteriaImpl;
import org.hibernate.internal.QueryImpl;
import org.hibernate.internal.SessionImpl;
import org.hibernate.loader.OuterJoinLoader;
import org.hibernate.loader.criteria.CriteriaLoader;
import org.hibernate.persister.entity.OuterJoinLoadable;
import org.hibernate.proxy.HibernateProxy;

/**
 * Classe padrão usada para implementação de um DAO genérico, recorrendo-se a consultas
 * por exemplo, por critérios, por identificador e por named queries.
 * 
 * <p>Por padrão, a ordenação padrão é vazia. Ela pode ser alterada através de
 * {@linkplain #setOrdenacaoPadrao(CriterioOrdenacao[])}.
 * 
 * @param <T> Parâmetro da ORM que representa uma entidade. O parâmetro deve ter seu
 *          identificador e sua classe como anotados para o Hibernate.
 * @param <ID> Parâmetro da ORM que representa o identificador. É possível usar qualquer
 *          tipo, desde que respeitem o contrato imposto por {@linkplain Entidade}.
 */
public class GenericDAOImpl<T extends Entidade, ID extends Serializable> implements
        GenericDAO<T, ID> {

    /**
     * Mensagem padrão para erros genéricos (indeterminados).
     */
    public static final String MSG_ERRO_GERAL = "Erro indeterminado na camada de persistência";
    /**
     * Mensagem padrão para erros de argumentos na ORM. <b>Deixada público para uso de
     * classes que herdarem deste.</b>
     */
    public static final String MSG_ERRO_ARGUMENTOS = "Erro de argumentos";
    /**
     * Mensagem padrão para erros no banco. <b>Deixada público para uso de classes que
     * herdarem deste.</b>
     */
    public static final String MSG_ERRO_PERSISTENCIA = "Erro de persistência";

    /**
     * Classe que estenderá {@link Entidade}.
     */
    protected final Class<T> persistentClass;
    /**
     * Classe usada como identificador da classe {@link #persistentClass}.
     */
    protected final Class<ID> keyClass;
    /**
     * Nome usado na unidade de persistência do {@linkplain EntityManagerUtil}.
     */
    private final String persistenceUnitName;

    /**
     * Order used when a caller passes an empty, non-null order array. A null array is passed
     * through unchanged and means no order at all. The field starts empty, so unless a subclass
     * calls setOrdenacaoPadrao, an empty array also yields unordered results.
     */
    private CriterioOrdenacao[] _ordenacaoPadrao = new CriterioOrdenacao[0];

    /**
     * Receives every save and delete through logar. It starts as LoggerPrintOnly, which records
     * nothing, and a null value turns logging off entirely.
     */
    private AbstractLogger logger;

    /**
     * Dialect of the last EntityManager passed to setDialect. tratarParaNamedQuery reads it with
     * no argument, so it relies on the value left by the most recent createEntityManager or
     * queryComOrder call on this instance.
     */
    private Dialect dialect;

    /**
     * Created on the first createEntityManager call from persistenceUnitName and then reused by
     * this instance. rollbackTransaction does nothing while it is still null.
     */
    private EntityManagerUtil emUtil;

    /**
     * Construtor padrão. Resolve o tipo de {@linkplain #persistentClass} e
     * {@linkplain #keyClass} via Reflection, subindo na hierarquia até encontrar a
     * superclasse parametrizada. Caso a resolução não seja possível, é preferível usar
     * {@link GenericDAOImpl#GenericDAOImpl(Class, Class)}.
     * <p>
     * As subclasses deste DAO genérico devem ser anotadas (na classe ou em um atributo)
     * com
     * 
     * <pre>
     * &#064;PersistenceContext(unitName = &quot;nomeUnit&quot;)
     * public class UsuarioDAO extends GenericDAOImpl&lt;Usuario, Long&gt; {
     * 	 // código do DAO
     * }
     * </pre>
     * 
     * Isto ajuda a definir qual <i>persistence unit</i> deve ser usada para criar
     * entity managers.
     * 
     * @see EntityManagerUtil
     * @see AbstractLogger
     */
    public GenericDAOImpl() {
        // Starts at the runtime class and walks up until a superclass is written with type
        // arguments; index 0 of those arguments is the entity and index 1 the key. For UsuarioDAO
        // extends GenericDAOImpl<Usuario, Long>, the first pass yields Usuario and Long. For a
        // class extending UsuarioDAO, the first pass casts a plain Class to ParameterizedType,
        // which throws ClassCastException, and the loop retries one level up.
        Class classe = this.getClass();
        Class entidade = null;
        Class identificador = null;
        boolean testarPai = true;
        while (testarPai) {
            try {
                entidade = (Class) ((ParameterizedType) classe.getGenericSuperclass())
                        .getActualTypeArguments()[0];
                identificador = (Class) ((ParameterizedType) classe.getGenericSuperclass())
                        .getActualTypeArguments()[1];
                testarPai = false;
            } catch (ClassCastException cce) {
                classe = classe.getSuperclass();
            }
        }

        this.persistentClass = entidade;
        this.keyClass = identificador;
        // Read from @PersistenceContext on the runtime class or on one of its own declared fields;
        // null when neither carries it.
        this.persistenceUnitName = readPersistenceUnitName();
        setLogger(new GenericDAOImpl.LoggerPrintOnly());
    }

    /**
     * Construtor para uso quando {@linkplain #keyClass} e {@linkplain #persistentClass}
     * não são reconhecidos através de reflection.
     * 
     * @param classeEntidade T.class.
     * @param classeId ID.class.
     * @see EntityManagerUtil
     * @see AbstractLogger
     */
    public GenericDAOImpl(Class<T> classeEntidade, Class<ID> classeId) {
        super();
        this.persistentClass = classeEntidade;
        this.keyClass = classeId;
        // The unit name is still read from annotations, so this constructor does not free
        // subclasses from declaring @PersistenceContext.
        this.persistenceUnitName = readPersistenceUnitName();
        setLogger(new GenericDAOImpl.LoggerPrintOnly());
    }

    /**
     * Only an empty varargs call, as in findAll(), switches to the default order. An explicit null
     * array stays null and leaves the query unordered. The empty Criterion array adds no
     * restriction, so every row of the entity is returned.
     */
    @Override
    public List<T> findAll(CriterioOrdenacao... criteriosOrdenacao)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        CriterioOrdenacao[] crits = criteriosOrdenacao;
        if (crits != null && crits.length == 0) {
            crits = getOrdenacaoPadrao();
        }
        try {
            return this.findByCriteria(new Criterion[] {}, crits);
        } catch (PersistenceException e) {
            // For a connection failure, the cause of the JDBCConnectionException (the underlying
            // SQLException) is passed on rather than the wrapper. The same unwrapping recurs in
            // the other catch blocks below.
            if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }
    }

    /**
     * Same order defaulting as findAll above, but the query runs in the caller's manager. Nothing
     * here begins, commits or closes anything.
     */
    @Override
    public List<T> findAll(EntityManager em, CriterioOrdenacao... criteriosOrdenacao)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        CriterioOrdenacao[] crits = criteriosOrdenacao;
        if (crits != null && crits.length == 0) {
            crits = getOrdenacaoPadrao();
        }
        try {
            return this.findByCriteria(em, new Criterion[] {}, crits);
        } catch (PersistenceException e) {
            if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }
    }

    /**
     * Paged form. With count true, a separate row-count criteria fills the total; otherwise the
     * total is -1. Failures are reported by findByCriteria, which wraps every exception with the
     * general message.
     */
    @Override
    public PageList<T> findAll(int first, int max, boolean count,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        CriterioOrdenacao[] crits = criteriosOrdenacao;
        if (crits != null && crits.length == 0) {
            crits = getOrdenacaoPadrao();
        }
        return this.findByCriteria(first, max, count, new Criterion[] {}, crits);
    }

    /**
     * Paged query by example with exact matching: string properties of the example are compared
     * with equality, not with like.
     */
    @Override
    public PageList<T> findByExample(T instanciaExemplo, int first, int max,
            boolean count, CriterioOrdenacao... criteriosOrdenacao)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        return this.findByExample(instanciaExemplo, first, max, count, MatchMode.EXACT,
                criteriosOrdenacao);
    }

    @Override
    public List<T> findByExample(T instanciaExemplo, int limit,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        // first -1 disables the offset, and count false leaves the total at -1. limit becomes the
        // maximum, and a value of 0 or less imposes no limit. Only the inner list is returned.
        return this.findByExample(instanciaExemplo, -1, limit, false, MatchMode.EXACT,
                criteriosOrdenacao).getListaInterna();
    }

    @Override
    public List<T> findByExample(T instanciaExemplo, int limit, MatchMode matchMode,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        return this.findByExample(instanciaExemplo, -1, limit, false, matchMode,
                criteriosOrdenacao).getListaInterna();
    }

    /**
     * Same as the limit form above, but executed in the caller's manager, which must be open. A
     * transaction is begun on it by createQueryCriteriaByExample if none is active.
     */
    @Override
    public List<T> findByExample(T instanciaExemplo, int limit, EntityManager em,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        return this.findByExample(instanciaExemplo, -1, limit, false, MatchMode.EXACT,
                em, criteriosOrdenacao).getListaInterna();
    }

    @Override
    public List<T> findByExample(T instanciaExemplo, int limit, EntityManager em,
            MatchMode matchMode, CriterioOrdenacao... criteriosOrdenacao)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        return this.findByExample(instanciaExemplo, -1, limit, false, matchMode, em,
                criteriosOrdenacao).getListaInterna();
    }

    /**
     * An example with an identifier is checked by primary key, because Hibernate's Example ignores
     * identifier properties. Otherwise every row matching the example's non-null properties is
     * fetched, with no limit, only to test that the list is not empty.
     */
    @Override
    public boolean registryExists(T instanciaExemplo, EntityManager em)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        if (instanciaExemplo != null && instanciaExemplo.getIdentificador() != null) {
            return findById((ID) instanciaExemplo.getIdentificador(), em) != null;
        } else {
            List<T> result = this.findByExample(instanciaExemplo, -1, -1, false,
                    MatchMode.EXACT, em).getListaInterna();
            return result != null && !result.isEmpty();
        }
    }

    /**
     * Same test as above, except that each lookup runs in a short-lived manager and transaction of
     * its own.
     */
    @Override
    public boolean registryExists(T instanciaExemplo) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        if (instanciaExemplo != null && instanciaExemplo.getIdentificador() != null) {
            return findById((ID) instanciaExemplo.getIdentificador()) != null;
        } else {
            List<T> result = this.findByExample(instanciaExemplo, -1, -1, false,
                    MatchMode.EXACT).getListaInterna();
            return result != null && !result.isEmpty();
        }
    }

    /**
     * Fetches at most one row (limit 1) in the default or given order, so which row counts as
     * first depends entirely on that order. Returns null when nothing matches.
     */
    @Override
    public T findFirstResult(T instanciaExemplo, CriterioOrdenacao... criteriosOrdenacao)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        List<T> result = this.findByExample(instanciaExemplo, 1, criteriosOrdenacao);
        if (result != null && !result.isEmpty()) {
            return result.get(0);
        } else {
            return null;
        }
    }

    @Override
    public T findFirstResult(T instanciaExemplo, EntityManager em,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        List<T> result = this.findByExample(instanciaExemplo, 1, em, criteriosOrdenacao);
        if (result != null && !result.isEmpty()) {
            return result.get(0);
        } else {
            return null;
        }
    }

    @Override
    public T findFirstResult(T instanciaExemplo, MatchMode matchMode,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        List<T> result = this
                .findByExample(instanciaExemplo, 1, matchMode, criteriosOrdenacao);
        if (result != null && !result.isEmpty()) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same as the forms above, with the given match mode and the caller's manager; like matching
     * applies to string properties unless the mode is EXACT.
     */
    @Override
    public T findFirstResult(T instanciaExemplo, MatchMode matchMode, EntityManager em,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        List<T> result = this.findByExample(instanciaExemplo, 1, em, matchMode,
                criteriosOrdenacao);
        if (result != null && !result.isEmpty()) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Runs the caller-managed form inside a manager and transaction of its own. Creating the
     * manager also refreshes the dialect field. The manager is closed in every outcome, while the
     * transaction is rolled back only for RollbackException and ExcecaoBanco.
     */
    @Override
    public PageList<T> findByExample(T instanciaExemplo, int first, int max,
            boolean count, MatchMode matchMode, CriterioOrdenacao... criteriosOrdenacao)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        PageList<T> lista = null;
        EntityManager aEntityManager = createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();

        CriterioOrdenacao[] crits = criteriosOrdenacao;
        if (crits != null && crits.length == 0) {
            crits = getOrdenacaoPadrao();
        }
        try {
            transaction.begin();
            lista = findByExample(instanciaExemplo, first, max, count, matchMode,
                    aEntityManager, crits);
            transaction.commit();
        } catch (javax.persistence.RollbackException rollbackException) {
            // A failing commit surfaces as RollbackException, and its cause decides the type.
            // PropertyValueException becomes a column-value error. A PersistenceException is
            // sorted by its own cause into an integrity violation, a connection failure or a
            // generic persistence error. The same mapping is repeated in the other self-managed
            // methods below.
            rollbackTransaction(transaction);
            if (rollbackException.getCause() instanceof org.hibernate.PropertyValueException) {
                throw new ExcecaoBancoValorColuna(rollbackException.getCause());
            } else if (rollbackException.getCause() instanceof javax.persistence.PersistenceException) {
                if ((rollbackException.getCause().getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                    throw new ExcecaoBancoViolacaoIntegridade(rollbackException
                            .getCause().getCause());
                } else if (rollbackException.getCause().getCause() instanceof JDBCConnectionException) {
                    throw new ExcecaoBancoConexao(rollbackException.getCause()
                            .getCause());
                } else {
                    throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA,
                            rollbackException.getCause());
                }
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL,
                        rollbackException.getCause());
            }
        } catch (ExcecaoBanco e) {
            // Errors already translated by the inner call are rolled back and rethrown unchanged.
            rollbackTransaction(transaction);
            throw e;
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return lista;
    }

    @Override
    public List<T> findByExample(T instanciaExemplo,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        // Empty orders are not replaced at this level; the delegate does it. Only ExcecaoBanco
        // triggers a rollback. Any other exception, including one raised by commit, propagates as
        // thrown once the manager is closed.
        List<T> lista = null;
        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();

        try {
            transaction.begin();
            lista = this.findByExample(instanciaExemplo, aEntityManager,
                    criteriosOrdenacao);
            transaction.commit();
        } catch (ExcecaoBanco e) {
            this.rollbackTransaction(transaction);
            throw e;
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return lista;
    }

    /**
     * Same as above with a match mode, which turns on like matching for the example's string
     * properties.
     */
    @Override
    public List<T> findByExample(T instanciaExemplo, MatchMode matchMode,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        List<T> lista = null;
        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();

        try {
            transaction.begin();
            lista = this.findByExample(instanciaExemplo, matchMode, aEntityManager,
                    criteriosOrdenacao);
            transaction.commit();
        } catch (ExcecaoBanco e) {
            this.rollbackTransaction(transaction);
            throw e;
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return lista;
    }

    @Override
    public List<T> findByExample(T instanciaExemplo, EntityManager aEntityManager,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        // Unpaged, uncounted and exact: -1, -1 and false disable the offset, the limit and the
        // count.
        CriterioOrdenacao[] crits = criteriosOrdenacao;
        if (crits != null && crits.length == 0) {
            crits = getOrdenacaoPadrao();
        }
        return this.findByExample(instanciaExemplo, -1, -1, false, MatchMode.EXACT,
                aEntityManager, crits).getListaInterna();
    }

    @Override
    public List<T> findByExample(T instanciaExemplo, MatchMode matchMode,
            EntityManager aEntityManager, CriterioOrdenacao... criteriosOrdenacao)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        CriterioOrdenacao[] crits = criteriosOrdenacao;
        if (crits != null && crits.length == 0) {
            crits = getOrdenacaoPadrao();
        }
        return this.findByExample(instanciaExemplo, -1, -1, false, matchMode,
                aEntityManager, crits).getListaInterna();
    }

    /**
     * Core of query by example. It builds the criteria in the caller's manager and then either
     * scrolls it (count true) or lists it with offset and limit. This method neither commits nor
     * closes the manager.
     */
    public PageList<T> findByExample(T instanciaExemplo, int first, int max,
            boolean count, MatchMode matchMode, EntityManager aEntityManager,
            CriterioOrdenacao... criteriosOrdenacao) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        CriterioOrdenacao[] crits = criteriosOrdenacao;
        if (crits != null && crits.length == 0) {
            crits = getOrdenacaoPadrao();
        }
        try {
            Criteria crit = createQueryCriteriaByExample(instanciaExemplo,
                    crits, matchMode, aEntityManager);
            long total = -1;
            if (count) {
                // No orders on the count: an order by beside count(*) is refused by the database.
                Criteria critCount = createQueryCriteriaByExample(instanciaExemplo,
                        null, matchMode, aEntityManager);
                // rowCount turns the order-free copy into a count(*) over the same example
                // restrictions.
                critCount.setProjection(Projections.rowCount());
                total = (Long) critCount.uniqueResult();
            }
            // With count, paging is done by moving a cursor. doScroll reads rows from first, stops
            // after max, and derives the total from the last row's position, so the page and the
            // total come from the same result set. Element 0 is the list for the entity class.
            if (count) {
                return doScroll(crit.scroll(), first, max)[0];
            } else {
                // Offset and limit are applied only when positive, so -1 or 0 means none. The
                // total stays -1 because count is false here. Example: first 20 and max 10 yield
                // the 21st to 30th rows in query order.
                if (first > 0) {
                    crit.setFirstResult(first);
                }
                if (max > 0) {
                    crit.setMaxResults(max);
                }
                List<T> result = crit.list();
                return new PageList<T>(result, total);
            }
        } catch (ExcecaoBanco e) {
            throw e;
        } catch (PersistenceException e) {
            if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }
        } catch (IllegalArgumentException e) {
            // Erro de argumentos
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_ARGUMENTOS, e);
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }
    }

    /**
     * Looks up by key in a dedicated manager and transaction, then closes the manager, so the
     * returned entity is detached. A missing row gives null, not an exception.
     */
    @Override
    public T findById(final ID id) throws ExcecaoBancoConexao, ExcecaoBanco {
        T item = null;
        EntityManager aEntityManager = createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        try {
            transaction.begin();
            item = findById(id, aEntityManager);
            transaction.commit();
        } catch (javax.persistence.RollbackException rollbackException) {
            rollbackTransaction(transaction);

            if (rollbackException.getCause() instanceof org.hibernate.PropertyValueException) {
                throw new ExcecaoBancoValorColuna(rollbackException.getCause());
            } else if (rollbackException.getCause() instanceof javax.persistence.PersistenceException) {
                if ((rollbackException.getCause().getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                    throw new ExcecaoBancoViolacaoIntegridade(rollbackException
                            .getCause().getCause());
                } else if (rollbackException.getCause().getCause() instanceof JDBCConnectionException) {
                    throw new ExcecaoBancoConexao(rollbackException.getCause()
                            .getCause());
                } else {
                    throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA,
                            rollbackException.getCause());
                }
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL,
                        rollbackException.getCause());
            }
        } catch (ExcecaoBanco e) {
            rollbackTransaction(transaction);
            throw e;
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return item;
    }

    @Override
    public T findById(final ID id, EntityManager aEntityManager)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        try {
            // EntityManager.find returns null when no row has that key. It throws
            // IllegalArgumentException when the key is null or of the wrong type, which the
            // message below spells out.
            return aEntityManager.find(persistentClass, id);
        } catch (PersistenceException e) {
            if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }
        } catch (IllegalArgumentException e) {
            throw new ExcecaoBanco(
                    GenericDAOImpl.MSG_ERRO_ARGUMENTOS
                            + " - provavelmente o Id passado para busca é nulo ou não é do tipo da chave da entidade "
                            + persistentClass.getName() + " (tipo " + keyClass.getName()
                            + " esperado)", e);
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }
    }

    @Override
    public PageList<T> findByNamedQuery(String name, Object[] params, int first, int max,
            boolean count) throws ExcecaoBancoConexao, ExcecaoBanco {
        // The typed null variable selects the overload that takes CriterioOrdenacao[]. A bare null
        // literal would match both that overload and the Class<?>... one, making the call
        // ambiguous. The same device is used in the other wrappers below.
        CriterioOrdenacao[] c = null;
        return this.findByNamedQuery(name, params, first, max, count, c);
    }

    @Override
    public PageList<T> findByNamedQuery(String name, Object[] params, int first, int max,
            boolean count, CriterioOrdenacao[] orders) throws ExcecaoBancoConexao,
            ExcecaoBanco {

        // Passes the entity class as the only expected column, so element 0 holds the rows as T. A
        // query returning anything else fails the type check in tratarParaNamedQuery.
        return (PageList<T>) this.findByNamedQuery(name, params, first, max, count, orders,
                this.getEntityClass())[0];
    }

    /**
     * Unordered, unpaged form; the typed null again avoids the ambiguity with the Class<?>...
     * overload.
     */
    @Override
    public List<T> findByNamedQuery(String name, Object[] params)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        CriterioOrdenacao[] c = null;
        return this.findByNamedQuery(name, params, c);
    }

    /**
     * Unpaged, uncounted form that keeps only the inner list of the page.
     */
    @Override
    public List<T> findByNamedQuery(String name, Object[] params,
            CriterioOrdenacao[] orders) throws ExcecaoBancoConexao, ExcecaoBanco {

        return this.findByNamedQuery(name, params, -1, -1, false, orders)
                .getListaInterna();
    }

    /**
     * Multi-column form with no order: one list per class, each list holding one column of the
     * result.
     */
    @Override
    public List<?>[] findByNamedQuery(String name, Object[] params, Class<?>... classes)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        CriterioOrdenacao[] c = null;
        return this.findByNamedQuery(name, params, c, classes);
    }

    /**
     * Unpaged (-1, -1, no count). The page wrappers are then unpacked into plain lists, one per
     * class, in the order of the classes argument.
     */
    @Override
    public List<?>[] findByNamedQuery(String name, Object[] params,
            CriterioOrdenacao[] orders, Class<?>... classes) throws ExcecaoBancoConexao,
            ExcecaoBanco {

        PageList<?>[] ret = this.findByNamedQuery(name, params, -1, -1,
                false, orders, classes);
        List<?>[] listas = new List<?>[ret.length];

        for (int i = 0; i < ret.length; i++) {
            listas[i] = ret[i].getListaInterna();
        }

        return listas;

    }

    /**
     * Reads one page from an open cursor and closes it. Row numbers are zero-based, and a negative
     * number would count from the end, so first is clamped to 0. A negative max reads to the end,
     * and a max of 0 reads nothing. Example with 45 rows, first 20 and max 10: rows 20 to 29 are
     * read, the loop stops on the count, and last() then lands on row 44, giving a total of 45.
     */
    protected final PageList[] doScroll(ScrollableResults res, int first, int max) {
        int inicio = (first > 0) ? first : 0;
        int posicao = inicio;
        int quantidade = 0;
        List itens = new ArrayList();
        long total = -1;
        Class<?>[] classe = new Class<?>[1];
        classe[0] = this.getEntityClass();

        // setRowNumber returns false past the end, which ends the loop. quantidade is incremented
        // on every test, so the limit check is the only place it changes.
        while (res.setRowNumber(posicao) && (quantidade++ < max || max < 0)) {
            // Only the first column is read and it must be an Entidade, so this version suits
            // queries that select the entity alone.
            itens.add((Entidade) res.get(0));
            // Reaching the last row inside the page gives the total directly. For example, 45 rows
            // with first 40 and max 10 read rows 40 to 44 and stop here with a total of 45.
            if (res.isLast()) {
                total = res.getRowNumber() + 1;
                break;
            }
            posicao++;
        }
        // If the page ended before the last row, or started past it, the cursor jumps to the last
        // row to learn the total. last() is false only for an empty result, which gives 0.
        // Example: first 50 on 45 rows reads nothing and still reports 45.
        if (total == -1) {
            if (res.last()) {
                total = res.getRowNumber() + 1;
            } else {
                total = 0;
            }
        }
        res.close();
        PageList lista = new PageList<Entidade>(itens, total);
        // The entity class is the single expected type. tratarParaNamedQuery checks every item and
        // rewraps the list as a PageList carrying the same total.
        List[] result = tratarParaNamedQuery(lista, classe);
        PageList[] retorno = new PageList[result.length];
        for (int i = 0; i < result.length; i++) {
            retorno[i] = (PageList) result[i];
        }
        return retorno;
    }

    /**
     * Same paging as the version above, but each row is taken whole with get(), which yields the
     * row as an array. tratarParaNamedQuery then splits it into one list per class and checks the
     * column count and the types.
     */
    protected final PageList[] doScroll(ScrollableResults res, int first, int max,
            Class<?>... classes) {
        int inicio = (first > 0) ? first : 0;
        int posicao = inicio;
        int quantidade = 0;
        List itens = new ArrayList();
        long total = -1;

        while (res.setRowNumber(posicao) && (quantidade++ < max || max < 0)) {
            itens.add(res.get());
            if (res.isLast()) {
                total = res.getRowNumber() + 1;
                break;
            }
            posicao++;
        }
        if (total == -1) {
            if (res.last()) {
                total = res.getRowNumber() + 1;
            } else {
                total = 0;
            }
        }
        res.close();
        PageList lista = new PageList<Entidade>(itens, total);
        List[] result = tratarParaNamedQuery(lista, classes);
        PageList[] retorno = new PageList[result.length];
        for (int i = 0; i < result.length; i++) {
            retorno[i] = (PageList) result[i];
        }
        return retorno;
    }

    /**
     * Paged multi-column form without an order; delegates with a typed null for the order array.
     */
    @Override
    public PageList<?>[] findByNamedQuery(String name, Object[] params, int first,
            int max, boolean count, Class<?>... classes) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        CriterioOrdenacao[] c = null;
        return this.findByNamedQuery(name, params, first, max, count, c, classes);
    }

    /**
     * Reads the Dialect from the Hibernate SessionFactory behind the manager and stores it in the
     * shared field.
     */
    private void setDialect(EntityManager em) {
        Session session = em.unwrap(Session.class);
        SessionFactory sessionFactory = session.getSessionFactory();
        dialect = ((SessionFactoryImplementor) sessionFactory).getJdbcServices()
                .getDialect();
    }

    /**
     * True for Cache71Dialect or any subclass of it. It answers from the stored field, so it
     * reflects the last manager given to setDialect.
     */
    private boolean isCacheDialect() {
        return dialect instanceof Cache71Dialect;
    }

    /**
     * Refreshes the stored dialect from em before answering, so later reads of the field see this
     * manager's dialect.
     */
    private boolean isCacheDialect(EntityManager em) {
        setDialect(em);
        return isCacheDialect();
    }

    /**
     * Returns a new Query built from the HQL of q, rewritten for the Cache dialect and with an
     * order by appended from orders. Any failure, including q not being a QueryImpl, is reported
     * as ExcecaoBanco. The named-query callers then build an HQL query (a QueryImpl) again with no
     * order, and keep any other query, such as a native one, unchanged.
     */
    protected Query queryComOrder(Query q, EntityManager em, CriterioOrdenacao[] orders)
            throws ExcecaoBanco {
        try {
            String hql = ((QueryImpl) q).getQueryString();

            // This call also updates the shared dialect field, which tratarParaNamedQuery later
            // reads to know whether to skip a leading column.
            boolean cacheDialect = isCacheDialect(em);

            if (cacheDialect) {
                // Every whole-word select, in any letter case, gets nolock() as an added first
                // projected item. For example, "select u from Usuario u" becomes "select nolock(),
                // u from Usuario u". The patterns below undo this inside subqueries, so only the
                // outer select keeps the extra column that tratarParaNamedQuery later skips.
                hql = hql.replaceAll("\\b[sS][eE][lL][eE][cC][tT]\\b",
                        "select nolock(), ");
                // After the first rewrite, "select distinct x" reads "select nolock(), distinct
                // x". This pattern turns the pair into a single nolockdistinct() item, so the word
                // distinct no longer follows the added item.
                hql = hql
                        .replaceAll(
                                "[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][\\(][\\)][\\,][\\s]*[dD][iI][sS][tT][iI][nN][cC][tT]",
                                "select nolockdistinct(), ");

                // Each following pair of patterns removes the added item from a subquery opened
                // after "in (", "= (", ", (", "exists (" or inside nvl; the first of each pair
                // handles nolock(), the second nolockdistinct(). Spaces or word characters between
                // the parenthesis and select are consumed too. Example: "in (select p.dono from P
                // p)" first became "in (select nolock(),  p.dono ..." and now reads "in (select
                // p.dono ...".
                hql = hql
                        .replaceAll(
                                "[iI][nN][\\s]*[\\(][\\s\\w\\d]*[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][\\(][\\)][\\,]",
                                "in (select ");
                hql = hql
                        .replaceAll(
                                "[iI][nN][\\s]*[\\(][\\s\\w\\d]*[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][dD][iI][sS][tT][iI][nN][cC][tT][\\(][\\)][\\,]",
                                "in (select ");
                hql = hql
                        .replaceAll(
                                "[\\=][\\s]*[\\(][\\s\\w\\d]*[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][\\(][\\)][\\,]",
                                "= (select ");
                hql = hql
                        .replaceAll(
                                "[\\=][\\s]*[\\(][\\s\\w\\d]*[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][dD][iI][sS][tT][iI][nN][cC][tT][\\(][\\)][\\,]",
                                "= (select ");
                hql = hql
                        .replaceAll(
                                "[\\,][\\s]*[\\(][\\s\\w\\d]*[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][\\(][\\)][\\,]",
                                ", (select ");
                hql = hql
                        .replaceAll(
                                "[\\,][\\s]*[\\(][\\s\\w\\d]*[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][dD][iI][sS][tT][iI][nN][cC][tT][\\(][\\)][\\,]",
                                ", (select ");
                hql = hql
                        .replaceAll(
                                "[eE][xX][iI][sS][tT][sS][\\s]*[\\(][\\s\\w\\d]*[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][\\(][\\)][\\,]",
                                "exists (select ");
                hql = hql
                        .replaceAll(
                                "[eE][xX][iI][sS][tT][sS][\\s]*[\\(][\\s\\w\\d]*[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][dD][iI][sS][tT][iI][nN][cC][tT][\\(][\\)][\\,]",
                                "exists (select ");

                // The nvl patterns accept "nvl(", optional word characters, then a second "("
                // before the subquery's select. A match such as "nvl((select nolock()," is written
                // back as "nvl ((select ".
                hql = hql
                        .replaceAll(
                                "[nN][vV][lL][\\(][\\s\\w\\d]*[\\(][\\s\\w\\d]*[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][\\(][\\)][\\,]",
                                "nvl ((select ");
                hql = hql
                        .replaceAll(
                                "[nN][vV][lL][\\(][\\s\\w\\d]*[\\(][\\s\\w\\d]*[sS][eE][lL][eE][cC][tT][\\s]*[nN][oO][lL][oO][cC][kK][dD][iI][sS][tT][iI][nN][cC][tT][\\(][\\)][\\,]",
                                "nvl ((select ");
            }
            // Only the named query's text is reused; each return below builds a fresh query from
            // the possibly rewritten HQL.
            Session session = em.unwrap(Session.class);

            if (orders == null || orders.length == 0) {
                return session.createQuery(hql);
            }
            List<String> values = new ArrayList<String>();

            for (CriterioOrdenacao order : orders) {
                // Entries that are null or have no field name are skipped. If none remain, the
                // query is returned without an order clause.
                if (order == null || order.getCampo() == null) {
                    continue;
                }

                // Each kept entry becomes text such as "u.nome ASC " or "u.id DESC ". The field
                // name goes into the HQL exactly as written, so it must use the query's own
                // aliases.
                values.add(order.getCampo() + (order.isAsc() ? " ASC " : " DESC "));
            }

            int size = values.size();

            if (size == 0) {
                return session.createQuery(hql);
            }

            // The clause is appended at the very end: orders [u.nome asc, u.id desc] give "...
            // order by u.nome ASC , u.id DESC ". Text that already ends in an order by, or in a
            // clause that cannot be followed by one, fails when Hibernate parses it in
            // createQuery, and the catch below reports it.
            hql = hql + " order by " + values.get(0);

            for (int i = 1; i < size; i++) {
                hql = hql + ", " + values.get(i);
            }

            return session.createQuery(hql);
        } catch (Exception e) {
            throw new ExcecaoBanco("Erro ao tentar usar order em uma Query.", e);
        }

    }

    /**
     * Runs a named query in its own manager and transaction and returns one PageList per expected
     * class, each holding one column of the result. The order is appended when possible and
     * parameters are bound by position. The result is then either scrolled (count true, with a
     * real total) or listed with offset and limit (total -1).
     */
    @Override
    public PageList<?>[] findByNamedQuery(String name, Object[] params, int first,
            int max, boolean count, CriterioOrdenacao[] orders, Class<?>... classes)
            throws ExcecaoBancoConexao, ExcecaoBanco {

        PageList<?>[] retorno = null;
        // Stays -1 on the list path, where no count is taken.
        long total = -1;

        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        try {
            transaction.begin();

            Session session = aEntityManager.unwrap(Session.class);
            // Looked up through the Hibernate session, so the name may denote either an HQL or a
            // native named query. An unknown name fails here and is reported by one of the catches
            // below.
            Query query = session.getNamedQuery(name);

            try {
                // queryComOrder builds a new Query object, so parameters are bound only after this
                // call; bindings made on the original object would not reach the returned one. If
                // it fails, an HQL query is built again with no order, keeping the Cache rewrite,
                // and a native query runs unchanged.
                query = queryComOrder(query, aEntityManager, orders);
            } catch (ExcecaoBanco banco) {
                // Segue sem especificar o order
                if (query instanceof QueryImpl) {
                    query = queryComOrder(query, aEntityManager, null);
                }
            }

            // Element i of params is bound to position i (Hibernate numbers positional
            // parameters from 0), so params must match the query's placeholders in count and
            // order.
            for (int i = 0; i < params.length; i++) {
                query.setParameter(i, params[i]);
            }
            // Scrolling needs the HQL implementation. A native named query with count true fails
            // this cast and is reported by the ClassCastException catch with the query name.
            if (count) {
                retorno = doScroll(((QueryImpl) query).scroll(), first, max, classes);
                // doScroll has already closed the cursor, so the transaction can be committed.
                transaction.commit();
            } else {
                if (first > 0) {
                    query.setFirstResult(first);
                }
                if (max > 0) {
                    query.setMaxResults(max);
                }
                List itens = query.list();

                PageList lista = new PageList<Entidade>(itens, total);
                // Rows are split by column into one list per expected class, with type and count
                // checks. Because the input is a PageList, each output is a PageList too, which
                // the cast below relies on.
                List[] result = tratarParaNamedQuery(lista, classes);
                retorno = new PageList<?>[result.length];
                for (int i = 0; i < result.length; i++) {
                    retorno[i] = (PageList<?>) result[i];
                }
                transaction.commit();
            }
        } catch (java.lang.ClassCastException e) {
            // Raised by the type checks in tratarParaNamedQuery or by the QueryImpl cast. The
            // message names the query so that its call sites can be found.
            rollbackTransaction(transaction);
            throw new ExcecaoBanco(e.getMessage() + " Verifique a NamedQuery '" + name
                    + "' e os locais onde ela à chamada.", GenericDAOImpl.MSG_ERRO_GERAL,
                    e);
        } catch (IllegalArgumentException e) {
            // Covers, among other cases, a column count that does not match the classes argument.
            rollbackTransaction(transaction);
            throw new ExcecaoBanco(e.getMessage() + " Verifique a NamedQuery '" + name
                    + "' e os locais onde ela à chamada.", GenericDAOImpl.MSG_ERRO_GERAL,
                    e);
        } catch (IllegalStateException e) {
            // Every catch here rolls back before translating, because this method owns the
            // transaction.
            rollbackTransaction(transaction);
            throw new ExcecaoBanco(
                    "Chamada de UPDATE ou DELETE num comando que devia ser query.", e);
        } catch (PersistenceException e) {
            rollbackTransaction(transaction);
            if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }
        } catch (Exception e) {
            rollbackTransaction(transaction);
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return retorno;
    }

    private List[] tratarParaNamedQuery(final List lista, final Class[] classes)
            throws IllegalArgumentException, ClassCastException {
        // Transposes result rows into one list per expected class. Example: classes
        // {Usuario.class, Long.class} and rows [u1, 3], [u2, 7] give [u1, u2] and [3, 7]. An array
        // row must have exactly one cell per class after any skipped leading column. A row that is
        // not an array is allowed only when a single class is expected. Null cells pass the type
        // check and are kept as nulls, so all lists stay the same length.
        boolean page = false;
        long total = -1;
        if (lista instanceof PageList) {
            page = true;
            total = ((PageList) lista).getTotal();
        }

        // One list per class is created even for an empty result, so an empty query yields empty
        // lists rather than a shorter array.
        List[] retorno = new List[classes.length];
        for (int i = 0; i < classes.length; i++) {
            retorno[i] = new ArrayList();
        }
        // Com o dialeto Cache, a primeira coluna é o nolock() inserido na consulta
        int initCol = isCacheDialect() ? 1 : 0;
        for (Object object : lista) {
            if (object instanceof Object[]) {
                Object[] array = (Object[]) object;

                // With the Cache dialect, a row [nolock, u1, 3] has length 3 and so matches two
                // classes; the same row without that dialect would need three.
                if (classes.length != (array.length - initCol)) {
                    throw new IllegalArgumentException(
                            "O número das classes usadas como argumento não corresponde ao número de retornos do banco.");
                }

                for (int i = 0; i < classes.length; i++) {
                    if (array[i + initCol] != null
                            && !classes[i].isInstance(array[i + initCol])) {
                        throw new ClassCastException("Classe '" + classes[i].getName()
                                + "' passada não corresponde à classe do retorno do banco '"
                                + array[i + initCol].getClass().getName() + "'.");
                    }
                    retorno[i].add(array[i + initCol]);
                }
                continue;
            }
            // A single-object row, as when a query selects one entity and Hibernate returns the
            // object itself instead of a one-cell array.
            if (classes.length != 1) {
                throw new IllegalArgumentException(
                        "O número das classes usadas como argumento não corresponde ao número de retornos do banco.");
            }

            if (classes[0].isInstance(object)) {
                retorno[0].add(object);
            } else {
                throw new ClassCastException("Classe '" + classes[0].getName()
                        + "' passada não corresponde à classe do retorno do banco '"
                        + object.getClass().getName() + "'.");
            }

        }
        // Every column list is rewrapped with the original total, so each PageList handed to
        // callers reports the same total.
        if (page) {
            for (int i = 0; i < retorno.length; i++) {
                retorno[i] = new PageList<Entidade>(retorno[i], total);
            }
        }
        return retorno;
    }

    /**
     * Self-managed variant with named parameters and no order. The typed null selects the overload
     * that takes CriterioOrdenacao[] and an EntityManager. Failures at commit are mapped as in
     * findByExample above.
     */
    @Override
    public PageList<?>[] findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, int first, int max, boolean count,
            Class<?>... classes) throws ExcecaoBancoConexao, ExcecaoBanco {
        PageList<?>[] lista = null;
        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();

        CriterioOrdenacao[] c = null;
        try {
            transaction.begin();
            lista = this.findByNamedQueryAndNamedParams(name, params, first, max, count,
                    c, aEntityManager, classes);
            transaction.commit();
        } catch (javax.persistence.RollbackException rollbackException) {
            this.rollbackTransaction(transaction);

            if (rollbackException.getCause() instanceof org.hibernate.PropertyValueException) {
                throw new ExcecaoBancoValorColuna(rollbackException.getCause());
            } else if (rollbackException.getCause() instanceof javax.persistence.PersistenceException) {
                if ((rollbackException.getCause().getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                    throw new ExcecaoBancoViolacaoIntegridade(rollbackException
                            .getCause().getCause());
                } else if (rollbackException.getCause().getCause() instanceof JDBCConnectionException) {
                    throw new ExcecaoBancoConexao(rollbackException.getCause()
                            .getCause());
                } else {
                    throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA,
                            rollbackException.getCause());
                }
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL,
                        rollbackException.getCause());
            }
        } catch (ExcecaoBanco e) {
            rollbackTransaction(transaction);
            throw e;
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return lista;
    }

    /**
     * Works inside the caller's manager. A transaction is begun only if none is active, and
     * nothing in this method commits, rolls back or closes, so the caller keeps that control. A
     * count result is returned straight from the try, without passing through the list path.
     */
    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    @Override
    public PageList<?>[] findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, int first, int max, boolean count,
            CriterioOrdenacao[] orders, EntityManager em, Class<?>... classes)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        PageList<?>[] retorno = null;
        long total = -1;

        try {
            if (!em.getTransaction().isActive()) {
                em.getTransaction().begin();
            }

            Session session = em.unwrap(Session.class);
            Query query = session.getNamedQuery(name);

            try {
                query = queryComOrder(query, em, orders);
            } catch (ExcecaoBanco banco) {
                // Segue sem especificar o order
                if (query instanceof QueryImpl) {
                    query = queryComOrder(query, em, null);
                }
            }

            // A List value is bound as a parameter list, so :ids given [1, 2, 3] expands for a
            // clause such as in (:ids). Any other value, including other collection types, is
            // bound as a single value. params must not be null.
            for (Map.Entry<String, ? extends Object> param : params.entrySet()) {
                if (param.getValue() instanceof List) {
                    query.setParameterList(param.getKey(), (List) param.getValue());
                } else {
                    query.setParameter(param.getKey(), param.getValue());
                }
            }
            if (count) {
                // As in the positional version, only HQL queries pass this cast.
                return doScroll(((QueryImpl) query).scroll(), first, max, classes);
            } else {
                if (first > 0) {
                    query.setFirstResult(first);
                }
                if (max > 0) {
                    query.setMaxResults(max);
                }
                List itens = query.list();

                // The total stays -1 here; only the scroll path reports one.
                PageList lista = new PageList<T>(itens, total);
                List[] result = tratarParaNamedQuery(lista, classes);
                retorno = new PageList<?>[result.length];
                for (int i = 0; i < result.length; i++) {
                    retorno[i] = (PageList<?>) result[i];
                }
            }
            return retorno;
        } catch (java.lang.ClassCastException e) {
            // None of these catches rolls back, because the transaction belongs to the caller's
            // manager.
            throw new ExcecaoBanco(e.getMessage() + " Verifique a NamedQuery '" + name
                    + "' e os locais onde ela é chamada.",
                    GenericDAOImpl.MSG_ERRO_GERAL, e);
        } catch (IllegalArgumentException e) {
            throw new ExcecaoBanco(e.getMessage() + " Verifique a NamedQuery '" + name
                    + "' e os locais onde ela é chamada.",
                    GenericDAOImpl.MSG_ERRO_GERAL, e);
        } catch (IllegalStateException e) {
            throw new ExcecaoBanco(
                    "Chamada de UPDATE ou DELETE num comando que devia ser query.", e);
        } catch (PersistenceException e) {
            if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }
    }

    @Override
    public PageList<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, int first, int max, boolean count)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        CriterioOrdenacao[] c = null;
        return this.findByNamedQueryAndNamedParams(name, params, first, max, count, c);
    }

    /**
     * Entity-typed, self-managed form: element 0 of the per-class result is the page of T. The
     * manager and transaction live only for this call.
     */
    @Override
    public PageList<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, int first, int max, boolean count,
            CriterioOrdenacao[] orders) throws ExcecaoBancoConexao, ExcecaoBanco {
        PageList<T> lista = null;
        EntityManager aEntityManager = createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        try {
            transaction.begin();

            lista = (PageList<T>) this.findByNamedQueryAndNamedParams(name, params, first, max,
                    count, orders, aEntityManager, this.getEntityClass())[0];
            transaction.commit();
        } catch (javax.persistence.RollbackException rollbackException) {
            rollbackTransaction(transaction);

            if (rollbackException.getCause() instanceof org.hibernate.PropertyValueException) {
                throw new ExcecaoBancoValorColuna(rollbackException.getCause());
            } else if (rollbackException.getCause() instanceof javax.persistence.PersistenceException) {
                if ((rollbackException.getCause().getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                    throw new ExcecaoBancoViolacaoIntegridade(rollbackException
                            .getCause().getCause());
                } else if (rollbackException.getCause().getCause() instanceof JDBCConnectionException) {
                    throw new ExcecaoBancoConexao(rollbackException.getCause()
                            .getCause());
                } else {
                    throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA,
                            rollbackException.getCause());
                }
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL,
                        rollbackException.getCause());
            }
        } catch (ExcecaoBanco e) {
            rollbackTransaction(transaction);
            throw e;
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return lista;
    }

    /**
     * limit becomes the maximum, with no offset and no count, and the query runs in the caller's
     * manager.
     */
    @Override
    public List<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, int limit, EntityManager em,
            CriterioOrdenacao[] orders) throws ExcecaoBancoConexao, ExcecaoBanco {
        return this.findByNamedQueryAndNamedParams(name, params, -1, limit, false,
                orders, em).getListaInterna();
    }

    /**
     * Same as above with no order; the typed null selects the CriterioOrdenacao[] overload.
     */
    @Override
    public List<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, int limit, EntityManager em)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        CriterioOrdenacao[] c = null;
        return this.findByNamedQueryAndNamedParams(name, params, -1, limit, false, c, em)
                .getListaInterna();
    }

    @Override
    public List<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, int limit, CriterioOrdenacao[] orders)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        return this.findByNamedQueryAndNamedParams(name, params, -1, limit, false, orders)
                .getListaInterna();
    }

    @Override
    public List<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, int limit) throws ExcecaoBancoConexao,
            ExcecaoBanco {

        CriterioOrdenacao[] c = null;
        return this.findByNamedQueryAndNamedParams(name, params, -1, limit, false, c)
                .getListaInterna();
    }

    @Override
    public PageList<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, int first, int max, boolean count,
            CriterioOrdenacao[] orders, EntityManager em) throws ExcecaoBancoConexao,
            ExcecaoBanco {

        return (PageList<T>) this.findByNamedQueryAndNamedParams(name, params, first, max,
                count, orders, em, this.getEntityClass())[0];
    }

    @Override
    public List<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params) throws ExcecaoBancoConexao,
            ExcecaoBanco {

        CriterioOrdenacao[] c = null;
        return this.findByNamedQueryAndNamedParams(name, params, c);
    }

    @Override
    public List<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, EntityManager em)
            throws ExcecaoBancoConexao, ExcecaoBanco {

        // Delegates to the overload that takes orders and a manager, passing no order.
        CriterioOrdenacao[] c = null;

        return this.findByNamedQueryAndNamedParams(name, params, c, em);

    }

    @Override
    public List<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, CriterioOrdenacao[] orders)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        return this.findByNamedQueryAndNamedParams(name, params, -1, -1, false, orders)
                .getListaInterna();
    }

    @Override
    public List<T> findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, CriterioOrdenacao[] orders,
            EntityManager em) throws ExcecaoBancoConexao, ExcecaoBanco {

        return this.findByNamedQueryAndNamedParams(name, params, -1, -1, false, orders, em)
                .getListaInterna();

    }

    @Override
    public List<?>[] findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, Class<?>... classes)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        CriterioOrdenacao[] c = null;
        return this.findByNamedQueryAndNamedParams(name, params, c, classes);
    }

    @Override
    public List<?>[] findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, EntityManager em,
            Class<?>... classes) throws ExcecaoBancoConexao, ExcecaoBanco {
        CriterioOrdenacao[] c = null;
        return this.findByNamedQueryAndNamedParams(name, params, c, em, classes);
    }

    @Override
    public List<?>[] findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, CriterioOrdenacao[] orders,
            EntityManager em, Class<?>... classes) throws ExcecaoBancoConexao,
            ExcecaoBanco {
        // Caller-managed, unpaged form that unpacks each PageList into its plain inner list,
        // keeping the order of the classes.
        PageList<?>[] ret = this.findByNamedQueryAndNamedParams(name, params, -1, -1, false,
                orders, em, classes);
        List[] listas = new List[ret.length];

        for (int i = 0; i < ret.length; i++) {
            listas[i] = ret[i].getListaInterna();
        }

        return listas;
    }

    /**
     * Self-managed counterpart. The query runs and commits in a dedicated manager, and the pages
     * are unpacked into lists after the manager is closed.
     */
    @Override
    public List<?>[] findByNamedQueryAndNamedParams(String name,
            Map<String, ? extends Object> params, CriterioOrdenacao[] orders,
            Class<?>... classes) throws ExcecaoBancoConexao, ExcecaoBanco {

        PageList<?>[] ret = null;

        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        try {
            transaction.begin();
            ret = this.findByNamedQueryAndNamedParams(name, params, -1, -1, false,
                    orders, aEntityManager, classes);
            transaction.commit();
        } catch (javax.persistence.RollbackException rollbackException) {
            this.rollbackTransaction(transaction);

            if (rollbackException.getCause() instanceof org.hibernate.PropertyValueException) {
                throw new ExcecaoBancoValorColuna(rollbackException.getCause());
            } else if (rollbackException.getCause() instanceof javax.persistence.PersistenceException) {
                if ((rollbackException.getCause().getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                    throw new ExcecaoBancoViolacaoIntegridade(rollbackException
                            .getCause().getCause());
                } else if (rollbackException.getCause().getCause() instanceof JDBCConnectionException) {
                    throw new ExcecaoBancoConexao(rollbackException.getCause()
                            .getCause());
                } else {
                    throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA,
                            rollbackException.getCause());
                }
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL,
                        rollbackException.getCause());
            }
        } catch (ExcecaoBanco e) {
            rollbackTransaction(transaction);
            throw e;
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }

        // ret is set whenever this point is reached, since every failure above is rethrown.
        List[] listas = new List[ret.length];

        for (int i = 0; i < ret.length; i++) {
            listas[i] = ret[i].getListaInterna();
        }

        return listas;
    }

    @Override
    public Class<T> getEntityClass() {

        return persistentClass;
    }

    @Override
    public Class<ID> getEntityIdClass() {

        return keyClass;
    }

    /**
     * Cria um {@link EntityManager} a partir do nome da persistence unit lido das
     * anotações e atualiza o dialeto em uso.
     * 
     * @return Entidade {@link EntityManager}
     * @see EntityManagerUtil
     */
    private EntityManager createEntityManager() {
        // One EntityManagerUtil per DAO instance, built lazily from the annotated unit name.
        if (emUtil == null) {
            emUtil = new EntityManagerUtil(persistenceUnitName);
        }
        EntityManager em = emUtil.getEntityManager();
        // The dialect is re-read for each new manager, keeping the shared field in step with the
        // manager in use.
        setDialect(em);
        return em;
    }

    /**
     * Método para obtenção do nome da <i>persistence unit</i> definida via anotação em
     * cima do <i>data access object</i>.
     * 
     * @return String nome da persistence unit.
     */
    private String readPersistenceUnitName() {

        // getAnnotation sees only the runtime class, since @PersistenceContext is not an inherited
        // annotation, and getDeclaredFields covers only that class's own fields. A DAO that
        // extends an annotated DAO therefore needs its own annotation; otherwise the unit name is
        // null.
        PersistenceContext anotacaoPersistenceContext = getClass().getAnnotation(
                PersistenceContext.class);

        /*
         * a anotação está na classe que herda deste DAO
         */
        if (anotacaoPersistenceContext != null) {
            return anotacaoPersistenceContext.unitName();
        }

        Field[] atributos = getClass().getDeclaredFields();

        /*
         * verifica se existe algum atributo anotado
         */
        for (Field atributo : atributos) {
            anotacaoPersistenceContext = atributo.getAnnotation(PersistenceContext.class);

            if (anotacaoPersistenceContext != null) {
                return anotacaoPersistenceContext.unitName();
            }
        }

        return null;
    }

    /**
     * Caller-managed criteria query with no offset, no limit and no count, returning only the
     * list.
     */
    protected List<T> findByCriteria(final EntityManager aEntityManager,
            final Criterion[] criterion, CriterioOrdenacao[] criteriosOrdenacao) {

        return this.findByCriteria(aEntityManager, -1, -1, false, criterion,
                criteriosOrdenacao).getListaInterna();
    }

    protected List<T> findByCriteria(final Criterion[] criterion,
            CriterioOrdenacao[] criteriosOrdenacao) throws ExcecaoBanco {
        return this.findByCriteria(-1, -1, false, criterion, criteriosOrdenacao)
                .getListaInterna();
    }

    /**
     * Self-managed criteria query. Every exception, whatever its kind, is rolled back and
     * rewrapped with the general message, so callers see neither connection nor integrity subtypes
     * from this path.
     */
    protected PageList<T> findByCriteria(int firstResult, int maxResults,
            boolean doCounting, final Criterion[] criterion,
            CriterioOrdenacao[] criteriosOrdenacao) throws ExcecaoBanco {

        PageList<T> list = null;
        EntityManager aEntityManager = createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        try {
            transaction.begin();
            list = findByCriteria(aEntityManager, firstResult, maxResults, doCounting,
                    criterion, criteriosOrdenacao);
            transaction.commit();

        } catch (Exception e) {
            this.rollbackTransaction(transaction);
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return list;
    }

    /**
     * Builds two criteria from the same restrictions. One carries the order and the paging for the
     * rows; the other stays bare, so a row count over it ignores order and page. The manager is
     * neither committed nor closed here.
     */
    protected PageList<T> findByCriteria(final EntityManager aEntityManager,
            int firstResult, int maxResults, boolean doCounting,
            final Criterion[] criterion, CriterioOrdenacao[] criteriosOrdenacao) {

        List<T> lista = null;
        long total = -1;

        // getDelegate must return Hibernate's SessionImpl; any other provider fails this cast.
        SessionImpl session = (SessionImpl) aEntityManager.getDelegate();
        Criteria crit = session.createCriteria(getEntityClass());
        Criteria critCount = session.createCriteria(getEntityClass());

        for (Criterion c : criterion) {
            crit.add(c);
            critCount.add(c);
        }

        addOrderListInCriteria(criteriosOrdenacao, crit);

        // firstResult and maxResults apply only when positive. Example: 40 and 20 give the 41st to
        // 60th rows of the ordered result, while the count, if requested, still covers all
        // matching rows.
        if (firstResult > 0) {
            crit.setFirstResult(firstResult);
        }
        if (maxResults > 0) {
            crit.setMaxResults(maxResults);
        }

        if (doCounting) {
            critCount.setProjection(Projections.rowCount());
            total = (Long) critCount.uniqueResult();
        }
        lista = crit.list();

        return new PageList<T>(lista, total);
    }

    /**
     * Produces the SQL Hibernate would run for a criteria. It constructs a CriteriaLoader for the
     * criteria's entity and reads the loader's private sql field by reflection. Any exception is
     * swallowed and the fallback value in the catch is returned instead.
     */
    @SuppressWarnings("unused")
    public String stringFromCriteria(Criteria criteria) {
        try {
            CriteriaImpl c = (CriteriaImpl) criteria;
            SessionImpl s = (SessionImpl) c.getSession();
            SessionFactoryImplementor factory = (SessionFactoryImplementor) s
                    .getSessionFactory();
            // Implementors of the criteria's entity name; the first one supplies the persister and
            // the entity name for the loader.
            String[] implementors = factory.getImplementors(c.getEntityOrClassName());
            CriteriaLoader loader = new CriteriaLoader(
                    (OuterJoinLoadable) factory.getEntityPersister(implementors[0]),
                    factory, c, implementors[0], s.getLoadQueryInfluencers());

            // Lê o SQL gerado a partir do campo interno do loader
            Field f = OuterJoinLoader.class.getDeclaredField("sql");
            f.setAccessible(true);
            return (String) f.get(loader);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uploads the bytes held by each IDataStore field before the entity is merged, so the entity
     * is stored with the returned identifier instead of the bytes. Only fields declared directly
     * on the entity's runtime class whose type is exactly IDataStore are examined.
     */
    private T saveBinaryFileDataStore(T entidade) throws ExcecaoBanco,
            DataStoreServiceException, IllegalAccessException {

        Field[] fields = entidade.getClass().getDeclaredFields();

        for (Field field : fields) {
            if (field.getType().equals(IDataStore.class)) {
                try {
                    // Accessibility is raised to read the field and restored on the paths that
                    // continue normally.
                    boolean acessivel = field.isAccessible();
                    field.setAccessible(true);

                    IDataStore dst = (IDataStore) field.get(entidade);

                    // A null field, or one whose bytes an earlier save already sent (its UUID is
                    // set), has nothing to upload and is kept as it is.
                    if (dst == null || (dst.getArquivo() == null && dst.getUuid() != null)) {
                        field.setAccessible(acessivel);
                        continue;
                    }

                    byte[] file = dst.getArquivo();

                    // A null byte array without a UUID raises DataStoreServiceException.
                    if (file != null) {
                        // The adapter's singleton returns an identifier for the stored bytes. The
                        // bytes are then cleared, so a later save of the same object skips the
                        // upload through the check above.
                        dst.setUuid(TJSEDataStoreAdapter.getInstance().save(file));
                        field.setAccessible(acessivel);
                        dst.setArquivo(null);

                    } else {
                        throw new DataStoreServiceException(
                                "Falha ao tentar gravar arquivo binário: o atributo "
                                        + field.getName()
                                        + " deve ser do tipo array de bytes.");
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // Only reflection failures are converted here. DataStoreServiceException
                    // propagates, and save wraps it with the general message.
                    throw new ExcecaoBanco("Falha ao tentar gravar arquivo binário.", e);
                }
            }

        }
        return entidade;
    }

    /**
     * Saves in the caller's manager: decides insert or update, runs the before hook, uploads
     * binary fields, merges, runs the after hook and logs. Nothing is flushed, so database
     * constraint errors may only appear at the caller's flush or commit. merge returns the managed
     * instance, which may differ from the argument, so callers must use the returned entity.
     */
    @Override
    public T save(T entidade, EntityManager aEntityManager)
            throws ExcecaoBancoValorColuna, ExcecaoBancoViolacaoIntegridade,
            ExcecaoBancoConexao, ExcecaoBanco {
        try {

            T entidadeOld = null;
            TipoOperacao operacao;
            try {
                // No identifier means insert, without touching the database. With an identifier,
                // the row is looked up in the caller's manager: found means update and missing
                // means insert. For example, an entity with a preassigned key 15 and no row 15 is
                // treated as an insert.
                if (entidade.getIdentificador() == null) {
                    operacao = TipoOperacao.INSERT;
                } else {
                    entidadeOld = this.findById((ID) entidade.getIdentificador(),
                            aEntityManager);
                    operacao = (entidadeOld == null ? TipoOperacao.INSERT
                            : TipoOperacao.UPDATE);
                }
            } catch (ExcecaoBancoEntidadeNaoGerenciada e) {
                // Novo insert
                operacao = TipoOperacao.INSERT;
            }

            // Hooks run before the binary upload and before merge, so beforeInsert and
            // beforeUpdate can still change what is uploaded and stored.
            if (operacao == TipoOperacao.INSERT) {
                beforeInsert(entidade, aEntityManager);
            } else if (operacao == TipoOperacao.UPDATE) {
                beforeUpdate(entidade, aEntityManager);
            }

            // Salva o(s) arquivo(s) binário(s) e seta o UUID da entidade que foi salva
            entidade = this.saveBinaryFileDataStore(entidade);

            // merge copies the state onto a managed instance and inserts when no row has the key.
            // The returned instance is what the after hooks, the logger and the caller receive.
            T entidadeSalva = aEntityManager.merge(entidade);
            
            // When the managed instance is a Hibernate proxy, it is replaced by its underlying
            // implementation, so hooks, logging and callers get the entity object itself.
            if (entidadeSalva instanceof HibernateProxy) {
                HibernateProxy hp = (HibernateProxy) entidadeSalva;
                entidadeSalva = (T) hp.getHibernateLazyInitializer()
                        .getImplementation();
            }
            // After hooks receive the managed copy, not the argument.
            if (operacao == TipoOperacao.INSERT) {
                afterInsert(entidadeSalva, aEntityManager);
            } else if (operacao == TipoOperacao.UPDATE) {
                afterUpdate(entidadeSalva, aEntityManager);
            }

            // Registra a operação no logger.
            logar(entidadeSalva, operacao, new Date(), aEntityManager);
            return entidadeSalva;
        } catch (org.hibernate.PropertyValueException e) {
            // A property value that Hibernate rejects during merge, such as a null in a
            // non-nullable property, is reported as a column-value error.
            throw new ExcecaoBancoValorColuna(e.getCause());
        } catch (javax.persistence.PersistenceException e) {
            // Wrapped causes are sorted the same way. For a constraint violation, the SQLException
            // beneath it is passed on.
            if (e.getCause() instanceof org.hibernate.PropertyValueException) {
                throw new ExcecaoBancoValorColuna(e.getCause());
            } else if ((e.getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                throw new ExcecaoBancoViolacaoIntegridade(e.getCause().getCause());
            } else if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }

        } catch (ExcecaoBanco e) {
            throw e;
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }
    }

    /**
     * Distingue uma atualização de uma inserção.
     * 
     * Se a entidade estiver no {@link EntityManager}, é uma atualização. Se o
     * identificador for nulo, é uma inserção. Caso contrário, é uma atualização se o
     * campo anotado com {@link Id} também tiver {@link GeneratedValue}, e uma inserção
     * em qualquer outro caso.
     * 
     * @param entidade objeto que será avaliado.
     * @param aEntityManager {@link EntityManager} usado para localização da entidade. Não
     *          é fechado aqui.
     * @return Tipo de operação informada após avaliações.
     */
    protected TipoOperacao diferenciarInsertDeUpdate(T entidade,
            EntityManager aEntityManager) {
        // Only the entity class's own declared fields are searched for @Id. A key declared in a
        // superclass, or annotated on a getter, is not found, and the answer is insert. A detached
        // entity with key 9 and @GeneratedValue counts as an update even if row 9 no longer
        // exists, since no query is made.
        if (aEntityManager.contains(entidade)) {
            return TipoOperacao.UPDATE;
        }

        ID idEntidade = this.getId(entidade);
        if (idEntidade == null) {
            return TipoOperacao.INSERT;
        }
        // Caso não "encontre" a entidade no EntityManager
        Field[] campos = this.getEntityClass().getDeclaredFields();
        Field campoId = null;

        for (Field campo : campos) {
            if (campo.getAnnotation(Id.class) != null) {
                campoId = campo;
                break;
            }
        }

        // Verifica a presença da anotação @GeneratedValue caso tenha @Id
        if (campoId != null && campoId.getAnnotation(GeneratedValue.class) != null) {
            return TipoOperacao.UPDATE;
        } else {
            return TipoOperacao.INSERT;
        }
    }

    /**
     * Self-managed save. Commit is where pending SQL is flushed, so constraint and column errors
     * often arrive as RollbackException and are mapped as in findByExample above.
     */
    @Override
    public T saveAtomico(T entidade) throws ExcecaoBancoValorColuna,
            ExcecaoBancoViolacaoIntegridade, ExcecaoBancoConexao, ExcecaoBanco {
        EntityManager aEntityManager = createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        T entidadeSalva = null;
        try {
            transaction.begin();
            entidadeSalva = this.save(entidade, aEntityManager);
            transaction.commit();
        } catch (javax.persistence.RollbackException rollbackException) {
            rollbackTransaction(transaction);

            if (rollbackException.getCause() instanceof org.hibernate.PropertyValueException) {
                throw new ExcecaoBancoValorColuna(rollbackException.getCause());
            } else if (rollbackException.getCause() instanceof javax.persistence.PersistenceException) {
                if ((rollbackException.getCause().getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                    throw new ExcecaoBancoViolacaoIntegridade(rollbackException
                            .getCause().getCause());
                } else if (rollbackException.getCause().getCause() instanceof JDBCConnectionException) {
                    throw new ExcecaoBancoConexao(rollbackException.getCause()
                            .getCause());
                } else {
                    throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA,
                            rollbackException.getCause());
                }
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL,
                        rollbackException.getCause());
            }
        } catch (ExcecaoBanco e) {
            rollbackTransaction(transaction);
            throw e;
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return entidadeSalva;
    }

    /**
     * Saves each entity in list order in the caller's manager and returns the managed copies in
     * the same order. The first failure stops the loop. Entities merged before it stay in the
     * caller's transaction, and the caller decides whether to roll back.
     */
    @Override
    public List<T> saveLista(List<T> listaEntidades, EntityManager aEntityManager)
            throws ExcecaoBancoValorColuna, ExcecaoBancoConexao,
            ExcecaoBancoViolacaoIntegridade, ExcecaoBanco {

        List<T> listaEntidadesRetorno = new ArrayList<T>();
        try {
            for (T entidade : listaEntidades) {
                listaEntidadesRetorno.add(this.save(entidade, aEntityManager));
            }

        } catch (ExcecaoBanco e) {
            throw e;
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }

        return listaEntidadesRetorno;
    }

    /**
     * All or nothing: the whole list shares one transaction, so any failure rolls back every save
     * in it.
     */
    @Override
    public List<T> saveListaAtomico(List<T> listaEntidades)
            throws ExcecaoBancoValorColuna, ExcecaoBancoConexao,
            ExcecaoBancoViolacaoIntegridade, ExcecaoBanco {
        EntityManager aEntityManager = createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        List<T> listaEntidadesRetorno = null;
        try {
            transaction.begin();

            listaEntidadesRetorno = this.saveLista(listaEntidades, aEntityManager);

            transaction.commit();
        } catch (ExcecaoBanco e) {
            rollbackTransaction(transaction);
            throw e;
        } catch (Exception e) {
            rollbackTransaction(transaction);
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return listaEntidadesRetorno;
    }

    /**
     * Caller-managed delete with flush true, so constraint violations are raised and mapped inside
     * deleteFlush rather than at the caller's commit.
     */
    @Override
    public void delete(T entidade, EntityManager aEntityManager)
            throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        this.deleteFlush(entidade, aEntityManager, true);
    }

    /**
     * Runs the bulk update in a dedicated transaction and returns the number of rows changed.
     */
    @Override
    public int updateByExample(T instanciaExemploUpdate, T instanciaExemploWhere)
            throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        int qtd = 0;
        try {
            transaction.begin();
            qtd = this.updateByExample(instanciaExemploUpdate, instanciaExemploWhere,
                    aEntityManager);
            transaction.commit();
        } catch (ExcecaoBanco e) {
            this.rollbackTransaction(transaction);
            throw e;
        } catch (Exception e) {
            this.rollbackTransaction(transaction);
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return qtd;
    }

    @Override
    public int updateByExample(T instanciaExemploUpdate, T instanciaExemploWhere,
            EntityManager aEntityManager) throws ExcecaoBancoConexao, ExcecaoBanco {
        try {
            CriteriaUpdate<T> crit = this.createUpdateCriteriaByExample(
                    instanciaExemploUpdate, instanciaExemploWhere, aEntityManager);
            // executeUpdate writes straight to the database and bypasses the persistence context,
            // so entities already loaded in this manager keep their old state.
            return aEntityManager.createQuery(crit).executeUpdate();
        } catch (ExcecaoBanco e) {
            throw e;
        } catch (PersistenceException e) {
            if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }
        } catch (IllegalArgumentException e) {
            // Erro de argumentos
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_ARGUMENTOS, e);
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }
    }

    /**
     * SET values come from the update example and WHERE predicates from the where example. Each
     * comes from scanning the declared fields of the example's runtime class that carry any
     * annotation, skipping null values. A primitive field is never null, so an int left at 0 is
     * both set and compared. The predicates are combined with AND.
     */
    private CriteriaUpdate<T> createUpdateCriteriaByExample(T instanciaExemploUpdate,
            T instanciaExemploWhere, EntityManager aEntityManager) throws ExcecaoLib {

        CriteriaBuilder cb = aEntityManager.getCriteriaBuilder();
        CriteriaUpdate<T> updateCrit = cb.createCriteriaUpdate(getEntityClass());
        Root<T> root = updateCrit.from(getEntityClass());

        List<Predicate> predicados = new ArrayList<Predicate>();

        // Montando o objeto do 'SET'
        Field[] campos = instanciaExemploUpdate.getClass().getDeclaredFields();

        for (Field campo : campos) {
            if (campo.getAnnotations().length > 0) {
                boolean temJoinColumn = campo.getAnnotation(JoinColumn.class) != null;
                boolean temManyToOne = campo.getAnnotation(ManyToOne.class) != null;
                boolean temOneToOne = campo.getAnnotation(OneToOne.class) != null;

                // The getter name is derived from the field: nome gives getNome. A boolean field
                // whose getter starts with is has no such method, so the lookup fails and is
                // reported as ExcecaoBanco.
                String nomeCampo = campo.getName();
                String nomeGetterCampo = "get"
                        + nomeCampo.substring(0, 1).toUpperCase()
                        + nomeCampo.substring(1);

                // A to-one association is read directly from the field, falling back to its
                // getter. It is used only when PersistenceUnitUtil finds an identifier on the
                // referenced object, so a reference without an identifier is left out of the SET.
                if (temJoinColumn && (temManyToOne || temOneToOne)) {
                    // Montando a associação
                    try {
                        T valorT;
                        try {
                            boolean accessible = campo.isAccessible();
                            campo.setAccessible(true);
                            valorT = (T) campo.get(instanciaExemploUpdate);
                            campo.setAccessible(accessible);
                        } catch (IllegalAccessException e) {
                            valorT = (T) instanciaExemploUpdate.getClass()
                                    .getMethod(nomeGetterCampo)
                                    .invoke(instanciaExemploUpdate);
                        }

                        boolean valorExisteEmBanco = valorT != null ? aEntityManager
                                .getEntityManagerFactory().getPersistenceUnitUtil()
                                .getIdentifier(valorT) != null : false;

                        if (valorExisteEmBanco) {
                            updateCrit
                                    .set(root.<T> get(nomeCampo), valorT);
                        }
                    } catch (Exception e) {
                        throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
                    }
                } else {
                    try {
                        Object valor = instanciaExemploUpdate.getClass()
                                .getMethod(nomeGetterCampo)
                                .invoke(instanciaExemploUpdate);
                        if (valor != null) {
                            updateCrit.set(root.get(nomeCampo), valor);
                        }
                    } catch (Exception e) {
                        throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
                    }
                }
            }
        }

        // Montando o objeto do 'WHERE'
        campos = instanciaExemploWhere.getClass().getDeclaredFields();

        for (Field campo : campos) {
            if (campo.getAnnotations().length > 0) {
                boolean temJoinColumn = campo.getAnnotation(JoinColumn.class) != null;
                boolean temManyToOne = campo.getAnnotation(ManyToOne.class) != null;
                boolean temOneToOne = campo.getAnnotation(OneToOne.class) != null;

                String nomeCampo = campo.getName();
                String nomeGetterCampo = "get"
                        + nomeCampo.substring(0, 1).toUpperCase()
                        + nomeCampo.substring(1);

                if (temJoinColumn && (temManyToOne || temOneToOne)) {
                    // Montando a associação
                    try {
                        T valorT;
                        try {
                            boolean accessible = campo.isAccessible();
                            campo.setAccessible(true);
                            valorT = (T) campo.get(instanciaExemploWhere);
                            campo.setAccessible(accessible);
                        } catch (IllegalAccessException e) {
                            valorT = (T) instanciaExemploWhere.getClass()
                                    .getMethod(nomeGetterCampo)
                                    .invoke(instanciaExemploWhere);
                        }

                        boolean valorExisteEmBanco = valorT != null ? aEntityManager
                                .getEntityManagerFactory().getPersistenceUnitUtil()
                                .getIdentifier(valorT) != null : false;

                        if (valorExisteEmBanco) {
                            predicados.add(cb.equal(root.get(nomeCampo), valorT));
                        }
                    } catch (Exception e) {
                        throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
                    }
                } else {
                    try {
                        Object valor = instanciaExemploWhere.getClass()
                                .getMethod(nomeGetterCampo)
                                .invoke(instanciaExemploWhere);
                        if (valor != null) {
                            // Every other annotated field with a value, including the @Id field,
                            // adds an equality predicate. For example, a where example with status
                            // 'A' and id 5 gives status = 'A' and id = 5.
                            predicados.add(cb.equal(root.get(nomeCampo), valor));
                        }
                    } catch (Exception e) {
                        throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
                    }
                }
            }
        }

        // Without any predicate, the update would reach every row of the table, so an empty WHERE
        // is refused with ExcecaoLib.
        if (predicados.size() == 0) {
            throw new
                    ExcecaoLib(
                            "Pelo menos um critério deve ser adicionado no delete");
        }

        updateCrit.where(predicados.toArray(new Predicate[predicados.size()]));
        return updateCrit;
    }

    /**
     * Dedicated transaction for the bulk delete; returns the number of rows removed.
     */
    @Override
    public int deleteByExample(T instanciaExemplo) throws ExcecaoBancoConexao,
            ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        int qtd = 0;
        try {
            transaction.begin();
            qtd = this.deleteByExample(instanciaExemplo, aEntityManager);
            transaction.commit();
        } catch (ExcecaoBanco e) {
            this.rollbackTransaction(transaction);
            throw e;
        } catch (Exception e) {
            this.rollbackTransaction(transaction);
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return qtd;
    }

    @Override
    public int deleteByExample(T instanciaExemplo, EntityManager aEntityManager)
            throws ExcecaoBancoConexao, ExcecaoBanco {
        try {
            CriteriaDelete<T> crit = this.createDeleteCriteriaByExample(instanciaExemplo,
                    aEntityManager);
            // A bulk delete runs in the database directly. No before or after hooks, no logging
            // and no cascades from the mapping take part.
            return aEntityManager.createQuery(crit).executeUpdate();
        } catch (ExcecaoBanco e) {
            throw e;
        } catch (PersistenceException e) {
            if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }
        } catch (IllegalArgumentException e) {
            // Erro de argumentos
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_ARGUMENTOS, e);
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }
    }

    /**
     * Every annotated field of the example's runtime class with a non-null value becomes an
     * equality predicate, and the predicates are joined with AND. Associations count only when the
     * referenced object has an identifier. Example: an example with situacao 'C' deletes every row
     * whose situacao is 'C'. A primitive field always contributes its value, even 0.
     */
    private CriteriaDelete<T> createDeleteCriteriaByExample(T instanciaExemplo,
            EntityManager aEntityManager) throws ExcecaoLib {

        CriteriaBuilder cb = aEntityManager.getCriteriaBuilder();
        CriteriaDelete<T> delete = cb.createCriteriaDelete(getEntityClass());
        Root<T> root = delete.from(getEntityClass());
        List<Predicate> predicados = new ArrayList<Predicate>();

        Field[] campos = instanciaExemplo.getClass().getDeclaredFields();

        for (Field campo : campos) {
            if (campo.getAnnotations().length > 0) {
                boolean temJoinColumn = campo.getAnnotation(JoinColumn.class) != null;
                boolean temManyToOne = campo.getAnnotation(ManyToOne.class) != null;
                boolean temOneToOne = campo.getAnnotation(OneToOne.class) != null;

                String nomeCampo = campo.getName();
                String nomeGetterCampo = "get"
                        + nomeCampo.substring(0, 1).toUpperCase()
                        + nomeCampo.substring(1);

                if (temJoinColumn && (temManyToOne || temOneToOne)) {
                    // Montando a associação
                    try {
                        T valorT;
                        try {
                            boolean accessible = campo.isAccessible();
                            campo.setAccessible(true);
                            valorT = (T) campo.get(instanciaExemplo);
                            campo.setAccessible(accessible);
                        } catch (IllegalAccessException e) {
                            valorT = (T) instanciaExemplo.getClass()
                                    .getMethod(nomeGetterCampo)
                                    .invoke(instanciaExemplo);
                        }

                        boolean valorExisteEmBanco = valorT != null ? aEntityManager
                                .getEntityManagerFactory().getPersistenceUnitUtil()
                                .getIdentifier(valorT) != null : false;

                        if (valorExisteEmBanco) {
                            predicados.add(cb.equal(root.get(nomeCampo), valorT));
                        }
                    } catch (Exception e) {
                        throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
                    }
                } else {
                    try {
                        Object valor = instanciaExemplo.getClass()
                                .getMethod(nomeGetterCampo)
                                .invoke(instanciaExemplo);
                        if (valor != null) {
                            predicados.add(cb.equal(root.get(nomeCampo), valor));
                        }
                    } catch (Exception e) {
                        throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
                    }
                }
            }
        }

        // No predicate would mean deleting the whole table, so an example with nothing set is
        // refused.
        if (predicados.size() == 0) {
            throw new
                    ExcecaoLib(
                            "Pelo menos um critério deve ser adicionado no delete");
        }

        delete.where(predicados.toArray(new Predicate[predicados.size()]));
        return delete;
    }

    @Override
    public int executeQueryByHql(String hql, Map<String, ? extends Object> params,
            EntityManager aEntityManager) throws ExcecaoBancoConexao,
            ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {

        // The HQL runs in the caller's manager; nothing here begins or commits a transaction.
        Session session = aEntityManager.unwrap(Session.class);
        Query query = session.createQuery(hql);
        return executeQuery(query, session, params, aEntityManager);

    }

    /**
     * Self-managed form: begins a transaction, executes the statement and commits, returning the
     * affected row count.
     */
    @Override
    public int executeQueryByHql(String hql, Map<String, ? extends Object> params)
            throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        int qtd = 0;
        try {
            transaction.begin();
            Session session = aEntityManager.unwrap(Session.class);
            Query query = session.createQuery(hql);
            qtd = executeQuery(query, session, params, aEntityManager);
            transaction.commit();
        } catch (ExcecaoBanco e) {
            this.rollbackTransaction(transaction);
            throw e;
        } catch (Exception e) {
            this.rollbackTransaction(transaction);
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return qtd;
    }

    /**
     * Same as the HQL form, with the statement taken from a named query in the caller's manager.
     */
    @Override
    public int executeQueryByNamedQuery(String name,
            Map<String, ? extends Object> params, EntityManager aEntityManager)
            throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {

        Session session = aEntityManager.unwrap(Session.class);
        Query query = session.getNamedQuery(name);
        return executeQuery(query, session, params, aEntityManager);

    }

    @Override
    public int executeQueryByNamedQuery(String name,
            Map<String, ? extends Object> params) throws ExcecaoBancoConexao,
            ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        int qtd = 0;
        try {
            transaction.begin();
            Session session = aEntityManager.unwrap(Session.class);
            Query query = session.getNamedQuery(name);
            qtd = executeQuery(query, session, params, aEntityManager);
            transaction.commit();
        } catch (ExcecaoBanco e) {
            this.rollbackTransaction(transaction);
            throw e;
        } catch (Exception e) {
            this.rollbackTransaction(transaction);
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return qtd;
    }

    /**
     * Binds each map entry as a named parameter and runs the statement as an update, returning the
     * affected row count. Values are bound one by one with setParameter; unlike in the named-query
     * finders, List values are not expanded as parameter lists. The exception mapping mirrors that
     * of the finders.
     */
    private int executeQuery(Query query, Session session,
            Map<String, ? extends Object> params, EntityManager aEntityManager)
            throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        try {

            for (Map.Entry<String, ? extends Object> param : params.entrySet()) {
                query.setParameter(param.getKey(), param.getValue());
            }
            return query.executeUpdate();
        } catch (java.lang.ClassCastException e) {
            throw new ExcecaoBanco(e.getMessage() + " Verifique a query '"
                    + query.getQueryString() + "' e os locais onde ela é chamada.",
                    GenericDAOImpl.MSG_ERRO_GERAL, e);
        } catch (IllegalArgumentException e) {
            throw new ExcecaoBanco(e.getMessage() + " Verifique a query '"
                    + query.getQueryString() + "' e os locais onde ela é chamada.",
                    GenericDAOImpl.MSG_ERRO_GERAL, e);
        } catch (IllegalStateException e) {
            throw new ExcecaoBanco(
                    "Chamada de UPDATE ou DELETE num comando que devia ser query.", e);
        } catch (PersistenceException e) {
            if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }
    }

    /**
     * Deletes the row with the entity's identifier, not the passed object. The entity is found
     * again in this manager, because remove needs a managed instance. The order is: before hook,
     * find and remove, after hook, logging, then the optional flush. When no row has the
     * identifier, find yields null and remove fails, and the catches below report the failure.
     */
    protected void deleteFlush(T entidade, EntityManager aEntityManager, boolean flush)
            throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        try {
            // Chamada para o código do método antes da deleção
            beforeDelete(entidade, aEntityManager);

            // Reencontrar a entidade para deletá-la
            aEntityManager.remove(aEntityManager.find(getEntityClass(),
                    entidade.getIdentificador()));

            // Chamada para o código do método depois da deleção
            afterDelete(entidade, aEntityManager);

            // Registra a operação no logger.
            logar(entidade, TipoOperacao.DELETE, new Date(), aEntityManager);
            // Flushing here sends the DELETE now, so a referencing row surfaces as a
            // ConstraintViolationException inside this method. With flush false, it waits for the
            // commit or a later flush.
            if (flush) {
                aEntityManager.flush();
            }
        } catch (javax.persistence.PersistenceException e) {
            // A constraint violation while deleting is read as the row still being referenced. It
            // is reported with the entity's class name and the SQLException.
            if ((e.getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                throw new ExcecaoBancoEntidadeReferenciada(entidade.getClass().getName(),
                        e.getCause().getCause());
            } else if (e.getCause() instanceof JDBCConnectionException) {
                throw new ExcecaoBancoConexao(e.getCause().getCause());
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA, e);
            }
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }

    }

    /**
     * Deletes without flushing, so a referencing row is detected at commit. There, the
     * RollbackException's cause chain, three levels deep for a constraint violation, is unwrapped
     * into ExcecaoBancoEntidadeReferenciada.
     */
    @Override
    public void deleteAtomico(T entidade) throws ExcecaoBancoConexao,
            ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        try {
            transaction.begin();
            this.deleteFlush(entidade, aEntityManager, false);
            transaction.commit();
        } catch (javax.persistence.RollbackException rollbackException) {
            this.rollbackTransaction(transaction);

            if (rollbackException.getCause() instanceof javax.persistence.PersistenceException) {
                if ((rollbackException.getCause().getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                    throw new ExcecaoBancoEntidadeReferenciada(entidade.getClass()
                            .getName(), rollbackException.getCause().getCause()
                            .getCause());
                } else {
                    throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA,
                            rollbackException.getCause().getCause());
                }
            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL,
                        rollbackException.getCause());
            }
        } catch (ExcecaoBanco e) {
            rollbackTransaction(transaction);
            throw e;
        } catch (Exception e) {
            // Other failures, for example from the lookup or from hooks, are sorted by their
            // direct cause: constraint violation first, then connection problem, then a generic
            // persistence or general error.
            rollbackTransaction(transaction);

            if ((e.getCause() instanceof org.hibernate.exception.ConstraintViolationException)) {
                throw new ExcecaoBancoEntidadeReferenciada(entidade.getClass()
                        .getName(), e.getCause().getCause().getCause());
            }
            if (e instanceof PersistenceException) {

                if (e.getCause() instanceof JDBCConnectionException) {
                    throw new ExcecaoBancoConexao(e.getCause().getCause());
                } else {
                    throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_PERSISTENCIA,
                            e.getCause());
                }

            } else {
                throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
            }
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
    }

    /**
     * Deletes each entity in list order without flushing, so constraint errors wait for the
     * caller's flush or commit. The first failure stops the loop, and earlier removals stay
     * pending in the caller's transaction.
     */
    @Override
    public void deleteLista(List<T> listaEntidades, EntityManager aEntityManager)
            throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {

        try {

            for (T entidade : listaEntidades) {
                this.deleteFlush(entidade, aEntityManager, false);
            }

        } catch (ExcecaoBanco e) {
            throw e;
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }

    }

    /**
     * One transaction for the whole list, so a failure, including one found at commit, rolls every
     * removal back. The manager is created inside the try, which is why finally checks it for
     * null.
     */
    @Override
    public void deleteListaAtomico(List<T> listaEntidades) throws ExcecaoBancoConexao,
            ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        EntityManager aEntityManager = null;
        EntityTransaction transaction = null;
        try {
            aEntityManager = this.createEntityManager();
            transaction = aEntityManager.getTransaction();

            transaction.begin();

            this.deleteLista(listaEntidades, aEntityManager);

            transaction.commit();

        } catch (ExcecaoBanco e) {
            this.rollbackTransaction(transaction);
            throw e;
        } catch (Exception e) {
            this.rollbackTransaction(transaction);
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        } finally {
            if (aEntityManager != null && aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }

    }

    /**
     * Saves one list and deletes another in the caller's manager; deleteFirst sets which list's
     * hooks, lookups and logging run first. Neither step flushes, so statements that Hibernate
     * defers are sent together at the caller's flush or commit.
     */
    @SuppressWarnings("javadoc")
    public List<T> saveAndDeleteLista(List<T> listaEntidadesSave,
            List<T> listaEntidadesDelete, boolean deleteFirst, EntityManager aEntityManager)
            throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        try {
            List<T> listaRetorno;
            if (deleteFirst) {
                this.deleteLista(listaEntidadesDelete, aEntityManager);
                listaRetorno = this.saveLista(listaEntidadesSave, aEntityManager);
            } else {
                listaRetorno = this.saveLista(listaEntidadesSave, aEntityManager);
                this.deleteLista(listaEntidadesDelete, aEntityManager);
            }

            return listaRetorno;

        } catch (ExcecaoBanco e) {
            throw e;
        } catch (Exception e) {
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        }
    }

    /**
     * Runs saveAndDeleteLista in one transaction, so the saves and deletes commit or roll back
     * together.
     */
    @Override
    public List<T> saveAndDeleteListaAtomico(List<T> listaEntidadesSave,
            List<T> listaEntidadesDelete, boolean deleteFirst) throws ExcecaoBancoConexao,
            ExcecaoBancoEntidadeReferenciada, ExcecaoBanco {
        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        List<T> listaRetorno = null;
        try {
            transaction.begin();

            listaRetorno = this.saveAndDeleteLista(listaEntidadesSave, listaEntidadesDelete,
                    deleteFirst, aEntityManager);

            transaction.commit();
        } catch (ExcecaoBanco e) {
            this.rollbackTransaction(transaction);
            throw e;
        } catch (Exception e) {
            this.rollbackTransaction(transaction);
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return listaRetorno;
    }

    /**
     * Re-reads the entity's state from the database. An entity not managed by this manager makes
     * refresh throw IllegalArgumentException. The catch then rolls back, begins again and loads a
     * fresh copy by identifier. When refresh succeeds, the same object is returned with its state
     * re-read.
     */
    @Override
    public T refresh(T entidade) throws ExcecaoBancoEntidadeNaoEncontrada, ExcecaoBanco {

        EntityManager aEntityManager = this.createEntityManager();
        EntityTransaction transaction = aEntityManager.getTransaction();
        try {
            transaction.begin();

            aEntityManager.refresh(entidade);

            transaction.commit();

        } catch (IllegalArgumentException iae) {
            // Entidade não gerenciada: busca uma nova instância pelo identificador
            this.rollbackTransaction(transaction);

            // The same transaction object is begun again after the rollback, so the lookup by
            // identifier has a transaction.
            transaction.begin();

            T entidadeNova;
            ID id = this.getId(entidade);
            entidadeNova = id != null ? this.findById(id, aEntityManager) : null;

            transaction.commit();

            // Only a found row is returned. A null identifier and a missing row both end in
            // ExcecaoBancoEntidadeNaoGerenciada, which is thrown from within this catch and so is
            // not caught by the catches that follow.
            if (id != null && entidadeNova != null) {
                return entidadeNova;
            }
            throw new ExcecaoBancoEntidadeNaoGerenciada("Entidade do tipo "
                    + this.persistentClass.getName()
                    + " não gerenciada pela unidade de persistência.", "", iae);
        } catch (EntityNotFoundException e) {
            // The row behind a managed entity no longer exists when refresh reads it.
            this.rollbackTransaction(transaction);
            throw new ExcecaoBancoEntidadeNaoEncontrada(this.persistentClass.getName(), e);
        } catch (Exception e) {
            this.rollbackTransaction(transaction);
            throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
        } finally {
            if (aEntityManager.isOpen()) {
                aEntityManager.close();
            }
        }
        return entidade;
    }

    /**
     * Converte uma instância de {@linkplain CriterioOrdenacao} em um objeto {@linkplain Order}.
     * 
     * @param criterioOrdenacao objeto {@linkplain CriterioOrdenacao}
     * @return o objeto {@linkplain Order} convertido.
     */
    protected Order
            getOrderFromCriterioOrdenacao(CriterioOrdenacao criterioOrdenacao) {
        // Ascending or descending order on the field name exactly as given, which may include an
        // alias prefix such as e.cidade.
        Order order = null;
        if (criterioOrdenacao.isAsc()) {
            order = Order.asc(criterioOrdenacao.getCampo());
        } else {
            order = Order.desc(criterioOrdenacao.getCampo());
        }
        return order;
    }

    /**
     * Drops everything up to the first dot, for orders placed on a sub-criteria whose properties
     * are relative to the association: endereco.cidade becomes cidade. A name without a dot gives
     * indexOf -1, so substring(0) keeps it whole.
     */
    protected Order
            getOrderFromCriterioOrdenacaoInterno(CriterioOrdenacao criterioOrdenacao) {
        Order order = null;
        if (criterioOrdenacao.isAsc()) {
            order =
                    Order.asc(criterioOrdenacao.getCampo().substring(
                            criterioOrdenacao.getCampo().indexOf('.') + 1));
        } else {
            order =
                    Order.desc(criterioOrdenacao.getCampo().substring(
                            criterioOrdenacao.getCampo().indexOf('.') + 1));
        }
        return order;
    }

    /**
     * Método auxiliar para adicionar critérios de ordenação a uma lista de
     * Criteria(Hibernate).
     * 
     * @param criteriosOrdenacao
     *            No CriterioOrdenacao todas as informações necessarias para ordenar
     * @param crit
     *            Critérios de consulta via Hibernate
     */
    protected void
            addOrderListInCriteria(CriterioOrdenacao[] criteriosOrdenacao, Criteria crit) {
        // Adicionar a listagem de ordenação

        if (crit != null && criteriosOrdenacao != null) {
            // Null entries are skipped. An entry with an alias first creates the alias for its
            // property, so the order can use the aliased path; for example, property endereco with
            // alias e allows ordering by e.cidade. Orders are added in array order, so the first
            // one is the primary sort.
            for (CriterioOrdenacao criterioOrdenacao : criteriosOrdenacao) {
                if (criterioOrdenacao != null) {
                    if (criterioOrdenacao.isComAlias()) {
                        crit.createAlias(criterioOrdenacao.getNomePropriedade(),
                                criterioOrdenacao.getAlias());
                    }

                    Order order = getOrderFromCriterioOrdenacao(criterioOrdenacao);
                    crit.addOrder(order);
                }
            }
        }
    }

    /**
     * Builds a Hibernate criteria from an example entity. Example.create covers the simple
     * properties and by default leaves out nulls, identifiers and associations. Each to-one
     * association with a value is therefore joined through a sub-criteria that gets equality
     * restrictions from the associated object's mapped fields. Orders naming an association go on
     * its sub-criteria, and the rest go on the root.
     */
    protected Criteria
            createQueryCriteriaByExample(T instanciaExemplo,
                    CriterioOrdenacao[] criteriosOrdenacao, MatchMode matchMode,
                    EntityManager aEntityManager) throws ExcecaoBanco {

        // A transaction is begun on the manager if none is active and is left open for the caller
        // or wrapper to finish.
        if (!aEntityManager.getTransaction().isActive()) {
            aEntityManager.getTransaction().begin();
        }

        SessionImpl session = (SessionImpl) aEntityManager.getDelegate();
        Criteria crit = session.createCriteria(getEntityClass());

        List<CriterioOrdenacao> listaCriteriosOrdenacaoUsadas =
                new ArrayList<CriterioOrdenacao>();

        Example example = Example.create(instanciaExemplo);

        // Any mode other than EXACT switches string properties to like matching; with ANYWHERE,
        // nome jo matches any value containing jo.
        if (!matchMode.equals(MatchMode.EXACT)) {
            example.enableLike(matchMode);
        }

        crit.add(example);

        // Only fields declared on the example's runtime class are examined, so associations
        // declared in a superclass are not joined.
        Field[] campos = instanciaExemplo.getClass().getDeclaredFields();
        for (Field campo : campos) {
            boolean temJoinColumn = campo.getAnnotation(JoinColumn.class) != null;
            boolean temManyToOne = campo.getAnnotation(ManyToOne.class) != null;
            boolean temOneToOne = campo.getAnnotation(OneToOne.class) != null;

            String nomeCampo = campo.getName();
            String nomeGetterCampo = "get"
                    + nomeCampo.substring(0, 1).toUpperCase() + nomeCampo.substring(1);

            if (temJoinColumn && (temManyToOne || temOneToOne)) {
                // Montando a associação
                try {
                    T valor;
                    try {
                        boolean accessible = campo.isAccessible();
                        campo.setAccessible(true);
                        valor = (T) campo.get(instanciaExemplo);
                        campo.setAccessible(accessible);
                    } catch (IllegalAccessException e) {
                        valor = (T) instanciaExemplo.getClass()
                                .getMethod(nomeGetterCampo)
                                .invoke(instanciaExemplo);
                    }

                    if (valor != null) {
                        // createCriteria on the association path joins it as an inner join, so
                        // rows lacking that association are excluded whenever the example sets it.
                        Criteria critInterno = crit.createCriteria(nomeCampo);

                        // Adicionar a listagem de ordenação
                        if (critInterno != null && criteriosOrdenacao != null) {
                            // An order whose property name equals this association is placed on
                            // the sub-criteria with the prefix stripped; for example, campo
                            // endereco.cidade with property endereco orders by cidade there. It is
                            // also remembered, so it is not added again on the root.
                            for (CriterioOrdenacao criterioOrdenacao : criteriosOrdenacao) {
                                if (criterioOrdenacao != null
                                        && nomeCampo.equals(criterioOrdenacao
                                                .getNomePropriedade())) {
                                    Order order =
                                            getOrderFromCriterioOrdenacaoInterno(criterioOrdenacao);
                                    critInterno.addOrder(order);
                                    listaCriteriosOrdenacaoUsadas.add(criterioOrdenacao);
                                }
                            }
                        }

                        if (valor != null) {
                            Field[] camposInternos = valor.getClass()
                                    .getDeclaredFields();
                            for (Field campoInterno : camposInternos) {
                                if (campoInterno.getAnnotations().length > 0) {
                                    boolean temColumnInterno = campoInterno
                                            .getAnnotation(Column.class) != null;
                                    boolean temJoinColumnInterno = campoInterno
                                            .getAnnotation(JoinColumn.class) != null;
                                    boolean temManyToOneInterno = campoInterno
                                            .getAnnotation(ManyToOne.class) != null;
                                    boolean temOneToOneInterno = campoInterno
                                            .getAnnotation(OneToOne.class) != null;
                                    boolean temLobInterno = campoInterno
                                            .getAnnotation(Lob.class) != null;

                                    // Nested fields qualify when mapped as a column or an
                                    // association and not as a Lob, so nested Lob fields are not
                                    // compared.
                                    if ((temJoinColumnInterno || temManyToOneInterno
                                            || temOneToOneInterno || temColumnInterno)
                                            && !temLobInterno) {

                                        String nomeCampoInterno = campoInterno.getName();
                                        String nomeGetterCampoInterno = "get"
                                                + nomeCampoInterno.substring(0, 1)
                                                        .toUpperCase()
                                                + nomeCampoInterno.substring(1);

                                        Object valorInterno;
                                        try {
                                            boolean accessible =
                                                    campoInterno.isAccessible();
                                            campoInterno.setAccessible(true);
                                            valorInterno = campoInterno.get(valor);
                                            campoInterno.setAccessible(accessible);
                                        } catch (IllegalAccessException e) {
                                            valorInterno =
                                                    valor.getClass()
                                                            .getMethod(
                                                                    nomeGetterCampoInterno)
                                                            .invoke(valor);
                                        }

                                        // Uninitialized proxies are skipped. A nested entity
                                        // counts only if it has an identifier, a loaded
                                        // PersistentBag does not count, and any other non-null
                                        // value adds an equality. A primitive is never null, so an
                                        // endereco with sigla 'AB' and an int numero of 0 adds
                                        // sigla = 'AB' and numero = 0 on the join.
                                        if (!(valorInterno instanceof HibernateProxy)) {
                                            boolean valorExisteEmBancoInterno = false;
                                            if (valorInterno instanceof Entidade) {
                                                valorExisteEmBancoInterno = valorInterno != null ? aEntityManager
                                                        .getEntityManagerFactory()
                                                        .getPersistenceUnitUtil()
                                                        .getIdentifier(valorInterno) != null
                                                        : false;
                                            } else if (!(valorInterno instanceof PersistentBag))  {
                                                valorExisteEmBancoInterno = valorInterno != null;
                                            }


                                            if (valorExisteEmBancoInterno) {
                                                critInterno.add(Restrictions.eq(
                                                        nomeCampoInterno, valorInterno));
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any reflection or criteria error while handling an association becomes
                    // ExcecaoBanco with the general message.
                    throw new ExcecaoBanco(GenericDAOImpl.MSG_ERRO_GERAL, e);
                }
            }
        }

        /* Adiciona o restante da listagem de ordenação */
        if (crit != null && criteriosOrdenacao != null) {
            // Remaining orders, those not placed on a sub-criteria, go on the root; indexOf
            // compares the entries with equals.
            for (CriterioOrdenacao criterioOrdenacao : criteriosOrdenacao) {
                if (criterioOrdenacao != null
                        && listaCriteriosOrdenacaoUsadas.indexOf(criterioOrdenacao) == -1) {
                    if (criterioOrdenacao.isComAlias()) {
                        crit.createAlias(criterioOrdenacao.getNomePropriedade(),
                                criterioOrdenacao.getAlias());
                    }
                    Order order = getOrderFromCriterioOrdenacao(criterioOrdenacao);
                    crit.addOrder(order);
                }
            }
        }
        return crit;
    }

    /**
     * @return ordenação padrão utilizada por default em todas as consultas. Para fixar,
     *         use {@linkplain #setOrdenacaoPadrao(br.com.ralnoTix.dao.CriterioOrdenacao[]) setOrdenacaoPadrao}.
     */
    protected final CriterioOrdenacao[] getOrdenacaoPadrao() {
        return _ordenacaoPadrao;
    }

    /**
     * Alterar a ordenação padrão utilizada por default em todas as consultas. Se nada
     * for alterado, a ordenação padrão é vazia.
     * 
     * @param ordenacaoPadrao nova ordenação padrão. Para usar ordenação nenhuma, mande
     *          um array vazio e não nulo.
     */
    protected final void setOrdenacaoPadrao(CriterioOrdenacao[] ordenacaoPadrao) {
        // A null stored here is passed on whenever callers give an empty order array, and null
        // yields unordered results, just as an empty array does.
        this._ordenacaoPadrao = ordenacaoPadrao;
    }

    /**
     * Atribui o logger a ser usado pela classe de persistência, substituindo o
     * comportamento padrão do LoggerPrintOnly.
     * 
     * @param logger Instância de {@linkplain AbstractLogger}.
     */
    protected void setLogger(AbstractLogger logger) {
        this.logger = logger;
    }

    /**
     * @return A instância do logger em uso pela classe atualmente.
     */
    protected AbstractLogger getLogger() {
        return this.logger;
    }

    /**
     * Método usado para log interno. Internamente se usa o logger registrado por
     * {@linkplain #setLogger(AbstractLogger)}.
     * 
     * @param entidadeNew Entidade no estado posterior à operação.
     * @param tipoOperacao Operação realizada.
     * @param dataHora Quando a operação foi realizada.
     * @param aEntityManager entityManager com uma transação aberta.
     * @throws Exception Qualquer exceção que ocorra durante o logging.
     */
    protected void
            logar(T entidadeNew, TipoOperacao tipoOperacao, Date dataHora,
                    EntityManager aEntityManager) throws Exception {
        // An AbstractLoggerImpl also receives the caller's manager, while any other logger gets
        // only the entity, the operation and the time. Exceptions propagate, and save and
        // deleteFlush wrap them, so a logging failure fails the save or delete.
        if (this.getLogger() != null) {
            if (this.getLogger() instanceof AbstractLoggerImpl) {
                AbstractLoggerImpl logger = (AbstractLoggerImpl) this.getLogger();

                logger.log(entidadeNew, tipoOperacao, dataHora, aEntityManager);
            } else {
                this.getLogger().log(entidadeNew, tipoOperacao, dataHora);
            }

        }
    }

    @SuppressWarnings("unchecked")
    public ID getId(T entidade) {
        return (ID) entidade.getIdentificador();
    }

    /**
     * Logger padrão da classe, que não registra nada.
     */
    protected static final class LoggerPrintOnly extends AbstractLoggerImpl {
        /**
         * The three-argument log has an empty body and the four-argument one forwards to it, so
         * both paths through logar record nothing; getDialect reports no dialect.
         */
        @Override
        public <E extends Entidade> void
                log(E entidadeNew, TipoOperacao tipoOperacao, Date dataHora)
                        throws NoSuchFieldException {
        }

        @Override
        public <E extends Entidade> void
                log(E entidadeNew, TipoOperacao tipoOperacao, Date dataHora,
                        EntityManager aEntityManager) throws NoSuchFieldException {
            log(entidadeNew, tipoOperacao, dataHora);
        }

        @Override
        protected Dialect getDialect() {
            return null;
        }

    }

    private final void rollbackTransaction(EntityTransaction transaction)
            throws ExcecaoBanco {
        // Rollback is delegated to EntityManagerUtil. Every transaction handled here comes from
        // createEntityManager, which sets emUtil first, so a null emUtil means no transaction
        // exists and nothing is done.
        if (emUtil != null) {
            this.emUtil.rollbackTransaction(transaction);
        }
    }

    /**
     * Obtém a conexão de banco de dados através de um {@linkplain EntityManager}.
     * As operações realizadas através da Connection não deveriam interferir na unidade
     * de persistência, mas falhas e inconsitencias podem ocorrer caso haja desacordo
     * entre as operações.
     * 
     * @param em Instância do EntityManager a ser obtida.
     * @return {@linkplain Connection} relativa ao EntityManager.
     * @throws ExcecaoBanco Qualquer problema ao obter a conexão.
     */
    protected Connection getConnection(EntityManager em) throws ExcecaoBanco {

        // Returns the JDBC connection of Hibernate's SessionImpl behind the manager, the same
        // connection the session uses for its own SQL. A null manager, or a delegate of another
        // kind, is refused with ExcecaoBanco, and other failures are wrapped with a message of
        // their own.
        try {
            if (em == null) {
                throw new ExcecaoBanco("EntityManager "
                        + "passado é null", null);
            } else if (!(em.getDelegate() instanceof SessionImpl)) {
                throw new ExcecaoBanco("EntityManager passado é de "
                        + "um tipo desconhecido '" + em.getClass().getName() + "'.", null);
            } else {
                SessionImpl session = (SessionImpl) em.getDelegate();
                return session.connection();
            }
        } catch (ExcecaoBanco e) {
            throw e;
        } catch (Exception e) {
            throw new ExcecaoBanco(
                    "Falha ao obter a conexão de banco a partir do EntityManager", e);
        }
    }

    /**
     * Método a ser executado antes de uma atualização acostando um objeto ao
     * EntityManager.
     * 
     * @param entidade objeto que está sendo atualizado.
     * @param aEntityManager entidade acostada ao objeto.
     */
    protected void beforeUpdate(T entidade, EntityManager aEntityManager) {}

    /**
     * Método a ser executado após uma atualização acostando um objeto ao EntityManager.
     * 
     * @param entidade objeto que está sendo atualizado.
     * @param aEntityManager entidade acostada ao objeto.
     */
    protected void afterUpdate(T entidade, EntityManager aEntityManager) {}

    /**
     * Método a ser executado antes de uma inserção acostando um objeto ao EntityManager.
     * 
     * @param entidade objeto que está sendo inserido.
     * @param aEntityManager entidade acostada ao objeto.
     */
    protected void beforeInsert(T entidade, EntityManager aEntityManager) {}

    /**
     * Método a ser executado após uma inserção acostando um objeto ao EntityManager.
     * 
     * @param entidade objeto que está sendo inserido.
     * @param aEntityManager entidade acostada ao objeto.
     */
    protected void afterInsert(T entidade, EntityManager aEntityManager) {}

    /**
     * Método a ser executado antes de uma deleção acostando um objeto ao EntityManager.
     * 
     * @param entidade objeto que está sendo removido.
     * @param aEntityManager entidade acostada ao objeto.
     */
    protected void beforeDelete(T entidade, EntityManager aEntityManager) {}

    /**
     * Método a ser executado após uma deleção acostando um objeto ao EntityManager.
     * 
     * @param entidade objeto que está sendo removido.
     * @param aEntityManager entidade acostada ao objeto.
     */
    protected void afterDelete(T entidade, EntityManager aEntityManager) {}
}
