/*
 * Robolectric tests of the account flows: splash refresh, crash-log upload, role enabling, user
 * centre, update check, server host switch, sharing and SMS-code login. Each test drives real
 * activities through helpers inherited from JobTest (loginAs, start, click, type, opened, follow).
 * Most tests first set state on the test server or in the app's stored properties, then act on
 * views. They then check toasts, dialogs, the next started intent and the stored properties.
 * Background work is allowed to finish with settle or await before any assertion reads its result.
 */
package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Telephony;
import android.widget.TextView;

import com.miralin.app.FileHelper;
import com.miralin.config.Constants;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.CheckVersionActivity;
import com.miralin.ui.PassengerCertificateActivity;
import com.miralin.ui.PassengerPublishInfoActivity;
import com.miralin.ui.PassengerUserCenterActivity;
import com.miralin.ui.PublishActivity;
import com.miralin.ui.UserCenterAcitvity;
import com.miralin.ui.UserLoginActivity;
import com.miralin.ui.UserShareActivity;
import com.miralin.ui.WelcomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends JobTest
{
	/**
	 * Path under the SD card root where crash logs live. It is used both to plant an empty log and
	 * to count the files left after upload.
	 */
	private static final String LOGS = "CountryTrack/Log";

	/**
	 * Text of the most recent toast, or null if none has been shown.
	 */
	private static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** The splash refreshes a logged-in user from the backend; an unknown user is logged out. */
	@Test
	public void splashRefreshesTheUserAndLogsOutAnUnknownOne() throws Exception
	{
		loginAs("13800000201", "passenger", "张三");
		// Only the server copy is renamed, so the later assertion proves the splash fetched the
		// profile rather than keeping the stored name.
		server.users.get("13800000201").setUserName("张三丰");
		// Marks the first launch as done; with it the splash ends on the home screen, as asserted
		// below.
		app.setProperty("isFirst", "false");
		WelcomeActivity splash = start(WelcomeActivity.class);
		assertEquals("张三丰", app.getProperty("user_name"));
		assertEquals("true", app.getProperty("is_login"));
		assertEquals(AppMainActivity.class.getName(), opened(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// With the user removed from the server, a second splash run must clear the stored login
		// properties.
		server.users.remove("13800000201");
		start(WelcomeActivity.class);
		assertNull(app.getProperty("is_login"));
		assertNull(app.getProperty("user_phone"));
		assertNull(app.getProperty("user_id"));
	}

	/** The splash uploads the crash logs and deletes each one uploaded; an empty log stays. */
	@Test
	public void splashUploadsTheStoredErrorLogs() throws Exception
	{
		loginAs("13800000301", "passenger", "李四");
		app.setProperty("isFirst", "false");
		// Passes an exception to the installed default handler, as an uncaught crash would. This
		// leaves a non-empty log under LOGS before the splash runs.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("坏了"));
		// An empty log placed beside it checks that only logs with content are uploaded and
		// deleted.
		File empty = FileHelper.createSDFile(LOGS + "/empty.log");
		start(WelcomeActivity.class);
		// The upload runs in the background, so the test waits until a single file, the empty one,
		// is left.
		await(() -> FileHelper.getFiles(FileHelper.getSDPATH() + "/" + LOGS).size() == 1);
		assertEquals(1, server.errorLogs.size());
		// Each uploaded entry pairs the user's phone with the log text.
		assertEquals("13800000301", server.errorLogs.get(0)[0]);
		assertTrue(server.errorLogs.get(0)[1].contains("IllegalStateException: 坏了"));
		assertTrue(empty.exists());
	}

	/** A logged-in shipper enables the driver role from the home tabs, a driver the shipper role; offline only a message. */
	@Test
	public void homeTabEnablesTheMissingRole() throws Exception
	{
		loginAs("13800000701", "passenger", "王五");
		AppMainActivity home = start(AppMainActivity.class);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored after the offline check.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the tap may only show the not-connected toast and must open no
		// dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(home, R.id.home_driver);
		assertEquals(app.getString(R.string.network_not_connected), toast());
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(cm).setActiveNetworkInfo(online);
		click(home, R.id.home_driver);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("您还没有开通车主，确认开通吗？"));
		dialog.findViewById(R.id.positiveButton).performClick();
		// Lets the enabling request and its callbacks finish before the server record and the
		// properties are read.
		settle();
		assertEquals(3, server.users.get("13800000701").getUserState());
		assertTrue(server.drivers.containsKey("13800000701"));
		assertEquals("3", app.getProperty("user_state"));
		assertEquals("driver", app.getProperty("userRole"));
		assertEquals(PublishActivity.class.getName(), opened(home).getComponent().getClassName());

		// Second half: a driver enabling the shipper role also ends at state 3, but then opens the
		// shipper certificate screen instead of publishing.
		loginAs("13800000702", "driver", "赵六");
		home = start(AppMainActivity.class);
		click(home, R.id.home_passenger);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		settle();
		assertEquals(3, server.users.get("13800000702").getUserState());
		assertEquals(PassengerCertificateActivity.class.getName(), opened(home).getComponent().getClassName());
	}

	/** The title's left button opens the login screen when logged out, else the user centre of the role. */
	@Test
	public void titleButtonOpensTheUserCentreOfTheRole() throws Exception
	{
		// Only the role is set, not the login flag, so the home screen treats the user as logged
		// out.
		app.setProperty("userRole", "passenger");
		AppMainActivity home = start(AppMainActivity.class);
		click(home, R.id.ivTitleBtnLeft);
		assertEquals(UserLoginActivity.class.getName(), opened(home).getComponent().getClassName());

		loginAs("13800000801", "passenger", "孙七");
		home = start(AppMainActivity.class);
		click(home, R.id.ivTitleBtnLeft);
		follow(home, PassengerUserCenterActivity.class);

		loginAs("13800000802", "driver", "周八");
		home = start(AppMainActivity.class);
		click(home, R.id.ivTitleBtnLeft);
		UserCenterAcitvity centre = follow(home, UserCenterAcitvity.class);
		// The page's texts serve as the failure message, so a mismatch shows what was actually
		// displayed.
		assertTrue(texts(centre), texts(centre).contains("当前版本1.0(1)"));
	}

	/** The home screen checks for an update; the version screen from the user centre shows the version and checks again. */
	@Test
	public void updateCheckAndVersionScreen() throws Exception
	{
		loginAs("13800001101", "passenger", "吴九");
		start(AppMainActivity.class);
		// The home screen's update check runs in the background. With the server's version equal
		// to the app's, it ends in the up-to-date toast.
		await(() -> "已经是最新版本".equals(toast()));

		PassengerUserCenterActivity centre = start(PassengerUserCenterActivity.class);
		click(centre, R.id.user_center_more);
		CheckVersionActivity version = follow(centre, CheckVersionActivity.class);
		assertTrue(texts(version), texts(version).contains("当前版本1.0"));
		// Raising the server's version above the app's makes the next check offer an update with
		// this version name and log.
		server.versionCode = 2;
		server.versionName = "2.0";
		server.updateLog = "修复已知问题";
		// The finally restores versionCode even if the await times out, so later checks see no
		// update again.
		try
		{
			click(version, R.id.btn_update_version);
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally
		{
			server.versionCode = 1;
		}
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		String shown = texts(prompt.getWindow().getDecorView());
		assertTrue(shown, shown.contains("[发现新版本 2.0]") && shown.contains("[修复已知问题]"));
		// Accepting the prompt opens the APK download URL on the current host.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(server.host() + "/download/app.apk", opened(version).getDataString());
	}

	/** Long-pressing the driver's avatar switches the server host between test and real; every URL follows. */
	@Test
	public void userCentreSwitchesTheServerHost() throws Exception
	{
		loginAs("13800001201", "driver", "郑十");
		// both hosts on this machine, under two names, so that the URLs tell them apart
		Constants.ServiceUrl.TEST_HOST = "http://localhost:" + server.port();
		// Both host fields point at the same test server under different host names, so each URL's
		// prefix shows which environment built it.
		Constants.ServiceUrl.REAL_HOST = server.host();
		UserCenterAcitvity centre = start(UserCenterAcitvity.class);
		// A long press on the avatar switches to the test host, stores that host and the
		// environment name, and returns to the home screen.
		centre.findViewById(R.id.user_center_img).performLongClick();
		assertEquals("您目前已经切换到测试运行环境", toast());
		assertEquals(Constants.ServiceUrl.TEST_HOST, app.getProperty("server_host"));
		// Reflection over every public static String field of ServiceUrl, skipping the *_HOST
		// fields, checks that each service URL was rebuilt on the test host, not only the one
		// sampled later.
		for (Field f : Constants.ServiceUrl.class.getFields())
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && !f.getName().endsWith("_HOST"))
				assertTrue(f.getName(), ((String) f.get(null)).startsWith(Constants.ServiceUrl.TEST_HOST));
		assertEquals(AppMainActivity.class.getName(), opened(centre).getComponent().getClassName());
		assertEquals("test", app.getProperty("run_envirioment"));

		// A long press on the other image switches back to the real host; a single URL is checked
		// as a sample.
		centre.findViewById(R.id.user_center_icon).performLongClick();
		assertEquals("您目前已经切换到真实运行环境", toast());
		assertEquals("real", app.getProperty("run_envirioment"));
		assertTrue(Constants.ServiceUrl.CUSTOMER_LOGIN.startsWith(Constants.ServiceUrl.REAL_HOST));
	}

	/** The user centre's share link opens 我要分享, which hands a text to the system share. */
	@Test
	public void userCentreSharesTheApp() throws Exception
	{
		loginAs("13800001301", "driver", "钱一");
		UserCenterAcitvity centre = start(UserCenterAcitvity.class);
		click(centre, R.id.user_center_suggest);
		UserShareActivity share = follow(centre, UserShareActivity.class);
		assertTrue(texts(share).contains("我要分享"));
		click(share, R.id.user_share_btn);
		// The share button starts a chooser wrapping an ACTION_SEND intent with non-empty text,
		// rather than starting the send intent directly.
		Intent chooser = opened(share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
	}

	/** Logging in with phone and SMS code as shipper and as driver; an empty and a wrong code are refused, an unknown phone is sent to register. */
	@Test
	public void loginWithPhoneAndSmsCode() throws Exception
	{
		// loginAs returns the user's id, which is compared below with the id stored after a real
		// login.
		String id = loginAs("13800001401", "passenger", "冯二");
		// Clearing the login flags makes the app treat the user as logged out while the account
		// stays on the server.
		app.removeProperty("is_login");
		app.removeProperty("user_id");
		UserLoginActivity login = start(UserLoginActivity.class);
		type(login, R.id.phone_login, "13800001401");
		click(login, R.id.get_code);
		// Requesting a code disables its button at once.
		assertFalse(login.findViewById(R.id.get_code).isEnabled());
		// With the code field still empty, login is refused with the six-digit prompt.
		click(login, R.id.login);
		assertEquals("请输入六位验证码", toast());
		// Picks a six-digit code that surely differs from the one the server sent: 000000, unless
		// that is the sent code, in which case 111111.
		type(login, R.id.code, "000000".equals(server.lastSmsCode("13800001401")) ? "111111" : "000000");
		click(login, R.id.login);
		assertEquals("验证码错误或已过期", toast());
		assertNull(app.getProperty("is_login"));
		// The code the test server last sent to this phone, which login must accept.
		type(login, R.id.code, server.lastSmsCode("13800001401"));
		click(login, R.id.login);
		assertEquals("true", app.getProperty("is_login"));
		assertEquals(id, app.getProperty("user_id"));
		assertEquals("冯二", app.getProperty("user_name"));
		assertEquals(AppMainActivity.class.getName(), opened(login).getComponent().getClassName());

		loginAs("13800001402", "driver", "陈三");
		app.removeProperty("is_login");
		login = start(UserLoginActivity.class);
		type(login, R.id.phone_login, "13800001402");
		click(login, R.id.get_code);
		type(login, R.id.code, server.lastSmsCode("13800001402"));
		click(login, R.id.login);
		assertEquals("true", app.getProperty("is_login"));
		// A driver's login stores the user state from the server, here 2.
		assertEquals("2", app.getProperty("user_state"));

		// This phone was never registered. A code is still sent, but login ends with the
		// not-registered toast and opens registration with the typed phone filled in.
		app.setProperty("userRole", "passenger");
		login = start(UserLoginActivity.class);
		type(login, R.id.phone_login, "13800001403");
		click(login, R.id.get_code);
		type(login, R.id.code, server.lastSmsCode("13800001403"));
		click(login, R.id.login);
		assertEquals("该手机号未注册,请先注册", toast());
		Intent register = opened(login);
		assertEquals(PassengerPublishInfoActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("13800001403", register.getStringExtra("userInputPhone"));
	}

	/** An incoming SMS with the code from the code's sender fills the login screen's code field; one from another number does not. */
	@Test
	public void incomingSmsFillsTheCode() throws Exception
	{
		// Only the role is set; no login is needed for the screen to pick up an incoming code.
		app.setProperty("userRole", "passenger");
		UserLoginActivity login = start(UserLoginActivity.class);
		// A system SMS broadcast shaped as the radio layer delivers it: one PDU in "pdus" and its
		// encoding in "format", sent as an ordered broadcast.
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] { deliverPdu(Constants.MESSAGESENDER, "您的验证码是385214，10分钟内有效。") });
		sms.putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms, null);
		settle();
		// The six digits from the message body land in the code field.
		assertEquals("385214", ((TextView) login.findViewById(R.id.code)).getText().toString());
		// The same broadcast from another sender, whose body also holds digits; the field must
		// keep the earlier code.
		sms.putExtra("pdus", new Object[] { deliverPdu("13912345678", "今晚8点到 2046 号仓库提货") });
		app.sendOrderedBroadcast(sms, null);
		settle();
		assertEquals("385214", ((TextView) login.findViewById(R.id.code)).getText().toString());
	}

	/** A GSM SMS-DELIVER PDU with a UCS-2 text, as the radio hands it over. */
	private static byte[] deliverPdu(String sender, String text) throws Exception
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not octets: an 11-digit number writes 11.
		pdu.write(sender.length());
		// Type-of-address octet of the sender number.
		pdu.write(0x81);
		// Digits are packed two per octet, so an odd count is padded with F, e.g. 11 digits become
		// 12.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		// Seven fixed octets fill the service-centre timestamp field for every message.
		pdu.write(new byte[] { 0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00 });
		byte[] body = text.getBytes("UTF-16BE");
		// For UCS-2 the user-data length is the octet count, two per character, written as a
		// single byte.
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}
}
