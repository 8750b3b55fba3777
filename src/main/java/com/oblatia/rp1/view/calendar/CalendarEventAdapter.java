/*
 * Turns calendar events into list rows showing the calendar name, the title and a start–end time
 * line; CalendarSettingActivity creates it once and refills it on later refreshes.
 */
package com.oblatia.rp1.view.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.calendar.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class CalendarEventAdapter extends ArrayAdapter {
	private List events;
	private LayoutInflater inflater;
	private int itemLayout = R.layout.calendar_event_list_item;
	private String defaultTitle;

	public CalendarEventAdapter(Context context, int textViewResourceId, List events) {
		super(context, R.layout.calendar_event_list_item, events);
		this.defaultTitle = context.getString(R.string.cal_event_title);
		this.events = events;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Rows come from the list passed to the constructor, the same list handed to ArrayAdapter.
		CalendarEvent event = (CalendarEvent) this.events.get(position);

		// A recycled row keeps its inflated views; all three texts are reset below, so no data
		// from an earlier event shows.
		if (view == null) {
			view = inflater.inflate(this.itemLayout, parent, false);
		}
		
		TextView calendarLabel = (TextView) view.findViewById(R.id.caleventListItemCalendarLabel);
		TextView eventTitle = (TextView) view.findViewById(R.id.caleventListItemEventTitle);
		TextView eventTime = (TextView) view.findViewById(R.id.caleventListItemEventTime);
		
		calendarLabel.setText(event.calendarName);
		// TextUtils.isEmpty covers null as well as empty, so an untitled event shows the default
		// title string.
		eventTitle.setText((TextUtils.isEmpty(event.title) ? this.defaultTitle : event.title));
		// The start shows weekday, day, month and time, and the end shows the time only. Pattern k
		// counts hours 1 to 24, so an end at midnight reads 24:00 rather than 0:00.
		eventTime.setText(String.format("%s - %s", new SimpleDateFormat("EEE d. MMM, k:mm", Locale.getDefault()).format(Long.valueOf(event.startTime)) 
				, new SimpleDateFormat("k:mm", Locale.getDefault()).format(Long.valueOf(event.endTime))));
		
		return view;
	}
}
