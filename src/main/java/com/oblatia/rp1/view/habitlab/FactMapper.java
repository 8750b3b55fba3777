package com.oblatia.rp1.view.habitlab;

import com.oblatia.rp1.core.facts2.Fact;

import java.io.Serializable;

/**
 * Converts facts with string keys into BarChartItems that can be
 * visualized.
 */
public interface FactMapper extends Serializable {

	/**
	 * Implementations should hold only serializable state, because the interface is Serializable.
	 */
	BarChartItem toFactItem(Fact fact, ValueFormatter valueFormatter,
			int baseColor);

}
