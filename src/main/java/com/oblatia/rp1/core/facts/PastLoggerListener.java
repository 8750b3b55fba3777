package com.oblatia.rp1.core.facts;

/**
 * Interface for listeners of the {@link PastLogger}.
 */
public interface PastLoggerListener {
    /**
     * Called when the process is finished.
     */
    public void onComplete();

    /**
     * Called instead of onComplete when the run throws. Neither is called after a cancel.
     */
    public void onError();

    /**
     * Called after each item, so you may compute the status by yourself.
     * @param prog current progress
     * @param total total progress (prog <= total)
     * @return true, if the {@link PastLogger} should stop logging
     */
    public boolean onProgress(int prog, int total);
}
