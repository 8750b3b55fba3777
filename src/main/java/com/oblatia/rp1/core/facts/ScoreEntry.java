/*
 * Immutable pair of a score's timestamp in milliseconds and its value.
 */
package com.oblatia.rp1.core.facts;

class ScoreEntry
{
    public final long time;
    public final int score;

    public ScoreEntry(long time, int score)
    {
        this.time = time;
        this.score = score;
    }
}
