/*
 * Runs each money job of the client from its real starting screen through the screens the app
 * chains together, against the stub server. MoneyBase supplies a logged-in customer, orders and
 * bills built by server calls, and helpers that open the bill centre, read list rows, tap views
 * and answer the photo album. Tests set the server's date and the customer's balance first,
 * because the bill rows, the deposit and the balance check all depend on them. They then click
 * through and assert both what the screens show and what the server recorded: order status, cash
 * and pending slips. Some state crosses screens through GlobalBuffer fields and the "wechatpay"
 * shared preferences, and the tests read these back after a WeChat or Alipay click.
 */
package com.lanrelio.nursingclient.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.BillsActivity;
import com.lanrelio.nursingclient.controller.CheckHandselPayActivity;
import com.lanrelio.nursingclient.controller.EvaluationActivity;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.LoginActivity;
import com.lanrelio.nursingclient.controller.MineActivity;
import com.lanrelio.nursingclient.controller.MothPayActivity;
import com.lanrelio.nursingclient.controller.NurserRechangeActivity;
import com.lanrelio.nursingclient.controller.OrderPaymentsActivity;
import com.lanrelio.nursingclient.controller.OrderPaymentsAgainActivity;
import com.lanrelio.nursingclient.controller.OrdersCostActivity;
import com.lanrelio.nursingclient.controller.OrdersPayActivity;
import com.lanrelio.nursingclient.controller.PayOfflineActivity;
import com.lanrelio.nursingclient.controller.RechangeActivity;
import com.lanrelio.nursingclient.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The money jobs, each from its real start through the screens the program joins, against the stub server. */
public class MoneyJobsTest extends MoneyBase {

	/** The bill row of the order in the bill centre. */
	private View billRow(Activity cashes, String orderId) throws Exception {
		// The list shows the order's code, not its id, so the code is read from the server's JSON
		// for the order. The rows searched are the ones the adapter builds, so a row that has
		// never been scrolled onto the screen is still found.
		String code = new JSONObject(server.orderJson(orderId)).getString("ordercode");
		for (View row : rows((ListView) cashes.findViewById(R.id.my_listview)))
			if (text(row).contains(code))
				return row;
		// The failure message carries all of the screen's shown text, so a failing run shows what
		// the list held instead.
		throw new AssertionError("no row for " + code + " in " + shownText(cashes));
	}

	@Test
	public void billCentreAsksToLogInThenShowsBalanceAndFirstBills() throws Exception {
		// No customer is logged in yet, so the bill centre shows only its log-in prompt, and
		// clicking its log-in area starts LoginActivity.
		Activity cashes = billCentre();
		assertTrue(shownText(cashes), shownText(cashes).contains("登录后才能查看账单"));
		click(cashes, R.id.mCashesLoginLayout);
		assertEquals(LoginActivity.class.getName(), shadowOf(cashes).getNextStartedActivity().getComponent().getClassName());

		// After logging in, the customer gets one unpaid 2030 order and a balance of 88. A new
		// bill centre is opened so that it reads this user's balance and bills when it starts.
		newUser();
		String id = order(2030);
		server.creditBalance(user, 88);
		cashes = billCentre();
		View row = billRow(cashes, id);
		assertTrue(shownText(cashes), shownText(cashes).contains("88"));
		// The deposit row shows the server's deposit as unpaid with a pay action. The balance of
		// 88 must also reach GlobalBuffer.cashInfoString.
		assertTrue(text(row), text(row).contains("定金  " + deposit(2030) + "元(未支付) | 支付"));
		assertTrue(GlobalBuffer.cashInfoString.contains("88"));
	}

