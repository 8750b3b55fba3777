/*
 * Stores per-feature accessed flags in the private "access" preferences file, keyed by each
 * AccessFeature's key and falling back to its default value.
 */
package com.oblatia.rp1.core.access;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessStore {

  private SharedPreferences sp;

  public AccessStore(Context context) {
	  this.sp = context.getSharedPreferences("access", 0);
	}

	public final void setFeatureAccessed(AccessFeature feature, boolean accessed) {
		// commit writes synchronously, so the value is persisted when this returns.
		this.sp.edit().putBoolean(feature.key, accessed).commit();
	}

	public final boolean isFeatureAccessed(AccessFeature feature) {
		return this.sp.getBoolean(feature.key, feature.defaultValue);
	}
}
