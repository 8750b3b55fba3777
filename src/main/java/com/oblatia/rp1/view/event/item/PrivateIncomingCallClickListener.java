/*
 * Handles clicks on a PrivateIncomingCallItem row by toggling its read state; no detail dialog is
 * opened.
 */
package com.oblatia.rp1.view.event.item;

import android.view.View;

final class PrivateIncomingCallClickListener implements View.OnClickListener {
    private PrivateIncomingCallItem item;

    PrivateIncomingCallClickListener(PrivateIncomingCallItem item) {
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        item.toggleRead();
    }
}
