/*
 * Runs once at web application startup and installs the static adapters the library uses: the
 * exception handler, logging to the servlet context log, the authorization page path, and the data
 * store. ErrorAdapter.getInstance is called in controller constructors, so these setters must run
 * before any page request.
 */
package br.com.ralnoTix.exemplo;

import br.com.ralnoTix.util.LibSettings;
import br.com.ralnoTix.util.datastore.TJSEDataStoreAdapter;
import br.com.ralnoTix.util.excecao.ErrorAdapter;
import br.com.ralnoTix.util.excecao.LogAdapter;
import br.com.ralnoTix.util.excecao.RalnoTixExcecaoHandler;
import br.jus.tjse.binarios.api.DataStoreService;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

/**
 * Configura os adaptadores da RalnoTix na partida da aplicação.
 */
@WebListener
public class InicioListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent evento) {
		final ServletContext contexto = evento.getServletContext();
		ErrorAdapter.setAdapter(RalnoTixExcecaoHandler.getInstance());
		LogAdapter.setAdapter(ex -> contexto.log("Erro na aplicação", ex));
		// The lambda supplies the page that users without permission for the requested page are
		// redirected to.
		LibSettings.setAdapter(() -> "/autorizacao.xhtml");
		// The data store folder comes from the "pastaDataStore" context parameter; if it is
		// absent, new File(null) throws NullPointerException and startup fails.
		TJSEDataStoreAdapter.setAdapter(new DataStoreService(new File(contexto.getInitParameter("pastaDataStore"))));
	}

	@Override
	public void contextDestroyed(ServletContextEvent evento) {
	}
}
