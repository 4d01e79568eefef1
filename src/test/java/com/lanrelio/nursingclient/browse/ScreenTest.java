package com.lanrelio.nursingclient.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanrelio.nursingclient.JobTest;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.NursingClientMainActivity;

import org.robolectric.util.ReflectionHelpers;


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

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** rows of a list without its footer */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The list stops scrolling at its bottom, as the user's fling ends. */
	static void scrollStops(ListView list) {
		scrollStopsUnanswered(list);
		settle();
	}

	/** As scrollStops, but the UI thread does not run yet: the next page is loaded on its worker only. */
	static void scrollStopsUnanswered(ListView list) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
