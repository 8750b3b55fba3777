package com.oblatia.rp1.view.habitlab;

import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts2.Accumulator;
import com.oblatia.rp1.core.facts2.Fact;

import java.util.List;

/**
 * Visualizer for view for data facts.
 */
public interface FactsView {

	/**
	 * Displays the list view. Data is presented as facts
	 * with keys and values.
	 * 
	 * @param rawFacts list of facts to be displayed
	 * @param factPeriod time span used for aggregating the facts
	 */
	public abstract void setFacts(List<Fact> rawFacts, Period factPeriod,
									Accumulator summary, ValueFormatter formatter);

}
