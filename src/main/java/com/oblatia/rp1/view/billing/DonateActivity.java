package com.oblatia.rp1.view.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.billing.PaymentProvider;
import com.oblatia.rp1.core.billing.PaymentListener;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.view.BaseActivity;

import java.util.Locale;

public class DonateActivity extends BaseActivity implements PaymentListener
{
    //region Class members

    private PaymentProvider paymentProcessor;
    /**
     * Stays "A" only until onCreate replaces it with the device's group.
     */
    private String testGroup = "A";

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.donate_activity);
        setupToolbar(R.id.toolbar).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.menu_donate);

        // This matches the group that AppRater used to pick the popup texts.
        testGroup = DonateActivity.getTestGroup();

        // Create the paymentProcessor helper object
        paymentProcessor = PaymentProvider.create(this);
        paymentProcessor.setListener(this);
        
        TextView button = (TextView) findViewById(R.id.donate_button);
        // The button label comes from the payment provider.
        button.setText(paymentProcessor.getTitleResId());
        button.setVisibility(View.VISIBLE);

        // Prepare the texts used in the UI; this is needed because A/B testing displays different texts
        AppLog.verbose("DonateActivity", "Testgroup: "+ testGroup);
        if (testGroup.equals("A")) {
        	// If Testgroup A, set title by id
        	setTextResource(R.id.donate_title, R.string.donate_title_A);
        	
            // Get full off-time duration
            FactManager factManager = FactManager.getInstance(getApplicationContext());
            // The total is in seconds; the threshold below is 50*60 = 3000 s, and only a larger
            // total adds the duration sentence.
            int totalOfftimeSeconds = factManager.getTotalOffTimeTaken();
            AppLog.verbose("DonateActivity", "totalOfftimeSeconds: "+ totalOfftimeSeconds);
            
            // Prepare string builder to manage content
            StringBuilder bob = (new StringBuilder()).append(getResources().getText(R.string.donate_text_A1)).append(" ");
            // If more than 50 minutes of offtime were built up, show off that progress
            if (totalOfftimeSeconds > (50*60L)) {
            	
            	// donate_text_A2 must take one string argument, the formatted duration.
            	bob.append(" "+ getResources().getString(R.string.donate_text_A2, CommonUtils.formatDuration(this, totalOfftimeSeconds, true)) +" ");
                bob.append(" ");
            }
            bob.append(getResources().getString(R.string.donate_text_A3));
            setTextById(R.id.donate_text, CommonUtils.fromMarkup(bob.toString()));
            setTextResource(R.id.donate_subtitle, R.string.donate_subtitle_A);
            
        } else {
            setTextResource(R.id.donate_title, R.string.donate_title_B);
            setTextResource(R.id.donate_text, R.string.donate_text_B);
            setTextResource(R.id.donate_subtitle, R.string.donate_subtitle_B);

            // Only group B sees the average bar.
            findViewById(R.id.donation_bar_average).setVisibility(View.VISIBLE);
        }

        // Logs which test group opened the screen.
        Analytics.getInstance().subscribe("donations", "screen", testGroup);

        // Fill in currency symbol or code depending on locale
        String locName = Locale.getDefault().toString();
        String simCC = CommonUtils.getSimCountryCode();
        // USD needs both a locale such as "en_US" and a US SIM; every other case uses EUR. This
        // must run before setProgress below, since the listener reads currencySymbol.
        if(locName.contains("_US") && "US".equals(simCC)){
            currencySymbol = "$";
            currencyCode = "USD";
        } else {
        	currencySymbol = "€";
        	currencyCode = "EUR";
        }

        seekBar = (SeekBar)findViewById(R.id.donation_bar);
        seekBarValue = (TextView) findViewById(R.id.seekbarvalue);
        seekBarValuePlain = (TextView) findViewById(R.id.seekbarvalueplain);
        
        // Set the text value for the seek bar below
        double averageValue = 12.43;
        // The average is a fixed number with the symbol after it.
        setTextById(R.id.donation_bar_average, getResources().getString(R.string.donate_average_value)+": "+averageValue + currencySymbol);
        
        seekBar.setOnSeekBarChangeListener(seekListener);
        // Changing the progress to 90 runs the listener, which makes the initial amount 15 by its
        // ranges.
        seekBar.setProgress(90);
        seekBar.refreshDrawableState();
    }
    /**
     * Created with the activity, before onCreate runs.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new PriceSeekListener(this);
    
    String currencySymbol = "€";
    private String currencyCode = "EUR";

    /**
     * Amount in whole currency units; it stays 0 until the listener first runs, and startDonation
     * receives it as is.
     */
    int donationAmount = 0;
    
    TextView seekBarValue;
    TextView seekBarValuePlain;
    private SeekBar seekBar = null;

    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
        Analytics.getInstance().subscribe("Donate");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppLog.debug("DonateActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The provider sees the result first; super only gets it if the provider did not handle
        // it.
        if(paymentProcessor == null || !paymentProcessor.onActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //region Button handlers

    public void onDonateButtonClicked(View arg0)
    {
        AppLog.debug("DonateActivity", "Donate button clicked; launching purchase flow for donation.");
        if(paymentProcessor == null)
        {
            AppLog.warn("DonateActivity", "No payment processor available");
        }
        else
        {
        	paymentProcessor.startDonation(donationAmount, currencyCode);
        }
    }

    //endregion

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (paymentProcessor != null)
        {
        	paymentProcessor.dispose();
        }
    }
    
    private void setWaitScreenVisible(boolean visible)
    {
        // The main and wait screens are always shown one at a time; after the thank you, neither.
        findViewById(R.id.screen_main).setVisibility(visible || thankYouShown ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    private boolean thankYouShown = false;

	/**
	 * Returns a test group based on the users deviceIdHash If the hash is
	 * dividable by 2 it is even number, otherwise it is odd
	 * 
	 * @return testgroup as string. Group can be A or B
	 */
	public static String getTestGroup() {
		String device_id_hash = CommonUtils.getDeviceIdHash();
		// An odd hashCode gives "A" and an even one gives "B"; bit 0 is set for negative odd ints
		// too, so the sign does not matter.
		int device_id_hash_int = device_id_hash.hashCode();
		AppLog.verbose("DonateActivity", "device_id_hash: "+ device_id_hash_int);

	    // Compute test group
		// If the hash of the device id bitwise with 1 delivers a 0, the int is an even number
	    if ((device_id_hash_int & 1) != 0){
	    	return "A";
	    } else {
	    	return "B";
	    }
	}

	private void setTextResource(int textViewId, int textId) {
		((TextView) findViewById(textViewId)).setText(textId);
	}
	
	void setTextById(int textViewId, CharSequence text) {
		((TextView) findViewById(textViewId)).setText(text);
	}

	public void onShareButtonClicked(View view) {
	    Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.donate_thankyou_share_intent_text));
	    sendIntent.setType("text/plain");
	    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.donate_thankyou_share_intent_title)));
	}

	@Override
	public final void onDonationStarted() {
		setWaitScreenVisible(true);
	}

    @Override
	public final void onDonationFailed() {
    	setWaitScreenVisible(false);
	}

	@Override
	public final void onDonationSuccess(int priceInCents, String currencyCode) {
        // Logs the group with the amount in cents.
        Analytics.getInstance().subscribe(testGroup, priceInCents, currencyCode);

		// Remember the donation and show the thank you screen
        new AppPreferences().setFlag(BooleanSetting.Donated, true);
        thankYouShown = true;
        findViewById(R.id.screen_main).setVisibility(thankYouShown ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_thankyou).setVisibility(thankYouShown ? View.VISIBLE : View.GONE);
        
        setWaitScreenVisible(false);
	}
}
