/*
 * Drives the customer's order screens end to end under Robolectric against the server field. Each
 * test logs in its own customer and books orders over HTTP through call and order. It then moves
 * the server's day with setToday so that orders fall into pending, in-service or past, and opens
 * the real activities to read their list rows and detail views. The helpers build rows straight
 * from each list's adapter and reach private scroll and refresh listeners by reflection, so the
 * tests can page and reload as a user would. awaitWorker and settle separate a background load
 * from its delivery on the UI thread, and orderJson re-reads the server's record after each
 * action.
 */
package com.lanrelio.nursingclient.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanrelio.nursingclient.JobTest;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.AlertShareActivity;
import com.lanrelio.nursingclient.controller.CashesActivity;
import com.lanrelio.nursingclient.controller.EquipmentActivity;
import com.lanrelio.nursingclient.controller.EvaluationActivity;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.HistoryOrderActivity;
import com.lanrelio.nursingclient.controller.HomeEquipmentDetailActivity;
import com.lanrelio.nursingclient.controller.MineActivity;
import com.lanrelio.nursingclient.controller.NursingClientMainActivity;
import com.lanrelio.nursingclient.controller.OrderDetailActivity;
import com.lanrelio.nursingclient.controller.OrdersGroupActivity;
import com.lanrelio.nursingclient.controller.RentActivity;
import com.lanrelio.nursingclient.controller.ServicingOrderActivity;
import com.lanrelio.nursingclient.controller.UnservicedOrderActivity;
import com.lanrelio.nursingclient.view.MyListView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The orders jobs (issue 7) driven through the real screens against the stub server. */
public class OrdersTest extends JobTest {
	/**
	 * login keeps the customer name so payAll can credit that customer's balance. oldId caches the
	 * elder added by the first order call, so later orders in the same test reuse that elder
	 * instead of adding another.
	 */
	private String login, oldId;

	/** Logs a new customer in; each test has its own customer and its own year, so nurses stay free. */
	private void customer(String name) throws Exception {
		login = name;
		// The phone number is 139 followed by the name's hash modulo 10^8, zero-padded to eight
		// digits. A hash of 123 gives 13900000123, so each name always maps to the same number.
		loginAs(name, "123456", "139" + String.format("%08d", Math.abs(name.hashCode()) % 100000000));
	}

	/** A POST to the stub server as the logged-in customer; @return the response envelope */
	private static JSONObject call(String path, String... kv) throws Exception {
		// Arguments are read two at a time, as a key and then its value. Only the values are
		// URL-encoded, and an odd count throws at kv[i + 1]. For the pair ("a", "x y") the body is
		// a=x+y.
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/NBBT/rest/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The identity headers come from whatever GlobalBuffer holds at the time of the call, so
		// call must run after customer has logged in.
		c.setRequestProperty("userId", GlobalBuffer.userId);
		c.setRequestProperty("token", GlobalBuffer.token);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(q.toString().getBytes(StandardCharsets.UTF_8));
		// getInputStream throws on an HTTP error status. An envelope whose result is not success
		// fails the test with the path and the whole envelope in the message, so callers only ever
		// see successful answers.
		try (InputStream in = c.getInputStream()) {
			JSONObject jo = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(path + " " + jo, "success", jo.optString("result"));
			return jo;
		}
	}

	/** Books full care with the nurse for an elder of the customer; staff accept it when asked. */
	private String order(String nurse, String from, String to, boolean accept) throws Exception {
		// The elder is added once per test instance, on the first order booked.
		if (oldId == null)
			oldId = call("client/old/oldAdd.action", "callName", "王奶奶", "age", "1940-05-01", "gender", "1")
					.getJSONObject("response").getString("oldid");
		// The order stays unaccepted unless accept is true. Such orders show as not yet taken
		// while they are ahead of today, and as cancelled once their dates have passed.
		String id = call("client/orders/addOrder.action", "oldId", oldId, "careId", "1", "nurseId", nurse, "from", from,
				"to", to).getJSONObject("response").getString("orderid");
		if (accept)
			server.acceptOrder(id);
		return id;
	}

