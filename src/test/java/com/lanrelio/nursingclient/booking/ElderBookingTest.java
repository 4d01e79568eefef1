/*
 * Exercises elder records (list, view, delete, add, edit) and the booking of care, new or
 * repeated, through the real screens against the stub server, and also checks the booking rules:
 * the date limits, the need for an elder and a nurse, and choosing the care type from the elder's
 * movement ability. Setup data goes straight to the server through call(), using addElder and
 * addOrder. The screens are then driven with click, next and backTo, and the helpers pick elders
 * from the list and turn date wheels. All dates are offsets from TODAY, which is also the base
 * year of the date wheels.
 */
package com.lanrelio.nursingclient.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.DateSelectedctivity;
import com.lanrelio.nursingclient.JobTest;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.AddOlderInfoOneActivity;
import com.lanrelio.nursingclient.controller.AddOlderInfoTwoActivity;
import com.lanrelio.nursingclient.controller.ChooseNurseActivity;
import com.lanrelio.nursingclient.controller.DateSelectedctivity2;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.ListOfOldersActivity;
import com.lanrelio.nursingclient.controller.LoginActivity;
import com.lanrelio.nursingclient.controller.MineActivity;
import com.lanrelio.nursingclient.controller.NursedManActivity;
import com.lanrelio.nursingclient.controller.NursingClientMainActivity;
import com.lanrelio.nursingclient.controller.OldBasicActivity;
import com.lanrelio.nursingclient.controller.OrderContinueActivity;
import com.lanrelio.nursingclient.controller.OrderDetailActivity;
import com.lanrelio.nursingclient.controller.OrderHalfActivity;
import com.lanrelio.nursingclient.controller.OrderPaymentsActivity;
import com.lanrelio.nursingclient.controller.OrderTotalActivity;
import com.lanrelio.nursingclient.controller.OrdersInformationActivity;
import com.lanrelio.nursingclient.controller.OrdersPayActivity;
import com.lanrelio.nursingclient.controller.TransitActivity;
import com.lanrelio.nursingclient.view.BornSelectedctivity;
import com.lanrelio.nursingclient.view.CitySelectedActivity;
import com.lanrelio.nursingclient.view.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Locale;

/**
 * Elders (list, view, delete, add, edit) and booking care (new and again), through the real screens
 * against the stub server.
 */
