/*
 * Fact query returning, for each time bucket of the period, the rows counted by the manager's
 * getOffTimesTaken.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.facts.Period;

import java.util.List;

final class OffTimesTakenQuery extends FactQuery {

    private FactManager manager;

    OffTimesTakenQuery(FactManager factManager) {
        super(factManager);
        manager = factManager;
    }

    @Override
    public final List query(Period period) {
        return manager.getOffTimesTaken(period);
    }
}
