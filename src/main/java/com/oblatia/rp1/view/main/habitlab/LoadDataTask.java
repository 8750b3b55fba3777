/*
 * Runs one fact query for the fragment's current period in the background. It then swaps in either
 * the chart fragment or a NoDataFragment and posts PostLoadRunnable to deliver the facts and start
 * the loading-bar fade. If a newer loadTab has set tabChanging before the query starts, the task
 * cancels itself, and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so nothing
 * is shown.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.view.View;

import com.oblatia.rp1.core.facts2.FactQuery;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.habitlab.FactsView;
import com.oblatia.rp1.view.habitlab.NoDataFragment;

import java.util.ArrayList;
import java.util.List;

final class LoadDataTask extends AsyncTask<Void, Void, List> {
    final FactQuery dataSource;
    final ObjectAnimator animator;
    final FactsView dataFragment;
    private View view;
    final HabitLabFragment fragment;

    LoadDataTask(final HabitLabFragment activity, final FactQuery dataSource, final View view, final FactsView dataFragment, final ObjectAnimator animator) {
        this.fragment = activity;
        this.dataSource = dataSource;
        this.view = view;
        this.dataFragment = dataFragment;
        this.animator = animator;
    }

    @Override
    protected final List doInBackground(final Void... params) {
        return fragment.tabChanging ? cancelAndReturnEmptyList() : dataSource.query(fragment.period);
    }

    @Override
    protected final void onPostExecute(final List facts) {
        AppLog.debug("HabitLabFrag","onLoadComplete");
        final boolean hasData = !facts.isEmpty();
        fragment.transitToFragment(hasData ? fragment.currentFragment : new NoDataFragment());
        // Posted to the loading bar view so the facts are applied on the UI thread after the
        // fragment swap above.
        view.post(new PostLoadRunnable(this, hasData, facts));
    }

    private List cancelAndReturnEmptyList() {
        cancel(true);
        return new ArrayList();
    }
}
