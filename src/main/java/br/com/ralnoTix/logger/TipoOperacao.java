package br.com.ralnoTix.logger;

/**
 * Operação registrada pelo logger de auditoria dos DAOs.
 */
public enum TipoOperacao {
	INSERT, UPDATE, DELETE
}
