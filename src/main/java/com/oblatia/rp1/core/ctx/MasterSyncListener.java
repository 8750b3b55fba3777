/*
 * Rereads the global auto-sync setting into the MasterSyncOn bit of PhoneState whenever sync
 * settings change.
 */
package com.oblatia.rp1.core.ctx;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

final class MasterSyncListener implements SyncStatusObserver {

    MasterSyncListener(GlobalContext app) {
    }

    @Override
    public final void onStatusChanged(int which) {
        PhoneState.setState(PhoneStateFlag.MasterSyncOn, ContentResolver.getMasterSyncAutomatically());
    }
}
