/*
 * Click handler that opens GoalsActivity from the fragment's activity; the fragment sets it on
 * both the goal tile and the add-goal button.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.Intent;
import android.view.View;

import com.oblatia.rp1.view.main.GoalsActivity;

final class GoalsClickListener implements View.OnClickListener {

	private HabitLabMainFragment fragment;
	
	GoalsClickListener(HabitLabMainFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(), GoalsActivity.class));
	}

}
