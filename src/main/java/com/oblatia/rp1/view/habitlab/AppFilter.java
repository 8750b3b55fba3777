/*
 * Binds one package name to a FilteredAppStore: isFiltered queries the store, while add and remove
 * change it and then notify the store's listener when one is set.
 */
package com.oblatia.rp1.view.habitlab;

public class AppFilter {
	public final String packageName;
	final FilteredAppStore store;

	AppFilter(FilteredAppStore store, String packageName) {
		super();
		this.store = store;
		this.packageName = packageName;
	}

	public boolean isFiltered() {
		return this.store.isFiltered(this.packageName);
	}

	public void add() {
		store.addFiltered(this.packageName);
		if (store.listener != null) {
			store.listener.onFilterChanged();
		}
	}

	public void remove() {
		store.removeFiltered(this.packageName);
		if (store.listener != null) {
			store.listener.onFilterChanged();
		}
	}
}
