/*
 * Row for a SentSmsEvent. The constructor decrypts the caller id and message through the Encryptor
 * singleton. bindView shows the contact name or the raw address, the quoted body, a sent-SMS icon,
 * the localized time and the contact photo. A click opens the detail dialog through
 * ContactSmsClickListener.
 */
package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.events.types.SentSmsEvent;
import com.oblatia.rp1.core.util.CommonUtils;

public final class ContactSmsItem extends BaseEventItem {

	/**
	 * Package-private so ContactSmsClickListener can pass them on to showDetailDialog.
	 */
	final String address;
	final String body;
	final long time;

	public ContactSmsItem(Context context, SentSmsEvent event) {
		super(context, event);

		Encryptor pki = Encryptor.getInstance();
		this.address = pki.decrypt(event.getCallerId());
		this.body = pki.decrypt(event.getMessage());
		this.time = event.getTimestamp();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_callsms;
	}

	@Override
	public final void bindView() {
		ImageView icon = (ImageView) itemView.findViewById(R.id.eventIcon);
		TextView title = (TextView) itemView.findViewById(R.id.eventListItemTitle);
		TextView details = (TextView) itemView.findViewById(R.id.eventListItemSMS);
		TextView time = (TextView) itemView.findViewById(R.id.eventListItemTime);
		ImageView contactImg = (ImageView) itemView.findViewById(R.id.eventContactPhoto);
		LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.event_list_item_callsms);

		layout.setOnClickListener(new ContactSmsClickListener(this));

		// A null contact makes the title fall back to the address, and the photo loader receives
		// the same possibly null contact.
		Contact c = this.lookupContact(this.address);
		title.setText(c != null ? c.displayName : this.address);
		details.setVisibility(View.VISIBLE);
		details.setText("\"" + this.body + "\"");

		icon.setImageResource(R.drawable.ic_event_sentsms);

		time.setText(CommonUtils.formatTimeLocalized(this.time, this.context));

		ContactImageLoader il = new ContactImageLoader(this.context);
		contactImg.setImageBitmap(il.loadPhoto(c));

		// Read state is applied last, so the icon and opacity reflect EventStore whenever the row
		// is rebuilt.
		this.refreshReadState();
	}
}
