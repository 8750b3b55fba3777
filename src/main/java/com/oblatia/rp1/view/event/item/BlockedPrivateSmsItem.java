/*
 * Shows a blocked SMS from a private sender. Unlike the other SMS items, it keeps only the event's
 * timestamp, so the row gets a fixed title, the blocked-SMS icon and the time, with no number,
 * body or contact photo. Clicks go to PrivateSmsClickListener.
 */
package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.events.types.BlockedSmsPrivateEvent;
import com.oblatia.rp1.core.util.CommonUtils;

public final class BlockedPrivateSmsItem extends BaseEventItem {
    /**
     * This is the only event data kept; no caller ID or message is read from the event.
     */
    private final long timestamp;

    public BlockedPrivateSmsItem(Context context, BlockedSmsPrivateEvent event) {
        super(context, event);
        this.timestamp = event.getTimestamp();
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
        linearLayout.setOnClickListener(new PrivateSmsClickListener(this));
        // The title is fixed because the item holds no number to look up.
        titleTextView.setText(this.context.getString(R.string.event_private_sms));
        eventImageView.setImageResource(R.drawable.ic_event_blockedsms);
        timeTextView.setText(CommonUtils.formatTimeLocalized(this.timestamp, this.context));
        this.refreshReadState();
    }

}
