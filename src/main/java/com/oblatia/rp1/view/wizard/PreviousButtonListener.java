package com.oblatia.rp1.view.wizard;

import android.app.Activity;
import android.view.View;

import com.oblatia.rp1.view.setting.SettingActivity;

/**
 * Handles the left button. Its role follows refreshProfile: back, delete or cancel.
 */
final class PreviousButtonListener implements View.OnClickListener {

    private WizardActivity wizardActivity;
    private Activity hostActivity;

    PreviousButtonListener(WizardActivity wizardActivity, Activity hostActivity){
        this.wizardActivity = wizardActivity;
        this.hostActivity=hostActivity;
    }

    @Override
    public final void onClick(View v) {
        if (wizardActivity.navigator.hasPrevious()){
            wizardActivity.onBackPressed();;
        }
        else
        {
            if(wizardActivity.canDeleteProfile()){
                // The delete dialog comes from settings and runs on the host activity.
                SettingActivity.showDeleteDialog(hostActivity);
            }else if(wizardActivity.canCancel()) {
                // With no previous page, onBackPressed either exits or asks for confirmation.
                wizardActivity.onBackPressed();
            }
        }
    }
}
