package com.oblatia.rp1.view.habitlab;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Callback for adding or removing single items from the filter by clicking on a
 * menu item for the filter stored in this instance.
 */
final class FilterMenuListener implements PopupMenu.OnMenuItemClickListener {
	
	/**
	 * Captured at bind time. True means the entry is filtered now and a click removes it.
	 */
	private boolean showItem;
	private AppFilter filterEntry;

	/**
	 * Creates a listener that adds or removes the specified filter when clicked.
	 */
	FilterMenuListener(BarChartAdapter adapter, boolean item, AppFilter filterEntry) {
		this.showItem = item;
		this.filterEntry = filterEntry;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (showItem) {
			filterEntry.remove();
		} else {
			filterEntry.add();
		}
		
		// Returns true because the click is fully handled here.
		return true;
	}

}
