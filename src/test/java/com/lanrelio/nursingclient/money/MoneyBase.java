package com.lanrelio.nursingclient.money;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanrelio.nursingclient.JobTest;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.OrdersGroupActivity;
import com.lanrelio.nursingclient.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What the money tests share: a customer with orders made through the server, and screen helpers. */
abstract class MoneyBase extends JobTest {
	private static int seq;
	protected String user, phone;

	/** A new customer, logged in. */
	protected String newUser() throws Exception {
		seq++;
		user = "money" + seq + System.nanoTime() % 100000;
		phone = "139" + String.format("%08d", seq * 7919 + (int) (System.nanoTime() % 1000));
		loginAs(user, "123456", phone);
		return user;
	}

	/** Logs in again, as the app does at its next start, so it knows the balance staff credited. */
	protected void relogin() throws Exception {
		GlobalBuffer.cashInfoString = new JSONObject(server.loginJson(user)).optString("tVoucher");
	}

	/** WeChat's answer that the payment went through, as WeChat delivers it to the app. */
	protected static Intent paid() {
		PayResp resp = new PayResp();
		resp.errCode = 0;
		Bundle b = new Bundle();
		resp.toBundle(b);
		return new Intent(GlobalBuffer.mInstance, WXPayEntryActivity.class).putExtras(b);
	}

	/** An elder of the user; @return its id */
	protected static String elder() throws Exception {
		return call("client/old/oldAdd.action?callName=Mama&age=1940-05-01").getJSONObject("response").getString("oldid");
	}

	/** The deposit the server asks for half care (careId 2) from yyyy-01-10 to yyyy-03-20. */
	protected static String deposit(int year) throws Exception {
		return call("client/user/priceUser.action?careId=2&startDate=" + year + "-01-10&endDate=" + year + "-03-20")
				.getJSONObject("response").getString("frontValue");
	}

	/** An order placed through addOrder (the server's date a few days before it starts); @return its id */
	protected String order(int year) throws Exception {
		server.setToday(year + "-01-01");
		String front = deposit(year);
		return call("client/orders/addOrder.action?oldId=" + elder() + "&careId=2&nurseId=" + (1 + year % 4) + "&from="
				+ year + "-01-10&to=" + year + "-03-20&djValue=" + front).getJSONObject("response").getString("orderid");
	}

	/** An order in service whose deposit is paid and whose January and February bills are due. */
	protected String orderInService(int year) throws Exception {
		String id = order(year);
		String front = deposit(year);
		server.creditBalance(user, Double.parseDouble(front));
		call("admin/users/payOrder.action?orderId=" + id + "&yzf=" + front + "&billType=04");
		server.setToday(year + "-02-15");
		return id;
	}

	/** The bill centre, opened from its tab in the orders group. */
	protected static Activity billCentre() {
		OrdersGroupActivity group = start(OrdersGroupActivity.class, new Intent());
		click(group, R.id.mOrdersGroupBillCenter);
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	/** The rows of a list, as its adapter makes them. */
	protected static List<View> rows(ListView list) {
		List<View> out = new ArrayList<View>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItemViewType(i) != ListAdapter.IGNORE_ITEM_VIEW_TYPE)
				out.add(a.getView(i, null, list));
		return out;
	}

	/** Clicks a view inside a row, or a dialog, and lets the answers arrive. */
	protected static void tap(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Answers the album the screen opened (request 11) with a photo, as the gallery would. */
	protected static void pickPhoto(Activity activity) throws Exception {
		File f = File.createTempFile("slip", ".jpg");
		f.deleteOnExit();
		writePhoto(f);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** A small photo, as the camera or the gallery stores one. */
	protected static void writePhoto(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
