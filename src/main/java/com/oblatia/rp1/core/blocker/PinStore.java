/*
 * Checks numeric codes against a fixed list and remembers entered codes in the "pins" shared
 * preferences file. isValidPin needs no instance, while hasPin and savePin use the context given
 * at construction. Each code is stored as a true flag keyed by its exact text.
 */
package com.oblatia.rp1.core.blocker;

import android.content.Context;
import android.content.SharedPreferences;

public final class PinStore {
	private static final long[] validPins = {
		3543123153L, 6857943443L, 3241234525L, 6546753443L, 3421345234L,
		7565544123L, 2576235434L, 2135763434L, 5346576543L, 8898463422L,
		2345656345L, 2487644563L, 2354674334L, 3687565432L, 8968776554L,
		5453673442L, 3567876545L, 2353456765L, 7324234321L, 2323456778L,
		9987769877L, 4544365697L, 7433234544L, 7863249876L, 5123487531L,
		7648697612L, 5469856705L, 6897365236L, 2346657835L
	};
	private Context context;

	public PinStore(Context context) {
		this.context = context;
	}

	public static boolean isValidPin(String secret) {
		try {
			// A null, non-numeric or out-of-range string throws here and yields false. Leading
			// zeros are dropped, so "007" is compared as 7.
			final long s = Long.parseLong(secret);
			for (long validPin : validPins) {
				if (s == validPin) {
					return true;
				}
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	public final boolean hasPin(String secret) {
		SharedPreferences prefs = context.getSharedPreferences("pins", 0);
		// The lookup uses the raw text, so "0123" and "123" are different keys even though
		// isValidPin treats them alike.
		return prefs.getBoolean(secret, false);
	}

	public final void savePin(String secret) {
		SharedPreferences prefs = context.getSharedPreferences("pins", 0);
		// commit writes synchronously, and its success result is ignored.
		prefs.edit().putBoolean(secret, true).commit();
	}
}
