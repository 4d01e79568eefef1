package com.lanrelio.nursingclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.TransitActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules that the shared classes give every screen.
 */
public class SharedRulesTest extends JobTest {

	@Test
	public void offlineStartWarnsOfTheNetwork() {
		ConnectivityManager cm = (ConnectivityManager) GlobalBuffer.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start(TransitActivity.class, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shownText(dialog).contains("网络不可用"));
	}
}
