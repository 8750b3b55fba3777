package com.oblatia.rp1.view.habitlab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;

/**
 * Fragment shown when there is no data to display.
 */
public final class NoDataFragment extends Fragment {
	

	/**
	 * Constructor that creates a new instance of this fragment. No data will be loaded.
	 */
	public NoDataFragment() {
		
		// Also logs each time the system recreates the fragment through this constructor.
		AppLog.debug("NoDataFragment", "NO FUTURE / NO PAST / NO DATA");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		AppLog.debug("NoDataFragment", "onCreateView");
		
		// Static layout; this fragment holds no state.
		View view = inflater.inflate(R.layout.habitlab_no_data, container, false);
		
		return view;
	}

}
