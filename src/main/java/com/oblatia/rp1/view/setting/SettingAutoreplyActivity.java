/*
 * Shows a spinner of five auto reply choices and a message field for one profile, which is loaded
 * by id from the saved state or from the intent extras. The spinner starts disabled and without a
 * listener. A posted SpinnerEnabler then attaches this activity as the listener and enables the
 * spinner, so the selection made in onCreate is applied before any listener sees it. Each later
 * choice sets the profile's blocking mode and saves the profile at once. The message text is
 * written back and saved only in onPause.
 */
package com.oblatia.rp1.view.setting;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.BlockingMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.font.FontManager;
import com.oblatia.rp1.core.util.font.FontStyle;
import com.oblatia.rp1.view.BaseFragmentActivity;

/**
 * Lets the user choose the auto reply mode and the auto reply message of a profile.
 */
public class SettingAutoreplyActivity extends BaseFragmentActivity implements AdapterView.OnItemSelectedListener {

	private View messageLayout;

	private TextView messageEdit;

	Spinner spinner;

	private AutoreplyOption[] options;

	private Profile profile;

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this id back, so a recreated activity reloads the same profile from the
		// provider.
		outState.putLong("profileId", profile.getId());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, false);
		// A fresh start has no saved state, so the intent extras supply profileId instead.
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}
		if (savedInstanceState != null) {
			long profileId = savedInstanceState.getLong("profileId");
			profile = ProfileProvider.getInstance().getProfile(profileId);
		}
		
		setContentView(R.layout.setting_autoreply);

		FontManager.applyFont((TextView) findViewById(R.id.prefautoreply_title), FontStyle.Regular);

		spinner = (Spinner) findViewById(R.id.settingProfileSendAutoreplySpinner);
		messageLayout = findViewById(R.id.settingProfileSendAutoreplyMessageLayout);

		// Each option's position argument equals its index in this array, and both onItemSelected
		// and indexOfMode rely on that.
		options = new AutoreplyOption[] {
				new AutoreplyOption(this, BlockingMode.ALL,
						R.string.prefs_auto_reply_all, 0),
				new AutoreplyOption(this, BlockingMode.ONLY_MOBILE,
						R.string.prefs_auto_reply_only_mobile, 1),
				new AutoreplyOption(this, BlockingMode.ONLY_KNOWN,
						R.string.prefs_auto_reply_only_known, 2),
				new AutoreplyOption(this, BlockingMode.KNOWN_AND_MOBILE,
						R.string.prefs_auto_reply_known_and_mobile, 3),
				new AutoreplyOption(this, BlockingMode.OFF,
						R.string.prefs_auto_reply_off, 4) };

		ArrayAdapter<AutoreplyOption> adapter = new ArrayAdapter<AutoreplyOption>(this, R.layout.spinner_item, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(indexOfMode(profile.getBlockingMode()));
		// The spinner stays disabled until the posted SpinnerEnabler runs, so the user cannot pick
		// a mode before the listener is attached.
		spinner.setEnabled(false);
		spinner.post(new SpinnerEnabler(this, this));


		messageEdit = (EditText) findViewById(R.id.settingProfileSendAutoreplyEdit);
		messageEdit.setText(profile.getDescription());

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onPause(){
		super.onPause();
		// The message is saved only here, when the activity leaves the foreground, not while it is
		// being typed.
		profile.setDescription(messageEdit.getText().toString());
		ProfileProvider.getInstance().updateProfile(profile);
	}

	/**
	 * Returns the spinner position for a mode, or 0, the ALL option, when no option has that mode.
	 */
	private int indexOfMode(BlockingMode blockingMode){
		int index = 0;
		for (final AutoreplyOption opt : options) {
			if (opt.mode == blockingMode) {
				index = opt.value;
				break;
			}
		}
		return index;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		final BlockingMode selectedMode = options[position].mode;

		// Hides the message field for OFF and shows it for every other mode.
		messageLayout
				.setVisibility(selectedMode == BlockingMode.OFF ? View.GONE
						: View.VISIBLE);

		profile.setBlockingMode(selectedMode);

		ProfileProvider.getInstance().updateProfile(profile);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android
	 * .widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}


	/**
	 * Called when the user touches the top left navigation button.
	 *
	 * @param view
	 */
	public void onClickTopLeftNavi(View view) {
		super.onBackPressed();
	}

}
