/*
 * Fact query returning the manager's per-bucket device usage for a period; getDeviceUsage decides
 * whether app or device rows are summed.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.facts.Period;

import java.util.List;

final class DeviceUsageQuery extends FactQuery {

    private FactManager manager;

    DeviceUsageQuery(FactManager factManager) {
        super(factManager);
        manager = factManager;
    }

    @Override
    public final List query(Period period) {
        return manager.getDeviceUsage(period);
    }
}