public class ElderBookingTest extends JobTest {
	/**
	 * Read once, so the date offsets, the year index of the wheels and years() all count from the
	 * same day.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	// ---- the jobs ----

	@Test
	public void listElders() throws Exception {
		loginAs("list1", "123456", "13900000001");
		addElder("张奶奶", "0", "1121");
		addElder("李爷爷", "1", "1111");
		// With a null intent the screen starts with no extras.
		MineActivity mine = start(MineActivity.class, null);
		click(mine, R.id.ll_olderinfo);
		ListOfOldersActivity list = next(mine, ListOfOldersActivity.class);
		// Two rows, one per added elder; the shown texts also include the title and the add
		// button.
		assertEquals(2, rows(list).getCount());
		assertTrue(shownText(list), texts(list).containsAll(List.of("受护人资料", "添加", "张奶奶", "李爷爷")));
	}

	@Test
	public void viewElder() throws Exception {
		loginAs("view1", "123456", "13900000002");
		addElder("张奶奶", "0", "1231");
		ListOfOldersActivity list = start(ListOfOldersActivity.class, null);
		NursedManActivity man = openRow(list, "张奶奶");
		// Every value here comes from the fixed fields in addElder: birth date, religion, address,
		// abilities and diseases.
		assertTrue(shownText(man), texts(man).containsAll(List.of("张奶奶", "女", "1940-05-06", "佛教",
				"浙江省宁波市海曙区中山西路1号", "正常", "需要协助", "完全喂食", "高血压", "糖尿病", "骨质疏松")));
	}

	@Test
	public void deleteElder() throws Exception {
		loginAs("delete1", "123456", "13900000003");
		addElder("张奶奶", "0", "1121");
		addElder("李爷爷", "1", "1111");
		// The controller is kept so that the list can be paused while the detail screen is on top
		// and resumed afterwards.
		ActivityController<ListOfOldersActivity> c = Robolectric.buildActivity(ListOfOldersActivity.class).setup();
		settle();
		NursedManActivity man = openRow(c.get(), "李爷爷");
		// Pausing here means that the resume below triggers the reload that the final checks
		// depend on.
		c.pause();
		click(man, R.id.btn_delete);
		clickInDialog(R.id.tv_ok);
		settle();
		assertEquals("删除成功", toast());
		assertTrue(man.isFinishing());
		// The server record is checked as well as the screen.
		assertEquals(1, server.elderCount("delete1"));
		// back on the list, which reloads
		c.resume();
		settle();
		assertEquals(1, rows(c.get()).getCount());
		assertFalse(texts(c.get()).contains("李爷爷"));
	}

	@Test
	public void elderInServiceIsNotDeleted() throws Exception {
		loginAs("delete2", "123456", "13900000004");
		String oldId = addElder("张奶奶", "0", "1121");
		// An order over days 150 to 152 from today puts this elder in service, so the delete is
		// refused.
		addOrder(oldId, "2", "1", TODAY.plusDays(150), TODAY.plusDays(152));
		ListOfOldersActivity list = start(ListOfOldersActivity.class, null);
		NursedManActivity man = openRow(list, "张奶奶");
		click(man, R.id.btn_delete);
		clickInDialog(R.id.tv_ok);
		settle();
		assertEquals("该受护人正在服务中，不可删除", toast());
		assertFalse(man.isFinishing());
		assertEquals(1, server.elderCount("delete2"));
	}

	@Test
	public void addElder() throws Exception {
		loginAs("add1", "123456", "13900000005");
		ActivityController<ListOfOldersActivity> list = Robolectric.buildActivity(ListOfOldersActivity.class).setup();
		settle();
		click(list.get(), R.id.ll_right_option);
		AddOlderInfoOneActivity one = next(list.get(), AddOlderInfoOneActivity.class);
		// The list is paused while the add screens cover it, as it would be on a device.
		list.pause();
		type(one, R.id.et_callname, "王奶奶");
		click(one, R.id.rl_sex);
		clickInDialog(R.id.rb_female);
		clickInDialog(R.id.tv_ok);
		click(one, R.id.rl_religion);
		clickInDialog(R.id.rb_buddha);
		clickInDialog(R.id.tv_ok);
		click(one, R.id.rl_age);
		BornSelectedctivity born = next(one, BornSelectedctivity.class);
		// The year wheel's item index is the year minus (current year minus 120), so 1938 is
		// reached by its offset from that first year.
		turn(born, R.id.id_year, 1938 - (TODAY.getYear() - 120));
		turn(born, R.id.id_month, 1);
		// Month item 1 and day item 27 give the 1938-02-28 asserted below, so both wheels are
		// zero-based.
		turn(born, R.id.id_day, 27);
		click(born, R.id.tv_ok);
		backTo(one, born);
		click(one, R.id.rl_city);
		CitySelectedActivity city = next(one, CitySelectedActivity.class);
		// District item 5 is the one whose name is asserted in the texts below.
		turn(city, R.id.id_district, 5);
		click(city, R.id.tv_ok);
		backTo(one, city);
		type(one, R.id.et_address, "天童南路8号");
		click(one, R.id.rb_communication_light);
		click(one, R.id.rb_action_middle);
		click(one, R.id.rb_eating_middle);
		click(one, R.id.rb_defecation_light);
		assertTrue(shownText(one), texts(one).containsAll(List.of("女", "佛教", "1938-02-28", "浙江省宁波市鄞州区")));
		click(one, R.id.btn_next);
		AddOlderInfoTwoActivity two = next(one, AddOlderInfoTwoActivity.class);
		click(two, R.id.cb_diabetesmellitus);
		click(two, R.id.cb_others);
		type(two, R.id.et_others, "骨质疏松");
		click(two, R.id.btn_submit);
		// the add screens close, and the list below reloads with the new elder
		backTo(one, two);
		assertTrue(one.isFinishing());
		list.resume();
		settle();
		assertTrue(shownText(list.get()), texts(list.get()).contains("王奶奶"));
		JSONObject elder = elders().getJSONObject(0);
		assertEquals("0", elder.getString("xb"));
		assertEquals("1938-02-28", elder.getString("csrq"));
		assertEquals("浙江省宁波市鄞州区", elder.getString("ssdq"));
		// The four radio choices, light, middle, middle, light, are stored as one digit each,
		// which gives 1, 2, 2 and 1 in the order communicate, movement, eat, defecation.
		assertEquals("1221", elder.getString("communicateability") + elder.getString("movementability")
				+ elder.getString("eatability") + elder.getString("defecationstate"));
		// Ticking diabetes sets the third disease digit; the free text for other diseases is
		// stored separately in otherdeiease.
		assertEquals("0010000000", elder.getString("diseasestate"));
		assertEquals("骨质疏松", elder.getString("otherdeiease"));
	}

	@Test
	public void bookCare() throws Exception {
		// The customer is only created here; the login happens on the screens, coming from
		// TransitActivity.
		server.addCustomer("book1", "123456", "13900000006");
		TransitActivity transit = start(TransitActivity.class, null);
		click(transit, R.id.transit_subscribe);
		LoginActivity login = next(transit, LoginActivity.class);
		type(login, R.id.mLoginNoInput, "book1");
		type(login, R.id.mLoginPasswordInput, "123456");
		click(login, R.id.mLoginCommitBtn);
		OldBasicActivity basic = next(login, OldBasicActivity.class);
		// The elder is added after the login, so it belongs to this customer.
		String oldId = addElder("张奶奶", "0", "1121");
		OrderHalfActivity half = chooseElder(basic, "张奶奶", OrderHalfActivity.class);
		// The first option's price, 150, is shown before anything is chosen; choosing the second
		// option shows 220.
		assertTrue(texts(half).containsAll(List.of("半护理（12小时）", "半护理（24小时）", "150")));
		click(half, R.id.mOrderHalfTwoLayout);
		assertTrue(texts(half).contains("220"));
		click(half, R.id.mOrderHalfNext);
		OrdersInformationActivity info = next(half, OrdersInformationActivity.class);
		assertTrue(texts(info).contains("浙江省宁波市海曙区"));
		click(info, R.id.city_name);
		CitySelectedActivity city = next(info, CitySelectedActivity.class);
		turn(city, R.id.id_district, 5);
		click(city, R.id.tv_ok);
		backTo(info, city);
		assertEquals("浙江省宁波市鄞州区", text(info, R.id.city_name));
		LocalDate from = TODAY.plusDays(3), to = TODAY.plusDays(12);
		pickDates(info, from, to);
		// Days 3 to 12 count 10 days, and 10 times 220 is 2200; the asserted deposit 440 is a
		// fifth of that total.
		assertTrue(shownText(info), texts(info).containsAll(List.of("10", "2200", "440")));
		click(info, R.id.choose);
		ChooseNurseActivity choose = next(info, ChooseNurseActivity.class);
		ListView nurses = (ListView) choose.findViewById(R.id.people_list);
		// No order exists yet, so all four nurses are offered; row 1 turns out as nurse id 2 in
		// the order checked below.
		assertEquals(4, nurses.getAdapter().getCount());
		nurses.getAdapter().getView(1, null, nurses).findViewById(R.id.nurse_right).performClick();
		clickInDialog(R.id.commit);
		backTo(info, choose);
		assertTrue(texts(info).contains("您已选择家护师： 李桂兰"));
		click(info, R.id.orders_ok);
		OrdersPayActivity pay = next(info, OrdersPayActivity.class);
		assertTrue(shownText(pay), texts(pay).containsAll(List.of("半护理（24小时）", "李桂兰", "10天", "2200元",
				"440元", "支付定金", "13900000006", from + " ~ " + to)));
		// no name known yet: it is asked first
		click(pay, R.id.mOrderPayCommitBtn);
		// The customer has no name yet, so the first commit only shows a toast; the name is then
		// typed into the dialog and committed again.
		clickInDialog(R.id.commit);
		assertEquals("请填写您的姓名", toast());
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_inputname)).setText("王小明");
		clickInDialog(R.id.commit);
		settle();
		next(pay, OrderPaymentsActivity.class);
		List<String> ids = server.orderIds("book1");
		assertEquals(1, ids.size());
		JSONObject order = new JSONObject(server.orderJson(ids.get(0)));
		assertEquals(oldId, order.getString("oldid"));
		// Choosing the second half-care option gives care id 3 and care type 02.
		assertEquals("3", order.getString("careid"));
		assertEquals("02", order.getString("caretype"));
		assertEquals(from + " 00:00:00", order.getString("orderbegin"));
		assertEquals(to + " 00:00:00", order.getString("orderend"));
		assertEquals("2", order.getString("nursrid"));
		assertEquals("浙江省宁波市鄞州区", order.getString("area"));
		// The care address joins the area chosen on this screen with the elder's street address.
		assertEquals("浙江省宁波市鄞州区中山西路1号", order.getString("hldz"));
		assertEquals("2200", order.getString("totleamount"));
		assertEquals("440", order.getString("frontmoney"));
		assertEquals("王小明", new JSONObject(server.customerJson("book1")).getString("xm"));
	}

	@Test
	public void editElderDuringBooking() throws Exception {
		loginAs("edit1", "123456", "13900000007");
		// The second digit, the movement ability, is 2 here, so half care is offered first.
		String oldId = addElder("张奶奶", "0", "1211");
		OrderHalfActivity half = chooseElder(start(OldBasicActivity.class, null), "张奶奶", OrderHalfActivity.class);
		click(half, R.id.mOrderModify);
		AddOlderInfoOneActivity one = next(half, AddOlderInfoOneActivity.class);
		assertTrue(texts(one).containsAll(List.of("确认受护人信息", "女", "1940-05-06", "浙江省宁波市海曙区")));
		// The heavy movement choice stores movementability 3, which is checked below.
		click(one, R.id.rb_action_heavy);
		click(one, R.id.btn_next);
		AddOlderInfoTwoActivity two = next(one, AddOlderInfoTwoActivity.class);
		click(two, R.id.btn_submit);
		backTo(one, two);
		backTo(half, one);
		settle();
		// bedridden now: the care types are fetched again and full-time care is offered
		OrderTotalActivity total = next(half, OrderTotalActivity.class);
		assertTrue(half.isFinishing());
		assertTrue(texts(total).containsAll(List.of("全天护理", "260")));
		assertEquals("3", elders().getJSONObject(0).getString("movementability"));
		assertEquals(oldId, total.getIntent().getStringExtra("oldId"));
	}

	@Test
	public void bookAgain() throws Exception {
		loginAs("again1", "123456", "13900000008");
		// With a name already known, the payment step does not ask for one.
		GlobalBuffer.usersname = "王小明";
		String oldId = addElder("张奶奶", "0", "1121");
		String first = addOrder(oldId, "2", "1", TODAY.plusDays(40), TODAY.plusDays(43));
		// The order detail screen takes the order JSON from the data extra.
		Intent detail = new Intent().putExtra("data", server.orderJson(first));
		OrderDetailActivity orderDetail = start(OrderDetailActivity.class, detail);
		click(orderDetail, R.id.btn_orderagain);
		OrderContinueActivity again = next(orderDetail, OrderContinueActivity.class);
		assertTrue(shownText(again), texts(again).containsAll(List.of("再次预约", "半护理（12小时）", "半护理（24小时）")));
		click(again, R.id.mContinueSelectTwoLayout);
		// Days 42 to 46 overlap the first order (days 40 to 43), count 5 days, and give 5 times
		// 220, that is 1100, with a deposit of 220.
		LocalDate from = TODAY.plusDays(42), to = TODAY.plusDays(46);
		pickDates(again, from, to);
		assertTrue(shownText(again), texts(again).containsAll(List.of("5", "1100", "220")));
		click(again, R.id.mOrderContinueChoose);
		ChooseNurseActivity choose = next(again, ChooseNurseActivity.class);
		// the first order keeps nurse 1 busy then
		ListView nurses = (ListView) choose.findViewById(R.id.people_list);
		assertEquals(3, nurses.getAdapter().getCount());
		// With nurse 1 left out, row 2 is nurse id 4, as asserted below.
		nurses.getAdapter().getView(2, null, nurses).findViewById(R.id.nurse_right).performClick();
		clickInDialog(R.id.commit);
		backTo(again, choose);
		click(again, R.id.orders_ok);
		OrdersPayActivity pay = next(again, OrdersPayActivity.class);
		click(pay, R.id.mOrderPayCommitBtn);
		next(pay, OrderPaymentsActivity.class);
		List<String> ids = server.orderIds("again1");
		assertEquals(2, ids.size());
		JSONObject order = new JSONObject(server.orderJson(ids.get(1)));
		assertEquals(oldId, order.getString("oldid"));
		assertEquals("3", order.getString("careid"));
		assertEquals("4", order.getString("nursrid"));
		assertEquals(from + " 00:00:00", order.getString("orderbegin"));
		assertEquals("1100", order.getString("totleamount"));
	}

	// ---- the rules ----

	@Test
	public void serviceDatesAreChecked() throws Exception {
		loginAs("dates1", "123456", "13900000009");
		String oldId = addElder("张奶奶", "0", "1121");
		// The screen is started with only the extras it needs, without going through the screens
		// before it.
		OrdersInformationActivity info = start(OrdersInformationActivity.class, new Intent()
				.putExtra("orderTypeId", "2").putExtra("careName", "半护理（12小时）").putExtra("oldId", oldId));
		// the end needs a start first
		click(info, R.id.end);
		assertEquals("请先选择开始时间！", alert());
		// the start must be after today
		pick(info, R.id.start, DateSelectedctivity.class, TODAY);
		assertEquals("开始时间必需大于当天！", alert());
		// A rejected start date leaves the field empty.
		assertEquals("", text(info, R.id.old_time_start));
		pick(info, R.id.start, DateSelectedctivity.class, TODAY.plusDays(5));
		assertEquals(TODAY.plusDays(5).toString(), text(info, R.id.old_time_start));
		// the end must be after the start, and at most 180 days on
		pick(info, R.id.end, DateSelectedctivity2.class, TODAY.plusDays(5));
		assertEquals("结束时间必需大于开始时间 ！", alert());
		pick(info, R.id.end, DateSelectedctivity2.class, TODAY.plusDays(186));
		assertEquals("您的时间跨度太大了！", alert());
		assertEquals("", text(info, R.id.old_time_end));
		pick(info, R.id.end, DateSelectedctivity2.class, TODAY.plusDays(185));
		// Days 5 to 185 count inclusively: 185 minus 5 plus 1 is 181. Day 186 would make 182 and
		// was rejected above.
		assertEquals("181", text(info, R.id.orders_day));
	}

	@Test
	public void anElderAndANurseAreNeeded() throws Exception {
		loginAs("need1", "123456", "13900000010");
		OldBasicActivity basic = start(OldBasicActivity.class, null);
		// No elder is chosen yet, so next only shows an alert and starts nothing.
		click(basic, R.id.btn_next);
		assertEquals("请选择受护人！", alert());
		assertEquals(null, shadowOf(basic).getNextStartedActivity());
		// every nurse is busy in the chosen days
		String oldId = addElder("张奶奶", "0", "1121");
		// Four orders over days 100 to 110, one for each nurse id from 1 to 4, leave no nurse free
		// on days 105 and 106.
		for (String nurse : new String[] { "1", "2", "3", "4" })
			addOrder(oldId, "2", nurse, TODAY.plusDays(100), TODAY.plusDays(110));
		OrderHalfActivity half = chooseElder(basic, "张奶奶", OrderHalfActivity.class);
		click(half, R.id.mOrderHalfNext);
		OrdersInformationActivity info = next(half, OrdersInformationActivity.class);
		pickDates(info, TODAY.plusDays(105), TODAY.plusDays(106));
		click(info, R.id.orders_ok);
		assertEquals("家护师信息为空！", alert());
		assertEquals(null, shadowOf(info).getNextStartedActivity());
		// The choose button still opens the nurse list even when it is empty.
		click(info, R.id.choose);
		assertEquals(ChooseNurseActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void careTypeFollowsTheElderAndAFreeOrderEndsOnTheOrders() throws Exception {
		loginAs("route1", "123456", "13900000011");
		GlobalBuffer.usersname = "王小明";
		// Sets the stub's discount for this customer, which affects the totals the screens show.
		server.setDiscount("route1", 30);
		addElder("李爷爷", "1", "1131");
		// a bedridden elder gets full-time care
		OrderTotalActivity total = chooseElder(start(OldBasicActivity.class, null), "李爷爷", OrderTotalActivity.class);
		assertTrue(texts(total).containsAll(List.of("全天护理", "260")));
		click(total, R.id.mOrderTotalNext);
		OrdersInformationActivity info = next(total, OrdersInformationActivity.class);
		pickDates(info, TODAY.plusDays(20), TODAY.plusDays(26));
		// Days 20 to 26 count 7 days, and the total shown is 0 together with the first-order
		// notice.
		assertTrue(shownText(info), texts(info).containsAll(List.of("7", "0", "新客户首单前7天免费")));
		click(info, R.id.orders_ok);
		OrdersPayActivity pay = next(info, OrdersPayActivity.class);
		assertTrue(texts(pay).contains("提交订单"));
		click(pay, R.id.mOrderPayCommitBtn);
		assertEquals("下单成功", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.mSettlementDialogTotalTitleLabel)).getText().toString());
		clickInDialog(R.id.commit);
		Intent main = shadowOf(pay).getNextStartedActivity();
		assertEquals(NursingClientMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("OrdersPayActivity", main.getStringExtra("from"));
		// Full-time care is stored as care type 01.
		assertEquals("01", new JSONObject(server.orderJson(server.orderIds("route1").get(0))).getString("caretype"));
	}

	@Test
	public void anElderIsAsOldAsTheWholeYearsLived() throws Exception {
		loginAs("age1", "123456", "13900000012");
		String oldId = addElder("张奶奶", "0", "1121");
		// forty years old in five days: ten leap days lie between
		call("client/old/oldModify.action?oldId=" + oldId + "&age=" + TODAY.minusYears(40).plusDays(5));
		OldBasicActivity basic = start(OldBasicActivity.class, null);
		pickElder(basic, "张奶奶");
		assertTrue(shownText(basic), texts(basic).contains("39岁"));
	}

	@Test
	public void agesShowUnderADecimalCommaLocale() throws Exception {
		Locale old = Locale.getDefault();
		// The German locale writes decimals with a comma. The try and finally restore the old
		// default so that other tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			loginAs("comma1", "123456", "13900000013");
			String oldId = addElder("张奶奶", "0", "1121");
			OldBasicActivity basic = start(OldBasicActivity.class, null);
			pickElder(basic, "张奶奶");
			assertTrue(shownText(basic), texts(basic).contains(years("1940-05-06") + "岁"));
			// the nurse rows (nurse 1 is born 1968-03-12)
			String nurses = call("client/nurses/nurseOrder.action?startDate=" + TODAY.plusDays(5) + "&endDate="
					+ TODAY.plusDays(8) + "&careId=2&oldId=" + oldId).toString();
			ChooseNurseActivity choose = start(ChooseNurseActivity.class, new Intent().putExtra("obj", nurses));
			ListView rows = (ListView) choose.findViewById(R.id.people_list);
			View row = rows.getAdapter().getView(0, null, rows);
			// years() counts whole years with Period.between, so the row must show the same
			// whole-year age.
			assertTrue(text(row), text(row).contains(years("1968-03-12") + "岁"));
		} finally {
			Locale.setDefault(old);
		}
	}

	@Test
	public void aSingleHalfCareTypeIsOffered() throws Exception {
		// Only one care type is given, so the second option is hidden and no login is needed.
		JSONArray types = new JSONArray().put(new JSONObject().put("care_id", "2").put("care_name", "半护理（12小时）")
				.put("care_type", "02").put("price", "150"));
		OrderHalfActivity half = start(OrderHalfActivity.class, new Intent().putExtra("orderType", types.toString())
				.putExtra("oldId", "1"));
		assertEquals(View.GONE, half.findViewById(R.id.mOrderHalfTwoLayout).getVisibility());
		click(half, R.id.mOrderHalfOneLayout);
		click(half, R.id.mOrderHalfNext);
		// The care_id of the only type is passed on to the next screen as orderTypeId.
		assertEquals("2", shadowOf(half).getNextStartedActivity().getStringExtra("orderTypeId"));
	}

	@Test
	public void bookingAgainAfterAFailedLookup() throws Exception {
		loginAs("again2", "123456", "13900000014");
		String oldId = addElder("张奶奶", "0", "1121");
		String first = addOrder(oldId, "2", "1", TODAY.plusDays(60), TODAY.plusDays(63));
		Intent detail = new Intent().putExtra("orderInfo", server.orderJson(first));
		// the care types could not be had: the first option chooses nothing
		server.failNext("client/orders/interruptOrder.action");
		OrderContinueActivity again = start(OrderContinueActivity.class, detail);
		click(again, R.id.mContinueSelectOneLayout);
		assertFalse(((CheckBox) again.findViewById(R.id.mContinueSelectOne)).isChecked());
		// the nurses could not be had: no nurse, no order
		again = start(OrderContinueActivity.class, detail);
		server.failNext("client/nurses/nurseOrder.action");
		pickDates(again, TODAY.plusDays(65), TODAY.plusDays(66));
		click(again, R.id.orders_ok);
		assertEquals("家护师信息为空！", alert());
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aFailedNurseLookupIsTriedAgain() throws Exception {
		loginAs("retry1", "123456", "13900000015");
		String oldId = addElder("张奶奶", "0", "1121");
		OrdersInformationActivity info = start(OrdersInformationActivity.class, new Intent()
				.putExtra("orderTypeId", "2").putExtra("careName", "半护理（12小时）").putExtra("oldId", oldId));
		// The failure is set up before the dates are picked, so the lookup after the end date
		// fails and shows the network error panel.
		server.failNext("client/nurses/nurseOrder.action");
		pickDates(info, TODAY.plusDays(5), TODAY.plusDays(8));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_neterror).getVisibility());
		// The refresh hides the error panel and shows the form again, and the nurse list can then
		// be opened.
		click(info, R.id.btn_refresh);
		assertEquals(View.GONE, info.findViewById(R.id.ll_neterror).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.scroll).getVisibility());
		click(info, R.id.choose);
		next(info, ChooseNurseActivity.class);
	}

	// ---- helpers ----

	/** From OldBasic: picks the named elder in the list and goes on to the care type screen. */
	private static <T extends Activity> T chooseElder(OldBasicActivity basic, String callName, Class<T> next) {
		// The elder's name must be shown on OldBasic before next is tapped.
		pickElder(basic, callName);
		assertTrue(texts(basic).contains(callName));
		click(basic, R.id.btn_next);
		return next(basic, next);
	}

