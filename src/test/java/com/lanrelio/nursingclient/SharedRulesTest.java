package com.lanrelio.nursingclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.TransitActivity;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/**
 * The rules that the shared classes give every screen.
 */
public class SharedRulesTest extends JobTest {

	@Test
	public void validationAndEnvelopeRules() throws Exception {
		assertTrue(TextUntil.isValidate("a", "b"));
		assertFalse(TextUntil.isValidate("a", ""));
		assertFalse(TextUntil.isValidate((String) null));
		assertTrue(Res.isSuccess(new JSONObject("{\"result\":\"success\",\"status\":0}")));
		assertFalse(Res.isSuccess(new JSONObject("{\"result\":\"failure\",\"status\":1}")));
		assertTrue(Res.isNoData(new JSONObject("{\"result\":\"success\",\"response\":[]}")));
		assertFalse(Res.isNoData(new JSONObject("{\"result\":\"success\",\"response\":[{\"a\":1}]}")));
	}

	@Test
	public void fixedAddressesGoToTheSetServer() {
		for (String host : new String[] { "10", "1", "209" })
			assertEquals(server.baseUrl() + "/NBBT/rest/x.action?a=1",
					GlobalBuffer.rewriteUrl("http://203.0.113." + host + ":8081/NBBT/rest/x.action?a=1"));
		GlobalBuffer.serverBase = null;
		assertEquals("http://203.0.113.10:8081/NBBT", GlobalBuffer.rewriteUrl("http://203.0.113.10:8081/NBBT"));
	}

	@Test
	public void blockingCallsCarryTheUserAndReportAMissingServer() throws Exception {
		loginAs("lisi", "123456", "13800000002");
		String answer = new HttpGetPost(GlobalBuffer.mInstance)
				.getContent("http://203.0.113.10:8081/NBBT/rest/client/user/userInfo.action", 1);
		assertTrue(answer, answer.contains("lisi"));

		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		GlobalBuffer.serverBase = "http://127.0.0.1:" + closedPort;
		assertEquals("connectionerror", new HttpGetPost(GlobalBuffer.mInstance)
				.http_post("http://203.0.113.10:8081/NBBT/rest/client/user/userInfo.action", null));
	}

	@Test
	public void propertiesAndLogout() throws Exception {
		assertNull(GlobalBuffer.mInstance.getProperty("never-saved"));
		loginAs("wangwu", "123456", "13800000003");
		GlobalBuffer.isUpdateMine = false;
		GlobalBuffer.logout(start(TransitActivity.class, null));
		assertEquals("", GlobalBuffer.userId);
		assertEquals("", GlobalBuffer.token);
		assertNull(GlobalBuffer.mInstance.getProperty("password"));
		assertEquals("wangwu", GlobalBuffer.mInstance.getProperty("account"));
		assertTrue(GlobalBuffer.isUpdateMine);
	}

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
