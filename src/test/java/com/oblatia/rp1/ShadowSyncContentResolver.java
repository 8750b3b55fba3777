package com.oblatia.rp1;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric's ShadowContentResolver plus the sync status listeners that it lacks (Robolectric has
 * no content service, so ContentResolver.addStatusChangeListener fails): listeners are kept and told
 * when the master sync switch changes, as the platform does. Enabled in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver {

	private static final List<SyncStatusObserver> listeners = new ArrayList<SyncStatusObserver>();

	@Implementation
	protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
		if (callback == null) {
			throw new IllegalArgumentException("you passed in a null callback");
		}
		listeners.add(callback);
		return callback;
	}

	@Implementation
	protected static void setMasterSyncAutomatically(boolean sync) {
		ShadowContentResolver.setMasterSyncAutomatically(sync);
		for (SyncStatusObserver listener : new ArrayList<SyncStatusObserver>(listeners)) {
			listener.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
		}
	}

	@Resetter
	public static void reset() {
		ShadowContentResolver.reset();
		listeners.clear();
	}
}
