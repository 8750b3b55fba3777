package com.oblatia.rp1.view.app;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;

/*
 * The search toggle click listener implementation.
 */
final class SearchToggleListener implements View.OnClickListener {

    /* cache for saved filter type */
    private AppFilterType savedFilterType;

    /* parent activity */
    private AppListActivity activity;

    /*
     * Creates a new instance of SearchToggleListener.
     */
    SearchToggleListener(AppListActivity activity) {
        this.activity = activity;
    }

    /**
     * Alternates between showing and hiding search based on searchVisible, which flips at the end
     * of every click.
     */
    @Override
    public final void onClick(View v) {
        AppLog.debug(AppListActivity.TAG, "searchField toggled");

        /* get references */
        activity.searchToggle = (ImageView) activity.findViewById(R.id.appListSearchToggle);
        EditText searchEdit = (EditText) activity.findViewById(R.id.appSearchEdit);
        RelativeLayout searchLayout = (RelativeLayout) activity.findViewById(R.id.appListSearch);
        RelativeLayout optionsLayout = (RelativeLayout) activity.findViewById(R.id.appListOptions);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!activity.searchVisible) {

            // Switching to all apps first makes the search cover every app, because the filter
            // only searches the items of the current adapter.
            AppLog.debug(AppListActivity.TAG, "search visible");

            /* save selected type so we can restore it after de-activating search */
            savedFilterType = activity.filterType;

            /* select all apps for searching */
            activity.setFilterType(AppFilterType.AllApps);

            /* show search input, hide options */
            searchLayout.startAnimation(activity.fadeIn);
            optionsLayout.startAnimation(activity.fadeOut);
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.VISIBLE);
            // The fade-out uses fillAfter, so setting GONE is what actually takes the options row
            // out of the layout.
            optionsLayout.setVisibility(View.GONE);

            /* set focus to search input edit field */
            searchEdit.setFocusableInTouchMode(true);
            // The field must be focusable in touch mode first, or requestFocus has no effect while
            // the user is touching the screen.
            searchEdit.requestFocus();

            /* show soft keyboard */
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

            /* make sure our search icon shows the cancel version */
            activity.searchToggle.setBackgroundResource(R.drawable.ic_action_search_cancel);

        } else {
            // The text is cleared before the filter type is restored, so the saved list is shown
            // with an empty search field.
            AppLog.debug(AppListActivity.TAG, "search hidden");

            /* reset search edit field */
            searchEdit.setText("");
            // savedFilterType was stored by the click that showed search. Search starts hidden, so
            // it is always set here.
            activity.setFilterType(savedFilterType);

            /* show options, hide search edit field */
            optionsLayout.setVisibility(View.VISIBLE);
            optionsLayout.startAnimation(activity.fadeIn);
            searchLayout.startAnimation(activity.fadeOut);
            searchLayout.setVisibility(View.GONE);
            searchEdit.setVisibility(View.GONE);

            /* make sure our search icon shows the search symbol */
            activity.searchToggle.setBackgroundResource(R.drawable.ic_action_search_alt);

            /* hide soft keyboard */
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }

        /* toggle the status */
        activity.searchVisible = !activity.searchVisible;
        // Both branches rebuild the list through setFilterType, so the selected count label is
        // refreshed afterwards.
        activity.refreshSelectedLabel();

        AppLog.debug(AppListActivity.TAG, "onItemClick end");
    }

}
