/*
 * Drives each account job (log in, register, reset a password, view and edit the profile, change
 * the password, verify the real name, log out) through the real screens against the stub server.
 * Each test taps views, hands results from a child screen back to its parent, and then checks both
 * the screen and the server record read back through customerJson. GlobalBuffer is the shared
 * state that the tests read and sometimes set directly, such as userId and isUpdateMine. The Mine
 * page is set up through mine() and stored in mineTab, so backToMine() can only be called after
 * mine() has run in the same test.
 */
package com.lanrelio.nursingclient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.AlreadyNameActivity;
import com.lanrelio.nursingclient.controller.BillsActivity;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.HomepageActivity;
import com.lanrelio.nursingclient.controller.LoginActivity;
import com.lanrelio.nursingclient.controller.MineActivity;
import com.lanrelio.nursingclient.controller.MineInfoActivity;
import com.lanrelio.nursingclient.controller.ModifyNameActivity;
import com.lanrelio.nursingclient.controller.ModifyPasswordActivity;
import com.lanrelio.nursingclient.controller.NameConfirmActivity;
import com.lanrelio.nursingclient.controller.OldBasicActivity;
import com.lanrelio.nursingclient.controller.RegisterActivity;
import com.lanrelio.nursingclient.controller.password.ForgetPwdActivity;
import com.lanrelio.nursingclient.util.HttpGetPost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The account jobs, each from its real start through the real screens against the stub server. */
public class AccountJobsTest extends AccountTestBase {

	/**
	 * Set by mine() and reused by backToMine(), so the same Mine page is paused and resumed rather
	 * than rebuilt.
	 */
	private ActivityController<MineActivity> mineTab;

	/** the Mine tab as its ActivityGroup shows it, with isUpdateMine set as after a start or a login */
	private MineActivity mine() {
		// Set before setup() so the create and resume steps that setup runs already see the flag
		// and load the user.
		GlobalBuffer.isUpdateMine = true;
		mineTab = Robolectric.buildActivity(MineActivity.class).setup();
		settle();
		return mineTab.get();
	}

	/** back to the Mine tab */
	private void backToMine() {
		// Pausing and resuming repeats what Android does when the tab returns, so the page reads
		// GlobalBuffer again and redraws.
		mineTab.pause().resume();
		settle();
	}

	/**
	 * Builds a new Mine tab, which replaces mineTab, and then opens the profile screen from its
	 * info row.
	 */
	private MineInfoActivity mineInfo() {
		MineActivity mine = mine();
		click(mine, R.id.rl_info);
		return next(mine, MineInfoActivity.class);
	}

	/**
	 * Each helper reads the stub's record again, so the values include any change the screens have
	 * just made.
	 */
	private JSONObject customer(String login) throws Exception {
		return new JSONObject(server.customerJson(login));
	}

	private String voucher(String login) throws Exception {
		return new JSONObject(server.customerJson(login)).getString("voucher_value");
	}

	private String cash(String login) throws Exception {
		return new JSONObject(server.customerJson(login)).getString("cash_value");
	}

	@Test
	public void logInFromMinePage() throws Exception {
		server.addCustomer("zhangsan", "123456", "13800000001");
		MineActivity mine = mine();
		assertTrue(shown(mine, R.id.tv_login));
		click(mine, R.id.tv_login);
		LoginActivity login = next(mine, LoginActivity.class);
		type(login, R.id.mLoginNoInput, "zhangsan");
		type(login, R.id.mLoginPasswordInput, "123456");
		click(login, R.id.mLoginCommitBtn);
		// The login screen closes itself and returns result code 1 to the Mine page that started
		// it.
		assertTrue(login.isFinishing());
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals(customer("zhangsan").getString("customerid"), GlobalBuffer.userId);
		assertTrue(GlobalBuffer.token.length() > 0);
		assertTrue(GlobalBuffer.userInfoString.contains("13800000001"));
		assertTrue(GlobalBuffer.cashInfoString.contains("cash_value"));
		// The credentials are kept in GlobalBuffer.mInstance; logOut checks below that the
		// password entry is removed again.
		assertEquals("zhangsan", GlobalBuffer.mInstance.getProperty("account"));
		assertEquals("123456", GlobalBuffer.mInstance.getProperty("password"));
		// back on the Mine page, it shows the user
		backToMine();
		assertFalse(shown(mine, R.id.tv_login));
		assertEquals("zhangsan", text(mine, R.id.tv_name));
	}

