/*
 * Edits one saved profile: its blocking switches, three spinners for exit, ringer and auto-reply
 * modes, its name, its auto-reply text and a summary of linked calendars. The profile id comes
 * from saved state, then from intent extras, then from the selected profile. onResume reloads the
 * profile and refills every control from it. Switch and spinner changes go through
 * ProfileProvider.updateProfile as they happen, while the name and auto-reply text are written in
 * onPause. Back is refused until the name is non-blank and not used by another profile.
 */
package com.oblatia.rp1.view.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.calendar.CalendarInfo;
import com.oblatia.rp1.core.calendar.CalendarProvider;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.notification.NotificationState;
import com.oblatia.rp1.core.profile.BlockingMode;
import com.oblatia.rp1.core.profile.ExitMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.profile.RingerMode;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.view.BaseActivity;
import com.oblatia.rp1.view.app.AppListActivity;
import com.oblatia.rp1.view.calendar.CalendarSettingActivity;
import com.oblatia.rp1.view.contact.ContactListActivity;
import com.oblatia.rp1.view.main.TopScreen;
import com.oblatia.rp1.view.wizard.WizardActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
	private EditText profileNameEdit;
	private TextView autoreplyEdit;
	private CheckBox
		softBlockSwitch, offMobileDataSwitch, blockSyncSwitch, blockAppsSwitch,
		blockCallsSwitch, blockSmsSwitch;
	CheckBox offNotificationSwitch;

	private TextView
		offNotificationSummary;

	/**
	 * Maps each spinner position to its enum value. populateSpinner fills these lists so
	 * onItemSelected can turn a position back into a constant.
	 */
	private List<Object> persistenceOptions = new ArrayList<Object>();
	private List<Object> ringtoneOptions = new ArrayList<Object>();
	private List<Object> autoreplyOptions = new ArrayList<Object>();
	private TextView linkedCalendarText;

	private AppPreferences prefs;

    ProfileProvider profileManager;
    Profile profile;

	/**
	 * Only the switch-to-wizard menu item reads the wizard index back, and it passes the index on
	 * to the edit wizard.
	 */
	public static Intent createIntentAtWizard(Activity activity, long profileId, int wizardScreenIndex) {
        return new Intent(activity, SettingActivity.class)
                .putExtra("wizardIndex", wizardScreenIndex)
                .putExtra("profileId", profileId);
    }

    public static Intent createIntent(Activity activity, long profileId) {
        return new Intent(activity, SettingActivity.class)
                .putExtra("profileId", profileId);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Keeping the id lets a recreated activity reload the same profile, because onCreate reads
        // saved state before the intent.
        savedState.putLong("profileId", profile.getId());
    }

	@Override
	protected void onCreate(Bundle savedState) {
		super.initialize(savedState, false);

        profileManager = ProfileProvider.getInstance();
        {
            // Bundle.getLong returns 0 when the key is absent, so a bundle without profileId looks
            // up id 0 rather than the selected profile.
            Bundle bundle = savedState != null ? savedState : getIntent().getExtras();
            long profileId;
            if (bundle != null)
                profileId = bundle.getLong("profileId");
            else
                profileId = profileManager.getSelectedProfile().getId();

            profile = profileManager.getProfile(profileId);

        }

		prefs = new AppPreferences();

		setContentView(R.layout.setting);
		setupToolbar(R.id.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		profileNameEdit = (EditText)findViewById(R.id.settingProfileNameEdit);
		autoreplyEdit = (EditText)findViewById(R.id.settingProfileSendAutoreplyEdit);

		blockCallsSwitch = (CheckBox) findViewById(R.id.settingProfileBlockCallsSwitch);
		blockSmsSwitch = (CheckBox) findViewById(R.id.settingProfileBlockSMSSwitch);
		blockSyncSwitch = (CheckBox) findViewById(R.id.settingProfileBlockSyncSwitch);
		blockAppsSwitch = (CheckBox) findViewById(R.id.settingProfileBlockAppsSwitch);

		offMobileDataSwitch = (CheckBox) findViewById(R.id.settingProfileSwitchOffMobileDataSwitch);
		softBlockSwitch = (CheckBox) findViewById(R.id.settingProfileSoftblockSwitch);

		offNotificationSwitch = (CheckBox) findViewById(R.id.settingProfileSwitchOffNotificationSwitch);

        offNotificationSummary = (TextView)findViewById(R.id.settingProfileSwitchOffNotificationSwitchSummary);

		linkedCalendarText = (TextView)findViewById(R.id.linkedCalendarList);

		// From API 21 the mobile data switch is labelled with the Wi-Fi text.
		if (Build.VERSION.SDK_INT >= 21) {
			TextView view = ((TextView)findViewById(R.id.settingProfileSwitchOffMobileData));
			view.setText(R.string.prefs_switch_off_wifi);
		}

		// With only one profile the delete button is disabled and greyed out.
		if (!hasMultipleProfiles()) {
			Button button = ((Button)findViewById(R.id.settingProfileDeleteButton));
			button.setEnabled(false);
			button.setTextColor(getResources().getColor(R.color.grey_dark));
		}

		setTitle(R.string.prefs_title);

		// These listeners are attached before onResume sets the boxes. Each setChecked there that
		// changes a box therefore runs onCheckedChanged, which saves the value just read back into
		// the profile.
		blockCallsSwitch.setOnCheckedChangeListener(this);
		blockSmsSwitch.setOnCheckedChangeListener(this);
		blockSyncSwitch.setOnCheckedChangeListener(this);
		blockAppsSwitch.setOnCheckedChangeListener(this);
		offMobileDataSwitch.setOnCheckedChangeListener(this);
		softBlockSwitch.setOnCheckedChangeListener(this);

		// Below API 18 the notification box gets no listener, and onResume turns it off and
		// disables it.
		if (Build.VERSION.SDK_INT >= 18) {
			offNotificationSwitch.setOnClickListener(
				new NotificationToggleListener(this, this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().trackScreen("ProfileSettings");

        // Reloads the profile that the screen was opened for on every resume.
        profile = profileManager.getProfile(profile.getId());

		blockCallsSwitch.setChecked(profile.blocksCalls());
		blockSmsSwitch.setChecked(profile.blocksSms());
		offMobileDataSwitch.setChecked(profile.getAutoSwitch());
		softBlockSwitch.setChecked(profile.getKeepAwake());
		blockSyncSwitch.setChecked(profile.disablesSync());
		blockAppsSwitch.setChecked(profile.getLocked());

		// On these versions the profile's always-on value is not shown, and the summary explains
		// why.
		if (Build.VERSION.SDK_INT < 18) {
			offNotificationSwitch.setChecked(false);
			offNotificationSwitch.setEnabled(false);
			offNotificationSummary.setText(R.string.prefs_switch_off_notification_summary_4_old_dev);
		}
        else {
	        offNotificationSwitch.setChecked(profile.getAlwaysOn());
        }

        {
	        Spinner persistenceSpinner = (Spinner)findViewById(R.id.settingProfilePersistence);
	        // Labels are matched to ExitMode.values() by position, so this order must follow the
	        // enum's declaration order. The same rule holds for the ringer and auto-reply arrays
	        // below.
	        final int[] values = new int[] {
		        R.string.prefs_persistence_long_press,
				R.string.prefs_persistence_cable_and_long_press,
				R.string.prefs_persistence_no_exit,
				R.string.prefs_persistence_1_min_delay };

		    populateSpinner(ExitMode.values(),  profile.getExitMode(), values, persistenceSpinner, persistenceOptions);
        }

        {
        	Spinner ringerModeSpinner = (Spinner)findViewById(R.id.settingProfileRingtone);
            populateSpinner(RingerMode.values(), profile.getRingerMode(), new int[] {
                    R.string.prefs_ringtone_normal,
                    R.string.prefs_ringtone_vibrate,
                    R.string.prefs_ringtone_muted
            }, ringerModeSpinner, ringtoneOptions);
        }

        {
	        Spinner blockingModeSpinner = (Spinner)findViewById(R.id.settingProfileSendAutoreplySpinner);
			populateSpinner(BlockingMode.values(), profile.getBlockingMode(), new int[] {
				R.string.prefs_auto_reply_all,
				R.string.prefs_auto_reply_only_mobile,
				R.string.prefs_auto_reply_only_known,
				R.string.prefs_auto_reply_known_and_mobile,
				R.string.prefs_auto_reply_off
			}, blockingModeSpinner, autoreplyOptions);
        }

		profileNameEdit.setText(profile.getName());
		profileNameEdit.clearFocus();
		autoreplyEdit.setText(profile.getDescription());

		linkedCalendarText.setText(getCalendarDescription());
		findViewById(R.id.settings_top_layout).requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request 101 turns always-on on only if the notification listener is enabled at that
			// moment. resultCode is not read, and other request codes are ignored.
			case 101:
			if (NotificationState.isListenerEnabled(this)) {
				profile.setAlwaysOn(true);
				profileManager.updateProfile(profile);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
        super.onPause();
		boolean update = false;

		// The name is stored untrimmed, as typed. updateProfile runs at most once, and only when
		// the name or the auto-reply text differs from the profile.
		String name = profileNameEdit.getText().toString();
		if (!name.equals(profile.getName())) {
			profile.setName(name);
			update = true;
		}
		String autoReply = autoreplyEdit.getText().toString();
		if (!autoReply.equals(profile.getDescription())) {
			profile.setDescription(autoReply);
			update = true;
		}

		if (update) {
			profileManager.updateProfile(profile);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.wizardAddProfile: {
                Intent wizardIntent = WizardActivity.createAddProfileIntent(this);
                GlobalContext.getInstance().router.launchIntent(this, wizardIntent);
                return true;
            }
			case R.id.wizardSwitchToWizard: {
				// Without a wizardIndex extra the wizard opens at screen 0.
				int index = 0;
				if (getIntent().hasExtra("wizardIndex"))
					index = getIntent().getExtras().getInt("wizardIndex");

				AppLog.debug("SETTINGS", "going to wizard on index " + index);

                Intent i = WizardActivity.createEditProfileIntent(
                        this, profile.getId(), index);
                GlobalContext.getInstance().router.launchIntentWithDefault(this, i, true);

                prefs.setFlag(BooleanSetting.ProfileAdvancedMode, false);
                finish();
                return true;
            }
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long arg3) {

		// Enum constants are compared by identity, and the profile is written only when the chosen
		// mode differs from the stored one.
		if (R.id.settingProfilePersistence == adapter.getId()) {
			ExitMode mode = (ExitMode) persistenceOptions.get(position);
			if (profile.getExitMode() != mode) {
				profile.setExitMode(mode);
				profileManager.updateProfile(profile);
			}
		}

		else if (R.id.settingProfileRingtone == adapter.getId()) {
			RingerMode mode = (RingerMode) ringtoneOptions.get(position);
			if (profile.getRingerMode() != mode) {
				profile.setRingerMode(mode);
				profileManager.updateProfile(profile);
			}
		}

		else if (R.id.settingProfileSendAutoreplySpinner == adapter.getId()) {
			// This branch saves a changed mode, and on every selection it shows the auto-reply
			// message layout for any mode except OFF.
			BlockingMode mode = (BlockingMode) autoreplyOptions.get(position);
			AppLog.debug("SETTINGS", "onAutoreplyItemSelected " + position + ", " + mode);
			if (profile.getBlockingMode() != mode) {
				AppLog.debug("SETTINGS", "onAutoreplyItemSelected -> changing");
				profile.setBlockingMode(mode);
				profileManager.updateProfile(profile);
			}
			((LinearLayout) findViewById(R.id.settingProfileSendAutoreplyMessageLayout)).setVisibility(
					autoreplyOptions.get(position) == BlockingMode.OFF ? View.GONE : View.VISIBLE);
		}
	}

	@Override
    public void onBackPressed() {
        // A blank or whitespace-only name blocks leaving. So does the name of another saved
        // profile; neither case calls super.
        final String name = profileNameEdit.getText().toString().trim();
        if (name.equals("")) {
            Toast.makeText(this, R.string.prefs_profile_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ProfileProvider.getInstance().hasProfileNamed(name, profile.getId())) {
            Toast.makeText(this, R.string.prefs_profile_name_used, Toast.LENGTH_SHORT).show();
        }
        else {
	        // A valid name leaves by launching the Offtime top screen through the router and
	        // finishing, without calling the default back handling.
	        Intent intent = GlobalContext.getInstance().router.getScreenIntent(this, TopScreen.Offtime);
	        GlobalContext.getInstance().router.launchIntent(this, intent);
            finish();
        }
    }

    @Override
	public void onNothingSelected(AdapterView<?> adapter) {

	}

	/**
	 * These three pickers open their screens without a profile id extra.
	 */
	public void onClickSelectApp(View view) {
		Intent intent = new Intent(this, AppListActivity.class);
		startActivity(intent);
	}
	public void onClickSelectContact(View view) {
		Intent intent = new Intent(this, ContactListActivity.class);
		startActivity(intent);
	}
	public void onClickCalendarSetup(View view) {
		Intent intent = new Intent(this, CalendarSettingActivity.class);
		startActivity(intent);
	}

    /**
     * The dialog names the selected profile from ProfileProvider, which need not be the profile
     * this screen edits.
     */
    public static void showDeleteDialog(final Activity activity) {
        Profile profile = ProfileProvider.getInstance().getSelectedProfile();
        new AlertDialog.Builder(activity)
                .setTitle(String.format(activity.getString(R.string.wizard_delete_dialog_title), profile.getName()))
                .setMessage(R.string.wizard_delete_dialog_text)
                .setPositiveButton(R.string.wizard_delete_dialog_yes, new ExitDialogListener(activity))
                .setNegativeButton(R.string.wizard_delete_dialog_cancel, new DismissDialogListener())
                .show();
    }

	public void onClickDeleteProfile(View view) {
		// The check is repeated at click time, so with one profile the click does nothing.
		if (hasMultipleProfiles())
			showDeleteDialog(this);
	}

	/**
	 * True when ProfileProvider holds more than one profile. Both the delete button state and its
	 * click use this.
	 */
	private static boolean hasMultipleProfiles() {
        ProfileProvider manager = ProfileProvider.getInstance();
        return manager.getProfileCount() > 1;
	}


    /**
     * strings must give one label per entry of values, in the same order, because texts is sized
     * by strings and indexed by each value's position. Example: RingerMode values with the three
     * ringer labels and the second constant as current give currentIndex 1. A current value that
     * matches none leaves index 0, the first entry.
     */
    private void populateSpinner(Object[] values, Object currentValue, int[] strings, Spinner spinner, List<Object> indexMapping) {
        // The listener is detached while the adapter and selection are replaced.
        // SpinnerListenerAttacher is then posted to run later on the UI thread, after this method
        // returns.
        spinner.setOnItemSelectedListener(null);

        {
            indexMapping.clear();
            int currentIndex = 0;
            int index = 0;
            String[] texts = new String[strings.length];
            for (Object value : values) {
                texts[index] = getString(strings[index]);
                indexMapping.add(value);
                if (value == currentValue) {
                    currentIndex = index;
                }
                ++index;
            }
            ArrayAdapter<String> adapter
                    = new ArrayAdapter<String>(this, R.layout.spinner_item, texts);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(currentIndex);
        }

		spinner.post(new SpinnerListenerAttacher(this, spinner, this));
    }

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Each known switch changes one profile setting and then saves the whole profile. Ids not
		// listed here are ignored.
		switch (compoundButton.getId()) {
		case R.id.settingProfileBlockCallsSwitch:
			profile.getBlockFlags().setBlockCalls(isChecked);
			profileManager.updateProfile(profile);
			break;
		case R.id.settingProfileBlockSMSSwitch:
			profile.getBlockFlags().setBlockMessages(isChecked);
			profileManager.updateProfile(profile);
			break;
		case R.id.settingProfileSoftblockSwitch:
			profile.setKeepAwake(isChecked);
			profileManager.updateProfile(profile);
			break;
		case R.id.settingProfileBlockSyncSwitch:
			profile.getBlockFlags().setDisableSync(isChecked);
			profileManager.updateProfile(profile);
			break;
		case R.id.settingProfileSwitchOffMobileDataSwitch:
			profile.setAutoSwitch(isChecked);
			profileManager.updateProfile(profile);
			break;
		case R.id.settingProfileBlockAppsSwitch:
			profile.setLocked(isChecked);
			profileManager.updateProfile(profile);
			break;
		}
	}

	private String getCalendarDescription() {
		// Example: calendars "Work" and "Home" with keyword "focus" give "Work, Home (focus)".
		// With no calendars the result is "", and the keyword is not read.
		long[] profiles = {profile.getId()};
		CalendarProvider calendarProv = new CalendarProvider(this);
		List<CalendarInfo> calendars = calendarProv.getCalendars(profiles);

		String description = "";
		if (!calendars.isEmpty()) {
			StringBuilder calendarNames = new StringBuilder();
			// A separator goes before every name except the first.
			for (CalendarInfo calendar : calendars) {
				if (calendarNames.length() != 0)
					calendarNames.append(", ");
				calendarNames.append(calendar.displayName);
			}

			String key = calendarProv.getLinkedKeyword(profile.getId());
			AppLog.debug("SETTINGS", "keyword: " + key);
			// The keyword is added in parentheses only when TextUtils.isEmpty finds it neither
			// null nor empty.
			if (!TextUtils.isEmpty(key))
				calendarNames.append(" (").append(key).append(")");

			description = calendarNames.toString();
		}

		return description;
	}
}
