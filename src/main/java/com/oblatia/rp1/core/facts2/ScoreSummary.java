package com.oblatia.rp1.core.facts2;

/**
 * The score of a day with the average of the week before and the score of the previous day.
 */
public final class ScoreSummary {

    public final int score;
    public final int average;
    public final int previous;

    public ScoreSummary(int score, int average, int previous) {
        this.score = score;
        this.average = average;
        this.previous = previous;
    }
}
