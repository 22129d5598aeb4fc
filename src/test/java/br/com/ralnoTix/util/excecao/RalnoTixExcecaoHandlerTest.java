/*
 * Checks how ExcecoesUtil routes exceptions once RalnoTixExcecaoHandler is the ErrorAdapter and a
 * Log mock is the LogAdapter. Business exceptions, integrity violations and batch-update errors
 * become FacesMessages with no logging, while other exceptions are shown and also logged.
 * tratarExcecaoBO instead rethrows as ExcecaoNegocio. Each test gets a fresh mocked FacesContext
 * and logger.
 */
package br.com.ralnoTix.util.excecao;

import static br.com.ralnoTix.ContextoFacesTeste.mensagens;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

import javax.faces.context.FacesContext;
import javax.persistence.PersistenceException;

import org.hibernate.exception.GenericJDBCException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import br.com.ralnoTix.ContextoFacesTeste;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBanco;
import br.com.ralnoTix.excecao.excecaobanco.ExcecaoBancoViolacaoIntegridade;
import br.com.ralnoTix.excecao.excecaonegocio.ExcecaoNegocio;

/**
 * Testes do tratamento de exceções através de ExcecoesUtil, com ErrorAdapter e LogAdapter configurados.
 */
public class RalnoTixExcecaoHandlerTest {

	private final Log logger = mock(Log.class);
	private FacesContext contexto;

	@Before
	public void configurar() {
		// Both adapters are static. They are set before every test so each case sees this handler
		// and this test's logger mock.
		ErrorAdapter.setAdapter(RalnoTixExcecaoHandler.getInstance());
		LogAdapter.setAdapter(logger);
		contexto = ContextoFacesTeste.criar();
	}

	@After
	public void liberar() {
		ContextoFacesTeste.liberar();
	}

	@Test
	public void excecaoDeNegocioExibidaSemLog() {
		ExcecoesUtil.tratarExcecao(new ExcecaoNegocio("Saldo negativo"));
		assertEquals(asList("Saldo negativo|Saldo negativo"), mensagens(contexto));
		verifyNoInteractions(logger);
	}

	@Test
	public void violacaoDeIntegridadeExibeMensagemExterna() {
		ExcecaoBanco ex = new ExcecaoBancoViolacaoIntegridade(new SQLException("chave duplicada"));
		ExcecoesUtil.tratarExcecao(ex);
		// The summary is getMensagemExterna and the detail is getMessage, so the raw SQL text
		// stays out of the summary.
		assertEquals(asList(ex.getMensagemExterna() + "|" + ex.getMessage()), mensagens(contexto));
		verifyNoInteractions(logger);
	}

	@Test
	public void batchUpdateExibeTextoDoBanco() {
		// The text is taken from the BatchUpdateException found through the PersistenceException
		// and GenericJDBCException causes. Only the part between '<' and '>' after "%msg:" is
		// shown, as both summary and detail.
		ExcecoesUtil.tratarExcecao(new ExcecaoBanco("Erro no lote", new PersistenceException(new GenericJDBCException("lote",
				new BatchUpdateException("ORA-20001: %msg: <Saldo insuficiente>.", new int[0])))));
		assertEquals(asList("Saldo insuficiente|Saldo insuficiente"), mensagens(contexto));
		verifyNoInteractions(logger);
	}

	@Test
	public void outraExcecaoExibidaELogada() {
		IllegalStateException ex = new IllegalStateException("Falha inesperada");
		ExcecoesUtil.tratarExcecao(ex);
		assertEquals(asList("Falha inesperada|Falha inesperada"), mensagens(contexto));
		verify(logger).logarErro(ex);
	}

	@Test
	public void tratarExcecaoBOConverteEmExcecaoNegocio() {
		ExcecaoBanco integridade = new ExcecaoBancoViolacaoIntegridade(new SQLException("chave duplicada"));
		// An integrity violation becomes an ExcecaoNegocio carrying the external message, without
		// logging.
		assertEquals(integridade.getMensagemExterna(), assertThrows(ExcecaoNegocio.class, () -> ExcecoesUtil.tratarExcecaoBO(integridade)).getMessage());
		verifyNoInteractions(logger);
		ExcecaoBanco outra = new ExcecaoBanco("Falha de conexão", new SQLException());
		// Any other ExcecaoBanco is logged and wrapped as the cause of the thrown ExcecaoNegocio.
		assertSame(outra, assertThrows(ExcecaoNegocio.class, () -> ExcecoesUtil.tratarExcecaoBO(outra)).getCause());
		verify(logger).logarErro(outra);
		ExcecaoBanco lote = new ExcecaoBanco("Erro no lote", new PersistenceException(new GenericJDBCException("lote",
				new BatchUpdateException("Saldo", new int[0]))));
		// With no "%msg:" marker, the whole batch text "Saldo" becomes the ExcecaoNegocio message.
		assertEquals("Saldo", assertThrows(ExcecaoNegocio.class, () -> ExcecoesUtil.tratarExcecaoBO(lote)).getMessage());
	}
}
