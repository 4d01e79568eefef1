/*
 * Drives the account screens with bad input against the stub server and checks each refusal in the
 * order the screens check them: login, registration, forgotten and changed passwords, real-name
 * verification, profile edits and auto-login at start. Each refusal is asserted through the alert
 * or toast it leaves, and the tests also check that the screen stays open or the stored state is
 * unchanged.
 */
package com.lanrelio.nursingclient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.SplashActivity;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.LoginActivity;
import com.lanrelio.nursingclient.controller.ModifyNameActivity;
import com.lanrelio.nursingclient.controller.ModifyPasswordActivity;
import com.lanrelio.nursingclient.controller.NameConfirmActivity;
import com.lanrelio.nursingclient.controller.RegisterActivity;
import com.lanrelio.nursingclient.controller.password.ForgetPwdActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The checks and error paths the account jobs rest on. */
public class AccountErrorsTest extends AccountTestBase {

	@Test
	public void loginChecksFieldsAndShowsTheServersRefusal() throws Exception {
		server.addCustomer("zhangsan", "123456", "13800000001");
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.mLoginCommitBtn);
		// Empty fields are checked before any request, each as an alert: the user name first, then
		// the password.
		assertEquals("请输入用户名！", alert());
		type(login, R.id.mLoginNoInput, "zhangsan");
		click(login, R.id.mLoginCommitBtn);
		assertEquals("请输入密码！", alert());
		// a wrong password through the keyboard's send key
		type(login, R.id.mLoginPasswordInput, "wrong1");
		((EditText) login.findViewById(R.id.mLoginPasswordInput)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// onEditorAction doesn't settle the way click does, so the login answer has to be let
		// through here before the toast is read.
		settle();
		assertEquals("用户名或密码错误", toast());
		assertFalse(login.isFinishing());
		assertEquals("", GlobalBuffer.userId);
	}

	@Test
	public void registerRefusesATakenNameAndAWrongCode() throws Exception {
		server.addCustomer("zhangsan", "123456", "13800000001");
		RegisterActivity reg = start(RegisterActivity.class, new Intent());
		click(reg, R.id.mRegisterConfirm);
		assertEquals("请输入工号！", alert());
		type(reg, R.id.mRegisterNumInput, "zhangsan");
		click(reg, R.id.mRegisterConfirm);
		// A name the server already knows fails at the confirm step, before any phone code is
		// sent.
		assertEquals("验证失败", toast());
		type(reg, R.id.mRegisterNumInput, "newuser");
		type(reg, R.id.mRegisterPhoneInput, "13900000001");
		click(reg, R.id.mRegisterPhoneConfirm);
		type(reg, R.id.mRegisterPasswordInput, "abc123");
		type(reg, R.id.mRegisterPasswordConfirmInput, "abc124");
		type(reg, R.id.mRegisterPhoneConfirmInput, server.lastSmsCode("13900000001"));
		click(reg, R.id.mRegisterCommitBtn);
		// The password match is checked before the code: even with the real code, mismatched
		// passwords stop at an alert.
		assertEquals("两次输入的密码不一致！", alert());
		type(reg, R.id.mRegisterPasswordConfirmInput, "abc123");
		type(reg, R.id.mRegisterPhoneConfirmInput, wrongCode("13900000001"));
		// Now only the code is wrong, and the server's refusal leaves the screen open.
		click(reg, R.id.mRegisterCommitBtn);
		assertFalse(reg.isFinishing());
		assertEquals("验证码错误", toast());
	}

	@Test
	public void forgottenPasswordChecksPhoneCodeAndLength() throws Exception {
		server.addCustomer("zhaoliu", "oldpass", "13800000004");
		ForgetPwdActivity forget = start(ForgetPwdActivity.class, new Intent().putExtra("updfrom", "fromLogin"));
		click(forget, R.id.btn_next);
		assertEquals("请填写手机号码", toast());
		type(forget, R.id.et_phone, "12345");
		click(forget, R.id.btn_next);
		assertEquals("手机号码不正确", toast());
		// an unregistered phone stays on the first step (F4)
		type(forget, R.id.et_phone, "13999999999");
		click(forget, R.id.btn_next);
		assertEquals("手机号码不可用或不存在", toast());
		// The set-password step stays hidden while the phone is refused.
		assertFalse(shown(forget, R.id.step_set_password));
		type(forget, R.id.et_phone, "13800000004");
		click(forget, R.id.btn_next);
		assertTrue(shown(forget, R.id.step_set_password));
		click(forget, R.id.btn_next);
		assertEquals("请输入验证码", toast());
		type(forget, R.id.et_verifycode, wrongCode("13800000004"));
		type(forget, R.id.et_pwd, "abc");
		click(forget, R.id.btn_next);
		// The length rule (3 characters, under 6) is checked locally, before the wrong code is
		// ever sent.
		assertEquals("密码不能小于6位", toast());
		type(forget, R.id.et_pwd, "newpass");
		click(forget, R.id.btn_next);
		assertEquals("验证码错误，请重新输入！", toast());
		assertFalse(forget.isFinishing());
	}

