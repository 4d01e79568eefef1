package com.lanrelio.nursingclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.util.HttpGetPost;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import nbbt.NbbtServer;

/**
 * Base of the job tests: the stub server in-process on 127.0.0.1, the app's server address pointed
 * at it, a logged-out app at the start of each test, and helpers to drive the real screens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTest {
	protected static NbbtServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = NbbtServer.start(0);
		System.setProperty("nbbt.server", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetApp() {
		GlobalBuffer.serverBase = server.baseUrl();
		GlobalBuffer.userId = GlobalBuffer.token = GlobalBuffer.userInfoString = "";
		GlobalBuffer.cashInfoString = GlobalBuffer.usersname = "";
	}

	/**
	 * The main screen hosts its tabs with LocalActivityManager; Android 15's launch path asks the
	 * package manager about SDK-sandbox activities there, which Robolectric can't answer, so that
	 * flag is turned off for the tests.
	 */
	@Before
	public void allowActivityGroups() throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		Class<?> type = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		final Object real = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
		if (Proxy.isProxyClass(real.getClass()))
			return;
		ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", Proxy.newProxyInstance(type.getClassLoader(),
				new Class<?>[] { type }, (p, m, a) -> m.getName().equals("sandboxActivitySdkBasedContext")
						? Boolean.FALSE : m.invoke(real, a)));
	}

	/**
	 * Runs the main looper until the background work (Volley, AsyncTask, threads) has answered:
	 * until the looper has stayed empty for a while.
	 */
	protected static void settle() {
		Looper main = Looper.getMainLooper();
		for (int quiet = 0, i = 0; quiet < 20 && i < 600; i++) {
			if (shadowOf(main).isIdle()) {
				quiet++;
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					return;
				}
			} else {
				quiet = 0;
				shadowOf(main).idle();
			}
		}
	}

	/**
	 * Makes a customer on the server through its own calls, and logs the app in as them the way
	 * LoginActivity stores a login. @return the customer's id
	 */
	protected static String loginAs(String loginName, String password, String phone) throws Exception {
		server.addCustomer(loginName, password, phone);
		JSONObject login = new JSONObject(server.loginJson(loginName));
		JSONObject user = login.getJSONObject("tCustomerInfo");
		GlobalBuffer.token = login.getString("sessiontoken");
		GlobalBuffer.userId = user.getString("customerid");
		GlobalBuffer.userInfoString = user.toString();
		GlobalBuffer.usersname = user.optString("xm");
		GlobalBuffer.cashInfoString = login.optString("tVoucher");
		GlobalBuffer.mInstance.setProperty("account", loginName);
		GlobalBuffer.mInstance.setProperty("password", password);
		return GlobalBuffer.userId;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		T activity = c.setup().get();
		settle();
		return activity;
	}

	/** @return the activity that the given one started last, created and resumed */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		return start(cls, intent);
	}

	/** @return every visible text on the screen, in order */
	protected static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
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

	protected static String shownText(Activity activity) {
		return String.join(" | ", texts(activity));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** @return every visible text under the view, in order */
	protected static String text(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return String.join(" | ", out);
	}

	/** @return every visible text of the dialog, in order */
	protected static String shownText(Dialog dialog) {
		return text(dialog.getWindow().getDecorView());
	}

	/** @return the texts of the last dialog shown, or "" */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : shownText(d);
	}

	/** @return the message of the last AlertDialog.Builder dialog */
	protected static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Clicks a view inside the last dialog's own content, and lets the answers arrive. */
	protected static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
		settle();
	}

	/** @return the text of the last toast, the app's own (my_toast) or a plain one, or "" */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return "";
		if (t.getView() != null && t.getView().findViewById(R.id.text) != null)
			return ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	/** A call to the server as the logged-in app makes it; @return the answer's envelope */
	protected static JSONObject call(String pathAndQuery) throws Exception {
		return new JSONObject(new HttpGetPost(null).getContent("http://203.0.113.10:8081/NBBT/rest/" + pathAndQuery, 1));
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		v.performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static ShadowApplication app() {
		return shadowOf(GlobalBuffer.mInstance);
	}
}
