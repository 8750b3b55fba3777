/*
 * Builds the rows of the event list off the main thread and installs them on the activity
 * afterwards. doInBackground picks a start time from the StartProfileEvent records based on page
 * and loads all events since then. It maps each event type to a BaseEventItem subclass and inserts
 * EmptyProfileItem and DateHeaderItem markers around StopProfileEvent rows. onPostExecute either
 * swaps in a new EventListAdapter or reports that nothing new came back, then updates empty-state
 * visibility and dismisses the activity's progress dialog. The item constructors run in the
 * background, so their decryption and lookups stay off the UI thread.
 */
package com.oblatia.rp1.view.event;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.event.Event;
import com.oblatia.rp1.core.event.EventStore;
import com.oblatia.rp1.core.events.types.BlockedCallEvent;
import com.oblatia.rp1.core.events.types.BlockedCallPrivateEvent;
import com.oblatia.rp1.core.events.types.BlockedSmsEvent;
import com.oblatia.rp1.core.events.types.BlockedSmsPrivateEvent;
import com.oblatia.rp1.core.events.types.EmulatedCallEvent;
import com.oblatia.rp1.core.events.types.EmulatedCallPrivateEvent;
import com.oblatia.rp1.core.events.types.EmulatedSmsEvent;
import com.oblatia.rp1.core.events.types.EmulatedSmsPrivateEvent;
import com.oblatia.rp1.core.events.types.KilledAppEvent;
import com.oblatia.rp1.core.events.types.SentSmsEvent;
import com.oblatia.rp1.core.events.types.StartProfileEvent;
import com.oblatia.rp1.core.events.types.StopProfileEvent;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.event.item.BaseEventItem;
import com.oblatia.rp1.view.event.item.BlockedAppItem;
import com.oblatia.rp1.view.event.item.BlockedCallItem;
import com.oblatia.rp1.view.event.item.BlockedPrivateSmsItem;
import com.oblatia.rp1.view.event.item.BlockedSmsItem;
import com.oblatia.rp1.view.event.item.ContactSmsItem;
import com.oblatia.rp1.view.event.item.DateHeaderItem;
import com.oblatia.rp1.view.event.item.EmptyProfileItem;
import com.oblatia.rp1.view.event.item.IncomingCallItem;
import com.oblatia.rp1.view.event.item.IncomingSmsItem;
import com.oblatia.rp1.view.event.item.PrivateCallItem;
import com.oblatia.rp1.view.event.item.PrivateIncomingCallItem;
import com.oblatia.rp1.view.event.item.PrivateSmsItem;
import com.oblatia.rp1.view.event.item.ProfileEventItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class EventListLoader extends AsyncTask<Void, Void, Void> {

	private EventListActivity activity;
	private Context context;
	private List<BaseEventItem> result;
	private int page;
	private boolean refresh;

	@Override
	protected final Void doInBackground(Void[] params) {
		AppLog.debug(EventListActivity.logTag, "getListItems");

		List<BaseEventItem> l = new ArrayList<BaseEventItem>();

		EventStore s = new EventStore();
		int toLoad = this.page;

		List<Event> startingEvents = s.getEventsSince(0, 0, "StartProfileEvent");
		long fromTime = 0;
		if (startingEvents.isEmpty() == false) {
			int nStartingEvents = startingEvents.size();
			// Clamps page to the number of start events. For example, with 5 start events page 2
			// picks index 3, while page 7 clamps to 5 and picks index 0. With no start events,
			// fromTime stays 0.
			int preferedOffset = toLoad > nStartingEvents ? nStartingEvents : toLoad;
			fromTime = ((StartProfileEvent) startingEvents.get(nStartingEvents - preferedOffset)).getTimestamp();
		}

		List<Event> events = s.getEventsSince(fromTime, 0);

		/*
		 * find the first stopprofile events of the days that have at least one
		 * stopprofile
		 */

		List<Long> firstOfDayStopProfileMap = new LinkedList<Long>();
		StopProfileEvent last = null;
		Calendar lastCal = Calendar.getInstance();
		Calendar nowCal = Calendar.getInstance();

		// Records a StopProfileEvent's start time whenever its calendar day (year plus day of
		// year) differs from that of the previous StopProfileEvent in list order. For example,
		// stops starting Mon 09:00, Mon 14:00 and Tue 08:00 record the first and the third. Other
		// event types in between do not break the comparison.
		for (Event i : events) {
			if (i instanceof StopProfileEvent) {
				long t = ((StopProfileEvent) i).getStartTime();
				nowCal.setTimeInMillis(t);

				if (last == null) {
					firstOfDayStopProfileMap.add(t);
				} else {
					lastCal.setTimeInMillis(last.getStartTime());
					if (lastCal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR)
							|| lastCal.get(Calendar.DAY_OF_YEAR) != nowCal.get(Calendar.DAY_OF_YEAR)) {
						firstOfDayStopProfileMap.add(t);
					}
				}

				last = (StopProfileEvent) i;
			}
		}

		// reverse
		Collections.reverse(events);

		/* empty profile view */
		boolean stopProfileMet = false;

		// emit / create views

		for (Event event : events) {

			// The events are walked in reversed order and the result list is reversed again at the
			// end. Rows therefore come out in the store's order, while each StopProfileEvent is
			// judged by the events that follow it in that order.
			BaseEventItem n = null;
			Context ctx = this.context;

			if (event instanceof BlockedCallEvent) {
				n = new BlockedCallItem(ctx, (BlockedCallEvent) event);
			} else if (event instanceof BlockedSmsEvent) {
				n = new BlockedSmsItem(ctx, (BlockedSmsEvent) event);
			} else if (event instanceof StopProfileEvent) {
				n = new ProfileEventItem(ctx, (StopProfileEvent) event);
			} else if (event instanceof KilledAppEvent) {
				n = new BlockedAppItem(ctx, (KilledAppEvent) event);
			} else if (event instanceof BlockedCallPrivateEvent) {
				n = new PrivateCallItem(ctx, event);
			} else if (event instanceof BlockedSmsPrivateEvent) {
				n = new BlockedPrivateSmsItem(ctx, (BlockedSmsPrivateEvent) event);
			} else if (event instanceof EmulatedCallEvent) {
				n = new IncomingCallItem(ctx, (EmulatedCallEvent) event);
			} else if (event instanceof EmulatedSmsEvent) {
				n = new IncomingSmsItem(ctx, (EmulatedSmsEvent) event);
			} else if (event instanceof EmulatedCallPrivateEvent) {
				n = new PrivateIncomingCallItem(ctx, event);
			} else if (event instanceof EmulatedSmsPrivateEvent) {
				n = new PrivateSmsItem(ctx, (EmulatedSmsPrivateEvent) event);
			} else if (event instanceof SentSmsEvent) {
				n = new ContactSmsItem(ctx, (SentSmsEvent) event);
			}

			// Types with no item class, such as StartProfileEvent, are logged and skipped; skipped
			// events never set stopProfileMet.
			if (n == null) {
				AppLog.debug(EventListActivity.logTag,
						"event type has no holder: " + event);
				continue;
			}

			/* do not show blocked apps when not enabled */
			if (n instanceof BlockedAppItem && EventListActivity.showBlockedEvents == false) {
				// Because this continue comes before the stopProfileMet update, hidden blocked-app
				// rows do not count as content of a session.
				continue;
			}

			/* find empty stop event views */

			if (event instanceof StopProfileEvent) {
				// stopProfileMet is true only if a shown non-stop row came since the previous stop
				// in walk order; otherwise an EmptyProfileItem is added. Example: store order
				// [stop A, call, stop B] is walked as B, call, A. At B the flag is false, so Empty
				// is added. The call sets the flag, and at A it is reset. l = [Empty, B, call, A],
				// which reverses to [A, call, B, Empty].
				if (stopProfileMet == false) {
					l.add(new EmptyProfileItem(this.context, null));
				} else {
					stopProfileMet = false;
				}
			} else {
				stopProfileMet = true;
			}

			l.add(n);

			/* add date headers at end of days */

			if (event instanceof StopProfileEvent) {
				// The header is added after the stop in walk order, which puts it just before that
				// stop's row in the final list. contains compares the boxed start times by value.
				if (firstOfDayStopProfileMap.contains(((StopProfileEvent) event).getStartTime())) {
					l.add(new DateHeaderItem(context, (StopProfileEvent) event));
				}
			}
		}

		// Undoes the walk's reversal, turning each stop's trailing marker into a leading header
		// and each leading empty marker into a trailing one.
		Collections.reverse(l);
		this.result = l;

		return null;
	}

	@Override
	protected final void onPostExecute(Void res) {

		// Example: a "show more" that still yields 12 rows when 12 were shown keeps the old
		// adapter and shows the toast. On a first load with zero rows loadedCount is also 0, so
		// the toast branch runs and no adapter is set.
		if (activity.loadedCount == result.size() && refresh == false) {
			Toast.makeText(
					GlobalContext.getInstance(),
					activity.getString(R.string.event_no_more),
					Toast.LENGTH_SHORT)
					.show();
		} else {
			EventListAdapter adapter = new EventListAdapter(
					activity,
					result);

			activity.eventListView
					.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			activity.eventListView.setAdapter(adapter);
			// Stored so the next non-refresh load can tell whether it produced any new rows.
			activity.loadedCount = result.size();
		}

		// Visibility follows the new result in both branches, even when the old adapter was kept.
		boolean isEmpty = result.isEmpty();
		activity.emptyListInfo
				.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		activity.eventListView
				.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
		activity.dismissProgressDialog();

		// The selection is always reset to the top row.
		int currentPostion = 0;
		AppLog.verbose(EventListActivity.logTag, "currentPostion: "
				+ currentPostion);
		activity.eventListView.setSelection(currentPostion);
	}

	/**
	 * activity supplies the views, loadedCount and dialog dismissal; context is handed to every
	 * item it creates.
	 */
	public EventListLoader(EventListActivity activity, Context context,
						   int page, boolean refresh) {
		this.activity = activity;
		this.context = context;
		this.page = page;
		this.refresh = refresh;
	}

}
