/*
 * Row click handler that opens the popup menu built for that row; the adapter argument is not
 * kept.
 */
package com.oblatia.rp1.view.habitlab;

import android.view.View;
import android.widget.PopupMenu;

final class PopupShowListener implements View.OnClickListener {
	
	private PopupMenu menu;

	PopupShowListener(BarChartAdapter adapter, PopupMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public void onClick(View v) {
		menu.show();
	}
}
