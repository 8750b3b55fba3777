/*
 * Asks the profile scheduler, through the global context, to schedule the next incoming event
 * whenever observed content changes; a single shared instance is created lazily under the class
 * lock.
 */
package com.oblatia.rp1.core.calendar;

import android.database.ContentObserver;

import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.schedule.ProfileScheduler;

public final class CalendarChangeObserver extends ContentObserver 
{
	private static CalendarChangeObserver instance;
	
	public synchronized static CalendarChangeObserver getInstance()
	{
		if(instance == null)
			instance = new CalendarChangeObserver();
		
		return instance;
	}
	
	private CalendarChangeObserver() {
		super(null);
	}

	@Override
	public final void onChange(boolean selfChange) 
	{
		// Changes reported as caused by this observer itself are ignored.
		if(!selfChange)
		{
			ProfileScheduler.getInstance(GlobalContext.getInstance()).scheduleNextIncoming();
		}
	}
}