	/** Pulled down, the bill centre reads its rows again; the shown list changes on the screen's thread only. */
	@Test
	public void billCentrePulledDownReadsItsRowsAgain() throws Exception {
		newUser();
		order(2044);
		Activity cashes = billCentre();
		ListView list = (ListView) cashes.findViewById(R.id.my_listview);
		// The row count is taken while the user has one order. A second order is then added on the
		// server only, so a refresh has exactly one more row to find.
		int shown = list.getCount();
		order(2045);
		List<Runnable> work = new ArrayList<Runnable>();
		// The refresh's background work is captured instead of run. This lets the test run the
		// worker itself and inspect the list before the UI thread sees the result.
		ShadowPausedAsyncTask.overrideExecutor(work::add);
		// A press at y 0 followed by a release at y 500 is the pull-down gesture that starts the
		// refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 500, 0));
		// Only the first captured task is run, on a separate thread, and it is joined so that its
		// load has finished before the checks.
		Thread worker = new Thread(work.get(0));
		worker.start();
		worker.join();
		// The worker has finished, but before settle the adapter still reports the old count: the
		// data behind the list must change only on the UI thread.
		assertEquals(shown, list.getAdapter().getCount());
		// settle runs the UI thread's queued work, after which the list and its adapter both count
		// one more row.
		settle();
		assertEquals(shown + 1, list.getCount());
		assertEquals(shown + 1, list.getAdapter().getCount());
	}

	@Test
	public void allBillsOfAnOrderOpenFromMore() throws Exception {
		newUser();
		// orderInService pays the deposit through the admin call and moves the server's date to
		// 2031-02-15. The order therefore has a paid deposit plus due January and February bills.
		String id = orderInService(2031);
		Activity cashes = billCentre();
		tap(billRow(cashes, id), R.id.mBillItemMoreContent);
		OrdersCostActivity cost = next(cashes, OrdersCostActivity.class);
		String all = "";
		for (View row : rows((ListView) cost.findViewById(R.id.cost_list)))
			all += text(row) + "\n";
		assertTrue(all, all.contains("定金  " + deposit(2031) + "元(已支付) | 查看"));
		assertTrue(all, all.contains("01月账单费用 ") && all.contains("02月账单费用 "));
		// Exactly three rows means the deposit, January and February bills, and nothing more.
		assertEquals(3, rows((ListView) cost.findViewById(R.id.cost_list)).size());
	}

	@Test
	public void depositBillIsPaidFromTheBalance() throws Exception {
		newUser();
		String id = order(2032);
		String front = deposit(2032);
		// The balance is the deposit plus 1000, so paying the deposit from the balance must leave
		// exactly 1000.
		server.creditBalance(user, 1000 + Double.parseDouble(front));
		Activity cashes = billCentre();
		tap(billRow(cashes, id), R.id.mBillItemOnePayBtn);
		CheckHandselPayActivity handsel = next(cashes, CheckHandselPayActivity.class);
		// From 2032-01-10 to 2032-03-20, counting both ends, is 71 days: 22 in January, 29 in
		// February of the leap year 2032, and 20 in March.
		assertTrue(shownText(handsel), shownText(handsel).contains("服务天数 | 71 | 实际天数 | 71") && shownText(handsel).contains("定金 | " + front));
		click(handsel, R.id.mOrderPayCommitBtn);
		OrderPaymentsAgainActivity pay = next(handsel, OrderPaymentsAgainActivity.class);
		click(pay, R.id.mPayCommitBtn);
		// The payment screen reports success in a dialog, and on the server the order's status
		// moves from "0" to "1".
		assertTrue(dialogText(), dialogText().contains("下单成功"));
		assertEquals("1", server.orderStatus(id));
		assertEquals(1000.0, server.cash(user), 0.001);
	}

	@Test
	public void monthlyBillOpensItsScreenAndIsPaid() throws Exception {
		newUser();
		String id = orderInService(2033);
		server.creditBalance(user, 5000);
		Activity cashes = billCentre();
		// the second row is January's bill (the first is the paid deposit)
		tap(billRow(cashes, id), R.id.mBillItemTwoPayBtn);
		MothPayActivity month = next(cashes, MothPayActivity.class);
		// Index 1 of billList is January's bill, because index 0 is the deposit; this is the same
		// bill the month screen should show.
		JSONObject bill = new JSONObject(server.orderJson(id)).getJSONArray("billList").getJSONObject(1);
		String shown = shownText(month);
		// January's period runs from the order's start on the 10th to the month's last day, the
		// 31st.
		assertTrue(shown, shown.contains("月结账单") && shown.contains("2033-01-10") && shown.contains("2033-01-31"));
		assertTrue(shown, shown.contains("应付 | " + bill.getString("voucherValue")));
		assertTrue(shown, shown.contains(bill.getJSONArray("billDetilInfo").getJSONObject(0).getString("name")));
		click(month, R.id.mMonthPayCommitBtn);
		OrderPaymentsAgainActivity pay = next(month, OrderPaymentsAgainActivity.class);
		click(pay, R.id.mPayCommitBtn);
		// The bill is read again from the server after payment. January's paystatus becomes "02"
		// while February's, at index 2, stays "01", so only the chosen month was paid. The balance
		// falls by exactly that bill's voucherValue.
		bill = new JSONObject(server.orderJson(id)).getJSONArray("billList").getJSONObject(1);
		assertEquals("2033-01", bill.getString("monthday"));
		assertEquals("02", bill.getString("paystatus"));
		assertEquals("01", new JSONObject(server.orderJson(id)).getJSONArray("billList").getJSONObject(2).getString("paystatus"));
		assertEquals(5000 - bill.getDouble("voucherValue"), server.cash(user), 0.001);
	}

