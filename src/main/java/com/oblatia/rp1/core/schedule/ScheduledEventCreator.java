package com.oblatia.rp1.core.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/** Provides interface for ScheduledEvent to create itself from a Parcel. */
final class ScheduledEventCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		// Reads the event back from the parcel written for it.
		return new ScheduledEvent(source);
	}
	@Override
	public final Object[] newArray(int size) {
		// Used for Parcelable arrays; the slots start out null.
		return new ScheduledEvent[size];
	}
}
