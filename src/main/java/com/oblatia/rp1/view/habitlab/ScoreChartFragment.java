/*
 * Shows a score summary: an animated score in a ring, the average, the change from the previous
 * score, and an info dialog. onCreate builds a ScoreLoader under an id unique across instances and
 * registers this fragment as its listener. onCreateView keeps the root view and starts loading.
 * populateViews fills the views only after the activity is attached and onLoadComplete has
 * delivered data, so both onLoadComplete and onActivityCreated call it and it returns early until
 * both are true.
 */
package com.oblatia.rp1.view.habitlab;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.facts2.ScoreSummary;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.font.FontManager;
import com.oblatia.rp1.core.util.font.FontStyle;
import com.oblatia.rp1.view.BaseFragment;

import java.util.concurrent.atomic.AtomicInteger;

public class ScoreChartFragment extends BaseFragment implements android.support.v4.content.Loader.OnLoadCompleteListener {

	private ScoreSummary scoreData;
	private ScoreLoader loader;
	private int loaderId;
	/**
	 * Set by onLoadComplete; populateViews does nothing until it is true.
	 */
	private boolean dataReady = false;
	private View rootView;
	/**
	 * Static, so each fragment instance draws a different loader id.
	 */
	private static AtomicInteger loaderIds = new AtomicInteger();
	Period factPeriod;
	private ScorePieView pieView;

	@Override
	public final void onLoadComplete(android.support.v4.content.Loader loader, Object data) {
		this.scoreData = (ScoreSummary) data;
		dataReady = true;
		populateViews();
	}

	public static ScoreChartFragment newInstance(Period p) {
		ScoreChartFragment pcf = new ScoreChartFragment();
		Bundle uiState = new Bundle();
		uiState.putSerializable("factPeriod", p);
		pcf.setArguments(uiState);
		return pcf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}

		// A period missing from the bundle leaves factPeriod null.
		if (savedInstanceState.containsKey("factPeriod")) {
			factPeriod = (Period) savedInstanceState.getSerializable("factPeriod");
		}

		loader = new ScoreLoader(this, getActivity(), FactManager.getInstance(getActivity()));
		loaderId = loaderIds.getAndIncrement();
		loader.registerListener(loaderId, this);
		AppLog.verbose("ScoreChartFragment", "PieChartFragment loaderId: " + loaderId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("factPeriod", factPeriod);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.verbose("ScoreChartFragment", "onCreateView id: " + loaderId);
		View roo = inflater.inflate(R.layout.habitlab_pie_chart_layout, container, false);
		this.rootView = roo; // populateViews needs rootView set
		// Loading starts only after rootView is assigned, since delivered data goes straight to
		// populateViews.
		this.loader.startLoading();
		return roo;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers data that arrived before the activity was attached.
		populateViews();
	}

	/**
	 * called by the score animator through reflection
	 * 
	 * @param score
	 */
	public void setScore(int score) {
		((TextView) rootView.findViewById(R.id.pie_chart_score)).setText(Integer.toString(score));
		// populateViews sets pieView before it starts the animator, so it is present for each
		// frame.
		pieView.setScore(score);
	}

	private void populateViews() {

		if (this.getActivity() == null) {
			return;
		}

		if (!dataReady) {
			// called again when the loader delivers data
			return;
		}

		// Any failure while filling the views is reported to analytics instead of propagating.
		try {
			pieView = (ScorePieView) rootView.findViewById(R.id.pie_chart_image);
			FontManager.applyFont((TextView) this.rootView.findViewById(R.id.pie_chart_score), FontStyle.Bold);

			final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

			// Animates the property "score" from 0 to the loaded score, so setScore receives each
			// intermediate value.
			final ObjectAnimator animator = ObjectAnimator
					.ofInt(this, "score", new int[] { 0, this.scoreData.score });
			// One second, easing in and out.
			animator.setDuration(1000).setInterpolator(interpolator);

			animator.start();

			((TextView) this.rootView.findViewById(R.id.pie_chart_avg_number)).setText(Integer.toString(scoreData.average));
			// With score 72 and previous 65 the text reads +7 in green; with previous 80 it reads
			// -8 in red, the sign coming from the number itself; equal scores show nothing.
			int diff = scoreData.score - scoreData.previous;
			TextView diffRawNumber = (TextView) this.rootView.findViewById(R.id.pie_chart_diff_previous_number);
			TextView diffRawText = (TextView) this.rootView.findViewById(R.id.pie_chart_diff_previous_text);

			if (diff == 0) {
				diffRawNumber.setText("");
				diffRawText.setVisibility(View.GONE);
			} else {
				if (diff > 0) {
					diffRawNumber.setText("+" + diff);
					diffRawNumber.setTextColor(this.getResources().getColor(R.color.green));
					diffRawText.setVisibility(View.VISIBLE);
				} else {
					diffRawNumber.setText(diff + "");
					diffRawNumber.setTextColor(this.getResources().getColor(R.color.red));
					diffRawText.setVisibility(View.VISIBLE);
				}
			}

			// The dialog is built here but shown only when the info button is tapped.
			AlertDialog.Builder ab = new AlertDialog.Builder(this.getActivity());
			ab.setMessage(R.string.habitlab_score_info_long).setTitle(R.string.habitlab_score_info_long_title)
					.setNegativeButton(R.string.general_ok, new DismissDialogListener(this));
			final AlertDialog dialog = ab.create();

			ImageView showMore = (ImageView) this.rootView.findViewById(R.id.score_info_button);
			showMore.setOnClickListener(new ShowDialogListener(this, dialog));

		} catch (Exception e) {
			Analytics.getInstance().reportError("scf113", e.getMessage(), e);
		}
	}
}
