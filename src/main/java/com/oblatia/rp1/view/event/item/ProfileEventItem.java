/*
 * Row that labels a finished profile session with its name and time span.
 */
package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.events.types.StopProfileEvent;
import com.oblatia.rp1.core.util.CommonUtils;

public final class ProfileEventItem extends BaseEventItem {

	private StopProfileEvent event2;

	public ProfileEventItem(Context context, StopProfileEvent event) {
		super(context, event);
		this.event2 = event;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_profile;
	}

	@Override
	public final void bindView() {

		TextView tv = (TextView) itemView.findViewById(R.id.eventListItemTitle);
		String name = event2.getProfileName();
		// Joins the profile name, the start's day and month, the start's time of day and the event
		// timestamp's time of day, shaped like "Name: <day month>, <start> - <end>".
		name += ": "
				+ CommonUtils.formatDayMonth(event2.getStartTime())
				+ ", "
				+ CommonUtils.formatTimeOfDay(event2.getStartTime())
				+ " - "
				+ CommonUtils.formatTimeOfDay(event2.getTimestamp());
		// This row applies no read state, unlike the call and SMS rows.
		tv.setText(name);

	}
}
