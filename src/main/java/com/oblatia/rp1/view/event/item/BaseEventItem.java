/*
 * Common base for list rows. EventListAdapter inflates getLayoutId(), passes the row to setView,
 * then calls the subclass's bindView. The class also supplies helpers that subclasses and
 * listeners share: contact lookup by number, a call/SMS detail dialog, and read-state toggling.
 * Read state is stored through EventStore and shown by the row's read icon and transparency.
 * itemView must be set before bindView or any read-state helper runs, since they search it for
 * views.
 */
package com.oblatia.rp1.view.event.item;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.event.Event;
import com.oblatia.rp1.core.event.EventStore;
import com.oblatia.rp1.core.util.CommonUtils;

public abstract class BaseEventItem {

	/**
	 * Protected and read directly by listeners in this package to build dialogs, toasts and
	 * intents.
	 */
	protected Context context;
	/**
	 * May be null, since EmptyProfileItem passes null.
	 */
	private Event event;
	private EventStore readStatus;
	private ContactProvider contactLookup;
	protected View itemView;
	private ImageButton closeButton;
	private ImageButton callButton;
	private ImageButton smsButton;
	private ImageButton markReadButton;

	public BaseEventItem(Context context, Event event) {
		this.context = context;

		this.event = event;
		// Each item creates its own EventStore and ContactProvider instance.
		this.readStatus = new EventStore();
		this.contactLookup = new ContactProvider(context);
	}

	public final void setView(View view) {
		this.itemView = view;
	}

	public abstract int getLayoutId();

	public abstract void bindView();

	protected final Contact lookupContact(String key) {
		return contactLookup.findContactByNumber(key);
	}

	/**
	 * Builds and shows a detail dialog, then wires the close, mark-read, SMS and call buttons.
	 * numberOrAddress serves as the contact lookup key, the fallback title and the target of the
	 * SMS and call listeners.
	 */
	protected final void showDetailDialog(String numberOrAddress, long time,
			String eventName, String message) {
		final Dialog dialog = new Dialog(this.context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.event_list_item_callsms_dialog);
		dialog.setCanceledOnTouchOutside(true);

		// These button fields are overwritten each time a dialog opens, so they refer to the most
		// recent dialog.
		closeButton = (ImageButton) dialog
				.findViewById(R.id.eventListItemCloseBtn);
		callButton = (ImageButton) dialog
				.findViewById(R.id.eventListItemCallBtn);
		smsButton = (ImageButton) dialog
				.findViewById(R.id.eventListItemSmsBtn);
		markReadButton = (ImageButton) dialog
				.findViewById(R.id.eventListItemMarkAsReadBtn);

		/* set mark as read button state on open dialog */
		boolean markedAsRead = readStatus.isMarkedAsRead(event);
		// The button shows the opposite of the current state, so an already-read event shows the
		// unread icon.
		markReadButton.setImageResource(markedAsRead ? R.drawable.ic_action_unread
				: R.drawable.ic_action_read);

		/* set event date */
		TextView etv = (TextView) dialog
				.findViewById(R.id.eventListItemEventDate);
		String date = CommonUtils.formatDateTime(time);
		etv.setText(date);

		/* set event type */
		TextView tyetv = (TextView) dialog
				.findViewById(R.id.eventListItemTypeOfEvent);
		tyetv.setText(eventName);

		/* set contact photo */
		Contact contact = this.lookupContact(numberOrAddress);
		ImageView iv = (ImageView) dialog.findViewById(R.id.eventContactPhoto);
		// loadPhoto receives the contact even when the lookup found none.
		iv.setImageBitmap(new ContactImageLoader(context).loadPhoto(contact));

		/* set contact name */
		TextView tv = (TextView) dialog.findViewById(R.id.eventListItemTitle);
		tv.setText(contact != null ? contact.displayName : numberOrAddress);

		/* set number */
		TextView ctv = (TextView) dialog
				.findViewById(R.id.eventListItemDetails);
		ctv.setText(numberOrAddress);

		/* set message */

		TextView mtv = (TextView) dialog.findViewById(R.id.eventListItemSMS);
		// A null message is shown as empty text.
		mtv.setText(message == null ? "" : message);

		/* listeners */
		DismissDialogClickListener closeListener = new DismissDialogClickListener(this, dialog);
		closeButton.setOnClickListener(closeListener);
		MarkReadClickListener markReadListener = new MarkReadClickListener(this, dialog);
		markReadButton.setOnClickListener(markReadListener);
		SmsIntentClickListener smsIntentListener = new SmsIntentClickListener(this, numberOrAddress);
		smsButton.setOnClickListener(smsIntentListener);
		CallIntentClickListener callL = new CallIntentClickListener(this, numberOrAddress);

		callButton.setOnClickListener(callL);

		dialog.show();
	}

	/**
	 * Flips the stored flag, for example from unread to read, updates the row icon and dimming,
	 * and returns the new value.
	 */
	protected final boolean toggleRead() {
		boolean isRead = readStatus.isMarkedAsRead(event) ? false : true;
		readStatus.markRead(event, isRead);

		updateReadIcon(isRead);

		return isRead;
	}

	protected final void refreshReadState() {
		updateReadIcon(this.readStatus.isMarkedAsRead(this.event));
	}

	private void updateReadIcon(boolean read) {
		ImageView iv = (ImageView) this.itemView
				.findViewById(R.id.eventListItemMarkedAsRead);
		iv.setImageResource(read ? R.drawable.ic_action_read
				: R.drawable.ic_action_unread);

		LinearLayout layout = (LinearLayout) this.itemView
				.findViewById(R.id.event_list_item);
		// Read rows are dimmed to 40% opacity, while unread rows stay fully opaque.
		layout.setAlpha(read ? 0.4f : 1.0f);
	}
}
