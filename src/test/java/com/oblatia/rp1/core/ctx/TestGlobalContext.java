package com.oblatia.rp1.core.ctx;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.server.SurveyServer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts this in place of GlobalContext in tests and tries. An installed app has a
 * signing certificate, which Robolectric's package lacks; it gets one (not the release one) before
 * the app starts. The app's server setting points at the survey server stand-in on this machine.
 * Robolectric keeps the app's static state from one test to the next; it goes first, as it would
 * with a new process.
 */
public class TestGlobalContext extends GlobalContext {

	private static SurveyServer surveyServer;

	@Override
	public void onCreate() {
		try {
			AppProcess.end();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ReflectionHelpers.setField(Analytics.getInstance(), "listeners", new CopyOnWriteArrayList<Object>());
		PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
		info.signatures = new Signature[] { new Signature("3082010a0282010100") };
		try {
			if (surveyServer == null) {
				surveyServer = new SurveyServer(0);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		getSharedPreferences("reporting", MODE_PRIVATE).edit().putString("server_base", surveyServer.getBaseUrl()).commit();
		super.onCreate();
	}
}
