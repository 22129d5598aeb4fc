package br.com.ralnoTix.util.datastore;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Arquivo binário de uma entidade, guardado fora do banco. Ao salvar a entidade, o DAO envia
 * os bytes ao {@link TJSEDataStoreAdapter} e grava na coluna apenas o UUID devolvido.
 */
@Embeddable
public class IDataStore {

	@Column(name = "uuid")
	private String uuid;

	@Transient
	private byte[] arquivo;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public byte[] getArquivo() {
		return arquivo;
	}

	public void setArquivo(byte[] arquivo) {
		this.arquivo = arquivo;
	}
}
