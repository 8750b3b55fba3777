/*
 * Abstract base for main-screen fragments; each subclass supplies its screen title as a string
 * resource through getTitleRes.
 */
package com.oblatia.rp1.view.main.habitlab;

import com.oblatia.rp1.view.BaseFragment;

public abstract class BaseMainFragment extends BaseFragment {

	public BaseMainFragment() {
		super();
	}

	public abstract int getTitleRes();
}
