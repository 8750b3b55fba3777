/*
 * Drawer toggle that tracks whether the navigation drawer is open and shows the activity's
 * fragment menu only while the drawer is both idle and closed.
 */
package com.oblatia.rp1.view.main;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.oblatia.rp1.R;

final class MainDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
	private MainActivity activity;
	private boolean drawerOpen = false;

	MainDrawerToggle(MainActivity activity, Activity context, DrawerLayout drawerLayout,
			int drawerImageRes, int openDrawerContentDescRes) {
		// The open description goes in as the open-drawer string and app_name as the close-drawer
		// string.
		super(context, drawerLayout, openDrawerContentDescRes, R.string.app_name);
		this.activity = activity;
	}

	@Override
	public final void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		drawerOpen = false;
	}

	@Override
	public final void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		// Set on this callback, and cleared by onDrawerClosed, before any later state change reads it.
		drawerOpen = true;
	}

	@Override
	public final void onDrawerStateChanged(int drawerState) {
		super.onDrawerStateChanged(drawerState);
		// Example: while dragging, the state is not idle, so the menu hides; once closing settles,
		// the drawer is idle and not open, so the menu shows; once opening settles, drawerOpen is
		// true, so it stays hidden.
		activity.setFragmentMenuVisible(drawerState == DrawerLayout.STATE_IDLE && !drawerOpen);
	}
}
