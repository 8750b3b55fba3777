/*
 * Renders each calendar as a row with its display name, account name and a checkbox; it holds
 * CalendarListActivity to read that activity's cached linked ids.
 */
package com.oblatia.rp1.view.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.calendar.CalendarInfo;

import java.util.List;

final class CalendarListAdapter extends ArrayAdapter {
	private CalendarListActivity activity;
	private List calendars;
	private LayoutInflater inflater;
	private int itemLayout = R.layout.calendar_list_item;

	public CalendarListAdapter(CalendarListActivity activity, Context context, int textViewResourceId, List<CalendarInfo> calendars) {
		super(context, R.layout.calendar_list_item, calendars);
		this.activity = activity;
		this.calendars = calendars;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Rows are read from the list passed to the constructor.
		CalendarInfo c = (CalendarInfo) this.calendars.get(position);

		// A recycled row is fully reset below: both labels and the checkbox image.
		if (view == null) {
			view = inflater.inflate(this.itemLayout, parent, false);
		}
		
		TextView calendarLabel = (TextView) view.findViewById(R.id.calListItemCalendarLabel);
		TextView accountLabel = (TextView) view.findViewById(R.id.calListItemAccountLabel);
		ImageView calListItemCheckbox = (ImageView) view.findViewById(R.id.calListItemCheckbox);
		calendarLabel.setText(c.displayName);
		accountLabel.setText(c.accountName);
		// A row is checked only when the activity's cached set holds its id; Long.valueOf matches
		// the boxed ids stored there. The cache, not the repository, decides, so it must be
		// updated on every toggle.
		calListItemCheckbox.setImageResource((activity.selectedCalendarIds.contains(Long.valueOf(c.calendarId)) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked));
		return view;
	}
}
