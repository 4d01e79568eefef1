package com.lanrelio.nursingclient.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down the "get code" button after an SMS code was asked for.
 */
public class TimeCountUtil extends CountDownTimer {
	private final Button button;

	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText("重发(" + millisUntilFinished / 1000 + ")");
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		button.setText("获取验证码");
	}
}
