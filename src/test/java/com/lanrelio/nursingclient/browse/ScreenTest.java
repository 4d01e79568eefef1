package com.lanrelio.nursingclient.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.JobTest;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.NursingClientMainActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Helpers of the browse and information tests: the main screen's tabs, lists, toasts and dialogs. */
abstract class ScreenTest extends JobTest {

	/** The main screen opened on the home tab, as TransitActivity's transit_know opens it. */
	static NursingClientMainActivity mainScreen(boolean toFirst) {
		return start(NursingClientMainActivity.class,
				new Intent(GlobalBuffer.mInstance, NursingClientMainActivity.class).putExtra("toFirst", toFirst));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(NursingClientMainActivity main, Class<T> cls) {
		Activity a = main.getLocalActivityManager().getCurrentActivity();
		if (!cls.isInstance(a))
			throw new AssertionError("expected tab " + cls.getSimpleName() + ", got " + a);
		return (T) a;
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		List<String> out = new ArrayList<String>();
		collect(d.getWindow().getDecorView(), out);
		return String.join(" | ", out);
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** rows of a list without its footer */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The list stops scrolling at its bottom, as the user's fling ends. */
	static void scrollStops(ListView list) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** A server call as the app makes it, with the logged-in user's headers. */
	static JSONObject api(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/NBBT/rest/" + pathAndQuery).openConnection();
		c.setRequestProperty("userId", GlobalBuffer.userId);
		c.setRequestProperty("token", GlobalBuffer.token);
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}
}