	/** Done when: staff credit a transfer, the new user books and pays the deposit from the balance. */
	@Test
	public void depositAfterBookingIsPaidFromTheCreditedBalance() throws Exception {
		newUser();
		// No order exists yet. The server's date is set by hand because here the order is made by
		// the app's own booking screens, not by order().
		server.setToday("2034-01-01");
		String front = deposit(2034);
		server.creditBalance(user, 5000);
		// relogin copies the credited 5000 into GlobalBuffer.cashInfoString, as the app's next
		// start would, and the payment screen then shows it.
		relogin();
		GlobalBuffer.usersname = "王芳";
		// These extras are what OrdersPayActivity needs to place the order: the elder, care type
		// 2, nurse 1, area, address, the dates and the server's deposit.
		Intent booking = new Intent().putExtra("oldId", elder()).putExtra("orderTypeId", "2").putExtra("nurseId", "1")
				.putExtra("area", "宁波市北仑区").putExtra("address", "宁波市北仑区新碶街道1号").putExtra("startDate", "2034-01-10")
				.putExtra("endDate", "2034-03-20").putExtra("frontPrice", front);
		OrdersPayActivity ordersPay = start(OrdersPayActivity.class, booking);
		click(ordersPay, R.id.mOrderPayCommitBtn);
		OrderPaymentsActivity pay = next(ordersPay, OrderPaymentsActivity.class);
		assertTrue(shownText(pay), shownText(pay).contains("余额5000"));
		click(pay, R.id.mPayCommitBtn);
		assertTrue(dialogText(), dialogText().contains("下单成功"));
		// The app created the order, so its id comes from the server's list for this user. get(0)
		// is the user's only order.
		String id = server.orderIds(user).get(0);
		assertEquals("1", server.orderStatus(id));
		assertEquals(5000 - Double.parseDouble(front), server.cash(user), 0.001);
	}

	@Test
	public void billPaidLaterByWeChatOrAlipayGetsTheStandInsUnpaidAnswer() throws Exception {
		newUser();
		String id = order(2035);
		Activity cashes = billCentre();
		tap(billRow(cashes, id), R.id.mBillItemOnePayBtn);
		CheckHandselPayActivity handsel = next(cashes, CheckHandselPayActivity.class);
		click(handsel, R.id.mOrderPayCommitBtn);
		OrderPaymentsAgainActivity pay = next(handsel, OrderPaymentsAgainActivity.class);

		// Choosing WeChat stores this order's id and an empty month in the "wechatpay"
		// preferences, then opens WXPayEntryActivity. With no paid answer, that screen shows
		// payment failed.
		click(pay, R.id.ll_wechat);
		SharedPreferences wx = pay.getSharedPreferences("wechatpay", 0);
		assertEquals(id, wx.getString("orderId", ""));
		// The default "x" makes this check fail if no month was written at all, so it proves an
		// empty string was stored.
		assertEquals("", wx.getString("month", "x"));
		WXPayEntryActivity result = next(pay, WXPayEntryActivity.class);
		assertTrue(shownText(result), shownText(result).contains("支付失败"));

		// Alipay fails with a toast, and the server still has the order at "0".
		click(pay, R.id.ll_ali);
		assertEquals("支付失败", toast());
		assertEquals("0", server.orderStatus(id));
	}

