package com.lanrelio.nursingclient;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * The stack of open activities, so that the app can be left from any screen.
 */
public class AppManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing())
				activity.finish();
		}
	}

	/** Finishes every open activity. */
	public void AppExit(Context context) {
		for (Activity activity : activityStack.toArray(new Activity[0])) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activityStack.clear();
	}
}
