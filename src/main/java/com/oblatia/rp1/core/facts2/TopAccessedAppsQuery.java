/*
 * Ranks up to 50 apps for a period by their number of usage rows, leaving out home and system
 * apps; the ignore list is fetched on each call because getTopAccessedApps appends the time bounds
 * to it.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.blocker.AppGroup;
import com.oblatia.rp1.core.facts.Period;

import java.util.List;

final class TopAccessedAppsQuery extends FactQuery {

    private FactManager manager;

    TopAccessedAppsQuery(FactManager factManager) {
        super(factManager);
        manager = factManager;
    }

    @Override
    public final List query(Period period) {
        List ignoredApps = AppGroup.getHomeApps(manager.context).getApps();
        ignoredApps.addAll(AppGroup.getSystemApps(manager.context).getApps());
        return manager.getTopAccessedApps(period, ignoredApps, 50);
    }
}