	@Test
	public void logInFromBookingGoesOnToBooking() throws Exception {
		server.addCustomer("lisi", "123456", "13800000002");
		HomepageActivity home = start(HomepageActivity.class, new Intent());
		click(home, R.id.order_button);
		LoginActivity login = next(home, LoginActivity.class);
		// The login uses the phone number in place of the account name, and the stub accepts it.
		type(login, R.id.mLoginNoInput, "13800000002");
		type(login, R.id.mLoginPasswordInput, "123456");
		click(login, R.id.mLoginCommitBtn);
		assertTrue(GlobalBuffer.isUpdateMine);
		// Started from booking, login goes on to OldBasicActivity instead of only returning to the
		// caller.
		assertEquals(OldBasicActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.mLoginRegister);
		// The request is peeked, which leaves it for next(), and is kept so that receiveResult can
		// later be matched to it.
		Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.mRegisterNumInput, "wangwu");
		click(reg, R.id.mRegisterConfirm);
		// The first confirm only checks the account name and reports the result in an alert.
		assertEquals("验证成功！", alert());
		type(reg, R.id.mRegisterPhoneInput, "13900000003");
		click(reg, R.id.mRegisterPhoneConfirm);
		assertEquals("手机验证请求发送成功！", toast());
		type(reg, R.id.mRegisterPasswordInput, "abc123");
		type(reg, R.id.mRegisterPasswordConfirmInput, "abc123");
		// The code is the one the stub last sent by SMS to this phone.
		type(reg, R.id.mRegisterPhoneConfirmInput, server.lastSmsCode("13900000003"));
		click(reg, R.id.mRegisterCommitBtn);
		assertTrue(reg.isFinishing());
		assertEquals("13900000003", customer("wangwu").getString("mobilephone"));
		// the login screen gets the new account filled in
		shadowOf(login).receiveResult(request,
				shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals("wangwu", text(login, R.id.mLoginNoInput));
		type(login, R.id.mLoginPasswordInput, "abc123");
		click(login, R.id.mLoginCommitBtn);
		assertTrue(GlobalBuffer.userId.length() > 0);
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		server.addCustomer("zhaoliu", "oldpass", "13800000004");
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.mLoginForgetPass);
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		type(forget, R.id.et_phone, "13800000004");
		click(forget, R.id.btn_next);
		// The first btn_next keeps the same screen open and switches it to the step for the code
		// and the new password.
		assertTrue(shown(forget, R.id.step_set_password));
		assertEquals("验证码已经发送到* (+86)13800000004", text(forget, R.id.verify_htv_phonenumber));
		type(forget, R.id.et_verifycode, server.lastSmsCode("13800000004"));
		type(forget, R.id.et_pwd, "newpass");
		// On this second step the same button submits the code and the new password.
		click(forget, R.id.btn_next);
		assertEquals("修改成功！", toast());
		assertTrue(forget.isFinishing());
		// the new password logs in
		type(login, R.id.mLoginNoInput, "zhaoliu");
		type(login, R.id.mLoginPasswordInput, "newpass");
		click(login, R.id.mLoginCommitBtn);
		assertTrue(GlobalBuffer.userId.length() > 0);
	}

	@Test
	public void minePageShowsTheUser() throws Exception {
		loginAs("sunqi", "123456", "13800000005");
		// The credited amount is not hard-coded in the checks: the shown values are compared with
		// what the server reports.
		server.creditBalance("sunqi", 200);
		MineActivity mine = mine();
		assertFalse(shown(mine, R.id.tv_login));
		assertTrue(shown(mine, R.id.ll_info));
		assertEquals("sunqi", text(mine, R.id.tv_name));
		assertEquals("代金卷：" + voucher("sunqi") + "元", text(mine, R.id.tv_account_count));
		assertEquals("账户余额：" + cash("sunqi"), text(mine, R.id.tv_account_money));
	}

	@Test
	public void viewMyProfile() throws Exception {
		loginAs("zhouba", "123456", "13800000006");
		MineInfoActivity info = mineInfo();
		assertEquals("zhouba", text(info, R.id.tv_name));
		// A new account shows the unverified state until a real-name verification succeeds.
		assertEquals("未认证", text(info, R.id.tv_isidentified));
		assertEquals("13800000006", text(info, R.id.tv_mobilephone));
	}

	@Test
	public void editNamePhoneAndAvatar() throws Exception {
		loginAs("wujiu", "123456", "13800000007");
		MineInfoActivity info = mineInfo();
		click(info, R.id.rl_modifyname);
		ModifyNameActivity edit = next(info, ModifyNameActivity.class);
		assertEquals("13800000007", text(edit, R.id.tv_oldnumber_value));
		click(edit, R.id.tv_modifyhead);
		// Choosing the photo option makes the screen start a picture request, which pickPicture
		// then answers.
		clickInPopup(R.id.item_popupwindows_Photo);
		pickPicture(edit);
		type(edit, R.id.et_name, "Wu Jiu");
		type(edit, R.id.et_username, "wujiu2");
		// The old number and the new number each get their own code, and each code is read for its
		// own phone.
		click(edit, R.id.btn_oldnumber_getcode);
		type(edit, R.id.et_title_oldnumbercode, server.lastSmsCode("13800000007"));
		type(edit, R.id.et_newnumber_value, "13800000017");
		click(edit, R.id.btn_newnumber_getcode);
		type(edit, R.id.et_title_newnumbercode, server.lastSmsCode("13800000017"));
		click(edit, R.id.tv_ok);
		clickInDialog(R.id.commit);
		assertTrue(edit.isFinishing());
		assertTrue(GlobalBuffer.isUpdateMine);
		// The record is looked up under the new user name, which proves the rename reached the
		// server.
		JSONObject user = customer("wujiu2");
		assertEquals("13800000017", user.getString("mobilephone"));
		assertEquals("Wu Jiu", user.getString("xm"));
		// userInfo only holds fileAdress once an avatar has been uploaded.
		assertTrue(userInfo().contains("fileAdress"));
	}

	@Test
	public void aLargeSquarePhotoIsScaledAndARestoredOneNotSent() throws Exception {
		loginAs("wushi", "123456", "13800000013");
		// An avatar is first put on the account through the same change action that the edit
		// screen uses, so before already has a picture to compare with.
		HashMap<String, String> pic = new HashMap<String, String>();
		pic.put("file1", "ffd8ff,");
		new HttpGetPost(null).getPutContent(server.baseUrl() + "/NBBT/rest/client/user/changeCoustomer.action", 2, pic);
		String before = userInfo();
		ModifyNameActivity edit = start(ModifyNameActivity.class, new Intent());
		click(edit, R.id.tv_modifyhead);
		clickInPopup(R.id.item_popupwindows_Photo);
		File square = File.createTempFile("square", ".png");
		square.deleteOnExit();
		// A 2400 by 2400 picture is larger than the 800-pixel width bound that is checked on the
		// head view below.
		ImageIO.write(new BufferedImage(2400, 2400, BufferedImage.TYPE_INT_RGB), "png", square);
		pickPicture(edit, square);
		ImageView head = (ImageView) edit.findViewById(R.id.riv_head);
		assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() <= 800);
		// Restoring the old head before confirming means no new picture is sent, so userInfo must
		// stay equal to before.
		click(edit, R.id.tv_defaultyhead);
		assertEquals("已还原为原头像!", toast());
		click(edit, R.id.tv_ok);
		clickInDialog(R.id.commit);
		assertEquals(before, userInfo());
	}

	@Test
	public void changePassword() throws Exception {
		loginAs("zhengshi", "123456", "13800000008");
		MineInfoActivity info = mineInfo();
		click(info, R.id.rl_modifypassword);
		ModifyPasswordActivity pw = next(info, ModifyPasswordActivity.class);
		assertEquals("13800000008", text(pw, R.id.tv_identifiedcode));
		click(pw, R.id.btn_getcode);
		assertEquals("验证短信已发送!", toast());
		type(pw, R.id.et_verfication, server.lastSmsCode("13800000008"));
		type(pw, R.id.et_oldpassword, "123456");
		type(pw, R.id.et_newpassword, "654321");
		type(pw, R.id.et_comfirmpassword, "654321");
		click(pw, R.id.tv_ok);
		// Only the presence of an alert is checked, not its wording.
		assertTrue(alert() != null);
		// Clearing userId means the check below can only pass through the new login with the new
		// password.
		GlobalBuffer.userId = "";
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.mLoginNoInput, "zhengshi");
		type(login, R.id.mLoginPasswordInput, "654321");
		click(login, R.id.mLoginCommitBtn);
		assertTrue(GlobalBuffer.userId.length() > 0);
	}

	@Test
	public void realNameVerification() throws Exception {
		loginAs("qianyi", "123456", "13800000009");
		BillsActivity bills = start(BillsActivity.class, new Intent());
		// The label on tv_identify follows the account's verification state, and only the
		// unverified label leads to NameConfirmActivity.
		assertEquals("实名认证", text(bills, R.id.tv_identify));
		click(bills, R.id.tv_identify);
		NameConfirmActivity nc = next(bills, NameConfirmActivity.class);
		type(nc, R.id.true_name, "钱一");
		type(nc, R.id.true_number, "11010119800101001X");
		type(nc, R.id.bank_number, "6222020000000000001");
		type(nc, R.id.bank_which, "工商银行");
		// Each picture button starts its own request, and pickPicture answers them in turn.
		click(nc, R.id.picture_front);
		pickPicture(nc);
		click(nc, R.id.picture_back);
		pickPicture(nc);
		click(nc, R.id.mabutton);
		assertEquals("发送验证成功!", toast());
		type(nc, R.id.shuru, server.lastSmsCode("13800000009"));
		click(nc, R.id.picture_ok);
		clickInDialog(R.id.commit);
		assertEquals("认证成功", dialogText(R.id.mSettlementDialogTotalTitleLabel));
		// A successful verification also stores the real name in GlobalBuffer.usersname.
		assertEquals("钱一", GlobalBuffer.usersname);
		JSONObject user = customer("qianyi");
		assertEquals("1", user.getString("isrz"));
		assertEquals("钱一", user.getString("xm"));
	}

	@Test
	public void viewVerifiedIdentity() throws Exception {
		loginAs("sunyi", "123456", "13800000010");
		// verifyRealName calls the server actions directly, so this test only covers the screens
		// that show the result.
		verifyRealName("孙一", "110101198001010011", "6222020000000000002", "建设银行");
		BillsActivity bills = start(BillsActivity.class, new Intent());
		assertEquals("已认证", text(bills, R.id.tv_identify));
		click(bills, R.id.tv_identify);
		AlreadyNameActivity already = next(bills, AlreadyNameActivity.class);
		assertEquals("孙一", text(already, R.id.tv_name));
		assertEquals("110101198001010011", text(already, R.id.tv_idcard));
		assertEquals("6222020000000000002", text(already, R.id.tv_bankcard));
		assertEquals("建设银行", text(already, R.id.tv_bankname));
	}

	@Test
	public void logOut() throws Exception {
		loginAs("lier", "123456", "13800000011");
		MineActivity mine = mine();
		click(mine, R.id.rl_info);
		MineInfoActivity info = next(mine, MineInfoActivity.class);
		click(info, R.id.btn_exit);
		clickInDialog(R.id.commit);
		assertTrue(info.isFinishing());
		// Logging out empties userId and removes the saved password, while the account entry is
		// kept.
		assertEquals("", GlobalBuffer.userId);
		assertEquals(null, GlobalBuffer.mInstance.getProperty("password"));
		// Resuming the Mine page after the logout must bring back the login link.
		backToMine();
		assertTrue(shown(mine, R.id.tv_login));
		assertFalse(shown(mine, R.id.ll_info));
	}
}
