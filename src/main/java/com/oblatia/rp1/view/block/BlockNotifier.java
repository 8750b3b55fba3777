/*
 * Shows a custom toast telling the user that an app is blocked, with an icon and a randomly chosen
 * message that names the app. notifyBlock hands the work to BlockToastRunnable on the activity's
 * UI thread. That runnable reads the static toast, icon table, message table, index and Random
 * held here, and advances the index after each display. The index walks the nine icons in order
 * and also picks the matching message row, so each icon stays paired with its own set of wordings.
 */
package com.oblatia.rp1.view.block;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;

import java.util.Random;

public final class BlockNotifier {
	/**
	 * One toast shared by every notification; it stays null until the first BlockToastRunnable run
	 * creates it, and later runs only change its image and text.
	 */
	static Toast toast;
	static Random random = new Random();
	/**
	 * Position in blockIcons and row in blockMessages for the next notification, kept within 0..8
	 * by the modulo step in BlockToastRunnable.
	 */
	static int iconIndex = 0;
	
	/**
	 * Repeated entries make an icon show on consecutive notifications: the cycle shows
	 * ic_block_mobile three times in a row, then ic_block_hand once.
	 */
	final static int[] blockIcons = {
			R.drawable.ic_block_mobile,
			R.drawable.ic_block_mobile,
			R.drawable.ic_block_mobile,
			
			R.drawable.ic_block_hand,
			R.drawable.ic_block_monster2,
			R.drawable.ic_block_monster2,
			R.drawable.ic_block_monster2,
			R.drawable.ic_block_monster2,
			R.drawable.ic_block_monster3
			};
	
	/**
	 * Nine rows, one per icon index, each with exactly five ids to match random.nextInt(5).
	 * Repeats weight the draw: in the first row message_0_1 fills three slots, so it is picked
	 * with probability 3/5.
	 */
	final static int[][] blockMessages = {
			{
				R.string.block_toasty_message_0_1, 
				R.string.block_toasty_message_0_2, 
				R.string.block_toasty_message_0_3,
				R.string.block_toasty_message_0_1,
				R.string.block_toasty_message_0_1
			},
			{
				R.string.block_toasty_message_1_1, 
				R.string.block_toasty_message_1_2, 
				R.string.block_toasty_message_1_3,
				R.string.block_toasty_message_1_4,
				R.string.block_toasty_message_1_1
			}, 
			{
				R.string.block_toasty_message_2_1, 
				R.string.block_toasty_message_2_2, 
				R.string.block_toasty_message_2_3,
				R.string.block_toasty_message_2_1,
				R.string.block_toasty_message_2_1
			}, 
			{
				R.string.block_toasty_message_3_1, 
				R.string.block_toasty_message_3_2, 
				R.string.block_toasty_message_3_3,
				R.string.block_toasty_message_3_4,
				R.string.block_toasty_message_3_5
			},
			{
				R.string.block_toasty_message_3_1, 
				R.string.block_toasty_message_3_2, 
				R.string.block_toasty_message_3_3,
				R.string.block_toasty_message_3_4,
				R.string.block_toasty_message_3_5
			},
			{
				R.string.block_toasty_message_3_1, 
				R.string.block_toasty_message_3_2, 
				R.string.block_toasty_message_3_3,
				R.string.block_toasty_message_3_4,
				R.string.block_toasty_message_3_5
			},
			{
				R.string.block_toasty_message_3_1, 
				R.string.block_toasty_message_3_2, 
				R.string.block_toasty_message_3_3,
				R.string.block_toasty_message_3_4,
				R.string.block_toasty_message_3_5
			},
			{
				R.string.block_toasty_message_3_1, 
				R.string.block_toasty_message_3_2, 
				R.string.block_toasty_message_3_3,
				R.string.block_toasty_message_3_4,
				R.string.block_toasty_message_3_5
			}, 
			{
				R.string.block_toasty_message_4_1, 
				R.string.block_toasty_message_4_2, 
				R.string.block_toasty_message_4_1,
				R.string.block_toasty_message_4_1,
				R.string.block_toasty_message_4_1
			}
			};
	

	/**
	 * notify user that app is currently blocked
	 * @param packageName blocked app package name
	 */
	public static void notifyBlock(Activity activity, final String packageName) {
		AppLog.debug("BlockNotifier", "notifyBlockToUser " + packageName);
		// Toast and view calls must run on the main thread, so notifyBlock can be called from any
		// thread.
		activity.runOnUiThread(new BlockToastRunnable(activity, packageName));
	}
	
	/**
	 * get the application label for a package name
	 * @param packageName package to look up
	 * @return the label, or an empty string if it cannot be resolved
	 */
	protected static String getAppLabel(Context context, String packageName) {
		String name = "";
		PackageManager packageManager = context.getPackageManager();
		try
		{
			// An unknown package makes this throw; the catch keeps the empty label, and the
			// message is still shown with it.
			ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			name = context.getPackageManager().getApplicationLabel(info).toString();
		}
		catch(Exception ignore)
		{}
		
		return name;
	}
}
