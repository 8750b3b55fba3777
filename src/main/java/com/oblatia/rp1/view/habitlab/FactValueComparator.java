package com.oblatia.rp1.view.habitlab;

import com.oblatia.rp1.core.facts2.Fact;

import java.util.Comparator;

/**
 * Comparator that sorts facts by their long values, largest first.
 */
final class FactValueComparator implements Comparator<Fact> {

	FactValueComparator(BarChartFragment fragment) {
	}

	@Override
	public int compare(Fact lhs, Fact rhs) {
		// Both values must be non-null Longs. Null fails on unboxing and other types fail the
		// cast.
		Long lhsValue = (Long)lhs.value;
		Long rhsValue = (Long)rhs.value;
		
		// Arguments are swapped for descending order: values 5 and 9 sort as 9, then 5.
		return rhsValue.compareTo(lhsValue);
	}
}
