/*
 * Checks which locale the app keeps after a system language change. The test sets the JVM default,
 * broadcasts ACTION_LOCALE_CHANGED, and reads back the default that the app's receiver left in
 * place.
 */
package com.oblatia.rp1.research;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.core.util.GlobalSettings;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	private Application app;
	private Locale before;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppProcess.awaitStartUp();
		// The default locale is JVM-wide, so it is saved here and restored after each test.
		before = Locale.getDefault();
	}

	@After
	public void tearDown() throws Exception {
		Locale.setDefault(before);
	}

	/** The user picks a language in the system settings. */
	private Locale changeLanguage(Locale locale) {
		Locale.setDefault(locale);
		app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// Idling runs the broadcast receiver before the default locale is read back.
		shadowOf(Looper.getMainLooper()).idle();
		return Locale.getDefault();
	}

	@Test
	public void partlyTranslatedLanguagesAndDisabledTranslationsFallBackToEnglish() {
		// Italian is expected to fall back to English, in both the default locale and the
		// resources' configuration.
		assertEquals(Locale.ENGLISH, changeLanguage(new Locale("it", "IT")));
		assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().locale);
		assertEquals(Locale.GERMANY, changeLanguage(Locale.GERMANY));
		// community translations are on by default, so a fully translated language stays
		assertEquals(Locale.FRANCE, changeLanguage(Locale.FRANCE));
		GlobalSettings.getInstance().setCommunityTranslations(false);
		// With community translations turned off, French falls back to English too.
		assertEquals(Locale.ENGLISH, changeLanguage(Locale.FRANCE));
	}
}
