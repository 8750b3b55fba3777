/*
 * Turns the donation slider position into a whole-unit amount written into the activity's
 * donationAmount field, and refreshes the activity's amount and scale labels as the slider moves.
 * The step chosen for the current range in onProgressChanged is kept in a field and reused by
 * onStopTrackingTouch, which snaps the thumb to the nearest multiple of that step once the user
 * lets go. Snapping calls setProgress, which reports the snapped position back to
 * onProgressChanged.
 */
package com.oblatia.rp1.view.billing;

import android.widget.SeekBar;

import com.oblatia.rp1.R;

final class PriceSeekListener implements SeekBar.OnSeekBarChangeListener {
	
    private int maxProgress;
	
	/**
	 * Width in slider points of one amount increment in the current range; it stays 1 until the
	 * first progress change sets it.
	 */
	private int step;
	
	private DonateActivity activity;
	
	PriceSeekListener(DonateActivity activity) {
		this.activity = activity;
        maxProgress = 180;
        step = 1;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        activity.seekBarValuePlain.setText(String.valueOf(progress));
		// 180 points total on the slider, split into five ranges,
		// each with its own step and amount scale
		if(progress < maxProgress * 2 / 6){ // lower 2/6
	        	step = 15;
		        activity.donationAmount = Math.round(progress/step) + 1; // 1-4
	        }
		else if(progress < maxProgress * 3 / 6){ // middle 1/6
	        	step = 3;
		        activity.donationAmount = Math.round((progress-60)/step) + 5; // 5-14
	        }
		else if(progress < maxProgress * 4 / 6){ // second middle 1/6
	        	step = 15;
		        // Progress 90-119 yields only 15 or 20; e.g. the starting progress 90 gives
		        // (0)*5+15 = 15.
		        activity.donationAmount = Math.round((progress-90)/step) * 5 + 15; // 15-20
	        }
		else if(progress < maxProgress * 5 / 6){ // second upper 1/6
	        	step = 6;
		        activity.donationAmount = Math.round((progress-120)/step) * 5 + 25; // 25-45
	        }
		else if(progress <= maxProgress){ // upper 1/6
	        	step = 15;
		        activity.donationAmount = Math.round((progress-150)/step) * 25 + 50; // 50-100
	        }
	       
	        int quotient = Math.round(progress/step);
	        
	        // Set seek bar value with currency symbol attached
	        activity.seekBarValue.setText((activity.currencySymbol == "€" ? String.valueOf(activity.donationAmount)+",00"+activity.currencySymbol : activity.currencySymbol+String.valueOf(activity.donationAmount)+".00"));
	        
	        // When true the scale labels put the symbol after the digits (5€); otherwise before
	        // them ($5).
	        boolean placeCurrencyFirst = (activity.currencySymbol == "€");

	        activity.setTextById(R.id.interval1, placeCurrencyFirst ? 	"1"+activity.currencySymbol 	: 	activity.currencySymbol+"1");
	        activity.setTextById(R.id.interval2, placeCurrencyFirst ? 	"3"+activity.currencySymbol 	: 	activity.currencySymbol+"3");
	        activity.setTextById(R.id.interval3, placeCurrencyFirst ? 	"5"+activity.currencySymbol 	: 	activity.currencySymbol+"5");
	        activity.setTextById(R.id.interval4, placeCurrencyFirst ? "15"+activity.currencySymbol 	: 	activity.currencySymbol+"15");
	        activity.setTextById(R.id.interval5, placeCurrencyFirst ? "25"+activity.currencySymbol 	: 	activity.currencySymbol+"25");
	        activity.setTextById(R.id.interval6, placeCurrencyFirst ? "50"+activity.currencySymbol 	: 	activity.currencySymbol+"50");
	        activity.setTextById(R.id.interval7, placeCurrencyFirst ?"100"+activity.currencySymbol 	: 	activity.currencySymbol+"100");
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
	        int progress = seekBar.getProgress();      
	            // Adding half a step before integer division rounds to the nearest step, e.g. step
	            // 3 and progress 64: (64+1)/3 = 21, so the thumb moves to 63.
	            int quotient = Math.round((progress+step/2)/step);
	            int bonus = quotient * step;

	            seekBar.setProgress(bonus);
	}

}
