/*
 * Routes taps on the Habitlab fact tiles to their target screens by switching on the tapped view's
 * id. The offtime tile opens the Offtime screen, and every other tile opens a detail view with a
 * fixed navigation section and filter mode through the hosting MainActivity.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.view.View;

import com.oblatia.rp1.R;
import com.oblatia.rp1.view.main.MainActivity;
import com.oblatia.rp1.view.main.TopScreen;

/*
 * For Habitlab facts
 */
final class FactClickListener implements View.OnClickListener {

	private HabitLabMainFragment fragment;

	FactClickListener (HabitLabMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The cast assumes the fragment is hosted by MainActivity; any other host throws
		// ClassCastException here.
		MainActivity activity = (MainActivity) fragment.getActivity();		

		// An id with no case falls through, so the tap does nothing; each id registered in
		// onCreateView needs a case here.
		switch (v.getId()) {
		case R.id.habitlab_main_offtime:
			activity.showScreen(TopScreen.Offtime);
			break;
		case R.id.habitlab_main_app_usage_item:
			activity.showHabitlabDetails(NavSection.Apps, FilterMode.Count);				
			break;
		case R.id.habitlab_main_score_item:
			activity.showHabitlabDetails(NavSection.Score, FilterMode.Count);				
			break;			
		case R.id.habitlab_main_device_usage_item:
			activity.showHabitlabDetails(NavSection.Device, FilterMode.Time);				
			break;
		case R.id.habitlab_main_contacts_item:
			activity.showHabitlabDetails(NavSection.Communications, FilterMode.Count);				
			break;
		case R.id.habitlab_main_unlocks_item:
			activity.showHabitlabDetails(NavSection.Device, FilterMode.Count);				
			break;
		}
	}
}
