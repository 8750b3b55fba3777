/*
 * Renders a list of facts as bar chart rows and shows their total in a summary text. newInstance
 * puts the mapper, color, filter store and comm flag into the arguments bundle. onCreate restores
 * them from saved state or, failing that, from those arguments. setFacts, the FactsView entry
 * point, can first turn phone-number keys into contact lookup keys and merge duplicates. It then
 * maps each fact to a BarChartItem with a weight and inflates one row per item into the activity's
 * bar_chart_items container.
 */
package com.oblatia.rp1.view.habitlab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts2.Accumulator;
import com.oblatia.rp1.core.facts2.Fact;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displays facts as bar chart items. Items are built by a FactMapper and
 * values are formatted with a ValueFormatter.
 * 
 *
 */
public final class BarChartFragment extends BaseFragment implements FactsView {



	/**
	 * Set when facts are keyed by phone number; it turns on the contact lookup, merge and sort
	 * step in setFacts.
	 */
	private boolean isCommFact;
	private FilteredAppStore filtering;
	private FactMapper itemConverter;
	private int chartColor;

	/**
	 * Shared mapper instances; this class itself never reads them and uses only the mapper
	 * restored from its bundle.
	 */
	public static FactMapper defaultConverter = new AppFactMapper();
	public static FactMapper altConverter = new ContactFactMapper();

	/**
	 * The same four keys are written again by onSaveInstanceState and read by onCreate, so a key
	 * renamed in one place must change in all three.
	 */
	public static BarChartFragment newInstance(FactMapper converter, int chartColor,
			FilteredAppStore filteringProvider, boolean isCommFactData) {
		AppLog.debug("BarChartFragment", "build");
		Bundle args = new Bundle();
		args.putInt("chartColor", chartColor);
		args.putSerializable("filtering", filteringProvider);
		args.putSerializable("itemConverter", converter);
		args.putBoolean("isCommFact", isCommFactData);
		BarChartFragment fragment = new BarChartFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("chartColor", chartColor);
		outState.putSerializable("filtering", filtering);
		outState.putSerializable("itemConverter", itemConverter);
		outState.putBoolean("isCommFact", isCommFact);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments; on first creation only the arguments exist.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}

		if (savedInstanceState != null) {
			// restore state from previous instance
			AppLog.debug("BarChartFragment", "restoring from previous instance state");
			chartColor = savedInstanceState.getInt("chartColor", chartColor);
			isCommFact = savedInstanceState.getBoolean("isCommFact", false);

			// Without the key the mapper stays null and setFacts draws no items.
			if (savedInstanceState.containsKey("itemConverter")) {
				itemConverter = (FactMapper) savedInstanceState.getSerializable("itemConverter");
			}

			// A missing store leaves filtering null, and it is passed on to BarChartAdapter as it
			// is.
			if (savedInstanceState.getSerializable("filtering") != null) {
				filtering = (FilteredAppStore) savedInstanceState.getSerializable("filtering");
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.debug("BarChartFragment", "onCreateView");
		View roo = inflater.inflate(R.layout.habitlab_bar_chart_layout, container, false);
		return roo;
	}

	@Override
	public final void setFacts(List facts, Period period, Accumulator summary,
			ValueFormatter valueFormatter) {
		AppLog.debug("BarChartFragment", "setFacts: " + facts + ", summary: " + summary
				+ ", formatter: " + valueFormatter);
		android.support.v4.app.FragmentActivity activity = getActivity();

		// The fragment may be detached when facts arrive; nothing is drawn then.
		if (activity == null) {
			return;
		}

		// Without an accumulator there is no total to show, so the case is reported and the chart
		// keeps its previous content.
		if (summary == null) {
			Analytics.getInstance().report("bcf149", "summary == null");
			return;
		}

		// The accumulator is reused across calls and must start from zero before the drawn values
		// are added.
		summary.reset();

		if (isCommFact) {
			AppLog.debug("BarChartFragment", "is comm");
			ContactProvider contacts = new ContactProvider(getActivity());
			// preprocess user entries with a valid entry in phonebook
			AppLog.debug("BarChartFragment", "converting numbers to lookupkeys when possible");
			for (Fact currentFact : (List<Fact>) facts) {
				// Keys are cast to String, so comm facts must carry phone-number or lookup-key
				// strings.
				Contact contact = contacts.findContactByNumber((String) currentFact.key);
				if (contact != null) {
					AppLog.debug("BarChartFragment", "converted " + (String) currentFact.key
							+ " -> " + contact.lookupKey);
					// replace number by lookup key
					currentFact.key = contact.lookupKey;
				}
			}

			// merge values for numbers and lookup keys that maps to same entity
			AppLog.debug("BarChartFragment", "unifying strings (numbers or lookupkeys)");
			// After rewriting, a number and its contact's lookup key can share a key, so
			// mergeByKey combines them into one fact; the result replaces the list.
			facts = FactManager.mergeByKey(facts);

			AppLog.debug("BarChartFragment", "sorting");
			Collections.sort(facts, new FactValueComparator(this));
			AppLog.debug("BarChartFragment", "sorted");
			for (Fact fact : (List<Fact>) facts) {
				AppLog.debug("BarChartFragment", fact.toString());
			}
			AppLog.debug("BarChartFragment", "end preprocessing");
		}

		final List<BarChartItem> itemsToDraw = new ArrayList<>();

		// The sum covers every fact, including ones skipped below, and every value must be a Long.
		// Values 30 and 10 give weights 0.75 and 0.25; when all values are 0 the weight is 0.
		long valuesSum = 0;
		for (Fact account : (List<Fact>) facts) {
			valuesSum += (Long) account.value;
		}

		for (Fact account : (List<Fact>) facts) {
			// Null facts are skipped, and so is every fact while no mapper or formatter is set.
			if (account != null && itemConverter != null && valueFormatter != null) {

				BarChartItem toDraw = itemConverter.toFactItem(account, valueFormatter, chartColor);

				if (toDraw == null) {
					AppLog.debug("BarChartFragment", "skipping item for " + account);
					continue;
				}

				// Only drawn facts add to the summary, so the shown total can be smaller than
				// valuesSum.
				summary.add(((Long) account.value).longValue());
				toDraw.weight = valuesSum == 0 ? 0f : ((float) (Long) account.value / (float) valuesSum);
				itemsToDraw.add(toDraw);
			}
		}

		// build the item views with the adapter and add them directly
		final BarChartAdapter adapt = new BarChartAdapter(activity, R.layout.bar_chart_item,
				itemsToDraw, filtering);

		final LinearLayout containerView = (LinearLayout) activity.findViewById(R.id.bar_chart_items);
		// Rows from earlier calls are removed first so that repeated calls do not stack rows.
		containerView.removeAllViews();
		View view;
		for (int i = 0; i < itemsToDraw.size(); ++i) {
			view = adapt.getView(i, null, containerView);
			containerView.addView(view);
		}

		containerView.requestLayout();

		final TextView summaryText = (TextView) this.getActivity().findViewById(
				R.id.period_summary_text);

		// The check is on the fact list, not on itemsToDraw, so the summary stays visible even
		// when every fact was skipped.
		if (facts.isEmpty()) {
			// hide summary
			summaryText.setVisibility(View.INVISIBLE);
		} else {
			summaryText.setVisibility(View.VISIBLE);
			// A color of 0 keeps the text color from the layout.
			if (chartColor != 0) {
				summaryText.setTextColor(chartColor);
			}
			summaryText.setText(valueFormatter.format((long) summary.value()));
		}

		AppLog.debug("BarChartFragment", "setFacts end");
	}
}
