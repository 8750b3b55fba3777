/*
 * Wizard page listing the profile types. setNavigator locks proceeding. When a type is applied,
 * applyProfileType stores it on the activity, unlocks proceeding and notifies the activity. When
 * the page returns, onResume unlocks again and re-checks the stored type.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.ProfileType;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.wizard.WizardFragment;
import com.oblatia.rp1.view.wizard.WizardNavigator;

import java.util.Arrays;
import java.util.List;

public final class WizardProfileListFragment extends WizardFragment {

	private static String TAG3 = "WizardProfileListFragment";
	WizardNavigator callback;
	ListView listView;
	/**
	 * Row order of the list: it has to match the order of the displayed string array, because a
	 * type's index here is used as its row position.
	 */
	final ProfileType[] profileTypes = new ProfileType[] {
			ProfileType.WORK, 
			ProfileType.FAMILY, 
			ProfileType.TOTALOFFTIME, 
			ProfileType.CUSTOM };

	/**
	 * Applies the chosen profile type and lets the wizard proceed.
	 */
	static void applyProfileType(WizardProfileListFragment fragment, ProfileType type) {
		// The type is stored before the activity is told it changed, and the fragment's navigator
		// must already be set.
		fragment.activity.setProfileType(type);
		fragment.callback.unlockProceed();
		fragment.activity.onProfileTypeChanged();
	}

	// ---- LIFECYCLE ---------- ---------- ---------- ---------- ----------

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.wizard_profile_list, container, false);
		listView = (ListView) result.findViewById(R.id.wizard_profile_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		return result;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] list = getResources().getStringArray(R.array.wizard_profile_list_profiles);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.basic_listview_item, list);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener( new ProfileItemClickListener(this) );
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		// A type picked earlier leaves the wizard free to proceed.
		if (activity.getProfileType() != ProfileType.NONE) {
			callback.unlockProceed();
		}
		
		if(activity.getProfileType() != ProfileType.NONE) {
			List<ProfileType> types = Arrays.asList(profileTypes);
			// For example, FAMILY gives index 1, so the second row is scrolled to and checked; a
			// type missing from profileTypes gives -1.
			int index = types.indexOf(activity.getProfileType());
			AppLog.debug(TAG3, "selected index : " + index);
			listView.setSelection(index);
			listView.setItemChecked(index, true);
		}
	}

	// ---- CALLBACKS ---------- ---------- ---------- ---------- ----------
	
	@Override
	public final void setNavigator(WizardNavigator callbackL) {
		this.callback = callbackL;
		// Proceeding stays locked until a type is applied or onResume finds one already set.
		this.callback.lockProceed();
	}

}
