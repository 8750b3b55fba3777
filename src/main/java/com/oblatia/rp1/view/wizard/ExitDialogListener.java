package com.oblatia.rp1.view.wizard;

import android.content.DialogInterface;

import com.oblatia.rp1.view.main.TopScreen;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    private WizardActivity wizardActivity;

    ExitDialogListener(WizardActivity wizardActivity){
        this.wizardActivity = wizardActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // With no active profile, the last top screen is set to Habitlab before leaving.
        if(wizardActivity.profileManager.getActiveCount() == 0){
            wizardActivity.preferences.setLastTopScreen(TopScreen.Habitlab);
        }

        wizardActivity.exitWizard();
    }
}
