package com.example.pigprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.pigprice.more.Aboout_usctivity;
import com.example.pigprice.more.MoreActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pigserver.PriceServer;

public class AccountsTest extends AppTestCase {

	/**
	 * Sets all four registration fields and presses register. The outcome shows in regist_message:
	 * at once for a check that fails locally, or later for the server's answer.
	 */
	private static void fill(RegistActivity regist, String name, String pwd1, String pwd2, String phone) {
		((EditText) regist.findViewById(R.id.regist_username)).setText(name);
		((EditText) regist.findViewById(R.id.regist_pwd1)).setText(pwd1);
		((EditText) regist.findViewById(R.id.regist_pwd2)).setText(pwd2);
		((EditText) regist.findViewById(R.id.regist_mobilephone)).setText(phone);
		regist.findViewById(R.id.regist_btn).performClick();
	}

	// the dialog once the server's answer is shown
	private static Dialog login(MoreActivity more, String name, String pwd) throws Exception {
		more.findViewById(R.id.more_user).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.login_account)).setText(name);
		((EditText) dialog.findViewById(R.id.login_password)).setText(pwd);
		// Counting toasts before the click makes the wait end on this login's toast, for success
		// and failure alike.
		int toasts = ShadowToast.shownToastCount();
		dialog.findViewById(R.id.login_btn_login).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return dialog;
	}

	private static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	@Test
	public void registerLogInLogOut() throws Exception {
		RegistActivity regist = start(RegistActivity.class);
		// Each select waits for its list to load; the city and county lists only exist once the
		// choice above them is made.
		select((Spinner) regist.findViewById(R.id.regist_province), "山东");
		select((Spinner) regist.findViewById(R.id.regist_cs), "青岛");
		select((Spinner) regist.findViewById(R.id.regist_qx), "黄岛");
		fill(regist, "养猪户", "secret1", "secret1", "13912345678");
		waitForText(regist, R.id.regist_message, "注册成功！");

		MoreActivity more = start(MoreActivity.class);
		assertEquals("未登录", text(more, R.id.more_user_login));
		assertEquals("点击登录", text(more, R.id.more_user_username));
		Dialog dialog = login(more, "养猪户", "secret1");
		assertFalse(dialog.isShowing());
		// The stored city code comes from the server's record of the registration made above.
		assertEquals("3702", app().getLoginInfo().getCity());

		// The screen is started again to show the saved login.
		more = start(MoreActivity.class);
		assertEquals("已登录", text(more, R.id.more_user_login));
		assertEquals("养猪户", text(more, R.id.more_user_username));
		more.findViewById(R.id.more_loginout).performClick();
		// Logging out finishes the screen and clears the stored username.
		assertTrue(more.isFinishing());
		assertNull(app().getLoginInfo().getUsername());
	}

	@Test
	public void registrationChecksInOrder() throws Exception {
		RegistActivity regist = start(RegistActivity.class);
		// Each row is name, password, confirmation, phone and the expected message, and each row
		// fixes the previous failure. Five-digit matching passwords pass the mismatch check but
		// fail the 6 to 10 length rule, as eleven digits do. A ten-digit mobile is rejected, while
		// 0531-88888888 gets past the phone check to the province check.
		String[][] steps = {
			{ "", "", "", "", "请输入用户名" },
			{ "甲", "", "", "", "请输入6-10位密码" },
			{ "甲", "12345", "", "", "请确认您的密码" },
			{ "甲", "12345", "12346", "", "两次密码不一致" },
			{ "甲", "12345", "12345", "", "请确认密码长度6-10位" },
			{ "甲", "12345678901", "12345678901", "", "请确认密码长度6-10位" },
			{ "甲", "123456", "123456", "1391234567", "请输入正确的手机号码" },
			{ "甲", "123456", "123456", "0531-88888888", "请选择省份" },
		};
		for (String[] step : steps) {
			fill(regist, step[0], step[1], step[2], step[3]);
			assertEquals(step[4], text(regist, R.id.regist_message));
		}
		// With SD chosen, the form also needs a city and a county.
		select((Spinner) regist.findViewById(R.id.regist_province), "山东");
		fill(regist, "甲", "123456", "123456", "13912345678");
		assertEquals("请选择完整区域信息", text(regist, R.id.regist_message));
		// a city and county chosen, then another province: neither is sent
		select((Spinner) regist.findViewById(R.id.regist_cs), "济南");
		select((Spinner) regist.findViewById(R.id.regist_qx), "市中");
		select((Spinner) regist.findViewById(R.id.regist_province), "河南");
		assertEquals(View.GONE, regist.findViewById(R.id.regist_qx).getVisibility());
		fill(regist, "甲", "123456", "123456", "13912345678");
		waitForText(regist, R.id.regist_message, "注册成功！");
		login(start(MoreActivity.class), "甲", "123456");
		UserBjy user = app().getLoginInfo();
		// HN with empty city and county shows that the earlier city and county picks were dropped.
		assertEquals("HN||", user.getProvince() + "|" + user.getCity() + "|" + user.getQx());
		// Registering the same name again, with another password, is refused by the server.
		fill(regist, "甲", "654321", "654321", "13912345678");
		waitForText(regist, R.id.regist_message, "用户名已存在");
	}

	// a server without the pages answers 404: the region pickers stay empty, and the screen goes on
	@Test
	public void regionsOfAServerWithoutThePages() throws Exception {
		// The thread snapshot lets settle wait only for loaders started by this test.
		Set<Thread> before = threads();
		RegistActivity regist = start(RegistActivity.class);
		select((Spinner) regist.findViewById(R.id.regist_province), "山东");
		settle(before);
		// Switched after the province loads, so only the county load meets the 404.
		serveNotFound();
		select((Spinner) regist.findViewById(R.id.regist_cs), "济南");
		settle(before);
		// The single item is the placeholder.
		assertEquals(1, ((Spinner) regist.findViewById(R.id.regist_qx)).getCount());
		RegistActivity second = start(RegistActivity.class);
		settle(before);
		// A screen started against the 404 server keeps only the province and city placeholders.
		assertEquals(1, ((Spinner) second.findViewById(R.id.regist_province)).getCount());
		assertEquals(1, ((Spinner) second.findViewById(R.id.regist_cs)).getCount());
	}

	@Test
	public void wrongPasswordKeepsNobody() throws Exception {
		RegistActivity regist = start(RegistActivity.class);
		select((Spinner) regist.findViewById(R.id.regist_province), "河北");
		fill(regist, "乙", "123456", "123456", "13912345678");
		waitForText(regist, R.id.regist_message, "注册成功！");
		MoreActivity more = start(MoreActivity.class);
		Dialog dialog = login(more, "乙", "1234567");
		assertEquals("登录失败，用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A failed login leaves the dialog open and stores nobody.
		assertTrue(dialog.isShowing());
		assertNull(app().getLoginInfo().getUsername());
		dialog.findViewById(R.id.login_btn_regist).performClick();
		// The dialog's register button starts RegistActivity from MoreActivity.
		next(more, RegistActivity.class);
	}

	@Test
	public void aboutAndVersion() {
		MoreActivity more = start(MoreActivity.class);
		assertEquals("当前版本号：1.0", text(more, R.id.version));
		more.findViewById(R.id.about_us).performClick();
		assertTrue(text(next(more, Aboout_usctivity.class), R.id.text_js).startsWith("版权声明"));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		MoreActivity more = start(MoreActivity.class);
		more.findViewById(R.id.newbanben).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The download runs on a worker thread; the install intent is the next activity the screen
		// is asked to start.
		waitFor(() -> (install[0] = Shadows.shadowOf(more).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		File served = new File(PriceServer.DATA_FILE.getParentFile(), "pigprice-2.0.apk");
		assertEquals(new String(Files.readAllBytes(served.toPath()), "UTF-8"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void sameVersionIsTheNewest() throws Exception {
		// A server versionCode of 1 must count as no newer than the installed build, so the check
		// reports up to date.
		serve(data().put("version", data().getJSONObject("version").put("versionCode", 1)));
		MoreActivity more = start(MoreActivity.class);
		more.findViewById(R.id.newbanben).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With the server stopped, the next check fails and shows the failure text instead of a
		// dialog.
		server.stop();
		more.findViewById(R.id.newbanben).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("检查新版本失败", ShadowToast.getTextOfLatestToast());
	}
}
