/*
 * Fact query returning up to 50 contacts for a period, ranked by summed absolute period and keyed
 * by decrypted numbers.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.facts.Period;

import java.util.List;

final class TopTimeSpentQuery extends FactQuery {

    private FactManager manager;

    TopTimeSpentQuery(FactManager factManager) {
        super(factManager);
        manager = factManager;
    }

    @Override
    public final List query(Period period) {
        return manager.getTopTimeSpent(period, 50);
    }
}
