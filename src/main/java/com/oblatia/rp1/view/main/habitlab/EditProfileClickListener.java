/*
 * Click handler for the edit-profile button that opens the settings screen for the profile
 * ProfileProvider currently has selected, using the fragment's activity as context.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.view.View;

import com.oblatia.rp1.view.setting.SettingActivity;

final class EditProfileClickListener implements View.OnClickListener {

    private MainFragment owner;

    EditProfileClickListener(MainFragment parent) {
        super();
        this.owner = parent;
    }

    @Override
    public final void onClick(View view) {
        // This reads profileManager, which MainFragment assigns in onResume; that is also where
        // MainFragment installs this listener, so the field is set by then.
        owner.startActivity(SettingActivity.createIntent(owner.getActivity(), owner.profileManager.getSelectedProfile().getId()));
    }
}
