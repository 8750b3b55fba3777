/*
 * Builds a one-period summary list by running several single-value and top-one queries on the
 * shared FactManager and appending each result in a fixed order: outgoing message count, outgoing
 * call count, most contacted person, total app usage, top used app, top accessed app. Count facts
 * carry a null key and a Long value.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.blocker.AppGroup;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.util.AppLog;

import java.util.ArrayList;
import java.util.List;

final class DailySummaryQuery extends FactQuery {

    private FactManager manager;

    DailySummaryQuery(FactManager factManager) {
        super(factManager);
        manager = factManager;
    }

    @Override
    public final List query(Period period) {

        AppLog.debug(FactManager.TAG, "getFactData");

        List result = new ArrayList();

        // Communication
        Long value = Long.valueOf(manager.countComs(period, 2, true)); // COMTYPE_MESSAGE, outgoing
        result.add(new Fact("sms-sent", null, value));

        value = Long.valueOf(manager.countComs(period, 1, true)); // COMTYPE_PHONE, outgoing
        result.add(new Fact("calls-made", null, value));

        // Most contacted person (one person)
        result.add(manager.getMostContactedPerson(period));

        // PhoneUsage
        value = Long.valueOf(manager.getAppUsageInDate(period));
        result.add(new Fact("phone-usage", null, value));

        // Top used app
        List ignoreApps = AppGroup.getHomeApps(manager.context).getApps();
        ignoreApps.addAll(AppGroup.getSystemApps(manager.context).getApps());
        List topApps = manager.getTopUsedApps(period, ignoreApps, 1);
        // Top entries are added only when present, so the list holds four, five or six entries.
        if (!topApps.isEmpty()) {
            result.add(topApps.get(0));
        }

        // Top accessed app
        ignoreApps = AppGroup.getHomeApps(manager.context).getApps();
        ignoreApps.addAll(AppGroup.getSystemApps(manager.context).getApps());
        topApps = manager.getTopAccessedApps(period, ignoreApps, 1);
        if (!topApps.isEmpty()) {
            result.add(topApps.get(0));
        }

        return result;

    }
}
