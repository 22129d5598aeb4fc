/*
 * Runs the generic DAO against the in-memory H2 database through the test DAOs, plus a
 * Caché-dialect DAO and a DAO for data store files. Before each test, popular empties both tables
 * and saves two cities and four people: Ana 30 Aracaju, Bruno 20 Lagarto, Carla 40 Aracaju, and
 * Daniel 25 with no city. Every expected list below is worked out from that data. Rows a test
 * changes are rebuilt by popular, but the static data store adapter, once set, stays set for the
 * rest of the run.
 */
package br.com.ralnoTix.dao.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.ralnoTix.dao.CriterioOrdenacao;
import br.com.ralnoTix.dao.PageList;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBanco;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoEntidadeNaoGerenciada;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoEntidadeReferenciada;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoValorColuna;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoViolacaoIntegridade;
import br.com.ralnoTix.util.EntityManagerUtil;
import br.com.ralnoTix.util.datastore.TJSEDataStoreAdapter;
import br.jus.tjse.binarios.api.DataStoreService;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Os trabalhos do DAO genérico, em H2 em memória, pelos DAOs de teste.
 */
public class GenericDAOImplTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards; saveEnviaArquivoAoDataStore
	 * uses it as the data store root.
	 */
	@Rule
	public TemporaryFolder pastaTemporaria = new TemporaryFolder();

	private final PessoaDAO pessoas = new PessoaDAO();
	private final CidadeDAO cidades = new CidadeDAO();
	/**
	 * JUnit 4 builds a new instance per test, so each test gets its own EntityManager, which
	 * fechar closes.
	 */
	private final EntityManager em = new EntityManagerUtil("teste").getEntityManager();
	private final Map<String, Object> semParametros = Collections.emptyMap();
	/**
	 * The saved rows are kept so tests can use their generated ids and reuse them as example
	 * values.
	 */
	private Cidade aracaju;
	private Pessoa ana, bruno;

	@Before
	public void popular() throws Exception {
		// People are deleted before cities because Pessoa rows reference Cidade through cidade_id;
		// deleting cities first would hit referenced rows.
		pessoas.executeQueryByHql("delete from Pessoa", semParametros);
		cidades.executeQueryByHql("delete from Cidade", semParametros);
		aracaju = cidades.saveAtomico(new Cidade("Aracaju"));
		Cidade lagarto = cidades.saveAtomico(new Cidade("Lagarto"));
		// The test takes the returned list to be in input order: index 0 is Ana and index 1 is
		// Bruno.
		List<Pessoa> salvas = pessoas.saveListaAtomico(Arrays.asList(new Pessoa("Ana", 30, aracaju),
				new Pessoa("Bruno", 20, lagarto), new Pessoa("Carla", 40, aracaju), new Pessoa("Daniel", 25, null)));
		ana = salvas.get(0);
		bruno = salvas.get(1);
		// Drops the hook and logger events recorded during setup, so
		// saveInsereEAtualizaComGanchosELogger sees only its own six entries.
		pessoas.eventos.clear();
	}

	@After
	public void fechar() {
		em.close();
	}

	/**
	 * Builds a string like "[Ana, Bruno]" from a list of Pessoa or Cidade; any other element type
	 * fails the cast.
	 */
	private static String nomes(List<?> lista) {
		List<String> nomes = new ArrayList<String>();
		for (Object item : lista) {
			nomes.add(item instanceof Pessoa ? ((Pessoa) item).getNome() : ((Cidade) item).getNome());
		}
		return nomes.toString();
	}

	/**
	 * Counts the sessions in the H2 database teste. The probing connection counts itself, but it
	 * does so on every call, so comparing a count taken before with one taken after still shows
	 * whether a DAO call left a session open.
	 */
	private static long sessoesAbertas() throws SQLException {
		try (Connection conexao = DriverManager.getConnection("jdbc:h2:mem:teste");
				ResultSet sessoes = conexao.createStatement().executeQuery("select count(*) from INFORMATION_SCHEMA.SESSIONS")) {
			sessoes.next();
			return sessoes.getLong(1);
		}
	}

	private static CriterioOrdenacao porNome(boolean asc) {
		return new CriterioOrdenacao("nome", asc);
	}

	@Test
	public void findAllOrdenaPaginaEUsaOrdenacaoPadrao() throws Exception {
		// With no ordering given, the expected order follows age descending: 40, 30, 25, 20.
		assertEquals("[Ana, Bruno, Carla, Daniel]", nomes(pessoas.findAll(porNome(true))));
		assertEquals("[Carla, Ana, Daniel, Bruno]", nomes(pessoas.findAll()));
		// With the third argument true, Daniel, who has no city, drops out; the rest sort by city
		// descending (Lagarto before Aracaju) and then by name.
		assertEquals("[Bruno, Ana, Carla]",
				nomes(pessoas.findAll(new CriterioOrdenacao("cidade.nome", false, true), porNome(true))));
		// The first argument is the index of the first row, not a page number. In name-descending
		// order (Daniel, Carla, Bruno, Ana), skipping one row gives Carla and Bruno, while the
		// total still counts all 4.
		PageList<Pessoa> pagina = pessoas.findAll(1, 2, true, porNome(false));
		assertEquals("[Carla, Bruno]", nomes(pagina));
		assertEquals(4, pagina.getTotal());
	}

	@Test
	public void findById() throws Exception {
		assertEquals("Ana", pessoas.findById(ana.getId()).getNome());
		assertNull(pessoas.findById(-1L));
	}

	@Test
	public void findByExampleExatoLikeAssociacaoPaginaPrimeiroEExistencia() throws Exception {
		// Null fields of the example are ignored, so only nome = "Ana" is matched.
		assertEquals("[Ana]", nomes(pessoas.findByExample(new Pessoa("Ana", null, null))));
		// MatchMode.END matches names ending in "a": Ana and Carla, but not Bruno or Daniel.
		assertEquals("[Ana, Carla]", nomes(pessoas.findByExample(new Pessoa("a", null, null), MatchMode.END, porNome(true))));
		assertEquals("[Carla, Ana]", nomes(pessoas.findByExample(new Pessoa(null, null, aracaju),
				new CriterioOrdenacao("cidade.nome", true), porNome(false))));
		PageList<Pessoa> pagina = pessoas.findByExample(new Pessoa(), 1, 2, true, porNome(true));
		assertEquals("[Bruno, Carla]", nomes(pagina));
		assertEquals(4, pagina.getTotal());
		// A first result of -1 with max 2 returns the first two rows in the default age order:
		// Carla 40, then Ana 30.
		assertEquals("[Carla, Ana]", nomes(pessoas.findByExample(new Pessoa(), -1, 2, false, MatchMode.EXACT, em)));
		// Ascending by age, Bruno (20) comes first.
		assertEquals("Bruno", pessoas.findFirstResult(new Pessoa(), new CriterioOrdenacao("idade", true)).getNome());
		// The null city is ignored, so name Bruno with age 20 matches his row, while age 21
		// matches none.
		assertTrue(pessoas.registryExists(new Pessoa("Bruno", 20, null)));
		assertFalse(pessoas.registryExists(new Pessoa("Bruno", 21, null)));
	}

	@Test
	public void findByNamedQueryComParametrosPosicionais() throws Exception {
		// The filter like '%a%' with age >= 25 keeps Ana 30, Carla 40 and Daniel 25 but drops
		// Bruno; the result is sorted by name descending.
		Object[] parametros = { "%a%", 25 };
		assertEquals("[Daniel, Carla, Ana]", nomes(pessoas.findByNamedQuery("Pessoa.porIdade", parametros,
				new CriterioOrdenacao[] { porNome(false) })));
		// The values "%" and 0 select all four; from index 1 with size 2 in name-ascending order
		// this gives Bruno and Carla.
		PageList<Pessoa> pagina = pessoas.findByNamedQuery("Pessoa.porIdade", new Object[] { "%", 0 }, 1, 2, true,
				new CriterioOrdenacao[] { porNome(true) });
		assertEquals("[Bruno, Carla]", nomes(pagina));
		assertEquals(4, pagina.getTotal());
		// Two paged queries must leave the H2 session count unchanged.
		long sessoes = sessoesAbertas();
		pessoas.findByNamedQuery("Pessoa.porIdade", new Object[] { "%", 0 }, 0, 1, true);
		pessoas.findByNamedQuery("Pessoa.porIdade", new Object[] { "%", 0 }, 0, 1, true);
		assertEquals("transação deixada aberta", sessoes, sessoesAbertas());
		// One list comes back per selected column, aligned by row: age >= 30 gives Ana and Carla,
		// both in Aracaju.
		List<?>[] colunas = pessoas.findByNamedQuery("Pessoa.nomeECidade", new Object[] { 30 }, String.class,
				Cidade.class);
		assertEquals(Arrays.asList("Ana", "Carla"), colunas[0]);
		assertEquals("[Aracaju, Aracaju]", nomes(colunas[1]));
		// The native query maps rows to Pessoa; age >= 25 ordered by name gives Ana, Carla,
		// Daniel.
		assertEquals("[Ana, Carla, Daniel]", nomes(pessoas.findByNamedQuery("Pessoa.nativaPorIdade", new Object[] { 25 })));
	}

	/**
	 * DAO de Pessoa na unidade "cache", cujo dialeto é o Cache71Dialect de teste ({@link DialetoCacheTeste}).
	 */
	@PersistenceContext(unitName = "cache")
	static class PessoaCacheDAO extends GenericDAOImpl<Pessoa, Long> {
	}

	@Test
	public void findByNamedQueryNoDialetoCacheReescreveComNolockEDescartaAColuna() throws Exception {
		PessoaCacheDAO cache = new PessoaCacheDAO();
		EntityManager emCache = new EntityManagerUtil("cache").getEntityManager();
		try {
			// queryComOrder is called directly, with a null third argument, to read the rewritten
			// HQL: the distinct of Pessoa.cidades must turn into nolockdistinct() as the first
			// select item.
			String hql = cache.queryComOrder(emCache.unwrap(Session.class).getNamedQuery("Pessoa.cidades"), emCache, null)
					.getQueryString();
			assertTrue(hql, hql.startsWith("select nolockdistinct(), "));
		} finally {
			emCache.close();
		}
		Object[] parametros = { 30 };
		// Both units must return the same column lists, so the added leading column is not among
		// them; cities are compared by name because they come from different persistence units.
		List<?>[] colunas = cache.findByNamedQuery("Pessoa.nomeECidade", parametros, String.class, Cidade.class);
		List<?>[] esperadas = pessoas.findByNamedQuery("Pessoa.nomeECidade", parametros, String.class, Cidade.class);
		assertEquals(esperadas[0], colunas[0]);
		assertEquals(nomes(esperadas[1]), nomes(colunas[1]));
		// Age >= 30 yields Aracaju twice (Ana, Carla); "distinct 0" still removes duplicates over
		// the whole row, leaving one Aracaju.
		assertEquals(Arrays.asList("Aracaju"), cache.findByNamedQuery("Pessoa.cidades", parametros, String.class)[0]);
	}

	@Test
	public void findByNamedQueryAndNamedParamsExpandeListas() throws Exception {
		Map<String, Object> parametros = new HashMap<String, Object>();
		// The List value is bound to in (:nomes), which expands to two values.
		parametros.put("nomes", Arrays.asList("Ana", "Daniel"));
		assertEquals("[Ana, Daniel]", nomes(pessoas.findByNamedQueryAndNamedParams("Pessoa.porNomes", parametros)));
		assertEquals("[Ana, Daniel]", nomes(pessoas.findByNamedQueryAndNamedParams("Pessoa.porNomes", parametros, em)));
		// The same map is reused; the native query also needs idadeMinima, and Ana (30) and Daniel
		// (25) both reach 25.
		parametros.put("idadeMinima", 25);
		assertEquals("[Ana, Daniel]", nomes(pessoas.findByNamedQueryAndNamedParams("Pessoa.nativaPorNomes", parametros)));
	}

	@Test
	public void saveInsereEAtualizaComGanchosELogger() throws Exception {
		Pessoa nova = pessoas.saveAtomico(new Pessoa("Eva", 50, null));
		nova.setNome("Eva Maria");
		pessoas.saveAtomico(nova);
		// The expected order is: before hook, insert, after hook (which already sees the generated
		// id), then the logger entry; the update repeats the same pattern with the new name.
		assertEquals(Arrays.asList("beforeInsert Eva", "afterInsert " + nova.getId(), "log INSERT Eva",
				"beforeUpdate Eva Maria", "afterUpdate Eva Maria", "log UPDATE Eva Maria"), pessoas.eventos);
		assertEquals("Eva Maria", pessoas.findById(nova.getId()).getNome());
	}

	@Test
	public void listasSalvasERemovidasNumaTransacaoDesfeitaNaFalha() throws Exception {
		try {
			// Itabaiana is new, but Aracaju repeats a unique name; the list fails as a whole, so
			// Itabaiana is not kept either.
			cidades.saveListaAtomico(Arrays.asList(new Cidade("Itabaiana"), new Cidade("Aracaju")));
			fail();
		} catch (ExcecaoBancoViolacaoIntegridade e) {
			assertEquals("[Aracaju, Lagarto]", nomes(cidades.findAll(porNome(true))));
		}
		// The baseline is taken after the first failure; the two failed saves that follow must not
		// leave a session open.
		long sessoes = sessoesAbertas();
		try {
			cidades.saveAtomico(new Cidade("Lagarto"));
			fail();
		} catch (ExcecaoBancoViolacaoIntegridade e) {
		}
		try {
			// A null name breaks nullable = false and is reported as ExcecaoBancoValorColuna,
			// unlike the duplicate above.
			cidades.saveAtomico(new Cidade(null));
			fail();
		} catch (ExcecaoBancoValorColuna e) {
			assertEquals("transação deixada aberta", sessoes, sessoesAbertas());
			assertEquals(2, cidades.findAll().size());
		}
		// Hugo is inserted and Bruno deleted in one call; once Ana is deleted next, Carla, Daniel
		// and Hugo remain.
		pessoas.saveAndDeleteListaAtomico(Arrays.asList(new Pessoa("Hugo", 9, null)), Arrays.asList(bruno), true);
		pessoas.deleteListaAtomico(Arrays.asList(ana));
		assertEquals("[Carla, Daniel, Hugo]", nomes(pessoas.findAll(porNome(true))));
	}

	@Test
	public void deleteDeEntidadeReferenciada() throws Exception {
		// The test begins and rolls back this transaction on its own EntityManager. Aracaju is
		// still referenced by Ana and Carla, so both delete forms fail with
		// ExcecaoBancoEntidadeReferenciada.
		em.getTransaction().begin();
		try {
			cidades.delete(aracaju, em);
			fail();
		} catch (ExcecaoBancoEntidadeReferenciada e) {
			em.getTransaction().rollback();
		}
		try {
			cidades.deleteAtomico(aracaju);
			fail();
		} catch (ExcecaoBancoEntidadeReferenciada e) {
		}
		// No entity references Pessoa, so deleting Ana succeeds.
		pessoas.deleteAtomico(ana);
		assertNull(pessoas.findById(ana.getId()));
	}

	@Test
	public void updateEDeleteByExampleRecusadosSemCriterio() throws Exception {
		Pessoa novosValores = new Pessoa(null, 99, null);
		// Only non-null values are written: Ana's age becomes 99 while her name stays, as the
		// final list shows.
		assertEquals(1, pessoas.updateByExample(novosValores, new Pessoa("Ana", null, null)));
		assertEquals(Integer.valueOf(99), pessoas.findById(ana.getId()).getIdade());
		assertEquals(1, pessoas.deleteByExample(new Pessoa("Bruno", null, null)));
		try {
			// An empty example carries no criterion, so both calls are refused; the final list
			// shows that only Bruno, deleted above, is gone.
			pessoas.updateByExample(novosValores, new Pessoa());
			fail();
		} catch (ExcecaoBanco e) {
		}
		try {
			pessoas.deleteByExample(new Pessoa());
			fail();
		} catch (ExcecaoBanco e) {
		}
		assertEquals("[Ana, Carla, Daniel]", nomes(pessoas.findAll(porNome(true))));
	}

	@Test
	public void executeQueryByHqlEByNamedQuery() throws Exception {
		// Age >= 30 matches Ana and Carla, so 2 rows change; the named update then raises Bruno
		// from 20 to 21.
		assertEquals(2, pessoas.executeQueryByHql("update Pessoa set idade = 0 where idade >= :minima",
				Collections.singletonMap("minima", 30)));
		assertEquals(1, pessoas.executeQueryByNamedQuery("Pessoa.aniversario", Collections.singletonMap("nome", "Bruno")));
		assertEquals(Integer.valueOf(0), pessoas.findById(ana.getId()).getIdade());
		assertEquals(Integer.valueOf(21), pessoas.findById(bruno.getId()).getIdade());
	}

	@Test
	public void refreshDeEntidadeDestacadaENuncaGravada() throws Exception {
		// The copy is loaded before the HQL rename, so refresh must re-read the row and return
		// "Ana Paula".
		Pessoa destacada = pessoas.findById(ana.getId());
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("nome", "Ana Paula");
		parametros.put("id", ana.getId());
		pessoas.executeQueryByHql("update Pessoa set nome = :nome where id = :id", parametros);
		assertEquals("Ana Paula", pessoas.refresh(destacada).getNome());
		try {
			// A Pessoa that was never saved has no row to re-read, so refresh fails with
			// ExcecaoBancoEntidadeNaoGerenciada.
			pessoas.refresh(new Pessoa("Nova", 1, null));
			fail();
		} catch (ExcecaoBancoEntidadeNaoGerenciada e) {
		}
	}

	@Test
	public void stringFromCriteriaEGetConnection() throws Exception {
		Criteria criteria = em.unwrap(Session.class).createCriteria(Pessoa.class).add(Restrictions.eq("nome", "Ana"));
		// Lowercasing keeps the check independent of the case of the generated table and column
		// names.
		String sql = pessoas.stringFromCriteria(criteria).toLowerCase();
		assertTrue(sql, sql.contains("from pessoa") && sql.contains("nome=?"));
		assertFalse(pessoas.getConnection(em).isClosed());
	}

	@Test
	public void saveEnviaArquivoAoDataStore() throws Exception {
		File pasta = pastaTemporaria.newFolder();
		// The adapter is static and stays set after this test; the service stores each file in the
		// temporary folder, named by its uuid.
		TJSEDataStoreAdapter.setAdapter(new DataStoreService(pasta));
		DocumentoDAO documentos = new DocumentoDAO();
		byte[] conteudo = "conteúdo do arquivo".getBytes("UTF-8");
		Documento documento = new Documento();
		documento.getArquivo().setArquivo(conteudo);
		Long id = documentos.saveAtomico(documento).getIdentificador();
		// After the save, the bytes are cleared from the entity in memory and only the uuid is
		// persisted.
		assertNull(documento.getArquivo().getArquivo());
		Documento salvo = documentos.findById(id);
		String uuid = salvo.getArquivo().getUuid();
		assertArrayEquals(conteudo, Files.readAllBytes(new File(pasta, uuid).toPath()));
		// Saving the loaded document again, with no bytes, keeps the same uuid.
		assertEquals(uuid, documentos.saveAtomico(salvo).getArquivo().getUuid());
		try {
			// A document with neither bytes nor uuid fails to save, and the check that follows
			// finds still one row and one file.
			documentos.saveAtomico(new Documento());
			fail();
		} catch (ExcecaoBanco e) {
			assertEquals(1, documentos.findAll().size());
			assertEquals(1, pasta.list().length);
		}
	}
}
