package com.oblatia.rp1.view.app;

import android.text.Editable;
import android.text.TextWatcher;

/*
 * The text watcher for the search field.
 */
final class SearchTextWatcher implements TextWatcher {

    /* the parent activity for this watcher instance */
    private AppListActivity activity;

    /*
     * Creates a new instance of SearchTextWatcher.
     */
    SearchTextWatcher(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public final void onTextChanged(CharSequence query, int arg2, int arg3, int arg4) {
        if (activity.adapter != null && activity.adapter.getFilter() != null) {
            String queryStr = query != null ? query.toString() : null;
            activity.adapter.getFilter().filter(queryStr);
        }
    }

    @Override
    public final void afterTextChanged(Editable arg0) {
    }
}
