/*
 * Funnels every public tracking method into one private send, which builds a field map and passes
 * that same map to each registered listener in turn. One static instance holds the listener list
 * and an enabled switch that starts off, so events are dropped until setEnabled(true) is called.
 * Listeners added at any time receive every later event while enabled.
 */
package com.oblatia.rp1.analytics;

import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.util.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every event to the listeners that subscribed. Safe from any thread; it never throws.
 */
public final class Analytics {

	/**
	 * Receives each event as a map of its fields ("type", "category", "action", "label", "time").
	 */
	public interface Listener {
		/**
		 * Each listener gets the same map instance for an event, so a listener that changes it
		 * changes what the listeners after it see.
		 */
		void onEvent(Map<String, Object> event);
	}

	private static final Analytics instance = new Analytics();
	/**
	 * Iteration in send walks a snapshot, so addListener on another thread during delivery does
	 * not disturb it.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	/**
	 * Volatile so that a switch made on one thread is seen by send on other threads.
	 */
	private volatile boolean enabled = false;

	public static Analytics getInstance() {
		return instance;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A listener that throws is caught and logged here, which skips the remaining listeners for
	 * that one event only.
	 */
	private void send(String type, String category, String action, Object label) {
		if (!enabled) {
			return;
		}
		try {
			Map<String, Object> event = new HashMap<String, Object>();
			event.put("type", type);
			event.put("category", category);
			event.put("action", action);
			// A Throwable becomes its stack trace text, null stays null, anything else becomes
			// text, e.g. a Long 60000 becomes "60000".
			event.put("label", label instanceof Throwable ? AppLog.getStackTrace((Throwable) label) : label == null ? null : String.valueOf(label));
			event.put("time", System.currentTimeMillis());
			for (Listener listener : listeners) {
				listener.onEvent(event);
			}
		} catch (Exception e) {
			AppLog.warnWithError("Analytics", "event not sent", e);
		}
	}

	public void trackScreen(String screen) {
		send("screen", screen, null, null);
	}

	public void subscribe(String screen) {
		trackScreen(screen);
	}

	public void subscribe(String category, Object label) {
		send("event", category, null, label);
	}

	/**
	 * The action goes through String.valueOf, so a null action arrives as the text "null", unlike
	 * the overloads that pass it unchanged.
	 */
	public void subscribe(String category, Object action, Object label) {
		send("event", category, String.valueOf(action), label);
	}

	public void track(String action) {
		send("event", null, action, null);
	}

	public void track(String category, String action, Object label) {
		send("event", category, action, label);
	}

	public void trackEvent(String action) {
		send("event", null, action, null);
	}

	public void trackEvent(String category, String action) {
		send("event", category, action, null);
	}

	public void trackEvent(String category, String action, Object label) {
		send("event", category, action, label);
	}

	public void trackError(String category, String message) {
		send("error", category, message, null);
	}

	public void trackError(String category, String message, Throwable error) {
		send("error", category, message, error);
	}

	public void report(String category, String message) {
		send("report", category, message, null);
	}

	public void reportError(String category, String message, Throwable error) {
		send("error", category, message, error);
	}

	public void logEvent(String category, String message) {
		send("event", category, message, null);
	}

	public void logWarning(String category, String message) {
		send("warning", category, message, null);
	}

	public void logError(String category, String message, Throwable error) {
		send("error", category, message, error);
	}

	public void logException(String category, String message, Throwable error) {
		send("error", category, message, error);
	}

	public void trackProfileRun(Profile profile, long startTime, long endTime, long timeDone, List events) {
		// Action packs the three times, e.g. "1000-4000-3000"; the label is the event count, 0 for
		// a null list.
		send("profile-run", profile == null ? null : profile.getName(), startTime + "-" + endTime + "-" + timeDone, events == null ? 0 : events.size());
	}

	public void endApplication(long startTime, long endTime, String packageName) {
		// The label is the session length, e.g. start 1000 and end 61000 give "60000".
		send("app-session", packageName, null, endTime - startTime);
	}

	public void endSession(long startTime, long endTime) {
		send("device-session", null, null, endTime - startTime);
	}
}
