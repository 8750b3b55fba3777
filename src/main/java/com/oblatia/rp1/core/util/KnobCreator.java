/*
 * Rebuilds a Knob from a Parcel, which reads the start time and then the end time, and allocates
 * Knob arrays.
 */
package com.oblatia.rp1.core.util;

import android.os.Parcel;
import android.os.Parcelable;

final class KnobCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel source) {
    return new Knob(source);
  }

  @Override
  public final Object[] newArray(int size) {
    return new Knob[size];
  }
}