	/** Pays every bill of an ended order from a credited balance, which ends it as status 8. */
	private void payAll(String orderId) throws Exception {
		// The balance is credited first so that the payOrder calls below draw on it. For a bill
		// without monthday, optString sends an empty month.
		server.creditBalance(login, 100000);
		JSONArray bills = new JSONObject(server.orderJson(orderId)).getJSONArray("billList");
		for (int i = 0; i < bills.length(); i++)
			call("admin/users/payOrder.action", "orderId", orderId, "billType", bills.getJSONObject(i).getString("billtype"),
					"month", bills.getJSONObject(i).optString("monthday"));
		// An ended, accepted but unpaid order sits at status 7, as
		// pastOrdersShowDoneEndedAndCancelled checks. Paying every bill must move it to 8.
		assertEquals("8", server.orderStatus(orderId));
	}

	/**
	 * Parses the server's current record anew on each call, so a read after an action sees that
	 * action's effect.
	 */
	private static JSONObject order(String orderId) throws Exception {
		return new JSONObject(server.orderJson(orderId));
	}

	/** The row view of a list at a position, bound by the list's own adapter. */
	private static View row(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		// getView is asked without a recycled view, so the row is bound fresh from the adapter's
		// current data whether or not the list has laid it out.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static int rows(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		// A list with no adapter yet, as after logout, counts 0. Footer views are included in the
		// adapter's count, so they are subtracted.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static String rowText(Activity a, int listId, int position, int id) {
		return ((TextView) row(a, listId, position).findViewById(id)).getText().toString();
	}

	/** Clicks a view of a list row, then settles. */
	private static void clickRow(Activity a, int listId, int position, int id) {
		row(a, listId, position).findViewById(id).performClick();
		settle();
	}

	/** Scrolls the list to its end as a user would: its scroll listener sees the last row, then idle. */
	private static void scrollToEnd(Activity a, int listId) throws Exception {
		startScrollToEnd(a, listId);
		settle();
	}

