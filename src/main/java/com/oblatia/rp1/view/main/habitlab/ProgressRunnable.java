/*
 * Posted by onProgress to the fragment's view; it writes the percentage into the message's format
 * slot, for example 21 becomes "21%", and shows the dialog again if it is closed.
 */
package com.oblatia.rp1.view.main.habitlab;

final class ProgressRunnable implements Runnable{
	
	private HabitLabMainFragment fragment;
	private String message;
	private int progress;
	
	ProgressRunnable(HabitLabMainFragment fragment, String message, int progress) {
		this.fragment = fragment;
		this.message = message;
		this.progress = progress;
	}
	
	public void run() {
		fragment.progressDialog.setMessage(String.format(message, progress + "%"));
		if (!fragment.progressDialog.isShowing()) {
			fragment.progressDialog.show();
		}
	}

}
