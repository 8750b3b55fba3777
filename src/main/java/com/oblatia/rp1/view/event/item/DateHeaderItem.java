package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.events.types.StopProfileEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Item representing a date on the eventlog page.
 */
public final class DateHeaderItem extends BaseEventItem {

	private TextView dateView;
	private TextView dateBelowView;
	private StopProfileEvent dateItem;
	
	/**
	 * Shared static formatters: SimpleDateFormat is not thread-safe, and the locale is read once
	 * at class load.
	 */
	private static final SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMMM yyyy", Locale.getDefault());

	/**
	 * Default constructor. Creates a new date item for the eventlog.
	 * @param context the context from which this item gets created.
	 * @param dateItem the event used to create this item and to retrieve the actual info.
	 */
	public DateHeaderItem(Context context, StopProfileEvent dateItem) {
		super(context, dateItem);
		this.dateItem = dateItem;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_date;
	}

	@Override
	public final void bindView() {
		this.dateView = (TextView) itemView.findViewById(R.id.eventlogDate);
		this.dateBelowView = (TextView) itemView.findViewById(R.id.eventlogDateBelow);

		// Loads useful calendars...
		long eventTimestamp = this.dateItem.getStartTime();
		// Yesterday is one calendar day back, so year plus day-of-year also works across New Year:
		// now 1 Jan, event 31 Dec of the previous year.
		Calendar now = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		Calendar eventTime = Calendar.getInstance();
		eventTime.setTimeInMillis(eventTimestamp);

		boolean today = now.get(Calendar.YEAR) == eventTime.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == eventTime.get(Calendar.DAY_OF_YEAR);
		boolean isYesterday = yesterday.get(Calendar.YEAR) == eventTime.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == eventTime.get(Calendar.DAY_OF_YEAR);

		// Determine the correct text to display...
		String displayText;
		if(today) {
			displayText = context.getString(R.string.general_today_cap);
		}
		else if(isYesterday) {
			displayText = context.getString(R.string.general_yesterday_cap);
		}
		else {
			// Older dates show the weekday name, e.g. Monday.
			displayText = dayNameFormat.format(eventTimestamp);
		}

		// Display another text below the headline in the case that it is longer than one day in the past.
		if(!today && !isYesterday) {
			// Rebuilt from the localized pattern with the default locale on every bind, e.g. 05.
			// March 2024.
			String fmt = dateFormat.toLocalizedPattern();
			SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.getDefault());
			String belowText = sdf.format(eventTimestamp);
			this.dateBelowView.setText(belowText);
			// Only dates older than yesterday make this view visible; nothing here hides it again.
			this.dateBelowView.setVisibility(View.VISIBLE);
		}
		
		this.dateView.setText(displayText);
	}
}
