/*
 * Opens OfftimeTriggerActivity through Study.open, checks that it stays up, and checks that a
 * click on button1 finishes it.
 */
package com.oblatia.rp1.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.view.main.OfftimeTriggerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TriggerScreenTest {

	@Test
	public void triggerScreenClosesOnItsButton() throws Exception {
		Activity trigger = Study.open(new Intent(GlobalContext.getInstance(), OfftimeTriggerActivity.class));
		assertFalse(trigger.isFinishing());
		trigger.findViewById(R.id.button1).performClick();
		assertTrue(trigger.isFinishing());
	}
}
