/*
 * On click, toggles the read state of its PrivateCallItem instead of opening a detail dialog.
 */
package com.oblatia.rp1.view.event.item;

import android.view.View;

final class PrivateCallClickListener implements View.OnClickListener {
    private PrivateCallItem item;

    PrivateCallClickListener(PrivateCallItem item) {
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        this.item.toggleRead();
    }
}
