/*
 * Pairs one app's info with a selection flag that can change; the info is fixed at construction.
 */
package com.oblatia.rp1.view.app;

import com.oblatia.rp1.core.apps.AppInfo;

import java.io.Serializable;

public final class AppItem implements Serializable {
    /*** the app info ***/
    public final AppInfo info;

    /*** selected bit ***/
    private boolean selected;

    public AppItem(AppInfo info, boolean selected) {
        this.info = info;
        this.selected = selected;
    }

    /**
     * The flag is changed in place, so every list that holds this item sees the same value.
     */
    public final boolean getSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
