package com.oblatia.rp1.core.ctx;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/**
 * Robolectric starts this in place of GlobalContext in tests and tries. An installed app has a
 * signing certificate, which Robolectric's package lacks; it gets one (not the release one) before
 * the app starts.
 */
public class TestGlobalContext extends GlobalContext {

	@Override
	public void onCreate() {
		PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
		info.signatures = new Signature[] { new Signature("3082010a0282010100") };
		super.onCreate();
	}
}
