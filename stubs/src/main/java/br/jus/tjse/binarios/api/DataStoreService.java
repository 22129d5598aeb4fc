/*
 * Stand-in for the TJSE binaries API (br.jus.tjse.binarios.api), which can't be had here:
 * instead of the remote data store, it keeps each file in a local folder under a new UUID.
 */
package br.jus.tjse.binarios.api;

import br.jus.tjse.binarios.api.exceptions.DataStoreServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Cliente do armazenamento de arquivos binários: guarda os bytes na pasta configurada, em um
 * arquivo com o nome do UUID gerado.
 */
public class DataStoreService {

	private final File pasta;

	/**
	 * @param pasta Pasta onde os arquivos são guardados; criada quando não existe.
	 */
	public DataStoreService(File pasta) {
		this.pasta = pasta;
	}

	/**
	 * Guarda os bytes sob um novo UUID.
	 * 
	 * @param arquivo Conteúdo do arquivo.
	 * @return UUID sob o qual o arquivo foi guardado.
	 * @throws DataStoreServiceException Quando o arquivo não pode ser gravado.
	 */
	public String save(byte[] arquivo) throws DataStoreServiceException {
		String uuid = UUID.randomUUID().toString();
		try {
			Files.createDirectories(pasta.toPath());
			Files.write(new File(pasta, uuid).toPath(), arquivo);
		} catch (IOException e) {
			throw new DataStoreServiceException("Falha ao gravar o arquivo " + uuid + ": " + e.getMessage());
		}
		return uuid;
	}
}
