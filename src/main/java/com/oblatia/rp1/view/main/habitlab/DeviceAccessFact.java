/*
 * Shows how many times the device was unlocked in the given period: loadData asks the data store
 * for the count for that period, and updateView writes the stored number into the count view.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.facts.Period;

final class DeviceAccessFact extends InfoSnippetLoader {

	private int accessCount;
	private TextView countView;

	public DeviceAccessFact(HabitLabMainFragment fragment, int like2ViewId, int loadingId, int countViewId) {
		super(fragment, R.id.habitlab_main_device_access_number,
				R.id.habitlab_main_device_access_loading);
		// The view is looked up under the fragment's rootView, so the fragment's layout must
		// already be inflated when this loader is built, as it is when fillFacts creates it.
		countView = (TextView) fragment.rootView.findViewById(R.id.habitlab_main_device_access_number);
	}

	@Override
	protected void updateView() {
		countView.setText(Integer.toString(accessCount));
	}

	@Override
	protected void loadData(Period period) {
		accessCount = dataStore.getDeviceUnlockCount(period);
	}

}
