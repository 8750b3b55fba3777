/*
 * Shows an incoming call from a private number. Only the event's timestamp is kept, and bindView
 * fills the shared call/SMS row with a fixed title, the call icon and the time. Clicks go to
 * PrivateIncomingCallClickListener, which toggles the read state.
 */
package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.event.Event;
import com.oblatia.rp1.core.util.CommonUtils;

public final class PrivateIncomingCallItem extends BaseEventItem {

	/**
	 * This is the only event data kept; no caller ID is read.
	 */
	private final long timestamp;

	public PrivateIncomingCallItem(Context context, Event dateItem) {
		super(context, dateItem);
		this.timestamp = dateItem.getTimestamp();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_callsms;
	}

	@Override
	public final void bindView() {
		ImageView eventImageView = (ImageView) this.itemView.findViewById(R.id.eventIcon);
		TextView titleTextView = (TextView) this.itemView.findViewById(R.id.eventListItemTitle);
		TextView timeTextView = (TextView) this.itemView.findViewById(R.id.eventListItemTime);
		LinearLayout linearLayout = (LinearLayout) this.itemView.findViewById(R.id.event_list_item_callsms);

		linearLayout.setOnClickListener(new PrivateIncomingCallClickListener(this));

		// The title is fixed because the item holds no number to look up.
		titleTextView.setText(context.getString(R.string.event_private_call));
		eventImageView.setImageResource(R.drawable.ic_event_call);
		timeTextView.setText(CommonUtils.formatTimeLocalized(this.timestamp, context));
		refreshReadState();
	}
}
