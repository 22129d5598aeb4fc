/*
 * Test entity whose only data is an embedded data store reference, so saves send the file to the
 * data store and keep only its uuid.
 */
package br.com.ralnoTix.dao.impl;

import br.com.ralnoTix.dao.Entidade;
import br.com.ralnoTix.util.datastore.IDataStore;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Entidade de teste com um arquivo guardado no data store.
 */
@Entity
public class Documento implements Entidade {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The field is created with the entity, so a test can call getArquivo().setArquivo(...) on a
	 * new instance without null checks.
	 */
	@Embedded
	private IDataStore arquivo = new IDataStore();

	@Override
	public Long getIdentificador() {
		return id;
	}

	public IDataStore getArquivo() {
		return arquivo;
	}
}
