/*
 * Pairs a blocking mode with a label read from a string resource through the activity and with its
 * spinner position; toString returns that label so an ArrayAdapter shows it.
 */
package com.oblatia.rp1.view.setting;

import com.oblatia.rp1.core.profile.BlockingMode;

/**
 * Data object for using the selected auto reply settings.
 * 
 */
final class AutoreplyOption {

	public final BlockingMode mode;

	private String label;

	public final int value;
	
	public AutoreplyOption(SettingAutoreplyActivity settingAutoreplyActivity, BlockingMode mode, int string, int pos) {
		this.mode = mode;
		this.label = settingAutoreplyActivity.getString(string);
		value = pos;
	}

	@Override
	public final String toString() {
		return label;
	}
}
