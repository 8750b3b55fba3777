/*
 * Steps through the three first-run overlays: each overlay's button hides that overlay and shows
 * the next. The last button records that the tips were seen, shows the fragment menu, loads the
 * facts and may offer the past-logging disclaimer once.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.view.View;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.view.main.MainActivity;

final class OverlayClickListener implements View.OnClickListener {

	private HabitLabMainFragment fragment;
	
	OverlayClickListener(HabitLabMainFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Taps on the overlay bodies also arrive here but match no case, so they change nothing.
		switch (v.getId()) {
		case R.id.habitlab_overlay_1_button:
			fragment.overlay1.setVisibility(View.GONE);
			fragment.overlay2.setVisibility(View.VISIBLE);
			break;
		case R.id.habitlab_overlay_2_button:
			fragment.overlay2.setVisibility(View.GONE);
			fragment.overlay3.setVisibility(View.VISIBLE);
			break;
		case R.id.habitlab_overlay_3_button:
			fragment.overlay3.setVisibility(View.GONE);
			fragment.settings.setFlag(BooleanSetting.InitialTipsSeen, true);
			((MainActivity) fragment.getActivity()).setFragmentMenuVisible(true);
			
			fragment.fillFacts();
			// The disclaimer appears only while logging is off, has never been asked before, and
			// the edition is neither kit nor core. The asked flag is set right after, so it shows
			// at most once.
			if (!fragment.tracker.isHabitLogging()
					&& !fragment.settings
							.getFlag(BooleanSetting.InitialLoggingAsked)
					&& !fragment.isKitOrCore) {
				// ask user on first install if he wants to do past logging
				fragment.showDisclaimerDialog();
				fragment.settings.setFlag(BooleanSetting.InitialLoggingAsked, true);
			}
			break;
		}

	}

}
