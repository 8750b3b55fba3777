/*
 * Main profile screen: a knob for choosing a time range, a spinner of active profiles, and two
 * child fragments showing what the selected profile blocks. onCreateView inflates the layout,
 * attaches a ProfileStartListener to the knob and wires up the spinner. onResume reloads profiles
 * from ProfileProvider, refills the spinner, restores the knob and replaces the child fragments. A
 * spinner choice is written back to ProfileProvider, and the knob listener and edit button read it
 * from there. profileManager and activity are package-visible so the listeners can reach them.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.font.FontManager;
import com.oblatia.rp1.view.info.AppListFragment;
import com.oblatia.rp1.view.info.ContactListFragment;
import com.oblatia.rp1.view.main.KnobView;
import com.oblatia.rp1.view.main.TopScreen;
import com.oblatia.rp1.view.main.TypedAttributes;

import java.util.ArrayList;
import java.util.List;

public final class MainFragment extends BaseMainFragment implements AdapterView.OnItemSelectedListener {
	/**
	 * This is assigned only in onResume, so it is null between onCreateView and the first resume.
	 */
	ProfileProvider profileManager;
	private AppPreferences helper;
	/**
	 * The host activity, captured in onCreateView; the dialog and scheduling code in
	 * ProfileStartListener uses it as its Context.
	 */
	Context activity;
	private Spinner profileSpinner;
	/**
	 * A snapshot of the active profiles. Spinner positions index straight into it, so it must stay
	 * in the same order as the adapter built from it.
	 */
	private List profiles;
	private KnobView knobView;
	private ContactListFragment contactsInfoFragment;
	private AppListFragment appsInfoFragment;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppLog.debug("MAIN", "onCreateView");

		activity = getActivity();
		helper = new AppPreferences();

		View layout = inflater.inflate(R.layout.knob_screen, container, false);
		knobView = (KnobView) layout.findViewById(R.id.mainKnob);
		knobView.setListener(new ProfileStartListener(this));

		// The spinner can be used only when no scheduled profile exists; onRangeScheduled later
		// disables it and onUpdate enables it again.
		boolean overrideActive = (ProfileProvider.getScheduledProfile() == null);
		profileSpinner = (Spinner) layout.findViewById(R.id.mainProfiles);
		profileSpinner.setOnItemSelectedListener(this);
		setSpinnerEnabled(overrideActive);
		return layout;
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		AppLog.debug("MAIN", "onResume");
		Analytics.getInstance().subscribe(TopScreen.Offtime.label);

		profileManager = ProfileProvider.getInstance();
		// Copied into a new list so that positions stay fixed between refreshProfileSpinner and
		// onItemSelected.
		profiles = new ArrayList<Profile>(profileManager.getActiveProfiles());
		refreshProfileSpinner();

		ImageButton editProfileButton = ((ImageButton) this.getView().findViewById(R.id.drawer_menu_main_edit_profile));
		// The icon shows gears in advanced profile mode and a single gear otherwise.
		editProfileButton.setImageResource((helper.getFlag(BooleanSetting.ProfileAdvancedMode)? R.drawable.ic_action_gears : R.drawable.ic_action_gear));
		editProfileButton.setOnClickListener(new EditProfileClickListener(this));

		FontManager.replaceFont(getActivity());

		knobView.restoreState();

		TypedAttributes.showTranslationPopupIfNeeded(getActivity());

		Profile selectedProfile = profileManager.getSelectedProfile();
		// Each info list is visible only when the selected profile locks apps, or blocks calls or
		// SMS; otherwise it keeps its space but is invisible.
		appsInfoFragment = new AppListFragment(selectedProfile.getLocked()? View.VISIBLE : View.INVISIBLE);
		contactsInfoFragment = new ContactListFragment(selectedProfile.blocksCallOrSms()? View.VISIBLE : View.INVISIBLE);
		// Replacing both children on every resume rebuilds them from whichever profile is selected
		// now.
		getChildFragmentManager()
			.beginTransaction()
			.replace(R.id.main_apps_info, appsInfoFragment)
			.replace(R.id.main_contacts_info, contactsInfoFragment)
			.commit();
	}
	
	@Override
	public final int getTitleRes() {
		return R.string.offtime_screen_title;
	}
	
	/**
	 * Names are added in list order and the selection is set by index. For example, with profiles
	 * [Work, Sleep] and Sleep selected, the spinner shows position 1.
	 */
	private void refreshProfileSpinner() {
		AppLog.debug("MAIN", "setProfilesInSpinner, #profiles: " + profiles.size());

		List<String> profileNames = new ArrayList<String>();
		for (Profile d : (List<Profile>) profiles) {
			profileNames.add(d.getName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter(activity, R.layout.profile_spinner_item, profileNames);
		adapter.setDropDownViewResource(R.layout.profile_spinner_item_dropdown);

		profileSpinner.setAdapter(adapter);
		FontManager.applyDefaultFont(profileSpinner);

		Profile selectedProfile = ProfileProvider.getInstance().getSelectedProfile();
		int profileIndex = profiles.indexOf(selectedProfile);
		profileSpinner.setSelection(profileIndex);
	}

	/**
	 * Selects the chosen profile in ProfileProvider, where the knob and the info lists read it.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> adapter, View view, int position, long profileId) {
		// position indexes profiles directly, because the adapter was built from that list in the
		// same order.
		profileManager.selectProfile((Profile) profiles.get(position));
	}

	@Override
	public final void onNothingSelected(AdapterView adapterView) {
		// Do nothing
	}

	/**
	 * Enabled and clickable are both switched so that the dropdown cannot be opened while a
	 * scheduled profile is pending; ProfileStartListener calls this.
	 */
	void setSpinnerEnabled(boolean isEnabled) {
		this.profileSpinner.setEnabled(isEnabled);
		this.profileSpinner.setClickable(isEnabled);
	}
}
