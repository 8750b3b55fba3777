/*
 * Fills the settings screen from GlobalSettings: each check box is set from its stored value and
 * routed to one shared handler that calls the matching setter, and a spinner picks the app
 * detection method. The device admin box differs: it asks the system to grant or revoke the
 * rights, and its state is re-read from the system when the grant request returns.
 */
package com.oblatia.rp1.view.globalsettings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.blocker.DetectorType;
import com.oblatia.rp1.core.receiver.OfftimeAdminReceiver;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.view.BaseActivity;

/**
 * Edits the settings that GlobalSettings holds, and device administration. Every change is saved
 * at once.
 */
public class GlobalSettingsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Fetched once in onCreate and used by every handler, so all writes go to the same instance.
	 */
	private GlobalSettings settings;
	/**
	 * Kept so onActivityResult can reset the box to the real admin state.
	 */
	private CheckBox deviceAdminSwitch;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		settings = GlobalSettings.getInstance();

		setContentView(R.layout.global_settings);
		setupToolbar(R.id.toolbar).setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.global_settings_title);

		bindSwitch(R.id.globalSettingsProfilesEnabledSwitch, settings.isProfilesEnabled());
		bindSwitch(R.id.globalSettingsHabitLoggingSwitch, settings.isHabitLogging());
		bindSwitch(R.id.globalSettingsAllowStatisticsSwitch, settings.isAllowStatistics());
		bindSwitch(R.id.globalSettingsInsightsNotifSwitch, settings.isShowInsightsNotif());
		bindSwitch(R.id.globalSettingsFilterAppsSwitch, settings.isFilterApps());
		bindSwitch(R.id.globalSettingsShowReminderSwitch, settings.isShowReminder());
		bindSwitch(R.id.globalSettingsTranslationsSwitch, settings.isCommunityTranslations());
		// This box mirrors the system's admin state, not a stored setting.
		deviceAdminSwitch = bindSwitch(R.id.globalSettingsDeviceAdminSwitch, OfftimeAdminReceiver.isDeviceAdmin(this));

		// In the order of DetectorType.values()
		String[] texts = new String[] {
			getString(R.string.global_settings_detection_tasks),
			getString(R.string.global_settings_detection_processes),
			getString(R.string.global_settings_detection_usage_stats) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, texts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner detectionSpinner = (Spinner) findViewById(R.id.globalSettingsDetectionSpinner);
		detectionSpinner.setAdapter(adapter);
		// The ordinal is a valid position only because the texts follow DetectorType.values()
		// order.
		detectionSpinner.setSelection(settings.getAppDetectionMethod().ordinal());
		detectionSpinner.setOnItemSelectedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().trackScreen("GlobalSettings");
	}

	private CheckBox bindSwitch(int id, boolean checked) {
		CheckBox box = (CheckBox) findViewById(id);
		// The state is set before the listener is attached, so filling the screen writes nothing
		// back.
		box.setChecked(checked);
		box.setOnCheckedChangeListener(this);
		return box;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// The view id picks the setter; an id with no case is ignored.
		switch (compoundButton.getId()) {
		case R.id.globalSettingsProfilesEnabledSwitch:
			settings.setProfilesEnabled(isChecked);
			break;
		case R.id.globalSettingsHabitLoggingSwitch:
			settings.setHabitLogging(isChecked);
			break;
		case R.id.globalSettingsAllowStatisticsSwitch:
			settings.setAllowStatistics(isChecked);
			break;
		case R.id.globalSettingsInsightsNotifSwitch:
			settings.setShowInsightsNotif(isChecked);
			break;
		case R.id.globalSettingsFilterAppsSwitch:
			settings.setFilterApps(isChecked);
			break;
		case R.id.globalSettingsShowReminderSwitch:
			settings.setShowReminder(isChecked);
			break;
		case R.id.globalSettingsTranslationsSwitch:
			settings.setCommunityTranslations(isChecked);
			break;
		case R.id.globalSettingsDeviceAdminSwitch:
			// Checking asks the system for the rights; the answer comes back in onActivityResult.
			if (isChecked && !OfftimeAdminReceiver.isDeviceAdmin(this)) {
				// Checking when already admin, or unchecking when not, makes no call.
				OfftimeAdminReceiver.triggerRequest(this);
			} else if (!isChecked && OfftimeAdminReceiver.isDeviceAdmin(this)) {
				((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE))
					.removeActiveAdmin(new ComponentName(this, OfftimeAdminReceiver.class));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Setting the box here runs onCheckedChanged again, but both outcomes are no-ops there:
		// granted gives checked and admin, refused gives unchecked and not admin. Other request
		// codes go to the base class.
		if (requestCode == 19191) {
			deviceAdminSwitch.setChecked(OfftimeAdminReceiver.isDeviceAdmin(this));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		// The position indexes values() directly, e.g. position 2 picks the third constant, the
		// usage stats entry.
		DetectorType type = DetectorType.values()[position];
		// Re-selecting the current method writes nothing.
		if (type != settings.getAppDetectionMethod()) {
			AppLog.debug("GlobalSettings", "app detection method " + type);
			settings.setAppDetectionMethod(type);
			// Only a real change gets here, so the restart message shows once per change, with the
			// new type's code.
			AppPreferences.showRestartMessage(this, type.code);
		}
	}

	/**
	 * Nothing selected keeps the stored method.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}
}
