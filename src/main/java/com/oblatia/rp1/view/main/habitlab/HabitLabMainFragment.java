/*
 * Hosts the Habitlab overview screen. It inflates the layout and wires click listeners on the fact
 * tiles, intro overlays and goal views. fillFacts fills the tiles by executing a fresh set of
 * InfoSnippetLoader objects for today's period. On resume it either starts the three-step intro
 * overlays or refreshes the facts, the disabled banner and the logging menu item, while the
 * options menu toggles habit logging and app filtering in GlobalSettings. A one-time past-data
 * preload runs on the I/O executor through PreloadRunnable; while it runs, isPrePopulating makes
 * fillFacts return early, and onProgress feeds the shared progress dialog.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts.PastLogger;
import com.oblatia.rp1.core.facts.PastLoggerListener;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.main.TopScreen;
import com.oblatia.rp1.view.main.TypedAttributes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The main fragment for Habitlab insights.
 * 
 */
public final class HabitLabMainFragment extends BaseMainFragment implements PastLoggerListener {

	@Override
	public int getTitleRes() {
		return R.string.habitlab_overview_title;
	}

	/**
	 * Logging start/stop menu item, kept so onResume can update its icon and title; it stays null
	 * until onCreateOptionsMenu has run.
	 */
	private MenuItem controlItem;
	
	/**
	 * True when the app state's editions contain "kit" or "core"; OverlayClickListener then skips
	 * the past-logging disclaimer. It is evaluated once, when the fragment object is constructed.
	 */
	boolean isKitOrCore = GlobalContext.getAppState().editions
			.contains("kit")
			|| GlobalContext.getAppState().editions.contains("core");
	
	/*
	 * Loggers of facts are async tasks, so we need to be careful about Activity lifecycle
	 */
	View rootView;
	/**
	 * One dialog shared by startPrepopulation, ProgressRunnable and PreloadRunnable; each
	 * onCreateView replaces it.
	 */
	ProgressDialog progressDialog;
	AppPreferences settings;
	GlobalSettings tracker;
	/**
	 * Set by startPrepopulation and cleared by PreloadRunnable after the past-day logging ends;
	 * while true, fillFacts returns without loading anything.
	 */
	boolean isPrePopulating;
	/**
	 * Created once per fragment; onPause removes any pending posting of it from the root view.
	 */
	final Runnable refreshRunnable = new RefreshRunnable(this);
	
	/*
	 * Overlays that should be displayed after first installation
	 */
	View overlay1;
	View overlay2;
	View overlay3;
	