	@Test
	public void topUpFromMyAccountOffersEveryWay() throws Exception {
		newUser();
		BillsActivity bills = start(BillsActivity.class, new Intent());
		click(bills, R.id.tv_rechange);
		RechangeActivity rechange = next(bills, RechangeActivity.class);
		type(rechange, R.id.et_rechange_value, "200");
		click(rechange, R.id.ll_wechat);
		// A WeChat top-up records paystyle "01" and the typed amount 200 in the same preferences a
		// bill payment uses.
		assertEquals("01", rechange.getSharedPreferences("wechatpay", 0).getString("paystyle", ""));
		assertEquals("200", rechange.getSharedPreferences("wechatpay", 0).getString("payvalue", ""));
		assertTrue(shownText(next(rechange, WXPayEntryActivity.class)).contains("支付失败"));
		// The bank-transfer and nurse-receipt entries on the same top-up screen each open their
		// own screen.
		click(rechange, R.id.rl_rechagedl);
		next(rechange, PayOfflineActivity.class);
		click(rechange, R.id.rl_nurser_rechange);
		next(rechange, NurserRechangeActivity.class);
	}

	/** 银行汇款 from the payment screen: a photo of the slip is sent, and the screen confirms it. */
	private PayOfflineActivity bankSlip(OrderPaymentsAgainActivity pay) throws Exception {
		// From the payment screen's bank-transfer entry: pick the slip photo from the album,
		// submit, and confirm in the dialog. The server must then hold one pending slip for the
		// user. The second commit tap closes the success dialog, and the slip screen then starts
		// the next screen, which the callers check.
		click(pay, R.id.rl_rechagedl);
		PayOfflineActivity slip = next(pay, PayOfflineActivity.class);
		click(slip, R.id.picture_xitong);
		pickPhoto(slip);
		click(slip, R.id.mPayOfflineCommitBtn);
		tap(dialog().getWindow().getDecorView(), R.id.commit);
		assertTrue(dialogText(), dialogText().contains("汇款成功等待工作人员确认！"));
		assertEquals(1, server.pendingSlips(user));
		tap(dialog().getWindow().getDecorView(), R.id.commit);
		return slip;
	}

