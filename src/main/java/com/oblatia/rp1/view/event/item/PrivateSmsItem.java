/*
 * Row for an EmulatedSmsPrivateEvent. The constructor decrypts the event's message into address.
 * bindView shows a fixed private-SMS title, that text in quotes, an SMS icon and the localized
 * time. A click toggles the read state directly through PrivateSmsClickListener instead of opening
 * a dialog.
 */
package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.events.types.EmulatedSmsPrivateEvent;
import com.oblatia.rp1.core.util.CommonUtils;

public final class PrivateSmsItem extends BaseEventItem {

	private final String address;
	private final long time;

	public PrivateSmsItem(Context context, EmulatedSmsPrivateEvent event) {
		super(context, event);

		Encryptor pki = Encryptor.getInstance();
		// address holds the decrypted message text, which is displayed as the quoted detail line.
		this.address = pki.decrypt(event.getMessage());
		this.time = event.getTimestamp();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_callsms;
	}

	@Override
	public final void bindView() {
		ImageView icon = (ImageView) itemView.findViewById(R.id.eventIcon);
		TextView tv = (TextView) itemView.findViewById(R.id.eventListItemTitle);
		TextView det = (TextView) itemView.findViewById(R.id.eventListItemSMS);
		TextView time = (TextView) itemView.findViewById(R.id.eventListItemTime);
		LinearLayout layout = (LinearLayout) itemView
				.findViewById(R.id.event_list_item_callsms);

		layout.setOnClickListener(new PrivateSmsClickListener(this));

		tv.setText(this.context.getString(R.string.event_private_sms));
		det.setVisibility(View.VISIBLE);
		det.setText("\"" + this.address + "\"");

		icon.setImageResource(R.drawable.ic_event_sms);

		time.setText(CommonUtils.formatTimeLocalized(this.time, this.context));

		// Sets the read icon and opacity from EventStore, matching what the click toggle later
		// changes.
		this.refreshReadState();
	}
}
