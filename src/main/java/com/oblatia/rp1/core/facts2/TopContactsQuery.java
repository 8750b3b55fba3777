/*
 * Fact query returning up to 50 contacts for a period, ranked by event count and keyed by
 * decrypted numbers.
 */
package com.oblatia.rp1.core.facts2;

import com.oblatia.rp1.core.facts.Period;

import java.util.List;

final class TopContactsQuery extends FactQuery {

    private FactManager manager;

    TopContactsQuery(FactManager factManager) {
        super(factManager);
        manager = factManager;
    }

    @Override
    public final List query(Period period) {
        return manager.getTopContacts(period, 50);
    }
}