	@Test
	public void changePasswordChecksConfirmationAndCode() throws Exception {
		loginAs("zhengshi", "123456", "13800000008");
		ModifyPasswordActivity pw = start(ModifyPasswordActivity.class,
				new Intent().putExtra("phone", "13800000008"));
		type(pw, R.id.et_newpassword, "654321");
		type(pw, R.id.et_comfirmpassword, "654322");
		click(pw, R.id.tv_ok);
		// The mismatch is refused before any code is requested.
		assertEquals("请确认新密码与确认密码是否一致", toast());
		click(pw, R.id.btn_getcode);
		type(pw, R.id.et_comfirmpassword, "654321");
		type(pw, R.id.et_verfication, wrongCode("13800000008"));
		click(pw, R.id.tv_ok);
		assertEquals("验证码错误", toast());
		// the old password still logs in
		GlobalBuffer.userId = GlobalBuffer.token = "";
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.mLoginNoInput, "zhengshi");
		type(login, R.id.mLoginPasswordInput, "123456");
		click(login, R.id.mLoginCommitBtn);
		assertTrue(login.isFinishing());
		assertFalse(GlobalBuffer.userId.isEmpty());
	}

	@Test
	public void realNameChecksFieldsPhotosAndCode() throws Exception {
		loginAs("qianyi", "123456", "13800000009");
		NameConfirmActivity nc = start(NameConfirmActivity.class, new Intent());
		click(nc, R.id.picture_ok);
		assertEquals("请输入姓名！", alert());
		type(nc, R.id.true_name, "钱一");
		type(nc, R.id.true_number, "1234");
		click(nc, R.id.picture_ok);
		// An ID number of 4 characters fails the 15-or-18 length rule; the checks run name, ID
		// length, bank digits, photos, then code.
		assertEquals("身份证号码长度应该为15位或18位！", alert());
		type(nc, R.id.true_number, "11010119800101001X");
		type(nc, R.id.bank_number, "6222x");
		click(nc, R.id.picture_ok);
		assertEquals("银行卡号必须全是数字！", alert());
		type(nc, R.id.bank_number, "6222020000000000001");
		type(nc, R.id.bank_which, "工商银行");
		click(nc, R.id.picture_ok);
		assertEquals("请上传身份证正面照片", alert());
		click(nc, R.id.picture_front);
		pickPicture(nc);
		click(nc, R.id.picture_back);
		pickPicture(nc);
		click(nc, R.id.picture_ok);
		assertEquals("请输入验证码！", alert());
		click(nc, R.id.mabutton);
		type(nc, R.id.shuru, wrongCode("13800000009"));
		click(nc, R.id.picture_ok);
		// The wrong code is sent only after confirming in the dialog, and the customer's isrz on
		// the server stays 0.
		clickInDialog(R.id.commit);
		assertFalse(nc.isFinishing());
		assertEquals("0", new org.json.JSONObject(server.customerJson("qianyi")).getString("isrz"));
	}

	@Test
	public void profileEditRefusedStaysOpen() throws Exception {
		server.addCustomer("taken", "123456", "13800000012");
		loginAs("wujiu", "123456", "13800000007");
		ModifyNameActivity edit = start(ModifyNameActivity.class, new Intent());
		type(edit, R.id.et_username, "taken");
		click(edit, R.id.tv_ok);
		// The edit is sent only after the confirmation dialog; a taken name is toasted and the
		// screen stays open.
		clickInDialog(R.id.commit);
		assertEquals("用户名已存在", toast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void autoLoginAtStartKeepsTheName() throws Exception {
		String id = loginAs("sunyi", "123456", "13800000010");
		verifyRealName("孙一", "110101198001010011", "6222020000000000002", "建设银行");
		// Clearing only the id and name leaves the saved account from loginAs. The splash's
		// delayed start therefore logs in again, and the name comes back as the verified real
		// name.
		GlobalBuffer.userId = GlobalBuffer.usersname = "";
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		assertEquals(id, GlobalBuffer.userId);
		assertEquals("孙一", GlobalBuffer.usersname);
	}
}
