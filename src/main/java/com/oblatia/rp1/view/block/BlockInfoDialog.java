/*
 * Builds the info dialog opened from the block screen's info button, as text sections describing a
 * profile. createDialog inflates the layout and fills, in order, the call/SMS blocking,
 * auto-reply, exception, notification and locked-app sections, hiding any view whose section does
 * not apply. buildExceptionsText and buildAppsText shorten their lists to at most two names plus a
 * count of the rest. The caller receives the dialog unshown and must call show itself.
 */
package com.oblatia.rp1.view.block;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.apps.InstalledAppList;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.profile.BlockingMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class BlockInfoDialog {
	
	private Context context;

	public BlockInfoDialog(Context context) {
		this.context = context;
	}
	
	/**
	 * Reads a string resource through the stored context, which lets this non-activity class
	 * resolve texts.
	 */
	private String getString2(int id) {
		return context.getResources().getString(id);
	}

	public final Dialog createDialog(Profile profile) {
		
		Dialog blockDialog = new Dialog(context);
		blockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		blockDialog.setContentView(R.layout.block_info);
		// A tap outside the dialog closes it. There is no title bar, because the feature is
		// requested before the content is set.
		blockDialog.setCanceledOnTouchOutside(true);

		TextView blockInfoView = (TextView) blockDialog.findViewById(R.id.blockInfo);
		TextView exceptionInfoView = (TextView) blockDialog.findViewById(R.id.exceptionInfo);
		TextView autoreplyInfoView = (TextView) blockDialog.findViewById(R.id.autoreplyInfo);
		TextView notificationInfo = (TextView) blockDialog.findViewById(R.id.notificationInfo);
		TextView appInfo = (TextView) blockDialog.findViewById(R.id.appInfo);
		
		// If the profile blocks neither calls nor SMS, the exception and auto-reply views are
		// hidden. The notification and app sections below are still built.
		if (!profile.blocksCallOrSms()) {
			blockInfoView.setText(getString2(R.string.block_dialog_blocking_none));
			exceptionInfoView.setVisibility(View.GONE);
			autoreplyInfoView.setVisibility(View.GONE);
		} else {

			// ---------------
			// block info
			// ---------------
			String blocksText = null;
			if (profile.blocksCallOrSms()) {
				List<String> list = new ArrayList<String>();
				
				if (profile.blocksCalls()) {
					list.add(getString2(R.string.prefs_block_calls));
				}
				
				if (profile.blocksSms()) {
					list.add(getString2(R.string.prefs_block_sms));
				}
				
				// The chosen labels are joined with ", ", so when both calls and SMS are blocked
				// both labels appear in one line.
				blocksText = TextUtils.join(", ", list);
			}
			blockInfoView.setText(blocksText);
	
			// ---------------
			// autoreply info
			// ---------------
	
			BlockingMode blocking = profile.getBlockingMode();
	
			String autoReplyTo = null;
			// OFF, and any mode not listed, falls to the default "off" text. A null blocking mode
			// would throw in this switch.
			switch (blocking) {
			case ALL:
				autoReplyTo = getString2(R.string.prefs_auto_reply_all);
				break;
			case ONLY_KNOWN:
				autoReplyTo = getString2(R.string.prefs_auto_reply_only_known);
				break;
			case ONLY_MOBILE:
				autoReplyTo = getString2(R.string.prefs_auto_reply_only_mobile);
				break;
			case KNOWN_AND_MOBILE:
				autoReplyTo = getString2(R.string.prefs_auto_reply_known_and_mobile);
				break;
			default:
				autoReplyTo = getString2(R.string.block_dialog_autoreply_off);
			}
	
			// For any mode except OFF, the text becomes a "sent to" line, a blank line and the
			// message. The message is the profile description with every "%endtime" replaced by
			// the active end formatted as a time of day.
			if (blocking != BlockingMode.OFF) {
				String autoreplyMsg = profile.getDescription().replace("%endtime", CommonUtils.formatTimeOfDay(ProfileProvider.getActiveEnd()));
	
				autoReplyTo = String.format(getString2(R.string.block_dialog_autoreply_sent_to), autoReplyTo) + "\n\n"
						+ String.format(getString2(R.string.block_dialog_autoreply), autoreplyMsg);
			}
	
			autoreplyInfoView.setText(autoReplyTo);
	
			// ---------------
			// exception info
			// ---------------
	
			exceptionInfoView.setText(buildExceptionsText(profile));
		}
		
		// ---------------
		// notification info
		// ---------------
		StringBuilder notifLines = new StringBuilder();
		
		if (profile.disablesSync()) {
			notifLines.append('\n').append(getString2(R.string.block_dialog_notif_sync_off));
		}
		
		if (profile.getAutoSwitch()) {
			notifLines.append('\n').append(getString2(R.string.block_dialog_notif_mobiledata_off));
		}
		
		// This line is added only on API 18 and above, whatever the profile setting is.
		if (Build.VERSION.SDK_INT >= 18 && profile.getAlwaysOn()) {
			notifLines.append('\n').append(getString2(R.string.block_dialog_notif_advancednotif_on));
		}
		
		String notifText = null;
		
		// Each line starts with a newline, so the title ends up on a line of its own. With no
		// lines the title is skipped and the view is hidden.
		if (notifLines.length() != 0) {
			notifText = getString2(R.string.prefs_notif_title) + notifLines.toString();
		}
		
		if (notifText != null) {
			notificationInfo.setText(notifText);
		} else {
			notificationInfo.setVisibility(View.GONE);
		}

		// ---------------
		// locked app info
		// ---------------
		
		if (profile.getLocked()) {
			// The app summary is shown only for locked profiles; otherwise the view is removed
			// from the layout.
			appInfo.setText(buildAppsText(profile));
		} else {
			appInfo.setVisibility(View.GONE);
		}

		return blockDialog;
	}

	private CharSequence buildExceptionsText(Profile profile) {
		StringBuilder sb = new StringBuilder(128);
		
		Set<String> allowedNumbers = profile.getAllowedNumbers();
		
		int allowedShown = 0;
		
		List<String> contactNames = new ArrayList<String>();

		// Each match is looked up by number with a new ContactProvider on every build.
		ContactProvider contactProvider = new ContactProvider(context);
		
		// Numbers with no matching contact are skipped. Only the first two names are collected;
		// every match is counted.
		for (String number : allowedNumbers) {
			Contact foundContact = contactProvider.findContact(number);
			
			if (foundContact != null) {
				if (allowedShown < 2) {
					contactNames.add(foundContact.displayName);
				}
				allowedShown++;
			}
		}
		// The collected names are reversed, so they are shown in the opposite order to how the
		// set's iteration found them.
		Collections.reverse(contactNames);
		
		int exceptionPattern;
		
		if (contactNames.isEmpty()) {
			sb.append(getString2(R.string.block_dialog_exceptions_none));
		} else {
			// Example: with four matched numbers, two names are shown with the "more" pattern and
			// a count of 4-2=2. With one or two matches the plain pattern is used, and 2-2=0 or
			// 1-2=-1 is passed as the unused extra argument.
			if (allowedShown <= 2) {
				exceptionPattern = R.string.block_dialog_exceptions;
			} else {
				exceptionPattern = R.string.block_dialog_exceptions_more;
			}
			
			sb.append(
					String.format(
						getString2(exceptionPattern),
						TextUtils.join(", ", contactNames),
						allowedShown-2
					)
			);
		}
		
		// soft block setting
		if (profile.getKeepAwake()) {
			sb.append('\n').append(getString2(R.string.block_dialog_exceptions_softblock));
		}
		
		// ringer mode
		sb.append('\n').append(getString2(R.string.block_dialog_exceptions_ringtone_level));
		// The ringer label follows this colon directly, with no space, and is picked by the
		// profile's ringer mode.
		sb.append(':');
		String ringerString = null;
		switch (profile.getRingerMode()) {
		case VIBRATE:
			ringerString = getString2(R.string.prefs_ringtone_vibrate); 
			break;
		case NORMAL:
			ringerString = getString2(R.string.prefs_ringtone_normal);
			break; 
		case MUTED:
			ringerString = getString2(R.string.prefs_ringtone_muted); 
			break;
		default:
			break;
		}
		
		sb.append(ringerString);
		
		return sb;
	}
	
	/**
	 * Example: with five entries, the first two are resolved through InstalledAppList.getAppsFor
	 * and others is 3, so the "more" pattern gets 3. With one entry, maxIndex is 1 and others is
	 * 0, so the plain pattern is used.
	 */
	private String buildAppsText(Profile profile) {
		List<String> apps = new ArrayList<String>(profile.getBlockedNumbers());
		
		String appsText;
		
		if (apps.isEmpty()) {
			appsText = getString2(R.string.block_dialog_apps_none);
		} else {
			int maxIndex = Math.min(2, apps.size());
			
			int others = apps.size() - maxIndex;
			
			InstalledAppList l = new InstalledAppList();

			Collection<AppInfo> blockedApps = l.getAppsFor(apps.subList(0, maxIndex));
			
			List<String> labels = new ArrayList<String>();
			
			for (AppInfo info : blockedApps) {
				labels.add(info.label);
			}
			
			appsText = 
					getString2(R.string.block_dialog_apps_none) + 
					String.format(
							getString2(others == 0 ? R.string.block_dialog_exceptions : R.string.block_dialog_exceptions_more),
							TextUtils.join(", ", labels), 
							others);
		}
		
		return appsText;
	}
}
