package com.oblatia.rp1.view.event.item;

import android.content.Intent;
import android.view.View;

/**
 * A simple onClick listener which launches the contained packageName.
 */
final class ActivityLaunchClickListener implements View.OnClickListener {

	/**
	 * Kept for the click: the item supplies the package name, the app-name lookup and the context
	 * used to start the activity.
	 */
	private BlockedAppItem handler;

	/**
	 * Create a new ActivityLaunchClickListener.
	 * @param handler the handler of this ActivityLaunchClickListener.
	 */
	ActivityLaunchClickListener(BlockedAppItem handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = this.handler.appNames.getLaunchIntent(this.handler.packageName);

		// No launch intent for the package means the click does nothing.
		if(intent != null) {
			// Needed because starting an activity from a non-Activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.handler.context.startActivity(intent);
		}
	}
}
