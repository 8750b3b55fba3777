/*
 * Fact query for per-bucket scores plus today's live score; overriding includesToday makes
 * newAccumulator average the values instead of totalling them.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.facts.Period;

import java.util.List;

final class ScoreQuery extends FactQuery {

    private FactManager manager;

    ScoreQuery(FactManager factManager) {
        super(factManager);
        manager = factManager;
    }

    @Override
    public final List query(Period period) {
        return manager.getOffTimeScores(period);
    }

    @Override
    public final boolean includesToday() {
        return true;
    }
}
