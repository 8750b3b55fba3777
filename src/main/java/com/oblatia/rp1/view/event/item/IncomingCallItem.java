/*
 * Shows an incoming call in the event list. The constructor decrypts the caller ID from the
 * EmulatedCallEvent and keeps the timestamp. bindView fills the shared call/SMS row with the
 * contact name or number, the call icon, the time and the contact photo. A click goes through
 * IncomingCallClickListener, which reads these package-private fields to call showDetailDialog.
 */
package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.events.types.EmulatedCallEvent;
import com.oblatia.rp1.core.util.CommonUtils;

/**
 * An item representing an incoming phone call.
 */
public final class IncomingCallItem extends BaseEventItem {

	/**
	 * This is the decrypted caller ID; it is package-private so IncomingCallClickListener can read
	 * it.
	 */
	final String phoneNumber;
	final long timestamp;

	/**
	 * Default constructor.
	 *
	 * @param context the context from which this item gets created.
	 * @param dateItem the event containing all needed information.
	 */
	public IncomingCallItem(Context context, EmulatedCallEvent dateItem) {
		super(context, dateItem);
		// Decrypted once at construction, so bindView and the click listener reuse the result.
		this.phoneNumber = Encryptor.getInstance().decrypt(dateItem.getCallerId());
		this.timestamp = dateItem.getTimestamp();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_callsms;
	}

	@Override
	public final void bindView() {
		ImageView eventImageView = (ImageView) itemView.findViewById(R.id.eventIcon);
		TextView titleTextView = (TextView) itemView.findViewById(R.id.eventListItemTitle);
		TextView timeTextView = (TextView) itemView.findViewById(R.id.eventListItemTime);
		ImageView photoImageView = (ImageView) itemView.findViewById(R.id.eventContactPhoto);
		LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.event_list_item_callsms);

		// Each bind sets a fresh listener on the row root, replacing the previous one.
		linearLayout.setOnClickListener(new IncomingCallClickListener(this));

		Contact contact = lookupContact(this.phoneNumber);
		// Without a matching contact, the title shows the decrypted number string itself.
		titleTextView.setText(contact != null ? contact.displayName : this.phoneNumber);
		// The icon is set here because the row layout is shared with SMS items, which set a
		// different icon.
		eventImageView.setImageResource(R.drawable.ic_event_call);
		timeTextView.setText(CommonUtils.formatTimeLocalized(this.timestamp, context));

		// Load the contact's photo.
		Bitmap photo = new ContactImageLoader(context).loadPhoto(contact);
		photoImageView.setImageBitmap(photo);
		// Called last, after all views are filled.
		refreshReadState();
	}
}
