package com.oblatia.rp1.core.blocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.oblatia.rp1.core.ctx.GlobalContext;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The DebugOverlayView is a view overlay that appears above other windows
 * and records touch events, including those outside its own area.
 */
public final class DebugOverlayView extends ViewGroup implements Runnable {
	// timer
	private long startTime = System.currentTimeMillis();
	// drawing
	private Paint paint;
	private ScheduledThreadPoolExecutor executor;
	private Future refreshTask;

	/**
	 * Paint and the refresh executor exist only in debug mode, and every later use checks the same
	 * flag, so the flag must not change while the overlay is attached.
	 */
	private DebugOverlayView(Context context) {
		super(context);

		if (GlobalContext.getAppState().debugMode) {
			paint = new Paint();
			// TODO save anti-aliasing
			paint.setColor(Color.WHITE);
			paint.setTextSize(20);

			executor = new ScheduledThreadPoolExecutor(1);
			// Redraws once a second, first after one second, so the elapsed-seconds label stays
			// current.
			refreshTask = executor.scheduleAtFixedRate(this, 1000, 1000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Gets the time of the last registered touch event, including touch
	 * events outside the coverage area.
	 * 
	 * @return the time of the last touch event
	 */
	public final long getStartTime() {
		return startTime;
	}

	public static DebugOverlayView addOverlay(Context context) {
		WindowManager.LayoutParams params = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// NOT_TOUCH_MODAL lets touches pass to the windows beneath, while WATCH_OUTSIDE_TOUCH
			// still reports them here as ACTION_OUTSIDE, so any touch on screen resets the timer.
			int length = GlobalContext.getAppState().debugMode ? 24 : 1;
			// 24 * 24 for debug mode
			params = new WindowManager.LayoutParams(length, length, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DebugOverlayView overlay = new DebugOverlayView(context);
		wm.addView(overlay, params);
		return overlay;
	}

	public final void removeOverlay(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.removeView(this);
		if (GlobalContext.getAppState().debugMode) {
			// cancel(false) lets a refresh already running finish.
			refreshTask.cancel(false);
		}
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (GlobalContext.getAppState().debugMode) {
			// draw a cross in the invisible layer for debugging purposes
			canvas.drawLine(0, 0, getWidth(), getHeight(), paint);
			canvas.drawLine(0, getHeight(), getWidth(), 0, paint);

			final String second = "s";
			final long time = System.currentTimeMillis();
			// Whole seconds since the last touch: 65400 ms elapsed draws "65s".
			final StringBuilder st = new StringBuilder(8).append((time - this.startTime) / 1000).append(second);
			canvas.drawText(st.toString(), 20, 20, paint);
		}
	}

	/**
	 * Any touch, inside or outside the window, restarts the timer; returning false consumes
	 * nothing.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// reset timer on touch
		startTime = System.currentTimeMillis();
		new StringBuilder("Touch event. Outside: ").append(event.getAction() == MotionEvent.ACTION_OUTSIDE).toString();
		return false;
	}

	@Override
	public final void run() {
		if (GlobalContext.getAppState().debugMode) {
			// postInvalidate is needed because run() executes on the executor thread, not the UI
			// thread.
			this.postInvalidate();
		}
	}
}
