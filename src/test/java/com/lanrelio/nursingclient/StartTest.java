/*
 * Starts the app through its manifest launcher intent and follows it to the transit screen,
 * printing each screen's texts. It then checks that a saved account logs in at start and that no
 * saved account leaves the app logged out.
 */
package com.lanrelio.nursingclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.TransitActivity;
import com.lanrelio.nursingclient.util.DialogTool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start, as Android does it: the launcher activity from the manifest, with GlobalBuffer as the
 * application; it prints each screen reached with its visible texts.
 */
public class StartTest extends JobTest {

	private TransitActivity launch() throws Exception {
		Intent launcher = GlobalBuffer.mInstance.getPackageManager()
				.getLaunchIntentForPackage(GlobalBuffer.mInstance.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(cls, launcher).setup().get();
		System.out.println("[screen] " + cls.getSimpleName() + ": " + shownText(splash));
		// The paused looper doesn't advance time by itself, so idling for 3 seconds runs the
		// launcher's delayed messages. settle then lets the answers they trigger arrive before the
		// next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		TransitActivity transit = next(splash, TransitActivity.class);
		System.out.println("[screen] TransitActivity: " + shownText(transit));
		return transit;
	}

	@Test
	public void savedAccountLogsInAtStart() throws Exception {
		server.addCustomer("zhangsan", "123456", "13800000001");
		// These are the same properties loginAs sets, so the start screens find a saved account
		// and log in with it.
		GlobalBuffer.mInstance.setProperty("account", "zhangsan");
		GlobalBuffer.mInstance.setProperty("password", "123456");
		launch();
		assertTrue(GlobalBuffer.userId.length() > 0);
		assertTrue(GlobalBuffer.token.length() > 0);
		assertTrue(GlobalBuffer.userInfoString.contains("zhangsan"));
		// the care content loaded after login names the care types
		assertTrue(GlobalBuffer.mInstance.getProperty(DialogTool.CARE_CONTENT).length() > 2);
	}

	@Test
	public void withoutAccountStartsLoggedOut() throws Exception {
		TransitActivity transit = launch();
		assertEquals("", GlobalBuffer.userId);
		// With nothing saved, the transit screen stays open rather than finishing.
		assertFalse(transit.isFinishing());
	}
}
