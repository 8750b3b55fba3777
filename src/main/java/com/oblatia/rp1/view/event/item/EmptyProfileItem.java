/*
 * Placeholder row that the loader inserts after a profile session with no shown events; it holds
 * no event and only sets a fixed title.
 */
package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.event.Event;

public final class EmptyProfileItem extends BaseEventItem {

	public EmptyProfileItem(Context context, Event event) {
		// Always passes null and ignores the event argument, so bindView does not touch read
		// state.
		super(context, null);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_empty;
	}

	@Override
	public final void bindView() {
		TextView tv = (TextView) itemView.findViewById(R.id.eventListItemTitle);
		tv.setText(this.context.getString(R.string.event_profile_empty));
	}
}
