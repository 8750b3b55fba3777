package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.event.Event;
import com.oblatia.rp1.core.util.CommonUtils;

/**
 * An item displaying a private call.
 */
public final class PrivateCallItem extends BaseEventItem {

	/**
	 * Only the time is kept; a private call has no number to show or look up.
	 */
	private final long timestamp;

	/**
	 * Default constructor.
	 *
	 * @param context the context from which this item gets created.
	 * @param dateItem the event containing all information.
	 */
	public PrivateCallItem(Context context, Event dateItem) {
		super(context, dateItem);
		this.timestamp = dateItem.getTimestamp();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_callsms;
	}

	@Override
	public final void bindView() {
		TextView titleTextView = (TextView) this.itemView.findViewById(R.id.eventListItemTitle);
		TextView timeTextView = (TextView) this.itemView.findViewById(R.id.eventListItemTime);
		LinearLayout linearLayout = (LinearLayout) this.itemView.findViewById(R.id.event_list_item_callsms);

		// No detail dialog exists for private calls; a tap only toggles read state.
		linearLayout.setOnClickListener(new PrivateCallClickListener(this));

		// A fixed string replaces the contact name, and no photo is loaded.
		titleTextView.setText(context.getString(R.string.event_private_call));
		timeTextView.setText(CommonUtils.formatTimeLocalized(this.timestamp, context));
		refreshReadState();
	}
}
