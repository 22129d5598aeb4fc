package br.com.ralnoTix.util.datastore;

import br.jus.tjse.binarios.api.DataStoreService;

/**
 * Serviço de armazenamento de arquivos binários usado pela RalnoTix ao salvar os atributos
 * {@link IDataStore} das entidades.
 */
public class TJSEDataStoreAdapter {

	private static DataStoreService INSTANCE;

	/**
	 * Seta o serviço de armazenamento que será usado pela RalnoTix.
	 */
	public static void setAdapter(DataStoreService servico) {
		INSTANCE = servico;
	}

	/**
	 * Prints a stack trace and returns null when setAdapter has not been called.
	 */
	public static DataStoreService getInstance() {
		try {
			if (INSTANCE == null) {
				throw new RuntimeException("Data store não configurado");
			}
			return INSTANCE;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
