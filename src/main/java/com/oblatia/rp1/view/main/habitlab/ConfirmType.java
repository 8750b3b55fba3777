/*
 * Confirmations that ProfileStartListener can queue before starting a profile; Cancel stops the
 * whole chain.
 */
package com.oblatia.rp1.view.main.habitlab;

public enum ConfirmType {
	AskConflict,
	AskPersistence,
	AskNotifications,
	Cancel
}
