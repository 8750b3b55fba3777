package com.oblatia.rp1.core.research;

/**
 * Groups (A/B) of the research, each with a primary and a secondary code.
 */
public enum ResearchGroup {
    HU_A(75, 0),
    HU_B(57, 6745),
    UZ_A(34, 9083),
    UZ_B(43, 4679);

    /**
     * The primary code of the group.
     */
    public final int code;
    /**
     * The secondary code, checked by {@link ResearchCodeCheck#validateSecondCode(String)}.
     */
    public final int secondCode;

    private ResearchGroup(int code, int secondCode) {
        this.code = code;
        this.secondCode = secondCode;
    }

    /**
     * Returns the first group whose primary code matches, or null when none does, so callers must
     * handle null.
     */
    public static ResearchGroup fromCode(int code) {
        for (ResearchGroup g : ResearchGroup.values()) {
            if (g.code == code) {
                return g;
            }
        }
        return null;
    }
}
