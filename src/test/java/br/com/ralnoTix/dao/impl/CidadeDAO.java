/*
 * Generic DAO for Cidade with Long ids, in persistence unit teste.
 */
package br.com.ralnoTix.dao.impl;

import javax.persistence.PersistenceContext;

@PersistenceContext(unitName = "teste")
public class CidadeDAO extends GenericDAOImpl<Cidade, Long> {
}
