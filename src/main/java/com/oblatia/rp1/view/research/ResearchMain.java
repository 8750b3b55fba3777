/*
 * Research screen that takes a code typed by the user and grants access to the Offtime feature.
 * Whether f.c() returns null picks the step: on null the code goes to f.b, otherwise it goes to
 * validateSecondCode on the returned object. After a first code is accepted, group HU_A activates
 * Offtime at once, and any other group is shown the activated text and must enter a second code.
 * Each resume opens CheckAppBlockingActivity until the AppBlockingWorks flag is set.
 */
package com.oblatia.rp1.view.research;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.f;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.profile.ProfileType;
import com.oblatia.rp1.core.research.ResearchCodeCheck;
import com.oblatia.rp1.core.research.ResearchGroup;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.view.BaseActivity;

public class ResearchMain extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_research_main);
		setupToolbar(R.id.toolbar);
        setTitle(R.string.research_screen_title);

		View button = findViewById(R.id.research_enter_code_button);
		button.setOnClickListener(this);

		// A non-null result puts a newly created screen straight into its activated state.
		ResearchCodeCheck codeCheck = f.c();
		if (codeCheck != null)
			showActivatedState();
	}

    @Override
    protected void onResume() {
        super.onResume();

        // An exception while reading the flag is swallowed, and that resume simply skips the
        // check.
        try {
            AppPreferences prefs = new AppPreferences();
            boolean appBlockingWorks = prefs.getFlag(BooleanSetting.AppBlockingWorks);
            if (!appBlockingWorks) {
                Intent intent = new Intent(this, CheckAppBlockingActivity.class);
                startActivityForResult(intent, 1);
            }
        } catch (Exception e) {
        }
    }

    @Override
	public void onClick(View view) {

		TextView codeText = (TextView)findViewById(R.id.research_enter_code_input);
		// Leading and trailing spaces are trimmed before the code is checked, logged and sent to
		// analytics.
		String code = codeText.getText().toString().trim();

		AppLog.debug("Research", "onClick code: " + code);

		ResearchCodeCheck codeCheck = f.c();
		if (codeCheck == null) {
			AppLog.debug("Research", "validateFirst");
			if (f.b(code)) {
				Analytics.getInstance().track("code-validated", "first", code);
				AppLog.debug("Research", "code validated");
				// f.c() is read again after the first code is accepted, and only group HU_A gets
				// Offtime right away.
				boolean accessToOfftime = f.c().group == ResearchGroup.HU_A;
				if (accessToOfftime) {
					activateOfftime();
					GlobalContext.resumeRoute();
				}
				else {
					AppLog.debug("Research", "late access to offtime");
					showActivatedState();
				}
			}
			else {
				Toast.makeText(this, R.string.research_code_invalid, Toast.LENGTH_SHORT).show();
			}
		}
		else {
			AppLog.debug("Research", "validateSecond");
			if (codeCheck.validateSecondCode(code)) {
				Analytics.getInstance().track("code-validated", "second", code);
				AppLog.debug("Research", "second code validated");
				activateOfftime();
				GlobalContext.resumeRoute();
			}
			else {
				Toast.makeText(this, R.string.research_code_invalid, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Clears the input so a second code can be typed, and replaces the main text with the
	 * secondary and activated texts.
	 */
	private void showActivatedState() {
		EditText editCode = (EditText)findViewById(R.id.research_enter_code_input);
		editCode.setText("");
		findViewById(R.id.research_screen_main_text).setVisibility(View.GONE);
		findViewById(R.id.research_screen_secondary_text).setVisibility(View.VISIBLE);
		findViewById(R.id.research_screen_activated_text).setVisibility(View.VISIBLE);
	}

	/**
	 * Grants Offtime access, then builds a new profile. TOTALOFFTIME is applied before the profile
	 * is activated and selected.
	 */
	private void activateOfftime() {
		AppLog.debug("Research", "activateOfftime");
		new AccessStore(this).setFeatureAccessed(AccessFeature.Offtime, true);

		ProfileProvider profileManager = ProfileProvider.getInstance();
		Profile profile = profileManager.createProfile();
		profileManager.applyProfileType(profile, ProfileType.TOTALOFFTIME);
		profileManager.activateProfile(profile);
		profileManager.selectProfile(profile);
	}

}
