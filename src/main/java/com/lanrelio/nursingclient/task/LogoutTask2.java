package com.lanrelio.nursingclient.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanrelio.nursingclient.controller.GlobalBuffer;

public class LogoutTask2 extends AsyncTask<Void, Void, Void> {

	private int flag;
	private Activity activity;

	public LogoutTask2(Activity act, int flag) {
		this.flag = flag;
		activity = act;
	}


	@Override
	protected Void doInBackground(Void... arg) {
		// The logout shows a toast and closes the screen, so it runs on the UI thread, and this
		// worker returns at once.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GlobalBuffer.logout(activity);
			}
		});
		return null;
	}
}
