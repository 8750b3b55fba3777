/*
 * Shows the event history list. onCreate sets up the toolbar and checkbox, then loadEvents shows a
 * progress dialog and starts an EventListLoader. The loader's onPostExecute fills eventListView,
 * switches emptyListInfo on or off and calls dismissProgressDialog. The static page and
 * showBlockedEvents fields outlive a single activity instance and the loader reads them, so a
 * recreated screen keeps the same page count and filter. loadedCount holds the size of the last
 * list shown; the loader compares against it to tell when "show more" added nothing.
 */
package com.oblatia.rp1.view.event;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.view.BaseActivity;

public class EventListActivity extends BaseActivity implements View.OnClickListener {

	public static String logTag = "EventListActivity";

	/**
	 * Static, and read by EventListLoader during its background work to decide whether blocked-app
	 * rows are included.
	 */
	static boolean showBlockedEvents = false;
	ListView eventListView;
	private ImageView visibilityCheckBox;
	/**
	 * Number of profile sessions to load, starting at 1; this class only ever increments it.
	 */
	private static int page = 1;
	TextView emptyListInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list);

		setupToolbar(R.id.toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_back_compat);
		getSupportActionBar().setTitle(R.string.event_title);

		visibilityCheckBox = (ImageView) findViewById(R.id.eventListVisibilityCheckBox);
		eventListView = (ListView) findViewById(R.id.eventListView);
		eventListView.getFirstVisiblePosition();
		emptyListInfo = (TextView) findViewById(R.id.eventEmptyListInfo);

		visibilityCheckBox.setOnClickListener(this);

		// Restores the checked icon when the static flag was left on by an earlier instance of
		// this screen.
		if (showBlockedEvents) {
			visibilityCheckBox.setImageResource(R.drawable.ic_checkbox_checked);
		}

		loadEvents(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().subscribe("Protocol");
	}

	public void onClickTopLeftNavi(View view) {
		super.onBackPressed();
	}

	public void onClickShowMore(View view) {
		// Each step moves the loader's start time back by one StartProfileEvent. Because refresh
		// is false, an unchanged row count leads to a toast instead of a new adapter.
		page++;
		loadEvents(false);
	}

	private ProgressDialog progressDialog = null;
	int loadedCount = 0;

	final void dismissProgressDialog() {
		// The field is nulled only when a showing dialog is dismissed, so a dialog that exists but
		// is not showing stays referenced.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps a pending progress dialog from outliving the paused window.
		dismissProgressDialog();
	}

	@Override
	public void onClick(View view) {
		if (view == visibilityCheckBox) {
			// The icon is chosen from the old flag value before the flag flips, so it shows the
			// new state.
			visibilityCheckBox
					.setImageResource(showBlockedEvents ? R.drawable.ic_checkbox_unchecked
							: R.drawable.ic_checkbox_checked);
			showBlockedEvents = !showBlockedEvents;
			// refresh=true makes the loader install a new adapter even when the row count has not
			// changed.
			loadEvents(true);
		}
	}

	private void loadEvents(boolean refresh) {
		// Each call creates a new dialog in the field; the loader's onPostExecute or onPause
		// dismisses it.
		progressDialog = CommonUtils.createProgressDialog(this);
		progressDialog.show();
		new EventListLoader(this, this, page, refresh).execute();
	}

	/**
	 * Static entry point that uses the application-wide GlobalContext rather than an activity.
	 * With no events it shows a toast and restarts the router's current route instead of opening
	 * the list.
	 */
	public static void openEventList(boolean hasAnyEvents) {
		GlobalContext g = GlobalContext.getInstance();

		if (hasAnyEvents) {
			g.router.launchIntentWithDefault(g, new Intent(g, EventListActivity.class), true);
		} else {
			Toast.makeText(g, R.string.block_no_events, Toast.LENGTH_SHORT)
					.show();
			g.router.reset();
			g.router.startCurrentRoute(g);
		}
	}
}
