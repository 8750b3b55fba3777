/*
 * Sets up the main activity's toolbar for a screen: installs it, sets the current fragment's title
 * and the menu icon, then chooses whether the fragment menu is visible.
 */
package com.oblatia.rp1.view.main;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.view.main.habitlab.BaseMainFragment;
import com.oblatia.rp1.view.main.habitlab.HabitLabMainFragment;

final class ToolbarSetupRunnable implements Runnable {
	private MainActivity activity;
	private BaseMainFragment screen;

	ToolbarSetupRunnable(MainActivity activity, BaseMainFragment screen) {
		this.activity = activity;
		this.screen = screen;
	}

	@Override
	public final void run() {
		activity.setupToolbar(R.id.toolbar);
		activity.toolbar.setTitle(activity.currentFragment.getTitleRes());
		activity.toolbar.setNavigationIcon(R.drawable.ic_action_menu);
		// The menu shows for any screen except the HabitLab one, which shows it only once the
		// InitialTipsSeen flag is set.
		activity.setFragmentMenuVisible(
				!(screen instanceof HabitLabMainFragment)
						|| activity.screenStore.getFlag(BooleanSetting.InitialTipsSeen));
	}
}
