/*
 * Checks behaviour the shared classes add to every screen: the offline warning at start, that the
 * logout task finishes and releases AsyncTask's serial executor, and the time-stamp and discount
 * helpers.
 */
package com.lanrelio.nursingclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.TransitActivity;
import com.lanrelio.nursingclient.task.LogoutTask2;
import com.lanrelio.nursingclient.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules that the shared classes give every screen.
 */
public class SharedRulesTest extends JobTest {

	@Test
	public void offlineStartWarnsOfTheNetwork() {
		ConnectivityManager cm = (ConnectivityManager) GlobalBuffer.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the start screen must show its network warning dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		start(TransitActivity.class, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shownText(dialog).contains("网络不可用"));
	}

	@Test
	public void logoutTaskLogsOutAndFreesItsWorker() throws Exception {
		loginAs("shared1", "pw123456", "13900000031");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new LogoutTask2(screen, 0).execute();
		// A task queued after the logout task on the serial executor runs only once that one has
		// left doInBackground, so the latch proves the worker was freed; settle then delivers the
		// logout result on the main thread.
		final CountDownLatch next = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... arg) {
				next.countDown();
				return null;
			}
		}.execute();
		assertTrue("the serial executor stays blocked", next.await(10, TimeUnit.SECONDS));
		settle();
		assertEquals("", GlobalBuffer.userId);
		assertEquals("已退出登录", toast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void secondsStampAndPercentDiscount() {
		TimeZone old = TimeZone.getDefault();
		// Fixed to UTC so the expected seconds hold anywhere, and the finally restores the zone
		// for later tests. A date before 1970 gives a negative stamp.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("946684800", Utils.getTime("2000-01-01 00:00:00"));
			assertEquals("-86400", Utils.getTime("1969-12-31 00:00:00"));
		} finally {
			TimeZone.setDefault(old);
		}
		// compareTo ignores scale, so 5 and 5.00 both pass; a 5 percent discount of 100 is 5.
		assertEquals(0, new BigDecimal("5").compareTo(Utils.countTotalDiscountAmount(new BigDecimal("100"), new BigDecimal("5"))));
	}
}
