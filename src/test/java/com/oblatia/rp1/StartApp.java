package com.oblatia.rp1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as a phone would: the launcher intent, resolved through the manifest,
 * opens the first activity, and each activity the app starts from there is opened in turn. Every
 * screen on the way is printed (its visible texts) and drawn to target/start-N-Name.png.
 * -Dscreen=LABEL adds the datum screen:LABEL, as a notification does; -Dcode=CODE types that study
 * code into the study-code screen when the route reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String screen = System.getProperty("screen");
		if (screen != null && !screen.isEmpty()) {
			intent.setData(Uri.fromParts("screen", screen, null));
		}
		String code = System.getProperty("code");
		List<String> shown = new ArrayList<String>();
		Deque<Intent> pending = new ArrayDeque<Intent>();
		pending.add(intent);
		for (int step = 0; !pending.isEmpty() && step < 8; step++) {
			Activity activity = open(app, pending.poll());
			shown.add(activity.getClass().getSimpleName());
			show(activity, step);
			if (code != null && activity.getClass().getSimpleName().equals("ResearchMain")) {
				((TextView) activity.findViewById(R.id.research_enter_code_input)).setText(code);
				activity.findViewById(R.id.research_enter_code_button).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				code = null;
			}
			// the app's starts, in the order it made them
			Deque<Intent> started = new ArrayDeque<Intent>();
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
				started.push(next);
			}
			pending.addAll(started);
		}
		System.out.println("Route: " + shown);
		assertTrue(shown.get(0).equals("StartActivity"));
		if (screen == null && System.getProperty("code") == null) {
			// a fresh install goes to the study-code screen
			assertTrue(shown.contains("ResearchMain"));
		}
	}

	private static Activity open(Application app, Intent intent) throws Exception {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			name = info.activityInfo.name;
		}
		Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void show(Activity activity, int step) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		System.out.println("== Screen " + step + ": " + name);
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		for (String text : texts) {
			System.out.println("  " + text);
		}
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File out = new File("target/start-" + step + "-" + name + ".png");
			try (FileOutputStream os = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			System.out.println("  (picture: " + out.getPath() + ")");
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
