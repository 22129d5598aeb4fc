package br.com.ralnoTix.util.datastore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotation para marcar os atributos que receberão injeção automática do service mais adequado
 * para o datastore escolhido. 
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface DataStore {
	// Retained at runtime so it can be found on fields by reflection.
	String abstractDataStoreProxyImpl();
}
