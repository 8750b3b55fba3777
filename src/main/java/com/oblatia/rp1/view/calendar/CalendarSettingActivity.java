/*
 * Settings screen for one profile's calendar schedule: it shows the linked calendars, a keyword
 * field bound to the config's title, and the upcoming events. The profile id comes from saved
 * state, then intent extras, then the selected profile. While the screen is resumed and at least
 * one calendar is linked, a scheduled CalendarRefreshTask saves the config, reschedules and
 * refreshes the event list every three seconds. onPause saves the config once more and cancels
 * that task.
 */
package com.oblatia.rp1.view.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.calendar.CalendarEvent;
import com.oblatia.rp1.core.calendar.CalendarInfo;
import com.oblatia.rp1.core.calendar.CalendarProvider;
import com.oblatia.rp1.core.calendar.ProfileSchedule;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.view.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CalendarSettingActivity extends BaseFragmentActivity {
	private TextView emptyView;
	private ListView eventList;
	EditText keywordsEdit;
	
	CalendarProvider repository;

	/**
	 * CalendarKeywordWatcher edits this in place, and onPause and CalendarRefreshTask write it
	 * back; keywordsEdit and repository are package-visible for the same helpers.
	 */
	ProfileSchedule config;
	private long profileId;
	private ScheduledFuture refreshTask;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a recreated activity reopen the same profile rather than whatever profile is
		// selected at that point.
		outState.putLong("profileId", this.profileId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.repository = new CalendarProvider(this);

		if (savedInstanceState == null) {
			// Launch extras are treated like saved state, so a profileId extra picks the profile
			// when no state was saved.
			savedInstanceState = this.getIntent().getExtras();
		}
		
		if (savedInstanceState != null && savedInstanceState.containsKey("profileId")) {
			this.profileId = savedInstanceState.getLong("profileId");
		}
		else {
			//  show settings for selected profile
			this.profileId = ProfileProvider.getInstance().getSelectedProfile().getId();
		}
		
		this.config = this.repository.getConfig(profileId);
		
		// show no screen
		if (this.config == null) {
			AppLog.error("CalendarSettings", "No Calendar Config, exit Calendar Settings Activity");
			Analytics.getInstance().logEvent("calendar-settings", "no-config");
			this.finish();
		}
		else {
			setContentView(R.layout.setting_calendar_setup);

			// init overview
			this.emptyView = (TextView) findViewById(R.id.caleventlistEmpty);
			this.eventList = (ListView) findViewById(R.id.caleventlistView);
			
			this.keywordsEdit = (EditText) findViewById(R.id.calendarSetupKeywordsEdit);
			
			this.keywordsEdit.setText(config.getTitle());
			// clear focus to prevent normal keyboard popup
			this.keywordsEdit.clearFocus();
			this.keywordsEdit.addTextChangedListener(new CalendarKeywordWatcher(this));
		}
	}
	
	public void onClickTopLeftNavi(View buttonView) {
		this.onBackPressed();
	}
	
	public void onClickSelectCalendar(View buttonView) {
		// start calendar list activity
		this.startActivity(new Intent(this, CalendarListActivity.class));	
	}
	
	public void onClickRefreshListItems(View buttonView) {
		this.refreshEventList();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.debug("CalendarSettings", "onResume");
		Analytics.getInstance().subscribe("CalendarSettings");
		
		List<CalendarInfo> selectedCalendars = this.repository.getCalendars(new long[] { this.profileId });
		TextView calendarLabel = (TextView) findViewById(R.id.calendarSetupSummaryLabel);
		List<String> calendarNames = new ArrayList<String>();
		for (CalendarInfo c : selectedCalendars) {
			calendarNames.add(c.displayName);
		}
		// With no linked calendars, the summary string gets "0" as its format argument; otherwise
		// the names are joined by a comma and two spaces.
		calendarLabel.setText((calendarNames.isEmpty() ? String.format(this.getString(R.string.cal_select_calendar_summary), "0") : TextUtils.join(",  ", calendarNames)));
		
		// disable keyword edit if no calendar is selected
		boolean hasCalendars = !selectedCalendars.isEmpty();
		this.keywordsEdit.setEnabled(hasCalendars);
		
		// load event list with updates
		if (hasCalendars) {
			// The first run comes after one second, then every three seconds; the future is kept
			// so onPause can cancel it. The task is scheduled only when calendars are linked, so a
			// profile without any never refreshes on its own.
			this.refreshTask = CommonUtils.getScheduledExecutor().scheduleAtFixedRate(new CalendarRefreshTask(this, this), 1000, 3000, TimeUnit.MILLISECONDS);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppLog.debug("CalendarSettings", "onPause");
		
		// store updated config
		this.repository.updateConfig(this.config);
		
		if (this.refreshTask != null) {
			// Passing true interrupts a run already in progress on the executor thread.
			this.refreshTask.cancel(true);
			this.refreshTask = null;
		}
	}
	
	/**
	 * Called on the main thread, either from the refresh button or posted by
	 * CalendarRefreshUiTask.
	 */
	final void refreshEventList() {
		AppLog.debug("CalendarSettings", "refreshListItems");
		List<CalendarEvent> events = this.repository.getUpcomingEvents(this.profileId);
		
		boolean eventsAvailable = !events.isEmpty();
		this.emptyView.setVisibility(eventsAvailable ? View.GONE : View.VISIBLE);
		this.eventList.setVisibility(eventsAvailable ? View.VISIBLE : View.GONE);
		
		// assign the list adapter
		if (!events.isEmpty()) {
			CalendarEventAdapter adapter = null;
			
			ListAdapter listAdapter = this.eventList.getAdapter();
			// The adapter is reused after the first load; the cast relies on only
			// CalendarEventAdapter ever being set on eventList.
			if (listAdapter != null) {
				adapter = (CalendarEventAdapter) listAdapter;
				adapter.clear();
				adapter.addAll(events);
				adapter.notifyDataSetChanged();
			}
			else {
				adapter = new CalendarEventAdapter(this, R.layout.calendar_event_list_item, events);
				this.eventList.setAdapter(adapter);
			}
			
		}
	}

	
}
