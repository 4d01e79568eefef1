/*
 * Robolectric tests that drive the client's browsing screens against a local NbbtServer: the main
 * tabs and the exit on a second back press, the update check, the care pages, nurse and equipment
 * lists with their paging, a nurse's order history, the city pop-up, the hotline, and the empty
 * and net-error panels. Before any test runs, moreNurses restarts the shared server from seed data
 * with nine extra nurses, using startWith. startWith writes the changed JSON to a temporary file
 * and points the nbbt.data property at it only while the server starts. The server and the
 * GlobalBuffer fields are static and shared across tests, so tests that change the version, the
 * server's day, the default locale or the server address set them back before they finish.
 */
package com.lanrelio.nursingclient.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.EquipmentActivity;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.HistoryNursingActivity;
import com.lanrelio.nursingclient.controller.HomeEquipmentDetailActivity;
import com.lanrelio.nursingclient.controller.HomeNurseDetailActivity;
import com.lanrelio.nursingclient.controller.HomepageActivity;
import com.lanrelio.nursingclient.controller.MineActivity;
import com.lanrelio.nursingclient.controller.NursingAllActivity;
import com.lanrelio.nursingclient.controller.NursingClientMainActivity;
import com.lanrelio.nursingclient.controller.NursingHalfActivity;
import com.lanrelio.nursingclient.controller.OrdersGroupActivity;
import com.lanrelio.nursingclient.controller.TransitActivity;
import com.lanrelio.nursingclient.dialog.BaseDialog;
import com.lanrelio.nursingclient.service.UpdateService;
import com.lanrelio.nursingclient.service.UpdateVersionService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Locale;

import nbbt.NbbtServer;

public class BrowseTest extends ScreenTest {

	/** The server again, its staff having entered nine more nurses: two pages of the nurse list. */
	@BeforeClass
	public static void moreNurses() throws Exception {
		// The inherited server is stopped first; the field is then replaced by the one started
		// from the extended data.
		server.stop();
		Path seed = Path.of(System.getProperty("nbbt.data"));
		JSONObject data = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		JSONArray nurses = data.getJSONArray("nurses");
		// Each new nurse is a deep copy of nurse 0, made by reparsing its JSON text, so the put
		// calls never alter nurse 0. Ids 5 to 13 give nine nurses; the work number is "NB00" plus
		// 10 + i, so NB0015 up to NB0023. With the seeded nurses, this makes the ten rows of the
		// first page and the thirteen after paging that later tests expect.
		for (int i = 5; i <= 13; i++)
			nurses.put(new JSONObject(nurses.getJSONObject(0).toString()).put("nurseid", "" + i)
					.put("name", "家护师" + i).put("worknumber", "NB00" + (10 + i)));
		server = startWith(data);
	}

