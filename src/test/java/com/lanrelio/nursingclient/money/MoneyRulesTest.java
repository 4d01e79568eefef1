/*
 * Checks, one rule per test, the rules the money jobs rest on: the deposit screen's balance check
 * and where it sends a short customer, which screen each bill row opens and what it shows, a
 * deposit screen opened from incomplete order data, the totals in the bill-detail rows, and the
 * top-up screen's checks on the amount. Most tests make a customer and order through MoneyBase,
 * then start a single screen directly with the extras its caller would pass, instead of walking
 * the whole chain. The results are read from the screens, from toasts and from the server's order
 * status and stored preferences.
 */
package com.lanrelio.nursingclient.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.adapter.CheckExAdapter;
import com.lanrelio.nursingclient.adapter.CheckOtherAdapter;
import com.lanrelio.nursingclient.adapter.CheckQicaiAdapter;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.CheckHandselPayActivity;
import com.lanrelio.nursingclient.controller.MothPayActivity;
import com.lanrelio.nursingclient.controller.NursingClientMainActivity;
import com.lanrelio.nursingclient.controller.OrderPaymentsActivity;
import com.lanrelio.nursingclient.controller.RechangeActivity;
import com.lanrelio.nursingclient.controller.WillPayActivity;
import com.lanrelio.nursingclient.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** The rules the money jobs rest on. */
public class MoneyRulesTest extends MoneyBase {

	/** The deposit screen as OrdersPayActivity opens it after addOrder. */
	private OrderPaymentsActivity depositScreen(String orderId, String front) {
		// Only the order id and the server's deposit are passed as extras.
		return start(OrderPaymentsActivity.class, new Intent().putExtra("orderid", orderId).putExtra("frontPrice", front));
	}

	@Test
	public void balanceShortAsksForTopUpOrTransferAndEnoughPays() throws Exception {
		newUser();
		String id = order(2040);
		String front = deposit(2040);
		OrderPaymentsActivity pay = depositScreen(id, front);
		// With nothing credited yet, the screen shows the balance as short. Paying is refused with
		// a toast, and the order stays at "0".
		assertTrue(shownText(pay), shownText(pay).contains("余额不足"));
		click(pay, R.id.mPayCommitBtn);
		assertEquals("余额不足，请充值！", toast());
		assertEquals("0", server.orderStatus(id));

		click(pay, R.id.rl_rechagedl);
		WillPayActivity transfer = next(pay, WillPayActivity.class);
		// The transfer screen shows the deposit parsed as a float, so a deposit of "1234" would
		// show as 1234.0.
		assertTrue(shownText(transfer), shownText(transfer).contains("￥" + Float.parseFloat(front) + "元"));
		click(transfer, R.id.will_ok);
		assertEquals("发送成功!", toast());
		// Confirming the transfer toasts, then returns to the main screen.
		assertEquals(NursingClientMainActivity.class.getName(),
				shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());

		click(pay, R.id.mPayChargeImg);
		RechangeActivity topUp = next(pay, RechangeActivity.class);
		// The top-up screen is prefilled with the deposit, and WeChat records that same amount as
		// payvalue.
		assertTrue(shownText(topUp), shownText(topUp).contains(front));
		click(topUp, R.id.ll_wechat);
		assertEquals(front, topUp.getSharedPreferences("wechatpay", 0).getString("payvalue", ""));
		next(topUp, WXPayEntryActivity.class);
		// the money arrives (staff credit it) and WeChat answers paid: back on the deposit screen, the new balance
		server.creditBalance(user, Double.parseDouble(front) + 10);
		assertTrue(start(WXPayEntryActivity.class, paid()).isFinishing());
		pay.onResume();
		assertFalse(shownText(pay), shownText(pay).contains("余额不足"));
		click(pay, R.id.rl_rechagedl);
		assertEquals("余额充足无需银行汇款！", toast());
	}

