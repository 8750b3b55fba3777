package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.events.types.BlockedSmsEvent;
import com.oblatia.rp1.core.util.CommonUtils;

/**
 * Item representing a blocked sms on the eventlog page.
 */
public final class BlockedSmsItem extends BaseEventItem {

	final String phoneNumber;
	final String messageBody;
	final long timestamp;

	/**
	 * Default constructor. Creates a new blocked sms item for the eventlog.
	 *
	 * @param context the context from which this item gets created.
	 * @param dateItem blocked sms event to display.
	 */
	public BlockedSmsItem(Context context, BlockedSmsEvent dateItem) {
		super(context, dateItem);
		Encryptor encryptor = Encryptor.getInstance();
		// Number and body are each decrypted once here, then shared with the click listener.
		this.phoneNumber = encryptor.decrypt(dateItem.getCallerId());
		this.messageBody = encryptor.decrypt(dateItem.getMessage());
		this.timestamp = dateItem.getTimestamp();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_callsms;
	}

	@Override
	public final void bindView() {
		ImageView iconImageView = (ImageView) itemView.findViewById(R.id.eventIcon);
		TextView titleTextView = (TextView) itemView.findViewById(R.id.eventListItemTitle);
		TextView bodyTextView = (TextView) itemView.findViewById(R.id.eventListItemSMS);
		TextView timeTextView = (TextView) itemView.findViewById(R.id.eventListItemTime);
		ImageView photoImageView = (ImageView) itemView.findViewById(R.id.eventContactPhoto);
		LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.event_list_item_callsms);

		// Set the click listener to this item root view, the listener will handle the rest.
		linearLayout.setOnClickListener(new BlockedSmsClickListener(this));

		// Evaluate the contacts displayname
		Contact contact = lookupContact(this.phoneNumber);
		// Falls back to the raw number when no contact matches.
		String text = (contact != null) ? contact.displayName : this.phoneNumber;

		titleTextView.setText(text);
		// The layout is shared with call items, which never touch this view, so SMS items show it
		// explicitly.
		bodyTextView.setVisibility(View.VISIBLE);
		// Wrapped in quotes: a body of hi shows as "hi". String concatenation turns a null body
		// into the text null.
		bodyTextView.setText("\"" + this.messageBody + "\"");
		iconImageView.setImageResource(R.drawable.ic_event_blockedsms);
		timeTextView.setText(CommonUtils.formatTimeLocalized(this.timestamp, context));

		// Load the contact's photo.
		Bitmap photo = new ContactImageLoader(context).loadPhoto(contact);
		// The contact may be null here; the photo loader receives it unchanged.
		photoImageView.setImageBitmap(photo);
		// Runs last, after all texts and the photo are set.
		refreshReadState();

	}

}
