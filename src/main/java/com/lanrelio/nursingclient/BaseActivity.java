/*
 * Base activity that subclasses start through the three-argument onCreate overload rather than the
 * framework's onCreate(Bundle). That overload records the implementing context and class, measures
 * the screen once into static fields shared by every instance, and registers the activity with
 * AppManager. onDestroy removes it again. Pause and resume events are passed to one static
 * listener list that every subclass shares. The dialog and toast hooks do nothing here unless a
 * subclass overrides them.
 */
package com.lanrelio.nursingclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.controller.GlobalBuffer;

import java.util.ArrayList;

/**
 * 实现类 Activity 与 Fragment的响应接口,对于事件的有效处理;
 */
public class BaseActivity extends Activity {
	String TAG = "JFjinrong-"+BaseActivity.class.getSimpleName();
	protected Context mImplContext;
	protected Class mImplClass;
	protected GlobalBuffer myContext;
	/**
	 * Static, so a single measurement serves all subclasses; 0 means not measured yet.
	 */
	public static int mScreenWidth = 0;
	public static int mScreenHeight = 0;
	public static float mScreenDensity = 0.0f;
	// notified when this activity pauses or resumes
	public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();
	public LinearLayout btnBack;
	public Button btnRightO;
	public TextView tvTitle;

		/**
		 * Empty default hooks, so calling them on a subclass that does not override them has no
		 * effect.
		 */
		protected void showLoadingDialog(String info){}
		protected void dismissLoadingDialog(){}
        protected void showCustomToast(String info){}

	public interface BackPressHandler {
		public void activityOnPause();
		public void activityOnResume();
	}

	/**
	 * Not an override, since the framework only calls onCreate(Bundle); subclasses must call this
	 * overload themselves, or the metrics stay 0 and AppManager never registers the activity.
	 */
	public void onCreate(Bundle savedInstanceState, Context aImplContext,
							Class aImplClass) {
		super.onCreate(savedInstanceState);
		// Assumes the application class is GlobalBuffer; any other application class throws
		// ClassCastException here.
		myContext = (GlobalBuffer) getApplicationContext();
		mImplContext = aImplContext;
		mImplClass = aImplClass;

		// Any value still 0 triggers a measurement, so the first activity created fills in all
		// three values and later ones skip this block.
		if (mScreenDensity == 0 || mScreenWidth == 0 || mScreenHeight == 0) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
			mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
			mScreenDensity = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		}

		//add Activity to stack
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		myContext = (GlobalBuffer) getApplicationContext();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mListeners.size() > 0) {
			// Every registered listener hears every BaseActivity pause, not only its own;
			// listeners must not add to or remove from mListeners inside the callback, or the
			// iteration throws ConcurrentModificationException.
			for (BackPressHandler bph : mListeners) {
				bph.activityOnPause();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mListeners.size() > 0) {
			for (BackPressHandler bph : mListeners) {
				bph.activityOnResume();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy(){
		// Pairs with addActivity in onCreate so AppManager drops the destroyed activity.
		super.onDestroy();
		//remove Activity to stack
		AppManager.getAppManager().finishActivity(this);
	}


}
