/*
 * Looks up the oldest stored fact time off the main thread and, back on it, stores that time in
 * the fragment's lastDate and recomputes whether the previous-period arrow is enabled. A null
 * result leaves backward paging unlimited.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.app.Activity;
import android.os.AsyncTask;

import com.oblatia.rp1.core.facts2.FactManager;

import java.util.Date;

final class LastDateLoader extends AsyncTask<Void, Void, Date> {
    private HabitLabFragment fragment;
    private Activity context;

    LastDateLoader(final HabitLabFragment activity, Activity context) {
        this.fragment = activity;
        this.context = context;
    }

    @Override
    protected final Date doInBackground(final Void... params) {
        return FactManager.getInstance(context).getOldestFactTime();
    }

    @Override
    protected final void onPostExecute(final Date date) {
        fragment.lastDate = date;
        fragment.periodPrev.setEnabled(fragment.canGoPrev());
    }


}