	@Test
	public void bankSlipForAMonthlyBillGoesOnToRatingTheNurse() throws Exception {
		newUser();
		String id = orderInService(2036);
		Activity cashes = billCentre();
		tap(billRow(cashes, id), R.id.mBillItemTwoPayBtn);
		MothPayActivity month = next(cashes, MothPayActivity.class);
		click(month, R.id.mMonthPayCommitBtn);
		OrderPaymentsAgainActivity pay = next(month, OrderPaymentsAgainActivity.class);
		PayOfflineActivity slip = bankSlip(pay);
		// For a monthly bill, closing the success dialog opens the rating of the nurse. It carries
		// the order id and the bill's month, 2036-01.
		Intent rate = shadowOf(slip).getNextStartedActivity();
		assertEquals(EvaluationActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals(id, rate.getStringExtra("orderid"));
		assertEquals("2036-01", rate.getStringExtra("month"));
	}

	@Test
	public void bankSlipForADepositGoesBackToTheAccount() throws Exception {
		newUser();
		// order() leaves the deposit unpaid and the server's date before the order's start, so the
		// slip pays a deposit and no month.
		String id = order(2039);
		Activity cashes = billCentre();
		tap(billRow(cashes, id), R.id.mBillItemOnePayBtn);
		CheckHandselPayActivity handsel = next(cashes, CheckHandselPayActivity.class);
		click(handsel, R.id.mOrderPayCommitBtn);
		OrderPaymentsAgainActivity pay = next(handsel, OrderPaymentsAgainActivity.class);
		PayOfflineActivity slip = bankSlip(pay);
		next(slip, BillsActivity.class); // not the rating of an order that has not started
	}

	/** The phone can't keep its local copy of the picture (no wdHost folder can be made): the picture still goes up. */
	@Test
	public void receiptAndSlipGoUpWhenTheirLocalCopyCannotBeWritten() throws Exception {
		newUser();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A plain file named wdHost in external storage stops a folder of that name from being
		// made, so no local copy can be saved. Both uploads must still succeed, leaving two
		// pending slips: the receipt and the bank slip.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "wdHost").createNewFile());
		NurserRechangeActivity receipt = start(NurserRechangeActivity.class, new Intent());
		click(receipt, R.id.ll_mobile_photos);
		pickPhoto(receipt);
		click(receipt, R.id.btn_ok);
		tap(dialog().getWindow().getDecorView(), R.id.commit);
		assertTrue(dialogText(), dialogText().contains("收据上传成功"));
		PayOfflineActivity slip = start(PayOfflineActivity.class, new Intent());
		click(slip, R.id.picture_xitong);
		pickPhoto(slip);
		click(slip, R.id.mPayOfflineCommitBtn);
		tap(dialog().getWindow().getDecorView(), R.id.commit);
		assertTrue(dialogText(), dialogText().contains("水单上传成功"));
		assertEquals(2, server.pendingSlips(user));
	}

	/** The system recreates the slip screen while the camera app is in front; the photo taken is still the slip. */
	@Test
	public void cameraPhotoOfASlipOutlivesTheScreen() throws Exception {
		newUser();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The screen is built through a controller so the test can save its state and destroy it
		// while the camera is in front.
		ActivityController<PayOfflineActivity> c = Robolectric.buildActivity(PayOfflineActivity.class, new Intent()).setup();
		click(c.get(), R.id.camera_l);
		ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		// The camera intent carries the output Uri the camera app would write to, and the test
		// writes a small photo there itself.
		String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		writePhoto(new File(path));
		Bundle state = new Bundle();
		// Pausing, saving, stopping and destroying the screen, then setting up a new one from the
		// saved bundle, is what Android does when it reclaims an activity in the background.
		c.pause().saveInstanceState(state).stop().destroy();
		PayOfflineActivity slip = Robolectric.buildActivity(PayOfflineActivity.class, new Intent()).setup(state).get();
		// The camera answers with null data, so the new screen has no Uri in the result and must
		// find the photo from its saved state. The image view must show a bitmap made from that
		// same path.
		shadowOf(slip).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Drawable shown = ((ImageView) slip.findViewById(R.id.front_picture)).getDrawable();
		assertEquals(path, shadowOf(((BitmapDrawable) shown).getBitmap()).getCreatedFromPath());
	}

	@Test
	public void nurseReceiptIsUploaded() throws Exception {
		newUser();
		RechangeActivity rechange = start(RechangeActivity.class, new Intent());
		click(rechange, R.id.rl_nurser_rechange);
		NurserRechangeActivity receipt = next(rechange, NurserRechangeActivity.class);
		click(receipt, R.id.ll_mobile_photos);
		pickPhoto(receipt);
		click(receipt, R.id.btn_ok);
		tap(dialog().getWindow().getDecorView(), R.id.commit);
		assertTrue(dialogText(), dialogText().contains("收据上传成功"));
		// The receipt counts as one pending slip on the server. Closing the success dialog then
		// leads back to BillsActivity.
		assertEquals(1, server.pendingSlips(user));
		tap(dialog().getWindow().getDecorView(), R.id.commit);
		next(receipt, BillsActivity.class);
	}

	@Test
	public void myAccountShowsBalanceAndRecords() throws Exception {
		newUser();
		// The deposit credited inside orderInService is spent on the deposit itself, so the shown
		// balance is the extra 300 alone. It may be formatted with or without two decimals.
		orderInService(2037);
		server.creditBalance(user, 300);
		MineActivity mine = start(MineActivity.class, new Intent());
		click(mine, R.id.ll_bills);
		BillsActivity bills = next(mine, BillsActivity.class);
		assertTrue(shownText(bills), shownText(bills).contains("300.00元") || shownText(bills).contains("300元"));
		String consumed = text(rows((ListView) bills.findViewById(R.id.lv_consume)).get(0));
		assertTrue(consumed, consumed.contains(deposit(2037)));
		click(bills, R.id.tv_rechange_record);
		// There are two top-up records: the deposit credit made by orderInService and the 300.
		assertEquals(2, rows((ListView) bills.findViewById(R.id.lv_rechange)).size());
		click(bills, R.id.tv_withdraw_record);
		assertTrue(shownText(bills), shownText(bills).contains("无提现记录"));
	}

	/** Back on my account after a top-up elsewhere: the shown records are read again. */
	@Test
	public void myAccountRecordsAreReadAgainOnReturn() throws Exception {
		newUser();
		orderInService(2042);
		ActivityController<BillsActivity> c = Robolectric.buildActivity(BillsActivity.class, new Intent()).setup();
		settle();
		click(c.get(), R.id.tv_rechange_record);
		ListView charges = (ListView) c.get().findViewById(R.id.lv_rechange);
		int before = rows(charges).size();
		server.creditBalance(user, 20);
		// Going through pause, stop, restart and resume is how the account screen comes back to
		// the front. After settle, the 20 credited meanwhile adds one record, both among the rows
		// the adapter builds and in the list's count.
		c.pause().stop().restart().resume();
		settle();
		assertEquals(before + 1, rows(charges).size());
		assertEquals(before + 1, charges.getCount());
	}

	@Test
	public void withdrawAsksFirstThenShowsTheServersAnswer() throws Exception {
		newUser();
		server.creditBalance(user, 50);
		BillsActivity bills = start(BillsActivity.class, new Intent());
		click(bills, R.id.tv_withdraw);
		assertTrue(dialogText(), dialogText().contains("有余额提现，确定进行操作？"));
		tap(dialog().getWindow().getDecorView(), R.id.tv_ok);
		// Without real-name verification the server refuses the withdrawal, and the 50 stays in
		// the balance.
		assertEquals("请先完成实名认证再提现", toast());
		assertEquals(50.0, server.cash(user), 0.001);

		// verified as NameConfirmActivity does it (SMS code, then the identity), the balance goes to the bank card
		call("client/user/updatePhoneConfirm.action?sj=" + phone);
		// The SMS code sent to the user's phone is read back from the server and sent with the
		// identity and bank card.
		call("client/user/realNameAuthenticationAndrow.action?name=Wang&sfzh=330206198001011234&yhkh=6222021234567890123&sj="
				+ phone + "&yzm=" + server.lastSmsCode(phone));
		click(bills, R.id.tv_withdraw);
		tap(dialog().getWindow().getDecorView(), R.id.tv_ok);
		// After verification the whole balance of 50 is withdrawn, the toast names the last four
		// digits of the card sent above, and the server's cash drops to 0.
		assertEquals("提现申请已提交，50元将转入尾号0123的银行卡", toast());
		assertEquals(0.0, server.cash(user), 0.001);
	}

	@Test
	public void weChatPaidResultPaysTheBillOrRefreshesATopUp() throws Exception {
		newUser();
		String id = order(2038);
		// The balance equals the deposit exactly. relogin makes the app aware of it before the
		// payment screen opens with the order's JSON as orderInfo.
		server.creditBalance(user, Double.parseDouble(deposit(2038)));
		relogin();
		Intent again = new Intent().putExtra("orderInfo", server.orderJson(id));
		OrderPaymentsAgainActivity pay = start(OrderPaymentsAgainActivity.class, again);
		click(pay, R.id.ll_wechat);
		next(pay, WXPayEntryActivity.class);
		// paid() delivers WeChat's success answer to a new WXPayEntryActivity. That screen shows
		// success, the order is placed, and the server marks it "1".
		WXPayEntryActivity result = start(WXPayEntryActivity.class, paid());
		assertTrue(shownText(result), shownText(result).contains("支付成功"));
		assertTrue(dialogText(), dialogText().contains("下单成功"));
		assertEquals("1", server.orderStatus(id));

		RechangeActivity rechange = start(RechangeActivity.class, new Intent().putExtra("value", "100"));
		click(rechange, R.id.ll_wechat);
		next(rechange, WXPayEntryActivity.class);
		// isUpdateBills is cleared first, so the check below proves that the paid answer for a
		// top-up set it. For a top-up, the result screen finishes itself instead of paying a bill.
		GlobalBuffer.isUpdateBills = false;
		result = start(WXPayEntryActivity.class, paid());
		assertTrue(result.isFinishing());
		assertTrue(GlobalBuffer.isUpdateBills);
	}
}
