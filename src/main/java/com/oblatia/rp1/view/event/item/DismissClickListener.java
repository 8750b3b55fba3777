/*
 * On click, toggles the read state of the BlockedAppItem, then dismisses the dialog given at
 * construction.
 */
package com.oblatia.rp1.view.event.item;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private BlockedAppItem actions;
    private Dialog dialog;

    DismissClickListener(BlockedAppItem actions, Dialog dialog) {
        this.actions = actions;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.actions.toggleRead();
        this.dialog.dismiss();
    }
}
