/*
 * JPA entity pairing a name with an attachment holder embedded in the same row; the page
 * controller fills both fields and the DAO inserts it.
 */
package br.com.ralnoTix.exemplo;

import br.com.ralnoTix.dao.Entidade;
import br.com.ralnoTix.util.datastore.IDataStore;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Documento com um nome e um anexo guardado no data store.
 */
@Entity
public class Documento implements Entidade {

	/**
	 * The database assigns the id on insert through an identity column, so getIdentificador
	 * returns null until the entity has been saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column
	private String nome;

	/**
	 * The holder is created with the object, so on a new Documento getAnexo is not null and salvar
	 * can call setArquivo on it directly.
	 */
	@Embedded
	private IDataStore anexo = new IDataStore();

	@Override
	public Long getIdentificador() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public IDataStore getAnexo() {
		return anexo;
	}
}
