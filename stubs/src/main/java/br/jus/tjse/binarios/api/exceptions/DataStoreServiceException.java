/*
 * Stand-in for the TJSE binaries API (br.jus.tjse.binarios.api), which can't be had here:
 * the failure of the data store service.
 */
package br.jus.tjse.binarios.api.exceptions;

/**
 * Falha do serviço de armazenamento de arquivos binários.
 */
public class DataStoreServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataStoreServiceException(String mensagem) {
		super(mensagem);
	}
}
