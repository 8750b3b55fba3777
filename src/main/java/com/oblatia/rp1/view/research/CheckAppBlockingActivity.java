/*
 * Works out which detector type can see this app in the foreground, trying Tasks first and
 * UsageStats second, and shows one of four panels: progress, usage-stats prompt, failure or
 * passed. The stored blocking-method preference is the shared state: tryMethod writes the name it
 * tries, and runCheck reads that name to pick the next step. The button listeners in this package
 * call the same methods. A saved AppBlockingWorks flag skips straight to the passed panel on
 * resume.
 */
package com.oblatia.rp1.view.research;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.blocker.AppDetector;
import com.oblatia.rp1.core.blocker.DetectorType;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;

public class CheckAppBlockingActivity extends Activity {

	/**
	 * Package-private so ResetClickListener can pass it to showOnly.
	 */
	View progressView;
	private View usageStatsView, failureView, passedView;
	private TextView androidVersionText, blockingMethodText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_app_blocking);

		progressView = findViewById(R.id.checkProgress);
		usageStatsView = findViewById(R.id.checkUsageStats);
		failureView = findViewById(R.id.checkFailure);
		passedView = findViewById(R.id.checkPassed);

		androidVersionText = (TextView)findViewById(R.id.check_androidVersion);
		// Concatenating with "" passes a String, because setText(int) would look up a string
		// resource with that id instead.
		androidVersionText.setText("" + Build.VERSION.SDK_INT);
		blockingMethodText = (TextView)findViewById(R.id.check_appBlockingMethod);

		Button resetButton = (Button)findViewById(R.id.resetButton );
		resetButton.setOnClickListener(new ResetClickListener(this));

		Button passButton  = (Button)findViewById(R.id.passButton  );
		passButton .setOnClickListener(new PassClickListener(this));

		Button usageStatsTestButton = (Button)findViewById(R.id.usageStatsTestButton);
		usageStatsTestButton.setOnClickListener(new UsageStatsClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If reading the flag throws, the check starts with Tasks, the same as when the flag is
		// unset.
		try {
			AppPreferences prefs = new AppPreferences();
			boolean appBlockingWorks = prefs.getFlag(BooleanSetting.AppBlockingWorks);
			if (appBlockingWorks) {
				showOnly(passedView);
			}
			else {
				tryMethod(DetectorType.Tasks);
			}
		} catch (Exception e) {
			tryMethod(DetectorType.Tasks);
		}
	}

	/**
	 * Hides all four panels before showing the given one, so when the argument is one of them
	 * exactly one panel is visible afterwards.
	 */
	void showOnly(View viewToShow) {
		progressView.setVisibility(View.GONE);
		usageStatsView.setVisibility(View.GONE);
		failureView.setVisibility(View.GONE);
		passedView.setVisibility(View.GONE);
		viewToShow.setVisibility(View.VISIBLE);
	}

	// Moves on from the last tried method: Tasks -> UsageStats -> failure
	final void runCheck() {
		AppPreferences prefs = new AppPreferences();
		String blockingMethod = prefs.getAppBlockingMethod();
		// Null or empty means no method is stored, as right after a reset.
		if (blockingMethod == null
				||  blockingMethod.isEmpty()) {
			logEvent("show method: tasks");
			tryMethod(DetectorType.Tasks);
		}
		else {
			// Tasks failed, so the usage-stats panel is shown and the permission dialog opens only
			// if the UsageStats detector still needs access; the test button then calls
			// tryMethod(UsageStats).
			if (blockingMethod.equals(
					DetectorType.Tasks.name())) {
				logEvent("show method: usage-stats");
				DetectorType method = DetectorType.UsageStats;
				showOnly(usageStatsView);
				AppDetector detector = AppDetector.create(this, method);
				if (detector.needsPermission()) {
					detector.showPermissionDialog();
				}
			}
			else if (blockingMethod.equals(
					DetectorType.UsageStats.name())) {
				logEvent("show method: failure > " + blockingMethod);
				// Clearing the method lets the next runCheck start again from Tasks.
				prefs.setAppBlockingMethod(null);
				showOnly(failureView);
			}
			else {
				String error = "unhandled method: " + blockingMethod;
			}
		}
	}

	void tryMethod(DetectorType method) {
		AppPreferences prefs = new AppPreferences();
		// runCheck reads this name after a failed detection. An enum name is never empty, so
		// provided prefs return the value just stored, the runCheck below never calls tryMethod
		// again. Example: Tasks fails, runCheck reads "Tasks" and shows the usage-stats panel.
		prefs.setAppBlockingMethod(method.name());

		AppDetector detector = AppDetector.create(this, method);
		logEvent("try method: " + method.name());
		if (detector.isOwnAppForeground()) {
			logEvent("method passed: " + method.name());
			blockingMethodText.setText(method.name());
			showOnly(passedView);
		}
		else {
			runCheck();
		}
	}

	static void logEvent(String detail) {
		Analytics.getInstance().track("appblock-check", detail, "");
	}
}
