/*
 * Lists device calendars with a checkbox each and lets the user link or unlink them for the
 * profile selected when the activity was created. A spinner switches between showing all calendars
 * and only linked ones; each switch reloads through loadCalendars, which also refreshes the cached
 * set of linked ids. The list adapter reads that cache to draw checkboxes, and onItemClick updates
 * the repository and the cache together so both stay in step.
 */
package com.oblatia.rp1.view.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.calendar.CalendarInfo;
import com.oblatia.rp1.core.calendar.CalendarProvider;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.view.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CalendarListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private Spinner s;
	private CalendarListAdapter calendarAdapter;
	private long profileId;
	/**
	 * Boxed Long ids of the calendars linked to the profile; CalendarListAdapter reads it for
	 * checkbox state.
	 */
	Collection selectedCalendarIds;
	private CalendarProvider repository;
	/**
	 * After initialization, 0 shows all calendars and 1 only linked ones, matching the spinner
	 * positions.
	 */
	private int filterMode = -1; // -1: initialization in onItemSelected must not refresh on start

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.profileId = ProfileProvider.getInstance().getSelectedProfile().getId();

		this.repository = new CalendarProvider(this);

		setContentView(R.layout.calendar_list);
		
		// create custom adapter
		this.calendarAdapter = new CalendarListAdapter(this, this, R.layout.calendar_list_item, this.loadCalendars());
		ListView listView = (ListView) this.findViewById(R.id.callistView);
		// assign the list adapter
		listView.setAdapter(this.calendarAdapter);
		listView.setOnItemClickListener(this);

		s = (Spinner) this.findViewById(R.id.calendarType);
		s.setOnItemSelectedListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(CalendarListActivity.this, R.layout.spinner_item, new String[] { this.getString(R.string.cal_show_all), this.getString(R.string.cal_show_selected) });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().subscribe("CalendarList");
	}
	
	private final List loadCalendars() {
		List calendars = new ArrayList();
		// cache the ids of the calendars linked to the profile
		this.selectedCalendarIds = this.repository.getCalendarIds(profileId);
		for (CalendarInfo c : (List<CalendarInfo>) this.repository.getCalendars(new long[0])) {
			// filter! either show selected only or not
			if (this.filterMode == 1 && !selectedCalendarIds.contains(Long.valueOf(c.calendarId))) {
				continue;
			}
			calendars.add(c);
		}
		return calendars;
	}
	
	public void onClickTopLeftNavi(View buttonView) {
		this.onBackPressed();
	}

	/**
	 * The spinner reports its initial selection once after setup. Example: that first call arrives
	 * with position 0 and only sets filterMode to 0; a later pick of position 1 sets it to 1 and
	 * reloads with only linked calendars.
	 */
	@Override
	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		// dont reload on init
		if (this.filterMode == -1) {
			this.filterMode = 0;
		}
		else {
			this.filterMode = position;
			this.calendarAdapter.clear();
			this.calendarAdapter.addAll(this.loadCalendars());
		}

		// repair spinner selection
		s.setSelection(this.filterMode);
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// get the clicked calendar
		CalendarInfo c = (CalendarInfo) this.calendarAdapter.getItem(position);
		// This tests the cache, not the repository; the long autoboxes to Long to match the stored
		// ids.
		boolean selected = selectedCalendarIds.contains(c.calendarId);
		if (selected) {
			ProfileScheduler scheduler = ProfileScheduler.getInstance(this);
			// Unlinking a calendar cancels the profile's scheduled calendar event (found while still linked).
			scheduler.cancelCalendarEvent(this.profileId);
			this.repository.unlinkCalendar(this.profileId, c.calendarId);
			
			// clear the notification of a possibly running calendar event
			AppNotifier.getInstance(this).cancelScheduledEventNotification();
			
			// Keeping the cache in step lets the adapter draw the right checkbox when rows are
			// redrawn.
			selectedCalendarIds.remove(c.calendarId); // update cache
		} else {
			this.repository.linkCalendar(this.profileId, c.calendarId);
			selectedCalendarIds.add(c.calendarId); // update cache
		}
		((ImageView) view.findViewById(R.id.calListItemCheckbox)).setImageResource((selected ? R.drawable.ic_checkbox_unchecked : R.drawable.ic_checkbox_checked));
	}
}
