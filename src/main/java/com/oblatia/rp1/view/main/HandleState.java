/*
 * Lists the seven states a handle can be in, with None first.
 */
package com.oblatia.rp1.view.main;

enum HandleState{
	None,
	AnimatingHandle,
	Untouched,
	MovingStart,
	MovingEnd,
	Moved,
	Scheduled,
}
