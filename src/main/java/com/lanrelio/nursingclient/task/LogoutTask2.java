package com.lanrelio.nursingclient.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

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
		Looper.prepare();//放在前面
		GlobalBuffer.logout(activity);
		Looper.loop();//放在后面
		return null;
	}
}
