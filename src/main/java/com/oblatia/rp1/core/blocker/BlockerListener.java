package com.oblatia.rp1.core.blocker;

/**
 * Interface used to notify that a blocker has acted on a running app
 */
public interface BlockerListener {
    /**
     * Event triggered when a app is determined as blocked
     *
     * @param packageName the name of the app not allowed by the running profile
     */
    void onAppBlocked(String packageName);
}
