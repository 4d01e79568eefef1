package com.lanrelio.nursingclient.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrelio.nursingclient.JobTest;

import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.util.HttpGetPost;

import java.io.File;
import java.util.HashMap;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Helpers for the account screens: toasts, dialogs, the picture pop-up and the SMS codes. */
abstract class AccountTestBase extends JobTest {

	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(id)).getText().toString();
	}

	static void clickInPopup(int id) {
		PopupWindow p = app().getLatestPopupWindow();
		p.getContentView().findViewById(id).performClick();
		settle();
	}

	/** a code other than the one the server sent to phone */
	static String wrongCode(String phone) {
		return "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000";
	}

	/** the logged-in user's real-name verification, made the way NameConfirmActivity sends it */
	static void verifyRealName(String name, String sfzh, String yhkh, String bank) throws Exception {
		String phone = new JSONObject(GlobalBuffer.userInfoString).getString("mobilephone");
		String rest = server.baseUrl() + "/NBBT/rest/client/user/";
		HttpGetPost http = new HttpGetPost(null);
		http.getContent(rest + "updatePhoneConfirm.action?sj=" + phone, 1);
		String answer = http.getPutContent(rest + "realNameAuthenticationAndrow.action?name=" + name + "&sfzh=" + sfzh
				+ "&yhkh=" + yhkh + "&yzm=" + server.lastSmsCode(phone) + "&sj=" + phone + "&bankname=" + bank, 2,
				new HashMap<String, String>());
		if (!answer.contains("\"status\":1"))
			throw new AssertionError(answer);
	}

	/** what userInfo.action answers for the logged-in user */
	static String userInfo() {
		return new HttpGetPost(null).getContent(server.baseUrl() + "/NBBT/rest/client/user/userInfo.action", 1);
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** answers the picture request the screen made last with a gallery picture */
	static void pickPicture(Activity a) throws Exception {
		File png = File.createTempFile("pic", ".png");
		png.deleteOnExit();
		Files.copy(Paths.get("src/main/res/drawable/icon_head_default.png"), png.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		pickPicture(a, png);
	}

	/** answers the picture request the screen made last with the given picture */
	static void pickPicture(Activity a, File png) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		settle();
	}
}
