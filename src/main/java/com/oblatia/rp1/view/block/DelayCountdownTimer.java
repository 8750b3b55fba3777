/*
 * Runs the one-minute-delay exit: each second it shows the whole seconds left in the listener's
 * countdownView, and at the end it opens the same non-cancelable stop confirmation used for long
 * presses. It sets listener.countdownRunning to true while ticking and back to false when done, so
 * LongPressListener does not start a second timer meanwhile.
 */
package com.oblatia.rp1.view.block;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.View;

import com.oblatia.rp1.R;

final class DelayCountdownTimer extends CountDownTimer {

	private LongPressListener listener; 

	DelayCountdownTimer(LongPressListener listener, long millisInFuture, long countDownInterval) {
		// The countDownInterval argument is ignored; ticks always come every 1000 ms.
		super(millisInFuture, 1000);
		this.listener = listener;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {
		// Integer division drops the fraction, so for example 59999 ms shows as 59.
		listener.countdownView.setText(Long.toString(millisUntilFinished/1000));
		listener.countdownView.setVisibility(View.VISIBLE);
		listener.countdownRunning = true;
	}

	@Override
	public final void onFinish() {
		new AlertDialog.Builder(listener.activity)
			.setMessage(R.string.block_dialog_question)
			.setPositiveButton(R.string.block_dialog_positive, new ConfirmClickListener(listener.activity))
			.setNegativeButton(R.string.block_dialog_negative, new CancelClickListener(listener.activity))
			.setCancelable(false)
			.show();
		listener.countdownView.setVisibility(View.GONE);
		listener.countdownRunning = false;
	}

}
