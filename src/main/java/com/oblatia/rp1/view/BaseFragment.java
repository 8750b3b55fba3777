package com.oblatia.rp1.view;

import android.support.v4.app.Fragment;

import com.oblatia.rp1.analytics.Analytics;

/**
 * Base of the app's fragments. On resume it reports the fragment as a screen, as BaseActivity's
 * resume hook does for activities.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		onFragmentResumed(this);
	}

	public static void onFragmentResumed(Fragment fragment) {
		Analytics.getInstance().trackScreen(fragment.getClass().getSimpleName());
	}
}
