/*
 * Delivers loaded facts to the chart fragment on the UI thread and then starts the loading-bar
 * fade. The facts are applied only when there were any and the same fragment is still current.
 * Labels use plain formatting when the query includes today, and the current mode's sortKey
 * otherwise.
 */
package com.oblatia.rp1.view.main.habitlab;

import com.oblatia.rp1.core.facts2.Accumulator;
import com.oblatia.rp1.view.habitlab.ValueFormatter;

import java.util.List;

final class PostLoadRunnable implements Runnable {
    private LoadDataTask task;
    private boolean hasData;
    private List facts;

    PostLoadRunnable(LoadDataTask task, final boolean hasData, final List facts) {
        this.task = task;
        this.hasData = hasData;
        this.facts = facts;
    }

    @Override
    public final void run() {
        // Only show the data if the tab was not changed while loading
        if (hasData && !task.fragment.tabChanging && task.dataFragment == task.fragment.currentFragment) {
            final Accumulator accumulator = task.dataSource.newAccumulator();
            final ValueFormatter labelFormatter = task.dataSource.includesToday() ? ValueFormatter.PLAIN : task.fragment.mode.sortKey;
            task.dataFragment.setFacts(facts, task.fragment.period, accumulator, labelFormatter);
        }
        // The fade runs whether or not facts were applied.
        task.animator.start();
    }
}
