/*
 * Builds the shared block toast on first use, fills in the current icon and a random matching
 * message, and shows it; BlockNotifier.notifyBlock posts it to the UI thread.
 */
package com.oblatia.rp1.view.block;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblatia.rp1.R;

final class BlockToastRunnable implements Runnable {
	private Activity activity;
	private String packageName;

	BlockToastRunnable(final Activity activity, String packageName) {
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public final void run() {
		String appLabel = BlockNotifier.getAppLabel(activity, packageName);
		
		// The layout is inflated only once, with the application context. Later calls
		// just swap the image and text.
		if (BlockNotifier.toast == null) {
			View layout = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.block_toast, (ViewGroup) activity.findViewById(R.id.block_toast_layout_id));
			BlockNotifier.toast = new Toast(activity.getApplicationContext());
			
			BlockNotifier.toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			BlockNotifier.toast.setDuration(Toast.LENGTH_LONG);
			BlockNotifier.toast.setView(layout);
		}
		((ImageView) BlockNotifier.toast.getView().findViewById(R.id.block_toast_image)).setImageResource(BlockNotifier.blockIcons[BlockNotifier.iconIndex]);
		
		// The message row follows the current icon index and the entry within it is random; the
		// app label fills the string's format argument.
		String toastyMessage = activity.getString(BlockNotifier.blockMessages[BlockNotifier.iconIndex][BlockNotifier.random.nextInt(5)], appLabel);
		((TextView) BlockNotifier.toast.getView().findViewById(R.id.block_toast_text)).setText(toastyMessage);
		
		// If the toast is already on screen, the new image and text appear in place instead of
		// showing it again.
		if (BlockNotifier.toast.getView().getWindowVisibility() != View.VISIBLE) {
			BlockNotifier.toast.show();
		}
		
		// Prefix increment, then modulo: with nine icons, index 8 becomes 9 % 9 = 0, so the cycle
		// restarts. This runs after display, so this toast used the old index.
		BlockNotifier.iconIndex = ++BlockNotifier.iconIndex % BlockNotifier.blockIcons.length;
		
	}
}
