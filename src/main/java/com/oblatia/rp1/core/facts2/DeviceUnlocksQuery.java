/*
 * Fact query whose result for a period is the manager's per-bucket unlock counts from
 * getDeviceUnlocks, passed through unchanged.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.facts.Period;

import java.util.List;

final class DeviceUnlocksQuery extends FactQuery {

    private FactManager manager;

    DeviceUnlocksQuery(FactManager factManager) {
        super(factManager);
        manager = factManager;
    }

    @Override
    public final List query(Period period) {
        return manager.getDeviceUnlocks(period);
    }
}
