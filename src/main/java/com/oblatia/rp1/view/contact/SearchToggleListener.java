/*
 * Toggles the search panel when the search icon is tapped. Opening it remembers the current
 * filter, switches to all contacts, clears the search text, cross-fades the search panel in over
 * the options panel and shows the keyboard. Closing it restores the remembered filter, fades back
 * and hides the keyboard. Either way, the spinner's selected-count label is refreshed afterwards.
 */
package com.oblatia.rp1.view.contact;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;

final class SearchToggleListener implements View.OnClickListener {
    private ContactListActivity activity;
    /**
     * The filter in effect when search opened, restored on close; since searchVisible starts
     * false, a close always follows an open.
     */
    private ContactFilterType savedFilterType;

    SearchToggleListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AppLog.debug("CONTACTLIST", "searchField toggled");

        activity.searchVisible = !activity.searchVisible;

        AppLog.debug("CONTACTLIST", "search is visible now: " + activity.searchVisible);

        final RelativeLayout searchPanel = (RelativeLayout) activity.findViewById(R.id.contactListSearch);
        final RelativeLayout contactPanel = (RelativeLayout) activity.findViewById(R.id.contactListOptions);

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(ContactListActivity.INPUT_METHOD_SERVICE);
        if (activity.searchVisible) {
            // show and focus search field
            savedFilterType = activity.filterType;
            // Search always covers all contacts, so the list is rebuilt from allContacts before
            // typing starts.
            activity.setFilterType(ContactFilterType.AllContacts);
            // Clearing the text sends an empty query through SearchTextWatcher, which resets the
            // filter to every item.
            activity.searchEdit.setText("");
            // fade
            searchPanel.startAnimation(activity.fadeIn);
            contactPanel.startAnimation(activity.fadeOut);
            searchPanel.setVisibility(View.VISIBLE);
            activity.searchEdit.setVisibility(View.VISIBLE);
            contactPanel.setVisibility(View.GONE);
            activity.searchEdit.requestFocus();
            imm.showSoftInput(activity.searchEdit, 1);

            activity.searchToggle.setBackgroundResource(R.drawable.ic_action_search_cancel);

        } else {
            // hide search field
            activity.setFilterType(savedFilterType);
            // fade
            contactPanel.setVisibility(View.VISIBLE);
            contactPanel.startAnimation(activity.fadeIn);
            searchPanel.startAnimation(activity.fadeOut);
            searchPanel.setVisibility(View.GONE);
            activity.searchEdit.setVisibility(View.GONE);

            activity.searchToggle.setBackgroundResource(R.drawable.ic_action_search_alt);

            imm.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
        }

        // update spinner label
        AppLog.debug("CONTACTLIST", "updateSelectedItemLabel");
        // Index removal followed by insertion at position 2 replaces the selected-count label.
        activity.spinnerItems.remove(ContactFilterType.SelectedContacts.code);
        activity.spinnerItems.add(ContactFilterType.SelectedContacts.code, activity.getSelectedLabel());
        activity.spinnerAdapter.notifyDataSetChanged();

        AppLog.debug("CONTACTLIST", "onItemClick end");
    }
}
