/*
 * Wizard page about allowed contacts and autoreply for the current profile. The instance is
 * retained across configuration changes. onCreateView only inflates the layout. onActivityCreated
 * looks up the widgets, embeds a contact list child fragment and attaches the click listeners.
 * refreshTexts and refreshContactInfo run at setup and again on every resume, so changes made in
 * the opened screens show when the user comes back.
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
import com.oblatia.rp1.core.profile.BlockingMode;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.view.info.ContactListFragment;
import com.oblatia.rp1.view.wizard.WizardFragment;

public final class WizardContactFragment extends WizardFragment  {

	
	private TextView titleText;

	private TextView descriptionText;

	private FrameLayout contactInfoLayout;

	private Button gotoContactListButton;

	private ContactListFragment contactInfoFragment;
	
	private TextView autoreplyInfoText;
	
	/**
	 * Tag for the child contact list fragment; onActivityCreated looks it up to reuse an existing
	 * child.
	 */
	private String fragmentTag = "this is c.i.f bozo!";

	public WizardContactFragment() {
		// empty
	}

	@Override
    public final void onCreate(Bundle savedInstanceState) {
	    // Keeps this fragment object and its fields across activity recreation; the flag is set
	    // before super.onCreate runs.
	    setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.wizard_contact, container, false);

		return result;
	}

	@Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        FragmentManager manager = getChildFragmentManager();
        
        contactInfoFragment = (ContactListFragment) manager.findFragmentByTag(fragmentTag);
        // A new child is added only when none is registered under the tag, so a restored child and
        // a new one never share the container.
        if (contactInfoFragment == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            contactInfoFragment = new ContactListFragment(9);
            transaction.add(R.id.wizard_contact_contactInfo, contactInfoFragment, fragmentTag);
            transaction.commit();
        }
        
        // The widgets are found through getView(), so this must run after onCreateView has
        // returned the inflated layout.
        titleText = (TextView) getView().findViewById(R.id.wizard_contact_title);
        descriptionText = (TextView) getView().findViewById(R.id.wizard_contact_description);
        gotoContactListButton = (Button) getView().findViewById(R.id.wiz_button_gotoContactList);
		contactInfoLayout = (FrameLayout) getView().findViewById(R.id.wizard_contact_contactInfo);
		autoreplyInfoText = (TextView) getView().findViewById(R.id.wizard_contact_sendautoreply_info);
        
        // Runs here for the first display; onResume repeats both calls.
        refreshTexts();
        refreshContactInfo();
        
        gotoContactListButton.setOnClickListener(new ContactListClickListener(this));
        autoreplyInfoText.setOnClickListener(new AutoreplySettingsClickListener(this));
    }

	@Override
	public final void onResume() {
		super.onResume();

		refreshTexts();
		refreshContactInfo();
	}

	/**
	 * Fills the title and description with the profile name. It picks the autoreply hint by
	 * blocking mode: the off text when the mode is OFF, and the on text for any other mode.
	 */
	private void refreshTexts() {
		
		String profileName = getProfile().getName();

		titleText.setText(String.format(
				getResources().getString(R.string.wizard_contact_title),
				profileName));

		descriptionText.setText(String.format(
				getResources().getString(R.string.wizard_contact_description),
				profileName));

		if(getProfile().getBlockingMode() == BlockingMode.OFF) {
			autoreplyInfoText.setText(CommonUtils.fromMarkup(
					getString(R.string.wizard_contact_sendautoreply_info_off)),
					TextView.BufferType.SPANNABLE);	
		} else {
			autoreplyInfoText.setText(CommonUtils.fromMarkup(
					getString(R.string.wizard_contact_sendautoreply_info_on)),
					TextView.BufferType.SPANNABLE);	
		}		
	}

	/**
	 * With no allowed numbers the embedded list is hidden and the button for picking contacts is
	 * shown; with one or more numbers it is the other way round.
	 */
	private void refreshContactInfo() {
		if (getProfile().getAllowedNumbers().isEmpty()) {
			contactInfoLayout.setVisibility(View.INVISIBLE);
			gotoContactListButton.setVisibility(View.VISIBLE);
		} else {
			contactInfoLayout.setVisibility(View.VISIBLE);
			gotoContactListButton.setVisibility(View.INVISIBLE);
		}
	}

}
