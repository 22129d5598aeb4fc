/*
 * Person entity for the DAO tests, with name, age and an optional city, plus the named HQL and
 * native queries the tests run. The positional queries bind ? in array order. porNomes,
 * aniversario and nativaPorNomes use named parameters, and :nomes takes a list. Pessoa.cidades
 * selects distinct city names, which the Caché-dialect DAO rewrites, and aniversario is an update
 * run through executeQueryByNamedQuery.
 */
package br.com.ralnoTix.dao.impl;

import br.com.ralnoTix.dao.Entidade;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * Entidade de teste com associação e named queries.
 */
@Entity
@NamedQueries({
		@NamedQuery(name = "Pessoa.porIdade", query = "from Pessoa where nome like ? and idade >= ?"),
		@NamedQuery(name = "Pessoa.nomeECidade", query = "select p.nome, p.cidade from Pessoa p where p.idade >= ? order by p.nome"),
		@NamedQuery(name = "Pessoa.cidades", query = "select distinct p.cidade.nome from Pessoa p where p.idade >= ?"),
		@NamedQuery(name = "Pessoa.porNomes", query = "from Pessoa where nome in (:nomes) order by nome"),
		@NamedQuery(name = "Pessoa.aniversario", query = "update Pessoa set idade = idade + 1 where nome = :nome") })
@NamedNativeQueries({
		// resultClass maps each native row to Pessoa, so select * must return Pessoa's mapped
		// columns.
		@NamedNativeQuery(name = "Pessoa.nativaPorIdade", query = "select * from Pessoa where idade >= ? order by nome", resultClass = Pessoa.class),
		@NamedNativeQuery(name = "Pessoa.nativaPorNomes", query = "select * from Pessoa where nome in (:nomes) and idade >= :idadeMinima order by nome", resultClass = Pessoa.class) })
public class Pessoa implements Entidade {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column
	private String nome;

	@Column
	private Integer idade;

	// The join column cidade_id may be null, as it is for Daniel, and a Cidade still referenced
	// here cannot be deleted.
	@ManyToOne
	@JoinColumn(name = "cidade_id")
	private Cidade cidade;

	public Pessoa() {
	}

	public Pessoa(String nome, Integer idade, Cidade cidade) {
		this.nome = nome;
		this.idade = idade;
		this.cidade = cidade;
	}

	@Override
	public Long getIdentificador() {
		return id;
	}

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Integer getIdade() {
		return idade;
	}

	public Cidade getCidade() {
		return cidade;
	}
}
