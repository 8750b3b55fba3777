/*
 * Callback that AppFilter runs after adding or removing a filter entry.
 */
package com.oblatia.rp1.view.habitlab;

public interface FilterChangeListener {

	public void onFilterChanged();

}
