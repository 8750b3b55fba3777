package com.oblatia.rp1.view.event.item;

import android.view.View;

final class PrivateSmsClickListener implements View.OnClickListener {
    private PrivateSmsItem item;

    PrivateSmsClickListener(PrivateSmsItem item) {
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // No detail dialog for private sms; a tap only toggles read state.
        this.item.toggleRead();
    }
}
