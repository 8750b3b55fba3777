/*
 * Wizard page about the apps of the current profile. onCreateView inflates the layout and keeps
 * its views. onActivityCreated embeds an app list child fragment and wires two click listeners,
 * which call back into this fragment. onResume refreshes the texts and visibilities from the
 * profile each time the page is shown, so exactly one of the list area and the app list button is
 * visible.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.view.info.AppListFragment;
import com.oblatia.rp1.view.info.PersistenceDialogFragment;
import com.oblatia.rp1.view.wizard.WizardFragment;

public final class WizardAppFragment extends WizardFragment {

	private TextView descriptionText;

	private Button appListButton;

	private FrameLayout appInfoLayout;
	
	private TextView   persistenceLevelText;
	
	private AppListFragment appListFragment;
	
	/**
	 * Tag under which the child app list fragment is registered, so a later onActivityCreated
	 * finds the existing child instead of adding a second one.
	 */
	private String fragmentTag = "this is a.i.f bitch!";

	private TextView disabledInfoText;
	
	/**
	 * Package-private so PersistenceClickListener can show it.
	 */
	PersistenceDialogFragment persistenceDialog;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.wizard_app, container, false);

		descriptionText = (TextView) result.findViewById(R.id.wizard_app_description);
		appListButton = (Button) result.findViewById(R.id.wiz_button_gotoAppList);
		appInfoLayout = (FrameLayout) result.findViewById(R.id.wizard_app_appInfo);
		persistenceLevelText = (TextView) result.findViewById(R.id.wizard_app_persistenceLevel);
		disabledInfoText = (TextView) result.findViewById(R.id.wizard_mobiledata_disabled_choose_apps_info);
		
		return result;
	}
	
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager manager = getChildFragmentManager();
        // After a configuration change the child manager may still hold the fragment; adding one
        // only when the lookup fails keeps a single child in the container.
        appListFragment = (AppListFragment) manager.findFragmentByTag(fragmentTag);
        if (appListFragment == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            appListFragment = new AppListFragment(9);
            transaction.add(R.id.wizard_app_appInfo, appListFragment, fragmentTag);
            transaction.commit();
        }
        persistenceDialog = new PersistenceDialogFragment();
        appListButton.setOnClickListener(new AppListClickListener(this));
        persistenceLevelText.setOnClickListener(new PersistenceClickListener(this));
    }
	
	@Override
	public final void onResume() {
		super.onResume();

		// A non-empty collection shows the embedded list and hides the button; an empty one does
		// the reverse. INVISIBLE keeps the hidden view's layout space.
		boolean hasBlockedApps = !getProfile().getBlockedNumbers().isEmpty();
		
		appInfoLayout.setVisibility(hasBlockedApps ? View.VISIBLE : View.INVISIBLE);
		appListButton.setVisibility(hasBlockedApps ? View.INVISIBLE : View.VISIBLE);
		
		descriptionText.setText(String.format(getString(R.string.wizard_app_description), getProfile().getName()));
		persistenceLevelText.setText(CommonUtils.fromMarkup(getString(R.string.wizard_app_persistencelevel)), TextView.BufferType.SPANNABLE);
		// The info line is shown only while the profile's auto-switch flag is set.
		disabledInfoText.setVisibility(!getProfile().getAutoSwitch() ? View.GONE : View.VISIBLE);
	}

}