	/**
	 * Opens the elder list from OldBasic, taps the named row and hands the list's result back to
	 * OldBasic.
	 */
	private static void pickElder(OldBasicActivity basic, String callName) {
		click(basic, R.id.rl_choose_old);
		ListOfOldersActivity list = next(basic, ListOfOldersActivity.class);
		clickRow(list, callName);
		backTo(basic, list);
	}

	/**
	 * Tapping a row on a list that was opened on its own leads to the elder's detail screen.
	 */
	private static NursedManActivity openRow(ListOfOldersActivity list, String callName) {
		clickRow(list, callName);
		return next(list, NursedManActivity.class);
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.lv_olders);
	}

	/**
	 * Builds each row from the adapter and clicks the first one whose name matches; it fails when
	 * no row has that name.
	 */
	private static void clickRow(Activity list, String callName) {
		ListView lv = rows(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.tv_olders_name)).getText().toString().equals(callName)) {
				lv.performItemClick(row, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + callName);
	}

	/** Picks the start and then the end date through the two date pickers. */
	private static void pickDates(Activity screen, LocalDate from, LocalDate to) {
		// The start is picked first, because the end picker refuses to open without a start.
		pick(screen, R.id.start, DateSelectedctivity.class, from);
		pick(screen, R.id.end, DateSelectedctivity2.class, to);
	}

	/**
	 * Opens a picker, turns its wheels to the date, confirms and hands the result back.
	 */
	private static void pick(Activity screen, int button, Class<? extends Activity> picker, LocalDate date) {
		click(screen, button);
		Activity p = next(screen, picker);
		// The year item is an offset from the current year and the month and day items are
		// zero-based; for example the 7th of next month in the same year gives items 0, month
		// minus 1, and 6.
		turn(p, R.id.id_year, date.getYear() - TODAY.getYear());
		turn(p, R.id.id_month, date.getMonthValue() - 1);
		turn(p, R.id.id_day, date.getDayOfMonth() - 1);
		click(p, R.id.tv_ok);
		backTo(screen, p);
		// Only the end date gets an extra settle, for the nurse lookup that follows it.
		if (button == R.id.end)
			settle();
	}

	/**
	 * Sets the wheel item directly instead of scrolling the wheel.
	 */
	private static void turn(Activity picker, int wheel, int item) {
		((WheelView) picker.findViewById(wheel)).setCurrentItem(item);
	}

	/** The child screen has finished: hands its result to the screen that started it for one. */
	private static void backTo(Activity parent, Activity child) {
		// The child must have finished, or the parent would be handed a result that no real screen
		// returns.
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		settle();
	}

	/**
	 * Each of the four ability characters is one digit, in the order communicate, movement, eat,
	 * defecation; all other fields are fixed, with birth date 1940-05-06.
	 */
	private static String addElder(String callName, String gender, String abilities) throws Exception {
		JSONObject r = call("client/old/oldAdd.action?callName=" + enc(callName) + "&gender=" + gender
				+ "&age=1940-05-06&religion=" + enc("佛教") + "&area=" + enc("浙江省宁波市海曙区") + "&address="
				+ enc("中山西路1号") + "&communicateability=" + abilities.charAt(0) + "&movementability="
				+ abilities.charAt(1) + "&eatability=" + abilities.charAt(2) + "&defecationstate="
				+ abilities.charAt(3) + "&disease=1010000000&other=" + enc("骨质疏松"));
		return r.getJSONObject("response").getString("oldid");
	}

	/**
	 * Adds an order directly with a zero deposit, fails on any result other than success, and
	 * returns the new order id.
	 */
	private static String addOrder(String oldId, String careId, String nurseId, LocalDate from, LocalDate to)
			throws Exception {
		JSONObject r = call("client/orders/addOrder.action?oldId=" + oldId + "&careId=" + careId + "&nurseId="
				+ nurseId + "&from=" + from + "&to=" + to + "&djValue=0&xm=" + enc("王小明"));
		assertEquals(r.toString(), "success", r.getString("result"));
		return r.getJSONObject("response").getString("orderid");
	}

	/**
	 * The elders of the logged-in customer as the server returns them; the tests read index 0, so
	 * each relies on having one elder.
	 */
	private static JSONArray elders() throws Exception {
		return call("client/old/oldInfo.action").getJSONArray("response");
	}

	/**
	 * Counts whole years from the birth date to TODAY, matching how a device would show the age.
	 */
	private static int years(String born) {
		return Period.between(LocalDate.parse(born), TODAY).getYears();
	}

	/**
	 * Encodes as UTF-8 so that the Chinese names survive in the query string.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
