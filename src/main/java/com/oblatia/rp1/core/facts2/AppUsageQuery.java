/*
 * Fact query that answers any period with the manager's per-bucket app usage totals, returned
 * unchanged from getAppUsage.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.facts.Period;

import java.util.List;

final class AppUsageQuery extends FactQuery {

    private FactManager manager;

    AppUsageQuery(FactManager factManager) {
        super(factManager);
        manager = factManager;
    }

    @Override
    public final List query(Period period) {
        return manager.getAppUsage(period);
    }
}
