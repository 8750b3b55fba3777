/*
 * Opens the blocked-app detail dialog. It reads the selected profile's name once and fills the
 * prompt text, event type, date and app title. It then attaches listeners for closing, toggling
 * the app in the profile's blocked list, opening app details and the mark-read button, and shows
 * the app icon when one is found. The profile name in the prompt and in AppToggleClickListener is
 * the one selected when the dialog opens.
 */
package com.oblatia.rp1.view.event.item;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.CommonUtils;

/**
 * open detail app info dialog
 */
final class BlockedAppItemClickListener implements View.OnClickListener {

	private BlockedAppItem item;

	BlockedAppItemClickListener(BlockedAppItem item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		final Dialog dialog = new Dialog(this.item.context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.event_list_item_app_dialog);
		dialog.setCanceledOnTouchOutside(true);

		ProfileProvider provider = ProfileProvider.getInstance();
		Profile profile = provider.getSelectedProfile();

		String profileName = profile
				.getName();

		ImageButton closeButton = (ImageButton) dialog
				.findViewById(R.id.eventListItemCloseBtn);
		ImageButton markReadButton = (ImageButton) dialog.findViewById(R.id.eventListItemMarkAsReadBtn);
		CheckBox addAppCheckBox = (CheckBox) dialog
				.findViewById(R.id.eventListItemAddApp);
		ImageView appDetailsButton = (ImageView) dialog
				.findViewById(R.id.eventListItemAppBtn);

		/* set textview info text */
		TextView tv = (TextView) dialog.findViewById(R.id.eventListItemDetails);
		// The format string receives the app label first and the profile name second.
		String add = String.format(this.item.context
				.getString(R.string.event_add_to_list_command),
				this.item.appName, profileName);
		tv.setText(add);

		TextView tyetv = (TextView) dialog
				.findViewById(R.id.eventListItemTypeOfEvent);
		tyetv.setText(this.item.context.getString(R.string.event_type_blocked_app));

		TextView etv = (TextView) dialog
				.findViewById(R.id.eventListItemEventDate);
		String date = CommonUtils.formatDateTime(this.item.time);
		etv.setText(date);

		// tv is reused for the title after the details text has already been set on the earlier
		// view.
		tv = (TextView) dialog.findViewById(R.id.eventListItemTitle);
		tv.setText(this.item.appName);

		/* set listeners */
		closeButton.setOnClickListener(new CloseDialogClickListener(this.item, dialog));
		// The toggle listener receives the checkbox itself so it can read the state after the
		// click.
		addAppCheckBox.setOnClickListener(new AppToggleClickListener(this.item, addAppCheckBox, profileName));
		appDetailsButton.setOnClickListener(new ActivityLaunchClickListener(this.item));

		/* set image */
		Drawable drawable = this.item.appNames
				.getAppIcon(this.item.packageName);
		// Without an icon, the button keeps the image from the layout.
		if (drawable != null) {
			appDetailsButton.setImageDrawable(drawable);
		}

		/* mark read listener */
		markReadButton.setOnClickListener(new DismissClickListener(this.item, dialog));
		dialog.show();
	}
}
