/*
 * Wizard page showing a static layout whose resource id is given at construction. The id and the
 * page name are saved in onSaveInstanceState and read back in onCreate and again in onCreateView.
 * That way a page recreated through the no-argument constructor still inflates the same layout.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.wizard.WizardFragment;

/**
 * Wizard page that only shows a static layout given by its resource id.
 */
public final class WizardPlainPageFragment extends WizardFragment {

    private String pageName;
    private int    resourceId;
    
    /**
     * Used when the framework recreates the fragment; the fields stay unset until saved state is
     * read.
     */
    public WizardPlainPageFragment() {
    }
    
    public WizardPlainPageFragment(String name, int resId) {
        pageName = name;
        resourceId = resId;
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.debug(TAG, "WizardPlainPage: onSaveInstanceState");    
        outState.putInt("resourceId", resourceId);
        outState.putString("name", pageName);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "WizardPlainPage: onCreate -> " + pageName + ", " + resourceId);
        if(null != savedInstanceState) {
            pageName = savedInstanceState.getString("name");
            // A missing key yields -1.
            resourceId = savedInstanceState.getInt("resourceId", -1);
            AppLog.debug(TAG, "WizardPlainPage: from savedInstanceState -> " + pageName + ", " + resourceId);
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, "WizardPlainPage: onCreateView -> " + pageName + ", " + resourceId);
        if(null != savedInstanceState) {
            AppLog.debug(TAG, "WizardPlainPage: restoring savedInstanceState");    
            pageName = savedInstanceState.getString("name");
            resourceId = savedInstanceState.getInt("resourceId", -1);
            AppLog.debug(TAG, "WizardPlainPage: from savedInstanceState -> " + pageName + ", " + resourceId);
        }
        View result;
        // By this point resourceId must name a layout, taken either from the two-argument
        // constructor or from saved state.
        result = inflater.inflate(resourceId, container, false);
        return result;
    }

}
