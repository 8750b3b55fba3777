package com.oblatia.rp1.view.wizard;

import android.view.View;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;

/**
 * Shows a toast while the page is locked, advances otherwise, and finishes on the last page.
 */
final class NextButtonListener implements View.OnClickListener {

    private WizardActivity wizardActivity;

    NextButtonListener(WizardActivity wizardActivity){
        this.wizardActivity = wizardActivity;
    }

    @Override
    public final void onClick(View v) {
        if (!wizardActivity.navigator.isProceedable()){
            Toast.makeText(wizardActivity.getApplicationContext(), R.string.wizard_select_something, Toast.LENGTH_SHORT).show();
        }else
        if (wizardActivity.navigator.hasNext()){
            wizardActivity.showNextPage();
        }
        else { // FINISHED

            // New profiles are activated on finish. Edited ones are not.
            if(wizardActivity.flowType!=WizardType.EditProfile){
                wizardActivity.profileManager.activateProfile(wizardActivity.currentProfile);
            }
            GlobalContext.resumeRoute();
        }
    }
}
