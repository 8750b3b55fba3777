/*
 * Phases of a call as CallReceiver tracks them between broadcasts.
 */
package com.oblatia.rp1.core.receiver;

enum CallState {
	Idle,
	Ringing,
	IncomingCall,
	OutgoingCall
}
