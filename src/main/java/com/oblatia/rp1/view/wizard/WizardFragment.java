package com.oblatia.rp1.view.wizard;

import android.os.Bundle;

import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.view.BaseFragment;

/**
 * Base for wizard pages. WizardNavigator passes over pages whose skip flag is set.
 */
public abstract class WizardFragment  extends BaseFragment {

    public static String TAG = "WizardFragment";
    public boolean skip = false;

    public WizardActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getProfile needs activity, and activity is set only here.
        activity = (WizardActivity)getActivity();
    }

    /**
     * Returns the value just stored.
     */
    public final Boolean setSkip(Boolean skip){
        this.skip = skip;
        return this.skip;
    }

    public final Profile getProfile()
    {
        return activity.getCurrentProfile();
    }

    /**
     * Called each time the page is shown.
     */
    public void setNavigator(WizardNavigator wizardNavigator){
        // to override by children
    }

    /**
     * Returning false blocks both forward and back navigation from this page.
     */
    protected boolean isAvailable() {
        return true;
    }



}
