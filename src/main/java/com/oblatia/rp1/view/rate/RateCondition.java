package com.oblatia.rp1.view.rate;

enum RateCondition {

	/**
	 * <p>Counts finished offtimes; the first trigger is at 7</p>
	 */
	Offtimes(7, "offtimes"),
	
	/**
	 * <p>Counts shown insights; the first trigger is at 20</p>
	 */
	Insights(20, "insights");
	
	
	public final int threshold;
	public final String currentKey;
	public final String nextTriggerKey;
	
	/**
	 * Keys come from variableKey, e.g. "current-offtimes" and "next-offtimes-trigger"; renaming it
	 * orphans the stored counters.
	 */
	private RateCondition(
			int threshold, String variableKey) {
		this.threshold = threshold;
		this.currentKey = "current-"+variableKey;
		this.nextTriggerKey = "next-"+variableKey+"-trigger";
	}
}
