package br.com.ralnoTix.exemplo;

import br.com.ralnoTix.dao.impl.GenericDAOImpl;

import javax.persistence.PersistenceContext;

/**
 * DAO dos documentos.
 */
@PersistenceContext(unitName = "exemplo")
public class DocumentoDAO extends GenericDAOImpl<Documento, Long> {
}
