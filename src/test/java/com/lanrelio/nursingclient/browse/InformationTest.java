/*
 * Robolectric tests for the information screens reached from the Mine tab: the FAQ, the company
 * notices with their unread markers, the notice rows' divider lines, notices when the read list
 * cannot be stored, the notices' net-error retry, feedback, and the referral share. Most tests
 * reach a screen through mine(), which opens the main screen and switches to its fourth bar.
 * Feedback and referral first act logged out, then log in through loginAs and repeat the same
 * clicks.
 */
package com.lanrelio.nursingclient.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.FeedbackActivity;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.InformActivity;
import com.lanrelio.nursingclient.controller.InformDetailActivity;
import com.lanrelio.nursingclient.controller.LoginActivity;
import com.lanrelio.nursingclient.controller.MineActivity;
import com.lanrelio.nursingclient.controller.NursingClientMainActivity;
import com.lanrelio.nursingclient.controller.QuestionActivity;
import com.lanrelio.nursingclient.controller.ShareActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InformationTest extends ScreenTest {

	private static MineActivity mine() {
		NursingClientMainActivity main = mainScreen(true);
		click(main, R.id.ll_bar4);
		return tab(main, MineActivity.class);
	}

	@Test
	public void faqListsQuestionsAndAnswers() {
		MineActivity mine = mine();
		click(mine, R.id.ll_qa);
		QuestionActivity qa = next(mine, QuestionActivity.class);
		assertTrue(shownText(qa), shownText(qa).contains("常见问题 | 如何预约家护服务？ | 登录后选择受护人和护理类型，选定服务日期与家护师，提交订单并支付定金即可。 | 定金如何计算？"));
	}

	@Test
	public void noticesOpenAndStayMarkedRead() {
		MineActivity mine = mine();
		click(mine, R.id.ll_news);
		InformActivity news = next(mine, InformActivity.class);
		ListView list = (ListView) news.findViewById(R.id.inform);
		assertTrue(shownText(news), shownText(news).contains("公司通知 | 青禾家护服务正式上线 | 端午节服务安排 | 家护器材租赁上线"));
		// A blue circle marks a notice as unread; row 1 starts unread.
		assertTrue(list.getChildAt(1).findViewById(R.id.circle).isShown());

		list.performItemClick(list.getChildAt(1), 1, 1);
		InformDetailActivity detail = next(news, InformDetailActivity.class);
		assertTrue(shownText(detail), shownText(detail).contains("端午节服务安排 | 端午节期间家护服务照常进行，客服热线400-555-0100全天值守。"));
		// Pending UI work is let run before the list is opened again.
		settle();

		click(mine, R.id.ll_news);
		list = (ListView) next(mine, InformActivity.class).findViewById(R.id.inform);
		// Only the opened notice is marked read: row 1 loses its circle while row 0 keeps it.
		assertFalse(list.getChildAt(1).findViewById(R.id.circle).isShown());
		assertTrue(list.getChildAt(0).findViewById(R.id.circle).isShown());
	}

	@Test
	public void aRecycledNoticeRowTakesTheLinesOfItsPosition() {
		ListView list = (ListView) start(InformActivity.class, null).findViewById(R.id.inform);
		// The last position is drawn into row 0's recycled view. Its divider lines must be set
		// from the new position, not left as they were for the first row.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, list.getChildAt(0), list);
		assertEquals(View.GONE, row.findViewById(R.id.mInformItemTopLine).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.mInformItemBottomLine).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.inform_line).getVisibility());
	}

	@Test
	public void noticesOpenWhenTheReadListCannotBeWritten() throws Exception {
		File blocked = new File(Environment.getExternalStorageDirectory(), "nottno.txt");
		// A directory is made under the file's name, so writing the read list there fails.
		blocked.mkdirs();
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Crashes on any thread are collected, including ones from background writes that would
		// not reach the test thread.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			InformActivity news = start(InformActivity.class, null);
			ListView list = (ListView) news.findViewById(R.id.inform);
			assertTrue(shownText(news), shownText(news).contains("端午节服务安排"));
			list.performItemClick(list.getChildAt(1), 1, 1);
			next(news, InformDetailActivity.class);
			// Any background write is given time to fail before the check.
			Thread.sleep(500);
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
			// The old handler is restored and the directory removed, so later tests can write the
			// file.
			blocked.delete();
		}
	}

	@Test
	public void noticesNetErrorPanelRetries() {
		GlobalBuffer.serverBase = "http://127.0.0.1:1";
		InformActivity news = start(InformActivity.class, null);
		assertTrue(shown(news, R.id.infor_neterror));
		GlobalBuffer.serverBase = server.baseUrl();
		click(news, R.id.btn_refresh);
		assertFalse(shown(news, R.id.infor_neterror));
		assertTrue(shownText(news), shownText(news).contains("青禾家护服务正式上线"));
	}

	@Test
	public void feedbackIsSentOnlyWithTextAndALogin() throws Exception {
		MineActivity mine = mine();
		click(mine, R.id.ll_advice);
		FeedbackActivity feedback = next(mine, FeedbackActivity.class);
		click(feedback, R.id.btn_feedback);
		// An empty text is refused with a toast before any login check.
		assertEquals("您的反馈内容为空,请填写。", toast());
		type(feedback, R.id.et_feedback, "夜间护理很细心 & 准时");
		click(feedback, R.id.btn_feedback);
		// Logged out, nothing reaches the server.
		assertEquals("请先登录", toast());
		assertTrue(server.feedbackTexts().isEmpty());

		loginAs("writer", "secret1", "13900000002");
		click(feedback, R.id.btn_feedback);
		assertTrue(dialogText(), dialogText().contains("提交成功，感谢您的反馈！"));
		// The stored text lacks the spaces typed around the ampersand, as this assertion expects.
		assertEquals("[夜间护理很细心&准时]", server.feedbackTexts().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		// The dialog's OK button closes the feedback screen.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void referralShowsTheInviteCodeToShare() throws Exception {
		MineActivity mine = mine();
		click(mine, R.id.ll_share);
		ShareActivity share = next(mine, ShareActivity.class);
		// logged out: the login comes first
		Intent login = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		loginAs("referrer", "secret1", "13900000003");
		// The invite code is read from the customer record that the server holds for this user.
		String code = new JSONObject(server.customerJson("referrer")).getString("code");
		click(mine, R.id.ll_share);
		share = next(mine, ShareActivity.class);
		assertTrue(shownText(share), shownText(share).contains("推荐有奖 | 好友注册时填写您的邀请码即可获得推荐奖励 | 我的邀请码 | " + code + " | "));
		assertTrue(shownText(share).contains("填写我的邀请码" + code));
		click(share, R.id.btn_share);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		// The share button starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT; its
		// text carries the invite code.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("填写我的邀请码" + code));
	}
}
