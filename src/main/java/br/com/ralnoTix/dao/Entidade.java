package br.com.ralnoTix.dao;

import java.io.Serializable;

/**
 * Contrato das entidades persistidas pelos DAOs da RalnoTix.
 */
public interface Entidade {

	/**
	 * Recupera o identificador da entidade, ou null quando ainda não foi persistida.
	 * 
	 * @return Identificador da entidade.
	 */
	Serializable getIdentificador();
}
