/*
 * Pairs a research group with a code and checks a second code the user enters against the group's
 * secondCode.
 */
package com.oblatia.rp1.core.research;

import com.oblatia.rp1.core.util.AppLog;

public final class ResearchCodeCheck {

    public final ResearchGroup group;
    public final int code;

    public ResearchCodeCheck(ResearchGroup group, int code) {
        this.group = group;
        this.code = code;
    }

    public final boolean validateSecondCode (String secondcode) {
        AppLog.debug("Research", "validateSecond "+ secondcode +", against "+ group.code);

        try {
            // A null, non-numeric or out-of-range string makes parseInt throw, and that is
            // reported as false instead of being propagated.
            return (group.secondCode == Integer.parseInt(secondcode));
        } catch (Exception e) {
            AppLog.debug("Research", "invalid code");
            return false;
        }
    }
}
