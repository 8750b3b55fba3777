/*
 * Shows one blocked call in the event list. The constructor decrypts the caller ID and keeps the
 * timestamp, and bindView fills the shared call/SMS row from those two fields. A click goes
 * through BlockedCallClickListener, which reads phoneNumber and timestamp directly to open the
 * detail dialog.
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
import com.oblatia.rp1.core.events.types.BlockedCallEvent;
import com.oblatia.rp1.core.util.CommonUtils;

/**
 * An item displaying a blocked call.
 */
public final class BlockedCallItem extends BaseEventItem {

	/**
	 * Package-private so BlockedCallClickListener can pass it to showDetailDialog; holds the
	 * decrypted number, not the stored caller ID.
	 */
	final String phoneNumber;
	final long timestamp;

	/**
	 * Create a new BlockedCallItem.
	 * @param context the context.
	 * @param dateItem the event with details.
	 */
	public BlockedCallItem(Context context, BlockedCallEvent dateItem) {
		super(context, dateItem);
		// Decrypted once here, so every bindView and click reuses the plain number.
		this.phoneNumber = Encryptor.getInstance().decrypt(dateItem.getCallerId());
		this.timestamp = dateItem.getTimestamp();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_callsms;
	}

	@Override
	public final void bindView() {
		TextView titleTextView = (TextView) itemView.findViewById(R.id.eventListItemTitle);
		TextView timeTextView = (TextView) itemView.findViewById(R.id.eventListItemTime);
		ImageView photoImageView = (ImageView) itemView.findViewById(R.id.eventContactPhoto);
		LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.event_list_item_callsms);

		// A new listener is attached on each bind, replacing any earlier one on the row.
		linearLayout.setOnClickListener(new BlockedCallClickListener(this));

		Contact contact = lookupContact(phoneNumber);
		// Falls back to the raw number when lookupContact returns null.
		String text = contact != null ? contact.displayName : phoneNumber;

		titleTextView.setText(text);
		timeTextView.setText(CommonUtils.formatTimeLocalized(this.timestamp, context));

		// Load the contact's photo.
		Bitmap photo = new ContactImageLoader(context).loadPhoto(contact);
		photoImageView.setImageBitmap(photo);
		// Runs after every view is filled.
		refreshReadState();
	}

}