	/*
	 * Listeners
	 */
	private View.OnClickListener overlayClickListener = new OverlayClickListener(this);
	/**
	 * Each listener is created once and shared by every view it is set on; each one tells views
	 * apart by id or ignores the view.
	 */
	private View.OnClickListener factClickListener = new FactClickListener(this);
	private View.OnClickListener goalsClickListener = new GoalsClickListener(this);
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppLog.debug("HabitLabMainFragment", "onCreateView");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.habitlab_main_fragment, container, false);
	
		/* HACK
		 * 
		 * Show goals fact instead of app usage top fact when the user has opened it previously.
		 * 
		 */
		boolean useGoalsFact = new AccessStore(getActivity()).isFeatureAccessed(AccessFeature.Goals);
		// Exactly one of the two tiles ends up visible: once Goals has been accessed, the goal
		// tile shows and the app usage tile is hidden; otherwise it is the reverse.
		int topFactId = useGoalsFact ? R.id.habitlab_goal_item : R.id.habitlab_main_app_usage_item;
		int bottomFactId = useGoalsFact ? R.id.habitlab_main_app_usage_item : R.id.habitlab_goal_item;
		rootView.findViewById(bottomFactId).setVisibility(View.GONE);
		rootView.findViewById(topFactId).setVisibility(View.VISIBLE);

		settings = new AppPreferences();
		tracker = GlobalSettings.getInstance();
		// The disabled banner is visible only while habit logging is off; onResume and the control
		// menu item keep it in step later.
		rootView.findViewById(R.id.habitlab_disabled_banner).setVisibility(
				tracker.isHabitLogging() ? View.GONE : View.VISIBLE);
		
		progressDialog = CommonUtils.createProgressDialog(getActivity());
		
		// All these tiles share one FactClickListener, which dispatches on view id, so an id added
		// here needs a matching case there.
		int[] idsWithFactListener = { R.id.habitlab_main_offtime,
				R.id.habitlab_main_score_item, R.id.habitlab_main_device_usage_item,
				R.id.habitlab_main_contacts_item, R.id.habitlab_main_app_usage_item,
				R.id.habitlab_main_unlocks_item };
		for (int id : idsWithFactListener) {
			setClickListenerOn(id, factClickListener);	
		}
		
		overlay1 = rootView.findViewById(R.id.habitlab_overlay_1);
		overlay2 = rootView.findViewById(R.id.habitlab_overlay_2);
		overlay3 = rootView.findViewById(R.id.habitlab_overlay_3);

		// Both the overlays and their buttons get the listener, but OverlayClickListener acts only
		// on the button ids, so taps on an overlay body do nothing.
		int[] idsWithOverlays = { R.id.habitlab_overlay_1, R.id.habitlab_overlay_1_button,
				R.id.habitlab_overlay_2, R.id.habitlab_overlay_2_button, R.id.habitlab_overlay_3,
				R.id.habitlab_overlay_3_button };
		for (int id : idsWithOverlays) {
			setClickListenerOn(id, overlayClickListener);	
		}
			
		/*
		 * Goals
		 */
		setClickListenerOn(R.id.habitlab_main_goal_item, goalsClickListener);
		setClickListenerOn(R.id.habitlab_add_goal_button, goalsClickListener);	
		
		/*
		 * enable menu
		 */
		setHasOptionsMenu(true);
		// Keeps this fragment object across configuration changes, so fields such as
		// isPrePopulating and the listeners survive while onCreateView runs again.
		setRetainInstance(true);
		return rootView;
	}

	private void setClickListenerOn(int viewId, View.OnClickListener listener) {
		// Every id passed must exist in the inflated layout; otherwise findViewById returns null
		// and this throws NullPointerException.
		rootView.findViewById(viewId).setOnClickListener(listener);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (CommonUtils.hasPermanentMenu(getActivity())) {
			AppLog.debug("HabitLabMainFragment", "force options menu");
			// put all items into an always shown overflow item
			inflater.inflate(R.menu.menu_habitlab_force_opt, menu);
			menu.findItem(R.id.menu_action_more_options).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			AppLog.debug("HabitLabMainFragment", "regular menu");
			// use regular menu items
			inflater.inflate(R.menu.menu_habitlab, menu);
		}

		// change menu item
		GlobalSettings tracker = GlobalSettings.getInstance();
		// The control item shows the current state and the action a tap will take: the running
		// icon with "stop" while logging, the stopped icon with "start" otherwise.
		boolean activated = tracker.isHabitLogging();

		controlItem = menu.findItem(R.id.menu_action_control);
		controlItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		controlItem.setIcon(activated ? R.drawable.ic_insights_running
				: R.drawable.ic_insights_stopped);
		controlItem.setTitle(activated ? R.string.menu_action_stop : R.string.menu_action_start);
		
		// menu item to show filtered apps
		menu.findItem(R.id.menu_barchart_show_filtered_apps).setChecked(!tracker.isFilterApps());
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AppLog.debug("HabitLabMainFragment", "onOptionsItemSelected " + item);
		GlobalSettings tracker = GlobalSettings.getInstance();
		switch (item.getItemId()) {
		case R.id.menu_action_control:
			// Flips logging, then updates the same icon, title and banner that onCreateOptionsMenu
			// and onResume set, so all three agree with the setting.
			boolean activated = !tracker.isHabitLogging();
			tracker.setHabitLogging(activated);
			
			item.setIcon(activated ? R.drawable.ic_insights_running
					: R.drawable.ic_insights_stopped);
			item.setTitle(activated ? R.string.menu_action_stop : R.string.menu_action_start);
			getActivity().findViewById(R.id.habitlab_disabled_banner).setVisibility(
					activated ? View.GONE : View.VISIBLE);		
			
			Toast.makeText(getActivity(),
					activated ? R.string.insights_activated : R.string.insights_deactivated,
					Toast.LENGTH_LONG).show();
			return true;
		case R.id.menu_action_share:
			android.support.v4.app.f.a(getActivity());
			return true;
		case R.id.menu_barchart_show_filtered_apps:
			// The check mark is the inverse of the filter flag. For example, with filtering on,
			// showVal is false, so filtering is switched off and the item becomes checked. The
			// facts are then reloaded with the new setting.
			boolean showVal = !tracker.isFilterApps();
			tracker.setFilterApps(showVal);
			item.setChecked(!showVal);
			fillFacts();
			return true;	
			default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops any pending refresh posted to the root view so it cannot run while the fragment is
		// paused.
		rootView.removeCallbacks(refreshRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance().trackScreen(TopScreen.Habitlab.label);
		// Until the intro tips have been seen, only the first overlay shows and no facts are
		// loaded; OverlayClickListener loads them after the third overlay.
		if (!settings.getFlag(BooleanSetting.InitialTipsSeen)) {
			overlay1.setVisibility(View.VISIBLE);
			overlay2.setVisibility(View.GONE);
			overlay3.setVisibility(View.GONE);
		} else {
			boolean logging = GlobalSettings.getInstance().isHabitLogging();
			getActivity().findViewById(R.id.habitlab_disabled_banner).setVisibility(
					logging ? View.GONE : View.VISIBLE);
			fillFacts();
			
			/*
			 * Update control option
			 */
			if (controlItem != null) {
				controlItem.setIcon(logging ? R.drawable.ic_insights_running
						: R.drawable.ic_insights_stopped);
				controlItem.setTitle(logging ? R.string.menu_action_stop : R.string.menu_action_start);
				
			}
			TypedAttributes.showTranslationPopupIfNeeded(getActivity());
		}
	}


	/*
	 * PastLoggerListener, only for pre-populating
	 */

	@Override
	public void onComplete() {
		AppLog.debug("HabitLabMainFragment", "onFinished");
	}

	@Override
	public boolean onProgress(int progress, int maximum) {
		AppLog.debug("HabitLabMainFragment", "progress: " + progress + ", " + maximum);
		// Returns true when there is no activity or posting fails, and false once the progress
		// update has been queued.
		if (this.getActivity() == null) {
			AppLog.error("HabitLabMainFragment", "onProgress no Activity!");
			return true;
		}
		final String message = getResources().getString(R.string.habitlab_preload_data);
		// Float division keeps small ratios from truncating to zero: progress 3 of maximum 14
		// gives 0.214 × 100 = 21.4, which the cast makes 21. With a maximum of 0, the result is
		// NaN or infinity, which the cast turns into 0 or Integer.MAX_VALUE.
		final int progressPercent = (int) ((float) progress / maximum * 100.0F);
		try {
			// The dialog is changed by posting to the fragment's view. getView() is null once the
			// view is gone, and the resulting exception is logged, tracked and answered with true.
			getView().post(new ProgressRunnable(this, message, progressPercent));
			return false;
		} catch (Exception e) {
			AppLog.errorWithError("HabitLabMainFragment", "onProgress", e);
			Analytics.getInstance().trackError("hmf164", e.getMessage(), e);
			return true;
		}
	}
	
	@Override
	public void onError() {
		AppLog.debug("HabitLabMainFragment", "onError");
	}

	/*
	 * Internal
	 */

	protected void showDisclaimerDialog() {
		// The start button runs startPrepopulation and cancel only dismisses. Info closes this
		// dialog and opens showInfoDialog, whose start button also leads to startPrepopulation.
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.habitlab_disclaimer)
		.setMessage(R.string.habitlab_logging_dialog_text)
		
		.setPositiveButton(R.string.habitlab_start_insights, 
				new PrepopulateClickListener(this))
		.setNegativeButton(R.string.general_cancel,
				new DismissClickListener2(this))
		.setNeutralButton(R.string.general_info_caps, 
				new InfoClickListener(this))
		.show();
	}

	protected void startPrepopulation() {
		// Logging is switched on on every call, while the past-day preload runs only while the
		// Prepopulated flag is still unset.
		tracker.setHabitLogging(true);
		if (!settings.getFlag(BooleanSetting.Prepopulated)) {
			PastLogger instance;
			final Runnable loggerRunnable;
			/*
			 * Fill facts from past data
			 */
			isPrePopulating = true;
			// The preload string is a format with one slot: it is empty here, and ProgressRunnable
			// fills it with a percentage later.
			progressDialog.setMessage(String.format(getResources().getString(
					R.string.habitlab_preload_data), ""));
			progressDialog.show();
			instance = new PastLogger(getActivity());
			// Makes this fragment the target of the logger's onProgress, onComplete and onError
			// callbacks.
			instance.setListener(this);
			final PastLogger instance2 = instance;
			final View view = getView();
			Runnable callback = new FillFactsTask(this);
			loggerRunnable = new PreloadRunnable(this, instance2, view, callback);
			// PreloadRunnable logs past days on the I/O executor, then clears isPrePopulating and
			// posts FillFactsTask to the view to refresh the tiles.
			CommonUtils.getIoExecutor().execute(loggerRunnable);
			
			//We want to try this just once!
			settings.setFlag(BooleanSetting.Prepopulated, true);
		}
	}

	protected void showInfoDialog() {
		// Cancel does nothing beyond the alert dialog's own dismissal, and start leads to
		// startPrepopulation.
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.habitlab_all_about_insights)
		.setMessage(R.string.habitlab_info_text2)
		.setNegativeButton(R.string.general_cancel, new NoOpClickListener(this))
		.setPositiveButton(R.string.habitlab_start_insights,
				new StartInsightsClickListener(this))
		.show();
	}
	
	/**
	 * Called from onResume, the filter menu item, the last intro overlay, RefreshRunnable and
	 * FillFactsTask. Each call builds new loaders for the tiles in use and executes them all with
	 * the same period.
	 */
	final void fillFacts() {
		AppLog.debug("HabitLabMainFragment", "fillFacts, isPrePopulating: "
				+ isPrePopulating + ", isLogging: " + tracker.isHabitLogging());

		if (isPrePopulating) {
			/*
			 * Don't execute async loaders as long as we are pre-populating.
			 */
			return;
		}

		// The period covers the current day, so every tile shows today's numbers.
		Period period = Period.forDay(new Date());
		// load info snippets
		if (getActivity() == null) {
			AppLog.warn("HabitLabMainFragment", "Null activity on Fill Facts");
			Analytics.getInstance().trackEvent("Fill Facts", "Null activity");
			return;
		}
		List<InfoSnippetLoader> asyncLoaders = new ArrayList<InfoSnippetLoader>();
		
		final int deviceTime = R.id.habitlab_main_device_time_number;

		asyncLoaders.add(new DeviceAccessFact(this,
				R.id.habitlab_main_device_access_number,
				R.id.habitlab_main_device_access_loading, R.id.habitlab_main_device_access_number));
		asyncLoaders.add(new MostContactedLoader(this, R.id.habitlab_contact_main,
				R.id.habitlab_contact_loading, R.id.habitlab_main_most_contacted_icon,
				R.id.habitlab_main_most_contacted_times, R.id.habitlab_main_most_contacted_text));

		/*
		 * facts changing with goals enabled/disabled
		 */
		if (new AccessStore(getActivity()).isFeatureAccessed(AccessFeature.Goals)) {
			if (settings.getFlag(BooleanSetting.GoalsEnabled)) {
				asyncLoaders.add(new GoalLoader(this, R.id.habitlab_main_goal_item,
						R.id.habitlab_add_goal_button, R.id.habitlab_goal_loading,
						R.id.habitlab_goal_title, R.id.habitlab_goal_value,
						R.id.habitlab_goal_progress));
			} else {
				/*
				 * Goals disabled
				 */
				rootView.findViewById(R.id.habitlab_main_goal_item).setVisibility(View.GONE);
				rootView.findViewById(R.id.habitlab_add_goal_button).setVisibility(View.VISIBLE);
			}
		} else {
			/*
			 * Goals not accessed yet
			 */
			asyncLoaders.add(new TopAppFact(this, R.id.habitlab_app_main,
					R.id.habitlab_app_loading, R.id.habitlab_main_top_app_icon,
					R.id.habitlab_main_top_app_number, R.id.habitlab_main_top_app_name));
		}
		
		asyncLoaders.add(new DeviceTimeFact(this,
				R.id.habitlab_main_device_time_number, R.id.habitlab_device_time_loading,
				deviceTime, R.id.habitlab_main_device_time_text));
		asyncLoaders.add(new ScoreLoader(this, R.id.habitlab_offtime_score,
				R.id.habitlab_offtime_score_loading, R.id.habitlab_offtime_score));

		// act!
		for (InfoSnippetLoader aIn : asyncLoaders) {
			// Every loader gets the same Period object, so all tiles describe the same day.
			aIn.execute(period);
		}
	}
}