	private static void startScrollToEnd(Activity a, int listId) throws Exception {
		ListView lv = (ListView) a.findViewById(listId);
		// The scroll listener has no public getter, so it is read from AbsListView's private
		// field. A renamed platform field would make this throw NoSuchFieldException.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(lv);
		int total = lv.getAdapter().getCount();
		// A visible count equal to the total means the last row is on screen, and the idle state
		// is reported next, as after a real fling. Nothing is settled here, so the load may still
		// be running when this returns.
		l.onScroll(lv, 0, total, total);
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top as a user would; the load runs in the background. */
	private static void startPullDown(Activity a, int listId) throws Exception {
		// refreshListener is private to MyListView. Calling onRefresh directly skips the touch
		// gesture but runs the same reload.
		Field f = MyListView.class.getDeclaredField("refreshListener");
		f.setAccessible(true);
		((MyListView.OnRefreshListener) f.get(a.findViewById(listId))).onRefresh();
	}

	/** Waits until a load's worker has answered, without letting the UI thread take the answer. */
	private static void awaitWorker() throws Exception {
		// Runs anything already posted first. It then polls every 25 ms, for up to 400 rounds or
		// about 10 s, until the worker posts to the main looper, and leaves that message queued.
		// The final 200 ms sleep gives the worker time to finish its remaining work.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(25);
		Thread.sleep(200);
	}

	/** Hands a finished screen's result back to the detail that opened it, which then resumes. */
	private static void backTo(OrderDetailActivity detail, Activity from) {
		// Robolectric hands the finished screen's result code and intent to the detail's
		// onActivityResult. onResume is then called by hand so the detail refreshes as it would on
		// return.
		shadowOf(detail).receiveResult(new Intent(detail, from.getClass()), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
		detail.onResume();
	}

	private static Activity mine() {
		return start(MineActivity.class, new Intent());
	}

	private OrderDetailActivity pastDetail(int position) {
		// Each call walks the real path from the mine screen, so the detail is built from a fresh
		// server load, not from an already open screen.
		Activity mine = mine();
		click(mine, R.id.ll_historyorder);
		HistoryOrderActivity history = next(mine, HistoryOrderActivity.class);
		clickRow(history, R.id.my_listview, position, R.id.rl_orderdetail);
		return next(history, OrderDetailActivity.class);
	}

	// ---- the jobs ----

	@Test
	public void ordersTabShowsCurrentAndPastOrders() throws Exception {
		customer("tab01");
		// All three orders are booked while the day is before them, and the day then moves to the
		// 20th. At that point the February order is pending, the order ending on the 10th is past
		// and the order from the 15th is in service.
		server.setToday("2031-01-01");
		String pending = order("1", "2031-02-01", "2031-02-10", true);
		String past = order("2", "2031-01-05", "2031-01-10", true);
		// The in-service order overlaps the pending one, so each order uses a different nurse.
		String serving = order("3", "2031-01-15", "2031-03-01", true);
		server.setToday("2031-01-20");
		NursingClientMainActivity main = start(NursingClientMainActivity.class, new Intent());
		click(main, R.id.ll_bar1);
		assertTrue(shownText(main), shownText(main).contains("当前订单"));
		// The orders tab hosts OrdersGroupActivity in the main screen's local activity manager
		// under that id, and the group in turn hosts the current list.
		OrdersGroupActivity group = (OrdersGroupActivity) main.getLocalActivityManager().getActivity("OrdersGroupActivity");
		Activity current = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(2, rows(current, R.id.my_listview)); // newest first, in service too; not the past one
		assertEquals("订单编号： " + order(serving).getString("ordercode"), rowText(current, R.id.my_listview, 0, R.id.tv_ordernumber));
		assertEquals("服务中", rowText(current, R.id.my_listview, 0, R.id.tv_status));
		assertEquals("订单编号： " + order(pending).getString("ordercode"), rowText(current, R.id.my_listview, 1, R.id.tv_ordernumber));
		assertEquals("待服务", rowText(current, R.id.my_listview, 1, R.id.tv_status));
		// Switching the group to its history tab replaces the hosted list, and the text of the
		// whole main screen is then searched.
		click(group, R.id.mOrdersGroupHistory);
		String shown = shownText(main);
		assertTrue(shown, shown.contains(order(past).getString("ordercode")) && shown.contains("已完成"));
		assertFalse(shown, shown.contains("返回"));
	}

	@Test
	public void listsWithoutOrdersShowTheirEmptyView() throws Exception {
		customer("empty01");
		// A new customer has nothing booked, so each of these lists, when started directly, must
		// show ll_load_empty.
		for (Class<? extends Activity> list : List.of(UnservicedOrderActivity.class, ServicingOrderActivity.class,
				HistoryOrderActivity.class, CashesActivity.class)) {
			Activity a = start(list, new Intent());
			assertEquals(list.getSimpleName(), View.VISIBLE, a.findViewById(R.id.ll_load_empty).getVisibility());
		}
		NursingClientMainActivity main = start(NursingClientMainActivity.class, new Intent());
		click(main, R.id.ll_bar1);
		assertTrue(shownText(main), shownText(main).contains("暂无订单"));
	}

	@Test
	public void pendingOrdersListNewAndAcceptedOrders() throws Exception {
		customer("pend01");
		server.setToday("2032-01-01");
		// The unaccepted order is booked first, so the accepted order is newer and leads the list.
		// Both orders have the same dates but different nurses.
		String fresh = order("1", "2032-02-01", "2032-02-10", false);
		String accepted = order("2", "2032-02-01", "2032-02-10", true);
		Activity mine = mine();
		click(mine, R.id.ll_unservicedorder);
		UnservicedOrderActivity pending = next(mine, UnservicedOrderActivity.class);
		assertEquals(2, rows(pending, R.id.my_listview)); // newest first
		assertEquals("订单编号： " + order(accepted).getString("ordercode"), rowText(pending, R.id.my_listview, 0, R.id.tv_ordernumber));
		assertEquals("待服务", rowText(pending, R.id.my_listview, 0, R.id.tv_status));
		assertEquals("订单编号： " + order(fresh).getString("ordercode"), rowText(pending, R.id.my_listview, 1, R.id.tv_ordernumber));
		assertEquals("未接单", rowText(pending, R.id.my_listview, 1, R.id.tv_status));
		assertEquals("2032-02-01~2032-02-10", rowText(pending, R.id.my_listview, 0, R.id.tv_time));
	}

	@Test
	public void ordersInServiceOpenTheirDetail() throws Exception {
		customer("serv01");
		server.setToday("2033-01-01");
		// Counted inclusively, 27 days of January from the 5th, 28 days of February and 4 days of
		// March give the 59 days shown.
		String id = order("3", "2033-01-05", "2033-03-04", true);
		server.setToday("2033-01-10");
		Activity mine = mine();
		click(mine, R.id.ll_servicingorder);
		ServicingOrderActivity servicing = next(mine, ServicingOrderActivity.class);
		assertEquals(1, rows(servicing, R.id.my_listview));
		assertEquals("服务中", rowText(servicing, R.id.my_listview, 0, R.id.tv_status));
		clickRow(servicing, R.id.my_listview, 0, R.id.rl_orderdetail);
		OrderDetailActivity detail = next(servicing, OrderDetailActivity.class);
		assertEquals(order(id).getString("ordercode"), ((TextView) detail.findViewById(R.id.mOrderNum)).getText().toString());
		assertEquals("59天", ((TextView) detail.findViewById(R.id.mOrderDays)).getText().toString());
		// An order still in service offers neither the appraise action nor the order-again action.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_appraise).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_orderagain).getVisibility());
	}

	@Test
	public void pastOrdersShowDoneEndedAndCancelled() throws Exception {
		customer("past01");
		server.setToday("2034-01-01");
		// Once the day passes their end, the unaccepted order becomes cancelled, status 9, and the
		// accepted unpaid order becomes done, status 7. The newer order, the accepted one, is row
		// 0.
		String cancelled = order("1", "2034-01-05", "2034-01-08", false);
		String done = order("2", "2034-01-05", "2034-01-08", true);
		server.setToday("2034-02-01");
		Activity mine = mine();
		click(mine, R.id.ll_historyorder);
		HistoryOrderActivity history = next(mine, HistoryOrderActivity.class);
		assertEquals(2, rows(history, R.id.my_listview));
		assertEquals("已完成", rowText(history, R.id.my_listview, 0, R.id.tv_status));
		assertEquals("已取消", rowText(history, R.id.my_listview, 1, R.id.tv_status));
		assertEquals("9", server.orderStatus(cancelled));
		assertEquals("7", server.orderStatus(done));
	}

	@Test
	public void orderDetailShowsPricesDaysAndActionsOfAnEndedOrder() throws Exception {
		customer("detail01");
		server.setToday("2035-01-01");
		// The 5th to the 14th inclusive gives the 10 days expected on the detail. The deposit and
		// total strings are taken from the server record rather than fixed in the test.
		String id = order("1", "2035-01-05", "2035-01-14", true);
		server.setToday("2035-02-01");
		payAll(id);
		OrderDetailActivity detail = pastDetail(0);
		JSONObject o = order(id);
		String shown = shownText(detail);
		assertTrue(shown, shown.contains("全天护理") && shown.contains("王奶奶") && shown.contains("2035-01-05~2035-01-14")
				&& shown.contains("10天") && shown.contains(o.getString("frontmoney")) && shown.contains(o.getString("totleamount")));
		assertTrue(shown, shown.contains("分享") && shown.contains("评价") && shown.contains("未评价"));
	}

	@Test
	public void ratingTheNurseShowsTheRatingsOnTheOrder() throws Exception {
		customer("rate01");
		server.setToday("2036-01-01");
		String id = order("4", "2036-01-05", "2036-01-14", true);
		server.setToday("2036-02-01");
		payAll(id);
		OrderDetailActivity detail = pastDetail(0);
		click(detail, R.id.tv_appraise);
		EvaluationActivity rate = next(detail, EvaluationActivity.class);
		click(rate, R.id.btn_evaluation); // no stars given: the server refuses, the screen stays
		assertFalse(rate.isFinishing());
		assertEquals("请为每一项打分（1-5星）", toast());
		assertEquals("0", order(id).getString("ispj"));
		// The bars get 5, 4, 3, 2 and 1 in this order, so the saved fields ax through hl read 5 4
		// 3 2 1. That is why the detail's love bar reads 5 and its nurse bar reads 1.
		int[] bars = { R.id.rb_ax, R.id.rb_xx, R.id.rb_nx, R.id.rb_jz, R.id.rb_hl };
		for (int i = 0; i < bars.length; i++)
			((RatingBar) rate.findViewById(bars[i])).setRating(5 - i);
		type(rate, R.id.et_memo, "照顾得很周到");
		click(rate, R.id.btn_evaluation);
		assertTrue(rate.isFinishing());
		JSONObject o = order(id);
		assertEquals("1", o.getString("ispj"));
		JSONObject c = o.getJSONArray("commentInfo").getJSONObject(0);
		assertEquals("5 4 3 2 1 照顾得很周到", c.getString("ax") + " " + c.getString("xx") + " " + c.getString("nx") + " "
				+ c.getString("jz") + " " + c.getString("hl") + " " + c.getString("memo"));
		backTo(detail, rate); // the open detail shows the rating too
		assertEquals("已评价 照顾得很周到", text(detail, R.id.tv_appraise) + " " + text(detail, R.id.tv_description));

		// Reopening the detail through the history list checks that the rating comes back from the
		// server, not only from the screen that was already open.
		detail = pastDetail(0);
		assertEquals("已评价", ((TextView) detail.findViewById(R.id.tv_appraise)).getText().toString());
		assertEquals("照顾得很周到", ((TextView) detail.findViewById(R.id.tv_description)).getText().toString());
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.rb_appraise_love)).getRating(), 0f);
		assertEquals(1f, ((RatingBar) detail.findViewById(R.id.rb_appraise_nurse)).getRating(), 0f);
	}

	@Test
	public void sharingAnOrderMarksItShared() throws Exception {
		customer("share01");
		server.setToday("2037-01-01");
		String id = order("1", "2037-01-05", "2037-01-14", true);
		server.setToday("2037-02-01");
		payAll(id);
		OrderDetailActivity detail = pastDetail(0);
		click(detail, R.id.tv_share);
		AlertShareActivity share = next(detail, AlertShareActivity.class);
		click(share, R.id.tv_share_ok);
		// Confirming starts a system chooser for the share and finishes the share screen. By then
		// the server's isfx flag is already set.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(share.isFinishing());
		assertEquals("1", order(id).getString("isfx"));
		backTo(detail, share);
		assertEquals("已分享", text(detail, R.id.tv_share));
		detail = pastDetail(0);
		assertEquals("已分享", ((TextView) detail.findViewById(R.id.tv_share)).getText().toString());
	}

	@Test
	public void rentingEquipmentForAPendingOrder() throws Exception {
		customer("rent01");
		server.setToday("2038-01-01");
		// The order starts ten days after today, so it is pending, and its equipment column reads
		// 无 before anything is rented.
		String id = order("2", "2038-01-11", "2038-01-20", true);
		Activity mine = mine();
		click(mine, R.id.ll_unservicedorder);
		UnservicedOrderActivity pending = next(mine, UnservicedOrderActivity.class);
		assertEquals("无", rowText(pending, R.id.my_listview, 0, R.id.tv_equitment));
		clickRow(pending, R.id.my_listview, 0, R.id.tv_equitment);
		EquipmentActivity equipment = next(pending, EquipmentActivity.class);
		assertEquals(4, rows(equipment, R.id.equipment_list));
		clickRow(equipment, R.id.equipment_list, 1, R.id.holder); // 轻便轮椅, 10元/天
		HomeEquipmentDetailActivity wheelchair = next(equipment, HomeEquipmentDetailActivity.class);
		// Two adds followed by OK put two of the item in the cart, so the rent total is 2 × 10 =
		// 20 per day.
		click(wheelchair, R.id.equipment_add);
		click(wheelchair, R.id.equipment_add);
		click(wheelchair, R.id.equipment_ok);
		assertEquals("2", ((TextView) wheelchair.findViewById(R.id.shopping_count)).getText().toString());
		click(wheelchair, R.id.shopping_car);
		RentActivity rent = next(wheelchair, RentActivity.class);
		assertEquals("20元/天", ((TextView) rent.findViewById(R.id.tv_rent_total)).getText().toString());
		click(rent, R.id.btn_rent);
		assertTrue(rent.isFinishing());
		JSONObject o = order(id);
		assertEquals("1", o.getString("hasdevicerent"));
		assertEquals("2", o.getJSONArray("rentList").getJSONObject(0).getString("count"));
		// A successful rent empties the cart kept under EqArray.
		assertEquals("[]", GlobalBuffer.mInstance.getProperty("EqArray"));
		// The row keeps its old text until the list reloads. The test raises this flag before
		// onResume and then settles, after which the row reads 有.
		GlobalBuffer.isUpdateOrderUnserviced = true;
		pending.onResume();
		settle();
		assertEquals("有", rowText(pending, R.id.my_listview, 0, R.id.tv_equitment));
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void eachListShowsEachOrdersOwnFlagsAndTheLoginPanelWhenLoggedOut() throws Exception {
		customer("filter01");
		server.setToday("2039-01-01");
		// After the day moves, the first order covers today, and the second starts in February and
		// stays pending. The rent and the rating go straight to the server, on the in-service
		// order only.
		String serving = order("1", "2039-01-05", "2039-03-01", true);
		order("2", "2039-02-01", "2039-02-05", true);
		server.setToday("2039-01-10");
		call("client/equipment/rentEquipment.action", "orderId", serving, "devices", "[{\"deviceid\":\"2\",\"count\":\"1\"}]");
		call("client/orders/evaluateOrder.action", "orderId", serving, "ax", "5", "xx", "5", "nx", "5", "jz", "5", "hl", "5", "memo", "好");

		UnservicedOrderActivity pending = start(UnservicedOrderActivity.class, new Intent());
		assertEquals(1, rows(pending, R.id.my_listview)); // not the order in service
		assertEquals("无", rowText(pending, R.id.my_listview, 0, R.id.tv_equitment));
		ServicingOrderActivity servicing = start(ServicingOrderActivity.class, new Intent());
		assertEquals("有", rowText(servicing, R.id.my_listview, 0, R.id.tv_equitment)); // the order's own flag (F9)
		assertFalse(row(servicing, R.id.my_listview, 0).findViewById(R.id.tv_evaluation).isClickable()); // rated

		// Blank credentials count as logged out for these screens.
		GlobalBuffer.userId = GlobalBuffer.token = ""; // logged out: the login panel instead of a list
		pending = start(UnservicedOrderActivity.class, new Intent());
		assertEquals(View.VISIBLE, pending.findViewById(R.id.mHistoryOrdersLoginLayout).getVisibility());
		assertEquals(0, rows(pending, R.id.my_listview));
	}

	@Test
	public void pagingPastTheFirstPageKeepsEachRowsOwnOrder() throws Exception {
		customer("page01");
		server.setToday("2040-01-01");
		// Nurses 1 to 4 each get an in-service order and a later pending order whose dates do not
		// overlap. Only even i accepts the pending order, yet all four of the later orders are
		// pending.
		String[] serving = new String[4], pendingIds = new String[4];
		for (int i = 0; i < 4; i++) {
			serving[i] = order(String.valueOf(i + 1), "2040-01-05", "2040-02-01", true);
			pendingIds[i] = order(String.valueOf(i + 1), "2040-03-01", "2040-03-05", i % 2 == 0);
		}
		server.setToday("2040-01-10");

		UnservicedOrderActivity pending = start(UnservicedOrderActivity.class, new Intent());
		// A page holds three rows here, so the fourth order arrives only after scrolling to the
		// end.
		assertEquals(3, rows(pending, R.id.my_listview));
		scrollToEnd(pending, R.id.my_listview);
		assertEquals(4, rows(pending, R.id.my_listview));
		// With the newest first, row 3 is the first pending order that was booked.
		clickRow(pending, R.id.my_listview, 3, R.id.rl_orderdetail);
		assertEquals(order(pendingIds[0]).getString("ordercode"), text(next(pending, OrderDetailActivity.class), R.id.mOrderNum));

		ServicingOrderActivity servicing = start(ServicingOrderActivity.class, new Intent());
		assertEquals(3, rows(servicing, R.id.my_listview));
		scrollToEnd(servicing, R.id.my_listview);
		assertEquals(4, rows(servicing, R.id.my_listview));
		// Row 0 is the last in-service order booked, and row 3, which comes from the second page,
		// is the first.
		clickRow(servicing, R.id.my_listview, 0, R.id.rl_orderdetail);
		assertEquals(order(serving[3]).getString("ordercode"), text(next(servicing, OrderDetailActivity.class), R.id.mOrderNum));
		clickRow(servicing, R.id.my_listview, 3, R.id.rl_orderdetail); // a row of the second page (F2)
		assertEquals(order(serving[0]).getString("ordercode"), text(next(servicing, OrderDetailActivity.class), R.id.mOrderNum));
	}

	@Test
	public void listsTakeNewRowsOnTheUiThreadAndKeepOneFooter() throws Exception {
		customer("page02");
		server.setToday("2042-01-01");
		// Four unaccepted orders, March to June, leave one order for a second page.
		for (int i = 3; i < 7; i++)
			order("1", "2042-0" + i + "-01", "2042-0" + i + "-05", false);
		UnservicedOrderActivity pending = start(UnservicedOrderActivity.class, new Intent());
		startScrollToEnd(pending, R.id.my_listview);
		awaitWorker();
		assertEquals(3, rows(pending, R.id.my_listview)); // the shown rows change only on the UI thread
		settle();
		assertEquals(4, rows(pending, R.id.my_listview)); // the last page: the footer goes
		// Three more orders, July to September, bring the total to seven. After the pull-down
		// reloads the first page, the footer count is checked to stay at one rather than grow with
		// each load.
		for (int i = 7; i < 10; i++)
			order("1", "2042-0" + i + "-01", "2042-0" + i + "-05", false);
		startPullDown(pending, R.id.my_listview);
		settle();
		scrollToEnd(pending, R.id.my_listview); // of 7 orders, pages 0 and 1 both have more after them
		assertEquals(6, rows(pending, R.id.my_listview));
		assertEquals(1, ((ListView) pending.findViewById(R.id.my_listview)).getFooterViewsCount());

		// Four in-service orders for nurses 1 to 4, plus one order on the 22nd to 23rd. On the
		// 10th, the first four fill the first page and one row of the second in the in-service
		// list.
		for (int i = 1; i < 5; i++)
			order(String.valueOf(i), "2042-01-05", "2042-01-20", true);
		order("2", "2042-01-22", "2042-01-23", true);
		server.setToday("2042-01-10");
		ServicingOrderActivity servicing = start(ServicingOrderActivity.class, new Intent());
		startScrollToEnd(servicing, R.id.my_listview);
		awaitWorker();
		assertEquals(3, rows(servicing, R.id.my_listview));
		settle();
		assertEquals(4, rows(servicing, R.id.my_listview));
		// The history is loaded on the 21st, when the four orders ending on the 20th are past.
		// Moving to the 25th ends the order of the 22nd to 23rd too, so the refresh yields five
		// rows, but only after settle.
		server.setToday("2042-01-21");
		HistoryOrderActivity history = start(HistoryOrderActivity.class, new Intent());
		server.setToday("2042-01-25");
		startPullDown(history, R.id.my_listview);
		awaitWorker();
		assertEquals(4, rows(history, R.id.my_listview));
		settle();
		assertEquals(5, rows(history, R.id.my_listview));
	}

	@Test
	public void rentingKeepsThePerOrderLimitAndTheCartTotals() throws Exception {
		customer("cart01");
		server.setToday("2041-01-01");
		String id = order("1", "2041-01-11", "2041-01-20", true);
		// The screen is started directly with the order id extra, instead of being reached through
		// the pending list.
		EquipmentActivity equipment = start(EquipmentActivity.class, new Intent().putExtra("orderid", id));
		clickRow(equipment, R.id.equipment_list, 0, R.id.holder); // 多功能护理床 30元/天, 1 an order
		HomeEquipmentDetailActivity bed = next(equipment, HomeEquipmentDetailActivity.class);
		click(bed, R.id.equipment_add);
		click(bed, R.id.equipment_add);
		// The bed allows one per order, so the second add is refused with a toast and the count
		// stays at 1.
		assertEquals("不能大于最大值", toast());
		assertEquals("1", text(bed, R.id.equipment_choose_count));
		click(bed, R.id.equipment_ok);
		clickRow(equipment, R.id.equipment_list, 2, R.id.holder); // 成人纸尿裤 45元/件
		HomeEquipmentDetailActivity diapers = next(equipment, HomeEquipmentDetailActivity.class);
		click(diapers, R.id.equipment_add);
		click(diapers, R.id.equipment_add);
		click(diapers, R.id.equipment_ok);
		click(diapers, R.id.shopping_car);
		RentActivity rent = next(diapers, RentActivity.class);
		// The cart now holds one bed at 30 per day and two diapers at 45 each, which makes 90.
		assertEquals("30元/天 90元", text(rent, R.id.tv_rent_total) + " " + text(rent, R.id.tv_expendable_total));
		// Adding a third diaper in the cart raises the total to 135. Adding a second bed hits the
		// same limit and leaves the daily total at 30.
		clickRow(rent, R.id.rent_expendable_list, 0, R.id.expendable_add);
		clickRow(rent, R.id.rent_equipment_list, 0, R.id.equipment_add);
		assertEquals("不能大于最大值", toast());
		assertEquals("30元/天 135元", text(rent, R.id.tv_rent_total) + " " + text(rent, R.id.tv_expendable_total));
		click(rent, R.id.btn_rent);
		assertTrue(rent.isFinishing());
		JSONArray rented = order(id).getJSONArray("rentList");
		// The bed is rented for 10 days, the 11th to the 20th inclusive. The diapers carry 0 days
		// because they are charged once.
		assertEquals("1 10 3 0", rented.getJSONObject(0).getString("count") + " " + rented.getJSONObject(0).getString("days")
				+ " " + rented.getJSONObject(1).getString("count") + " " + rented.getJSONObject(1).getString("days"));
		JSONArray bills = order(id).getJSONArray("billList");
		assertEquals("435", bills.getJSONObject(bills.length() - 1).getString("totalpay")); // 30 x 10 days + 135

		// the bed is used up for this order: the catalogue offers none, and the server refuses one more
		equipment = start(EquipmentActivity.class, new Intent().putExtra("orderid", id));
		clickRow(equipment, R.id.equipment_list, 0, R.id.holder);
		bed = next(equipment, HomeEquipmentDetailActivity.class);
		click(bed, R.id.equipment_add);
		assertEquals("0", text(bed, R.id.equipment_choose_count));
		// The cart is written straight into EqArray to send a second bed past the catalogue, which
		// tests the server's own per-order check. The server refuses, the screen stays open, and
		// no third rent entry is added.
		GlobalBuffer.mInstance.setProperty("EqArray", "[{\"deviceid\":\"1\",\"devicename\":\"多功能护理床\",\"devicetype\":\"01\",\"price\":\"30\",\"numperorder\":\"1\",\"count\":\"1\"}]");
		rent = start(RentActivity.class, new Intent().putExtra("orderid", id));
		click(rent, R.id.btn_rent);
		assertFalse(rent.isFinishing());
		assertEquals("多功能护理床每单最多1件", toast());
		assertEquals(2, order(id).getJSONArray("rentList").length());
	}
}
