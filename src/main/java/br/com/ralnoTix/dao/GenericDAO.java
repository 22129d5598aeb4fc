package br.com.ralnoTix.dao;

import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBanco;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoConexao;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoEntidadeNaoEncontrada;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoEntidadeReferenciada;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoValorColuna;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoViolacaoIntegridade;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.hibernate.criterion.MatchMode;

/**
 * Contrato do DAO genérico, implementado por {@link br.com.ralnoTix.dao.impl.GenericDAOImpl}.
 * Os métodos sem EntityManager abrem e fecham sua própria transação.
 *
 * @param <T> Entidade persistida.
 * @param <ID> Tipo do identificador da entidade.
 */
public interface GenericDAO<T extends Entidade, ID extends Serializable> {

	/**
	 * Lista todas as entidades, com a ordenação informada ou, sem ela, a ordenação padrão do DAO.
	 */
	List<T> findAll(CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Lista todas as entidades, com a ordenação informada ou, sem ela, a ordenação padrão do DAO.
	 * Usa o EntityManager informado.
	 */
	List<T> findAll(EntityManager em, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Lista todas as entidades, com a ordenação informada ou, sem ela, a ordenação padrão do DAO.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro.
	 */
	PageList<T> findAll(int first, int max, boolean count, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Consulta por exemplo: campos simples preenchidos e entidades associadas como subcritérios.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro.
	 */
	PageList<T> findByExample(T instanciaExemplo, int first, int max, boolean count, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Consulta por exemplo: campos simples preenchidos e entidades associadas como subcritérios.
	 */
	List<T> findByExample(T instanciaExemplo, int limit, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Consulta por exemplo: campos simples preenchidos e entidades associadas como subcritérios.
	 */
	List<T> findByExample(T instanciaExemplo, int limit, MatchMode matchMode, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Consulta por exemplo: campos simples preenchidos e entidades associadas como subcritérios.
	 * Usa o EntityManager informado.
	 */
	List<T> findByExample(T instanciaExemplo, int limit, EntityManager em, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Consulta por exemplo: campos simples preenchidos e entidades associadas como subcritérios.
	 * Usa o EntityManager informado.
	 */
	List<T> findByExample(T instanciaExemplo, int limit, EntityManager em, MatchMode matchMode, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Informa se existe registro igual ao exemplo (pelo identificador, quando preenchido).
	 * Usa o EntityManager informado.
	 */
	boolean registryExists(T instanciaExemplo, EntityManager em)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Informa se existe registro igual ao exemplo (pelo identificador, quando preenchido).
	 */
	boolean registryExists(T instanciaExemplo) throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Retorna o primeiro resultado da consulta por exemplo, ou null.
	 */
	T findFirstResult(T instanciaExemplo, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Retorna o primeiro resultado da consulta por exemplo, ou null.
	 * Usa o EntityManager informado.
	 */
	T findFirstResult(T instanciaExemplo, EntityManager em, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Retorna o primeiro resultado da consulta por exemplo, ou null.
	 */
	T findFirstResult(T instanciaExemplo, MatchMode matchMode, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Retorna o primeiro resultado da consulta por exemplo, ou null.
	 * Usa o EntityManager informado.
	 */
	T findFirstResult(T instanciaExemplo, MatchMode matchMode, EntityManager em, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Consulta por exemplo: campos simples preenchidos e entidades associadas como subcritérios.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro.
	 */
	PageList<T> findByExample(T instanciaExemplo, int first, int max, boolean count, MatchMode matchMode, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Consulta por exemplo: campos simples preenchidos e entidades associadas como subcritérios.
	 */
	List<T> findByExample(T instanciaExemplo, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Consulta por exemplo: campos simples preenchidos e entidades associadas como subcritérios.
	 */
	List<T> findByExample(T instanciaExemplo, MatchMode matchMode, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Consulta por exemplo: campos simples preenchidos e entidades associadas como subcritérios.
	 * Usa o EntityManager informado.
	 */
	List<T> findByExample(T instanciaExemplo, EntityManager aEntityManager, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Consulta por exemplo: campos simples preenchidos e entidades associadas como subcritérios.
	 * Usa o EntityManager informado.
	 */
	List<T> findByExample(T instanciaExemplo, MatchMode matchMode, EntityManager aEntityManager, CriterioOrdenacao... criteriosOrdenacao)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Busca a entidade pelo identificador; null quando não existe.
	 */
	T findById(ID id) throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Busca a entidade pelo identificador; null quando não existe.
	 * Usa o EntityManager informado.
	 */
	T findById(ID id, EntityManager aEntityManager) throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros posicionais.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro.
	 */
	PageList<T> findByNamedQuery(String name, Object[] params, int first, int max, boolean count)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros posicionais.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro.
	 */
	PageList<T> findByNamedQuery(String name, Object[] params, int first, int max, boolean count, CriterioOrdenacao[] orders)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros posicionais.
	 */
	List<T> findByNamedQuery(String name, Object[] params)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros posicionais.
	 */
	List<T> findByNamedQuery(String name, Object[] params, CriterioOrdenacao[] orders)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros posicionais.
	 * Retorna uma lista por classe, na ordem das colunas.
	 */
	List<?>[] findByNamedQuery(String name, Object[] params, Class<?>... classes)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros posicionais.
	 * Retorna uma lista por classe, na ordem das colunas.
	 */
	List<?>[] findByNamedQuery(String name, Object[] params, CriterioOrdenacao[] orders, Class<?>... classes)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros posicionais.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro. Retorna uma lista por classe, na ordem das colunas.
	 */
	PageList<?>[] findByNamedQuery(String name, Object[] params, int first, int max, boolean count, Class<?>... classes)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros posicionais.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro. Retorna uma lista por classe, na ordem das colunas.
	 */
	PageList<?>[] findByNamedQuery(String name, Object[] params, int first, int max, boolean count, CriterioOrdenacao[] orders, Class<?>... classes)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro. Retorna uma lista por classe, na ordem das colunas.
	 */
	PageList<?>[] findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, int first, int max, boolean count, Class<?>... classes)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro. Retorna uma lista por classe, na ordem das colunas. Usa o EntityManager informado.
	 */
	PageList<?>[] findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, int first, int max, boolean count, CriterioOrdenacao[] orders, EntityManager em, Class<?>... classes)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro.
	 */
	PageList<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, int first, int max, boolean count)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro.
	 */
	PageList<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, int first, int max, boolean count, CriterioOrdenacao[] orders)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Usa o EntityManager informado.
	 */
	List<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, int limit, EntityManager em, CriterioOrdenacao[] orders)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Usa o EntityManager informado.
	 */
	List<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, int limit, EntityManager em)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 */
	List<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, int limit, CriterioOrdenacao[] orders)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 */
	List<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, int limit)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Paginado a partir de first, com no máximo max itens e o total quando count for verdadeiro. Usa o EntityManager informado.
	 */
	PageList<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, int first, int max, boolean count, CriterioOrdenacao[] orders, EntityManager em)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 */
	List<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Usa o EntityManager informado.
	 */
	List<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, EntityManager em)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 */
	List<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, CriterioOrdenacao[] orders)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Usa o EntityManager informado.
	 */
	List<T> findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, CriterioOrdenacao[] orders, EntityManager em)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Retorna uma lista por classe, na ordem das colunas.
	 */
	List<?>[] findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, Class<?>... classes)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Retorna uma lista por classe, na ordem das colunas. Usa o EntityManager informado.
	 */
	List<?>[] findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, EntityManager em, Class<?>... classes)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Retorna uma lista por classe, na ordem das colunas. Usa o EntityManager informado.
	 */
	List<?>[] findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, CriterioOrdenacao[] orders, EntityManager em, Class<?>... classes)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa a named query com parâmetros nomeados; valores List são expandidos.
	 * Retorna uma lista por classe, na ordem das colunas.
	 */
	List<?>[] findByNamedQueryAndNamedParams(String name, Map<String, ? extends Object> params, CriterioOrdenacao[] orders, Class<?>... classes)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Classe da entidade persistida por este DAO.
	 */
	Class<T> getEntityClass();

	/**
	 * Classe do identificador da entidade.
	 */
	Class<ID> getEntityIdClass();

	/**
	 * Insere ou atualiza a entidade no EntityManager informado.
	 */
	T save(T entidade, EntityManager aEntityManager)
			throws ExcecaoBancoValorColuna, ExcecaoBancoViolacaoIntegridade, ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Insere ou atualiza a entidade em uma transação própria.
	 */
	T saveAtomico(T entidade)
			throws ExcecaoBancoValorColuna, ExcecaoBancoViolacaoIntegridade, ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Salva a lista de entidades no EntityManager informado.
	 */
	List<T> saveLista(List<T> listaEntidades, EntityManager aEntityManager)
			throws ExcecaoBancoValorColuna, ExcecaoBancoConexao, ExcecaoBancoViolacaoIntegridade, ExcecaoBanco;

	/**
	 * Salva a lista de entidades em uma única transação, desfeita em caso de falha.
	 */
	List<T> saveListaAtomico(List<T> listaEntidades)
			throws ExcecaoBancoValorColuna, ExcecaoBancoConexao, ExcecaoBancoViolacaoIntegridade, ExcecaoBanco;

	/**
	 * Remove a entidade no EntityManager informado.
	 */
	void delete(T entidade, EntityManager aEntityManager)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Atualiza, com os campos preenchidos do primeiro exemplo, os registros iguais ao segundo.
	 */
	int updateByExample(T instanciaExemploUpdate, T instanciaExemploWhere)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Atualiza, com os campos preenchidos do primeiro exemplo, os registros iguais ao segundo.
	 * Usa o EntityManager informado.
	 */
	int updateByExample(T instanciaExemploUpdate, T instanciaExemploWhere, EntityManager aEntityManager)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Remove os registros iguais ao exemplo.
	 */
	int deleteByExample(T instanciaExemplo)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Remove os registros iguais ao exemplo.
	 * Usa o EntityManager informado.
	 */
	int deleteByExample(T instanciaExemplo, EntityManager aEntityManager)
			throws ExcecaoBancoConexao, ExcecaoBanco;

	/**
	 * Executa um update ou delete em HQL e retorna a quantidade de registros afetados.
	 * Usa o EntityManager informado.
	 */
	int executeQueryByHql(String hql, Map<String, ? extends Object> params, EntityManager aEntityManager)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Executa um update ou delete em HQL e retorna a quantidade de registros afetados.
	 */
	int executeQueryByHql(String hql, Map<String, ? extends Object> params)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Executa um update ou delete de uma named query e retorna a quantidade de registros afetados.
	 * Usa o EntityManager informado.
	 */
	int executeQueryByNamedQuery(String name, Map<String, ? extends Object> params, EntityManager aEntityManager)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Executa um update ou delete de uma named query e retorna a quantidade de registros afetados.
	 */
	int executeQueryByNamedQuery(String name, Map<String, ? extends Object> params)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Remove a entidade em uma transação própria.
	 */
	void deleteAtomico(T entidade)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Remove a lista de entidades no EntityManager informado.
	 */
	void deleteLista(List<T> listaEntidades, EntityManager aEntityManager)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Remove a lista de entidades em uma única transação, desfeita em caso de falha.
	 */
	void deleteListaAtomico(List<T> listaEntidades)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Salva uma lista e remove outra em uma única transação.
	 */
	List<T> saveAndDeleteListaAtomico(List<T> listaEntidadesSave, List<T> listaEntidadesDelete, boolean deleteFirst)
			throws ExcecaoBancoConexao, ExcecaoBancoEntidadeReferenciada, ExcecaoBanco;

	/**
	 * Recarrega a entidade do banco, também quando destacada do EntityManager.
	 */
	T refresh(T entidade) throws ExcecaoBancoEntidadeNaoEncontrada, ExcecaoBanco;
}