	@Test
	public void billRowsTellDepositFromMonthAndPaidFromUnpaid() throws Exception {
		newUser();
		String id = orderInService(2041);
		JSONArray bills = new JSONObject(server.orderJson(id)).getJSONArray("billList");
		JSONObject deposit = bills.getJSONObject(0), january = bills.getJSONObject(1);
		Activity cashes = billCentre();
		// The user's single order in service gives a single row, which holds both the paid deposit
		// and January's unpaid bill.
		View row = rows((ListView) cashes.findViewById(R.id.my_listview)).get(0);
		assertTrue(text(row), text(row).contains("定金  " + deposit.getString("totalpay") + "元(已支付) | 查看"));
		assertTrue(text(row), text(row).contains("01月账单费用 " + january.getString("totalpay") + " 元(未支付) | 支付"));

		tap(row, R.id.mBillItemOnePayBtn);
		CheckHandselPayActivity paid = next(cashes, CheckHandselPayActivity.class);
		// A paid deposit opens the same deposit screen, but it shows payment by account and hides
		// the pay button.
		assertTrue(shownText(paid), shownText(paid).contains("支付方式 | 账户支付"));
		assertNull(visible(paid, R.id.mOrderPayCommitBtn));

		tap(row, R.id.mBillItemTwoPayBtn);
		MothPayActivity month = next(cashes, MothPayActivity.class);
		// The month screen shows the deposit credited against January, taken from that bill's
		// djValue.
		assertTrue(shownText(month), shownText(month).contains("定金抵扣 | " + january.getString("djValue")));
	}

	@Test
	public void depositScreenOpensForAnOrderWithoutItsBeginDate() throws Exception {
		newUser();
		String id = order(2043);
		JSONObject order = new JSONObject(server.orderJson(id));
		// orderbegin is removed from the server's order JSON. The screen must still show the
		// deposit and keep its pay button visible.
		order.remove("orderbegin");
		CheckHandselPayActivity handsel = start(CheckHandselPayActivity.class, new Intent().putExtra("orderInfo", order.toString()));
		assertTrue(shownText(handsel), shownText(handsel).contains("定金 | " + deposit(2043)));
		assertNotNull(visible(handsel, R.id.mOrderPayCommitBtn));
	}

	@Test
	public void billDetailRowsShowTotalsWithDecimals() throws Exception {
		// 2 × 1.5 × 3 would be 9.0, but each adapter must show the row's own totalpay of 9.5 with
		// its decimal.
		JSONObject row = new JSONObject().put("name", "轮椅").put("sl", "2").put("dj", "1.5").put("ts", "3")
				.put("totalpay", "9.5").put("begindate", "2041-02-01 00:00:00");
		List<JSONObject> data = Collections.singletonList(row);
		// RechangeActivity serves only as the context the adapters and the list need.
		Activity a = start(RechangeActivity.class, new Intent());
		ListView list = new ListView(a);
		for (BaseAdapter adapter : new BaseAdapter[] { new CheckQicaiAdapter(a, data, list), new CheckExAdapter(a, data, list),
				new CheckOtherAdapter(a, data, list) })
			assertEquals("￥9.5", ((TextView) adapter.getView(0, null, list).findViewById(R.id.all_money)).getText().toString());
	}

	private static View visible(Activity a, int id) {
		View v = a.findViewById(id);
		// It returns null unless the view is VISIBLE, so assertNull and assertNotNull can state
		// its visibility.
		return v.getVisibility() == View.VISIBLE ? v : null;
	}

	@Test
	public void emptyAmountIsAskedForBeforeAnyPayment() throws Exception {
		newUser();
		RechangeActivity topUp = start(RechangeActivity.class, new Intent());
		click(topUp, R.id.ll_wechat);
		// An empty amount is refused for both WeChat and Alipay. An amount of 0 gets a different
		// toast, and no screen is started.
		assertEquals("请输入充值金额", toast());
		click(topUp, R.id.ll_ali);
		assertEquals("请输入充值金额", toast());
		type(topUp, R.id.et_rechange_value, "0");
		click(topUp, R.id.ll_wechat);
		assertEquals("支付金额不正确", toast());
		assertNull(shadowOf(topUp).getNextStartedActivity());
	}

	@Test
	public void monthlyAmountIsShownAndPaid() throws Exception {
		newUser();
		RechangeActivity topUp = start(RechangeActivity.class, new Intent().putExtra("month_value", "320"));
		// The month_value extra fills the shown amount. Alipay fails, and WeChat records 320 as
		// payvalue.
		assertEquals("320", text(topUp, R.id.tv_rechange_value));
		click(topUp, R.id.ll_ali);
		assertEquals("支付失败", toast());
		click(topUp, R.id.ll_wechat);
		assertEquals("320", topUp.getSharedPreferences("wechatpay", 0).getString("payvalue", ""));
	}
}
