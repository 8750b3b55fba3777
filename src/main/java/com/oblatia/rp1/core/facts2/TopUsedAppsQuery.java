/*
 * Ranks up to 50 apps for a period by summed usage period, leaving out home and system apps; the
 * ignore list is fetched on each call because getTopUsedApps appends the time bounds to it.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.blocker.AppGroup;
import com.oblatia.rp1.core.facts.Period;

import java.util.List;

final class TopUsedAppsQuery extends FactQuery {

    private FactManager manager;

    TopUsedAppsQuery(FactManager factManager) {
        super(factManager);
        manager = factManager;
    }

    @Override
    public final List query(Period period) {
        List ignored = AppGroup.getHomeApps(manager.context).getApps();
        ignored.addAll(AppGroup.getSystemApps(manager.context).getApps());
        return manager.getTopUsedApps(period, ignored, 50);
    }
}
