/*
 * Handles the stop button of the force-stop PIN dialog. It reads the typed PIN, and if
 * PinStore.isValidPin fails or the store already holds that PIN it shows a short toast and keeps
 * the dialog open. Otherwise it closes the dialog, cancels the selected profile's schedules, stops
 * the profile and opens the event list, then saves the PIN and turns profiles off in
 * GlobalSettings.
 */
package com.oblatia.rp1.view.block;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.blocker.PinStore;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.event.EventListActivity;

final class PinClickListener implements View.OnClickListener {
	
	private BlockActivity activity;
	private Dialog dialog;
	
	PinClickListener(BlockActivity activity, Dialog d) {
		this.activity = activity;
		this.dialog = d;
	}

	@Override
	public final void onClick(View v) {
		PinStore pinStore = new PinStore(v.getContext());
		EditText pinInput = (EditText) dialog.findViewById(R.id.force_stop_input);
		String pin = pinInput.getText().toString();
		
		// Duration 0 is Toast.LENGTH_SHORT. Returning early leaves the dialog open, so the user
		// can type again.
		if (!PinStore.isValidPin(pin) || pinStore.hasPin(pin)) { 
			Toast.makeText(v.getContext(), R.string.force_stop_invalid_pin, 0).show();
			return;
		}
		
		dialog.dismiss();
		
		Profile profile = ProfileProvider.getInstance().getSelectedProfile(); 
		
		ProfileScheduler scheduler = ProfileScheduler.getInstance(activity);
		scheduler.cancelCalendarEvent(profile.getId());
		scheduler.cancelManual(profile.getId());

		EventListActivity.openEventList(ProfileManager.getInstance().stopProfile(false));	

		// The PIN is saved only after the stop, so a later attempt with the same PIN is rejected
		// by hasPin.
		pinStore.savePin(pin);
		// Turns profiles off through GlobalSettings.setProfilesEnabled(false).
		GlobalSettings.getInstance().setProfilesEnabled(false);
	}
}
