// Substituto, só dos testes, do dialeto do banco Caché, que não roda aqui: um Cache71Dialect que
// registra as funções nolock() e nolockdistinct() (inseridas por GenericDAOImpl.queryComOrder e
// ausentes do Cache71Dialect do Hibernate) de modo que o H2 as execute: nolock() como a coluna
// constante 0 e nolockdistinct() como "distinct 0".
package br.com.ralnoTix.dao.impl;

import org.hibernate.dialect.Cache71Dialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StandardBasicTypes;

public class DialetoCacheTeste extends Cache71Dialect {

	public DialetoCacheTeste() {
		registerFunction("nolock", new SQLFunctionTemplate(StandardBasicTypes.INTEGER, "0"));
		registerFunction("nolockdistinct", new SQLFunctionTemplate(StandardBasicTypes.INTEGER, "distinct 0"));
	}
}
