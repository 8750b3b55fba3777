package com.oblatia.rp1.view.main.habitlab;

import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.facts.Period;

/**
 * Provides information about the score.
 * <p/>
 * The {@link #loadData(Period)} loads the score for the date of the given period, to be
 * displayed when {@link #updateView()} is called.
 * The score is indicated in the {@link #scoreView}.
 */
final class ScoreLoader extends InfoSnippetLoader {

    private int score;
    private TextView scoreView;

    @Override
    protected final void updateView() {
        // Converted to a string first, because setText(int) would treat the score as a resource
        // id.
        scoreView.setText(Integer.toString(score));
    }

    @Override
    protected final void loadData(Period period) {
        // Reads the score for the period's date only, off the UI thread.
        score = dataStore.scoreForDate(period.getDate());
    }

    public ScoreLoader(HabitLabMainFragment parent, final int contentId, final int pagerId,
                       final int loadingId) {
        super(parent, R.id.habitlab_offtime_score, R.id.habitlab_offtime_score_loading);
        scoreView = (TextView) parent.rootView.findViewById(R.id.habitlab_offtime_score);
    }
}
