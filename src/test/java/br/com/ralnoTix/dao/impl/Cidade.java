/*
 * City entity used by the DAO tests, with a generated id; Pessoa rows point to it through
 * cidade_id.
 */
package br.com.ralnoTix.dao.impl;

import br.com.ralnoTix.dao.Entidade;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Entidade de teste com coluna única e obrigatória, referenciada por {@link Pessoa}.
 */
@Entity
public class Cidade implements Entidade {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The name must be unique and not null, so a duplicate name and a null name make saves fail,
	 * each with a different exception in the tests.
	 */
	@Column(unique = true, nullable = false)
	private String nome;

	public Cidade() {
	}

	public Cidade(String nome) {
		this.nome = nome;
	}

	@Override
	public Long getIdentificador() {
		return id;
	}

	public String getNome() {
		return nome;
	}
}
