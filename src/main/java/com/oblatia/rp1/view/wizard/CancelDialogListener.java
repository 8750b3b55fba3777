package com.oblatia.rp1.view.wizard;

import android.content.DialogInterface;

/**
 * Only dismisses the exit dialog, so the user stays in the wizard.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
    CancelDialogListener(WizardActivity wizardActivity){
        // nothing to do. doesn't use activity.
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