	/** @return a server started from the given data in place of the seed */
	private static NbbtServer startWith(JSONObject data) throws Exception {
		// The current path is kept so the property can be restored once the server has started.
		String seed = System.getProperty("nbbt.data");
		Path file = Files.createTempFile("nbbt-data", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		// The temporary seed file is removed when the JVM exits, not when the server stops.
		file.toFile().deleteOnExit();
		// The server picks up its data from this property while starting, so it must name the
		// temporary file until start returns.
		System.setProperty("nbbt.data", file.toString());
		try {
			return NbbtServer.start(0);
		} finally {
			// This runs even when start throws, so later calls to startWith or moreNurses always
			// read the original seed path.
			System.setProperty("nbbt.data", seed);
		}
	}

	@Test
	public void mainScreenSwitchesTabsAndBackTwiceLeaves() {
		// Without this reset, a login from an earlier test could leave the Mine tab showing the
		// logged-in panel instead of the login prompt.
		GlobalBuffer.isUpdateMine = false; // as at a first start, logged out
		TransitActivity transit = start(TransitActivity.class, null);
		click(transit, R.id.transit_know);
		NursingClientMainActivity main = next(transit, NursingClientMainActivity.class);
		tab(main, HomepageActivity.class);
		assertTrue(shownText(main), shownText(main).contains("家护服务 | 家护师 | 家护器材 | 全护理"));
		click(main, R.id.ll_bar4);
		tab(main, MineActivity.class);
		assertTrue(shownText(main), shownText(main).contains("登录/注册") && !shownText(main).contains("交易流水"));
		assertFalse(shownText(main), shownText(main).contains("家护服务"));
		click(main, R.id.ll_bar3);
		tab(main, HomepageActivity.class);
		assertTrue(shownText(main), shownText(main).contains("家护服务 | 家护师 | 家护器材 | 全护理"));

		// A second launch from the same transit screen opens another main screen that starts on
		// the orders tab.
		click(transit, R.id.transit_orders);
		NursingClientMainActivity orders = next(transit, NursingClientMainActivity.class);
		tab(orders, OrdersGroupActivity.class);

		// The first back press only shows a toast and keeps the screen. The second one finishes
		// both the main screen and the transit screen beneath it.
		main.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(transit.isFinishing());
	}

	@Test
	public void locationStartsAgainWhenTheMainScreenIsMadeAnew() {
		// A first main screen is taken through its whole lifecycle up to destroy. Then a new one
		// is made, and GlobalBuffer.mInstance.mIs must be true again.
		Intent intent = new Intent(GlobalBuffer.mInstance, NursingClientMainActivity.class).putExtra("toFirst", true);
		Robolectric.buildActivity(NursingClientMainActivity.class, intent).setup().pause().stop().destroy();
		mainScreen(true);
		assertTrue(GlobalBuffer.mInstance.mIs);
	}

	@Test
	public void updateCheckAsksThenDownloadsOrDownloadsSilently() throws Exception {
		try {
			// With the server at version 2.0, the check shows a dialog that asks before
			// downloading.
			server.setVersion(2, 0);
			start(TransitActivity.class, null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialogText(), dialogText().startsWith("版本更新提示 | 当前版本：1.0\n最新版本：1.0"));
			((BaseDialog) dialog).buttonOk.performClick();
			Intent service = app().getNextStartedService();
			assertEquals(UpdateVersionService.class.getName(), service.getComponent().getClassName());
			assertTrue(service.getStringExtra("apkPath").endsWith("/NBBT/download/nursingclient.apk"));

			// the service downloads the package from the server and hands it to the installer
			Robolectric.buildService(UpdateVersionService.class, service).create().startCommand(0, 1);
			Intent install = null;
			// The download runs off the test thread, so the install intent is polled every 50 ms,
			// up to 100 times: at most about five seconds.
			for (int i = 0; i < 100 && install == null; i++) {
				Thread.sleep(50);
				install = app().getNextStartedActivity();
			}
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("content", install.getData().getScheme());
			// the installer reads the package through ApkProvider (left open: closing it needs java.io opened to Robolectric)
			InputStream apk = GlobalBuffer.mInstance.getContentResolver().openInputStream(install.getData());
			assertTrue(apk.read(new byte[64]) > 0);

			// The dialog from the first launch is cleared, so the null check below really shows
			// that no new dialog appeared.
			ShadowDialog.reset();
			// At version 3.1, UpdateService starts straight away and no dialog is shown.
			server.setVersion(3, 1);
			start(TransitActivity.class, null);
			assertEquals(UpdateService.class.getName(), app().getNextStartedService().getComponent().getClassName());
			assertNull(ShadowDialog.getLatestDialog());

			// offline: no check, the network dialog instead
			shadowOf((ConnectivityManager) GlobalBuffer.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(null);
			start(TransitActivity.class, null);
			assertTrue(dialogText(), dialogText().startsWith("网络不可用"));
			assertNull(app().getNextStartedService());
		} finally {
			// Version 1.0 is restored for the other tests, even if an assertion above failed.
			server.setVersion(1, 0);
		}
	}

	@Test
	public void fullAndPartTimeCareShowTheirContent() {
		HomepageActivity home = tab(mainScreen(true), HomepageActivity.class);
		click(home, R.id.serve_all);
		NursingAllActivity all = next(home, NursingAllActivity.class);
		// The full-care page lists its price per day and its service items; the half-care page is
		// opened from the same home screen.
		assertTrue(shownText(all), shownText(all).contains("全护理 | 服务内容 | 全天护理: | 260 | 元/天 | 24小时生活照料 | 翻身拍背与压疮预防"));
		assertTrue(shownText(all).contains("夜间看护"));

		click(home, R.id.serve_half);
		NursingHalfActivity half = next(home, NursingHalfActivity.class);
		String shown = shownText(half);
		assertTrue(shown, shown.contains("半护理（12小时）: | 150 | 元/天 | 白天生活照料"));
		assertTrue(shown, shown.contains("半护理（24小时）: | 220 | 元/天 | 全天生活照料 | 饮食起居协助"));
		assertTrue(shown, shown.contains("陪同就医"));
	}

	@Test
	public void nursesThenANursesHistory() throws Exception {
		// a past order of nurse 1, rated by its customer
		loginAs("rated", "secret1", "13900000001");
		// The order runs from tomorrow to ten days from now, inclusive: 10 days, as the history
		// row shows.
		String from = LocalDate.now().plusDays(1).toString(), to = LocalDate.now().plusDays(10).toString();
		String elder = call("client/old/oldAdd.action?callName=father&age=1940-01-01").getJSONObject("response").getString("oldid");
		String order = call("client/orders/addOrder.action?oldId=" + elder + "&careId=1&nurseId=1&from=" + from + "&to=" + to)
				.getJSONObject("response").getString("orderid");
		server.acceptOrder(order);
		// The server's day is moved into the order's span before the rating is posted; it is set
		// back in finally.
		server.setToday(LocalDate.now().plusDays(3).toString());
		try {
			// The ratings ax=5 and nx=3 are the values that the love and patience rating bars must
			// show later.
			assertEquals("评价成功", call("client/orders/evaluateOrder.action?orderId=" + order + "&ax=5&xx=4&nx=3&jz=4&hl=5").getString("message"));
			// Clearing the login means the browsing below is done logged out.
			GlobalBuffer.userId = GlobalBuffer.token = "";

			NursingClientMainActivity main = mainScreen(true);
			HomepageActivity home = tab(main, HomepageActivity.class);
			click(home, R.id.people);
			ListView list = (ListView) home.findViewById(R.id.nurse_list);
			// The list holds one page of ten rows.
			assertEquals(10, rows(list));
			assertTrue(shownText(main), shownText(main).contains("张秀英 | " + age("1968-03-12") + "岁 | 浙江宁波 | 语言: | 普通话,宁波话"));

			list.getChildAt(0).findViewById(R.id.holder).performClick();
			HomeNurseDetailActivity detail = next(home, HomeNurseDetailActivity.class);
			assertTrue(shownText(detail), shownText(detail).contains("张秀英 | (NB0001) | " + age("1968-03-12") + "岁 | 语言： | 普通话,宁波话"));
			// Nurse details reached from the home list hide the nurse_ok control.
			assertFalse(shown(detail, R.id.nurse_ok));

			click(detail, R.id.nurse_history);
			HistoryNursingActivity history = next(detail, HistoryNursingActivity.class);
			ListView rows = (ListView) history.findViewById(R.id.nursing_list);
			// With one history row there is nothing more to page, so no footer is added.
			assertEquals(1, rows(rows));
			assertEquals(0, rows.getFooterViewsCount());
			View row = rows.getChildAt(0);
			String code = new JSONObject(server.orderJson(order)).getString("ordercode");
			// substring(2) drops the first two digits of the year, so yyyy-MM-dd becomes yy-MM-dd
			// as the row prints it.
			assertTrue(shownText(history), shownText(history).contains(code + " | 全护理 | 10天(" + from.substring(2) + "~" + to.substring(2) + ")"));
			assertEquals(5f, ((android.widget.RatingBar) row.findViewById(R.id.nuringhistory_love)).getRating(), 0);
			assertEquals(3f, ((android.widget.RatingBar) row.findViewById(R.id.nursinghistory_patiences)).getRating(), 0);
			assertFalse(row.findViewById(R.id.tv_none).isShown());
		} finally {
			server.setToday(null);
		}
	}

	@Test
	public void nurseAgesShowUnderADecimalCommaLocale() {
		Locale old = Locale.getDefault();
		// Under the German locale the decimal separator is a comma; the age must still read as the
		// plain whole number of years.
		Locale.setDefault(Locale.GERMANY);
		try {
			NursingClientMainActivity main = mainScreen(true);
			HomepageActivity home = tab(main, HomepageActivity.class);
			click(home, R.id.people);
			assertTrue(shownText(main), shownText(main).contains("张秀英 | " + age("1968-03-12") + "岁"));
			((ListView) home.findViewById(R.id.nurse_list)).getChildAt(0).findViewById(R.id.holder).performClick();
			HomeNurseDetailActivity detail = next(home, HomeNurseDetailActivity.class);
			assertTrue(shownText(detail), shownText(detail).contains("(NB0001) | " + age("1968-03-12") + "岁"));
		} finally {
			Locale.setDefault(old);
		}
	}

	/**
	 * Whole years from the birth date to today. The count is one fewer until the birthday has
	 * passed in the current year.
	 */
	private static String age(String birth) {
		return "" + java.time.Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
	}

	@Test
	public void equipmentCatalogueIsViewOnly() {
		NursingClientMainActivity main = mainScreen(true);
		HomepageActivity home = tab(main, HomepageActivity.class);
		click(home, R.id.equipment);
		ListView list = (ListView) home.findViewById(R.id.equipment_list);
		// Four devices fit on one page, so no footer for more rows is added.
		assertEquals(4, rows(list));
		assertEquals(0, list.getFooterViewsCount());
		assertTrue(shownText(main), shownText(main).contains("多功能护理床 | 简介：电动升降，带护栏 | 类型：设备 | 轻便轮椅"));

		list.getChildAt(0).findViewById(R.id.holder).performClick();
		HomeEquipmentDetailActivity detail = next(home, HomeEquipmentDetailActivity.class);
		assertTrue(shownText(detail), shownText(detail).contains("器材详情 | 多功能护理床 | 租赁价： | 30 | 元/天 | 器材简介 | 三功能电动护理床，可升降背板与腿板，配防褥疮床垫，按天计租。"));
		// The catalogue reached from the home tab can only be viewed: the order, cart, choose and
		// count controls are all hidden.
		for (int id : new int[] { R.id.equipment_ok, R.id.shopping_car, R.id.eq_choose, R.id.eq_orderscount })
			assertFalse(shown(detail, id));
	}

	@Test
	public void cityPopUpOffersNingbo() {
		HomepageActivity home = tab(mainScreen(true), HomepageActivity.class);
		click(home, R.id.ll_city);
		PopupWindow pop = app().getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Choosing the Ningbo entry shows a toast and closes the pop-up.
		pop.getContentView().findViewById(R.id.tv_nb).performClick();
		assertEquals("您选择了宁波", toast());
		assertFalse(pop.isShowing());
	}

	@Test
	public void hotlineOpensTheDialer() {
		NursingClientMainActivity main = mainScreen(true);
		click(main, R.id.ll_bar4);
		click(tab(main, MineActivity.class), R.id.ll_400);
		Intent call = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The hotline starts ACTION_CALL straight away with the tel: number, not a dial screen.
		assertEquals("tel:400-555-0100", call.getDataString());
	}

	@Test
	public void nurseListPagesOnAfterTheEquipmentTabEndedItsOwn() {
		NursingClientMainActivity main = mainScreen(true);
		HomepageActivity home = tab(main, HomepageActivity.class);
		ListView nurses = (ListView) home.findViewById(R.id.nurse_list);
		click(home, R.id.people);
		// The first page holds ten nurses and a footer for the next page.
		assertEquals(10, rows(nurses));
		assertEquals(1, nurses.getFooterViewsCount());
		// The equipment tab's single page ends its own paging. The nurse list must keep its footer
		// and still fetch its next page afterwards.
		click(home, R.id.equipment);
		assertEquals(0, ((ListView) home.findViewById(R.id.equipment_list)).getFooterViewsCount());
		click(home, R.id.people);
		scrollStops(nurses);
		// The second page brings the three remaining nurses: 13 rows.
		assertEquals(13, rows(nurses));
		// the last page: the footer goes
		assertEquals(0, nurses.getFooterViewsCount());
		assertTrue(shownText(main), shownText(main).contains("张秀英"));
	}

	@Test
	public void aNursePageReachesTheListOnTheUiThread() throws Exception {
		HomepageActivity home = tab(mainScreen(true), HomepageActivity.class);
		ListView nurses = (ListView) home.findViewById(R.id.nurse_list);
		click(home, R.id.people);
		// The next page is requested but not yet let through to the UI thread.
		scrollStopsUnanswered(nurses);
		Thread.sleep(1000); // the page has arrived on the worker thread
		// Even after the worker has the page, the rows stay at ten until pending UI work runs in
		// settle. This shows the adapter is changed only on the UI thread.
		assertEquals(10, rows(nurses));
		settle();
		assertEquals(13, rows(nurses));
	}

	@Test
	public void aFailedLaterNursePageKeepsTheRowsAndIsAskedAgain() {
		HomepageActivity home = tab(mainScreen(true), HomepageActivity.class);
		ListView nurses = (ListView) home.findViewById(R.id.nurse_list);
		click(home, R.id.people);
		// Port 1 on the loopback address refuses connections, so the next page fails.
		GlobalBuffer.serverBase = "http://127.0.0.1:1";
		scrollStops(nurses);
		// A failed later page keeps the list and its ten rows, instead of switching to the error
		// panel.
		assertTrue(shown(home, R.id.nurse_list));
		assertEquals(10, rows(nurses));
		GlobalBuffer.serverBase = server.baseUrl();
		// With the real address back, the same scroll asks for the page again and gets it.
		scrollStops(nurses);
		assertEquals(13, rows(nurses));
	}

	@Test
	public void laterEquipmentPagesKeepTheRowsOnAFailureAndArriveOnTheUiThread() throws Exception {
		Path seed = Path.of(System.getProperty("nbbt.data"));
		JSONObject data = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		JSONArray devices = data.getJSONArray("devices");
		for (int i = 5; i <= 11; i++)
			devices.put(new JSONObject(devices.getJSONObject(1).toString()).put("deviceid", "" + i));
		NbbtServer more = startWith(data);
		try {
			GlobalBuffer.serverBase = more.baseUrl();
			// The equipment list is opened for an order, with orderid "1" in the intent.
			EquipmentActivity equipment = start(EquipmentActivity.class, new Intent().putExtra("orderid", "1"));
			ListView list = (ListView) equipment.findViewById(R.id.equipment_list);
			assertEquals(10, rows(list));
			GlobalBuffer.serverBase = "http://127.0.0.1:1";
			scrollStops(list);
			// The failed page leaves the list on screen.
			assertTrue(shown(equipment, R.id.equipment_list));
			GlobalBuffer.serverBase = more.baseUrl();
			scrollStopsUnanswered(list);
			Thread.sleep(1000); // the page has arrived on the worker thread
			assertEquals(10, rows(list));
			settle();
			// The eleventh row arrives only after pending UI work has run.
			assertEquals(11, rows(list));
		} finally {
			more.stop();
		}
	}

	@Test
	public void theEmptyPanelGoesWhenTheOtherTabShowsItsRows() throws Exception {
		Path seed = Path.of(System.getProperty("nbbt.data"));
		JSONObject data = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		// A server with no nurses at all, so the nurse tab falls to its empty panel.
		NbbtServer noNurses = startWith(data.put("nurses", new JSONArray()));
		try {
			GlobalBuffer.serverBase = noNurses.baseUrl();
			HomepageActivity home = tab(mainScreen(true), HomepageActivity.class);
			click(home, R.id.people);
			assertTrue(shown(home, R.id.ll_load_empty));
			click(home, R.id.equipment);
			// Switching to equipment hides the empty panel left by the nurse tab, once the
			// equipment rows are shown.
			assertFalse(shown(home, R.id.ll_load_empty));
			assertEquals(4, rows((ListView) home.findViewById(R.id.equipment_list)));
		} finally {
			noNurses.stop();
		}
	}

	@Test
	public void netErrorPanelsRetry() {
		// Every request fails from the start, so the first page shows the net-error panel in place
		// of the list.
		GlobalBuffer.serverBase = "http://127.0.0.1:1";
		NursingClientMainActivity main = mainScreen(true);
		HomepageActivity home = tab(main, HomepageActivity.class);
		click(home, R.id.people);
		assertTrue(shown(home, R.id.ll_neterror));
		assertFalse(shown(home, R.id.nurse_list));
		GlobalBuffer.serverBase = server.baseUrl();
		// After the address is restored, the refresh button fetches again and brings back the list
		// with its first ten rows.
		click(home, R.id.btn_refresh);
		assertFalse(shown(home, R.id.ll_neterror));
		assertEquals(10, rows((ListView) home.findViewById(R.id.nurse_list)));
		assertTrue(shown(home, R.id.nurse_list));

		GlobalBuffer.serverBase = "http://127.0.0.1:1";
		HistoryNursingActivity history = start(HistoryNursingActivity.class,
				new Intent(GlobalBuffer.mInstance, HistoryNursingActivity.class).putExtra("nurseid", "2"));
		assertTrue(shown(history, R.id.ll_neterror));
		GlobalBuffer.serverBase = server.baseUrl();
		click(history, R.id.btn_refresh);
		assertFalse(shown(history, R.id.ll_neterror));
		// nurse 2 has served no order yet
		assertTrue(shown(history, R.id.ll_load_empty));
		// A history with no rows shows the empty panel together with this toast.
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
	}
}
