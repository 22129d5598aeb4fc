package br.com.ralnoTix.util;

import br.com.ralnoTix.acl.Settings;

/**
 * Configurador que recebe um objeto Settings e responde com o mesmo.
 */
public class LibSettings {

	private static Settings INSTANCE;

	/**
	 * Seta o objeto settings para fazer acesso ao projetos de ralnoTix customizados.
	 */
	public static void setAdapter(Settings configuracoes) {
		INSTANCE = configuracoes;
	}

	/**
	 * Prints a stack trace and returns null when setAdapter has not been called.
	 */
	public static Settings getInstance() {
		try {
			if (INSTANCE == null) {
				throw new RuntimeException("Settings handler não configurado");
			}
			return INSTANCE;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
