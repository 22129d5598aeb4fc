package br.com.ralnoTix.dao;

import java.util.AbstractList;
import java.util.List;

/**
 * Lista de uma página de resultados, com o total de registros da consulta.
 * 
 * @param <T> Tipo dos itens.
 */
public class PageList<T> extends AbstractList<T> {

	private final List<T> listaInterna;

	/**
	 * Total de registros da consulta; -1 quando não foi contado.
	 */
	private final long total;

	/**
	 * @param listaInterna Itens da página.
	 * @param total Total de registros da consulta, ou -1 quando não foi contado.
	 */
	public PageList(List<T> listaInterna, long total) {
		this.listaInterna = listaInterna;
		this.total = total;
	}

	@Override
	public T get(int index) {
		return listaInterna.get(index);
	}

	@Override
	public int size() {
		return listaInterna.size();
	}

	/**
	 * @return Itens da página.
	 */
	public List<T> getListaInterna() {
		return listaInterna;
	}

	/**
	 * @return Total de registros da consulta, ou -1 quando não foi contado.
	 */
	public long getTotal() {
		return total;
	}
}
