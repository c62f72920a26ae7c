package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.miralin.ui.AppMainActivity;
import com.miralin.ui.GuideActivity;
import com.miralin.ui.PassengerUserCenterActivity;
import com.miralin.ui.UserLoginActivity;
import com.miralin.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app shell's jobs: launch, guide, service area, role tabs, re-login, exit. */
public class ShellJobsTest extends JobTest
{
	/** Launch: the splash downloads the areas and opens the guide on the first run, the home screen after it. */
	@Test
	public void launchOpensGuideFirstThenHome()
	{
		WelcomeActivity splash = start(WelcomeActivity.class);
		Intent guide = opened(splash);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("welcome", guide.getStringExtra("from"));
		assertTrue(splash.isFinishing());
		await(() -> app.getProperty("areaList") != null);
		assertTrue(app.getProperty("areaList").contains("梁山县"));
		assertEquals("true", app.getProperty("isPush"));

		app.setProperty("isFirst", "false");
		WelcomeActivity again = start(WelcomeActivity.class);
		assertEquals(AppMainActivity.class.getName(), opened(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/** The guide: skip to the last page, enter as the shipper, land on the shipper's home screen. */
	@Test
	public void guideEntersHomeInChosenRole()
	{
		GuideActivity guide = start(GuideActivity.class, opened(start(WelcomeActivity.class)));
		click(guide, R.id.splash_btn);
		assertEquals(View.GONE, guide.findViewById(R.id.splash_btn_driver).getVisibility());
		assertTrue(texts(guide).contains("[我是货主，开始使用]"));
		click(guide, R.id.splash_btn_passenger);
		assertTrue(guide.isFinishing());
		assertEquals("false", app.getProperty("isFirst"));
		assertEquals("false", app.getProperty("is_login"));
		assertEquals("passenger", app.getProperty("userRole"));

		String home = texts(follow(guide));
		assertTrue(home, home.contains("[积分兑换]"));
		assertFalse(home, home.contains("[代货主发单]"));
	}

	/** Pick the service area in the home title from the areas the splash downloaded. */
	@Test
	public void pickServiceAreaInTitle()
	{
		start(WelcomeActivity.class);
		await(() -> app.getProperty("areaList") != null);
		AppMainActivity home = start(AppMainActivity.class);
		assertTrue(texts(home).contains("[嘉祥县]"));
		click(home, R.id.ivTitleAddress);
		GridView grid = (GridView) home.findViewById(R.id.city_choose_grid);
		assertTrue(texts(grid), texts(grid).contains("[金乡县][梁山县][汶上县]"));

		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("梁山县", ((TextView) home.findViewById(R.id.ivTitleAddress)).getText().toString());
		assertFalse(grid.isShown());
		assertEquals("003", app.getProperty("area"));
		assertEquals("梁山县", app.getProperty("areaName"));
		assertEquals("济宁市", app.getProperty("currentCity"));
		assertTrue(texts(start(AppMainActivity.class)).contains("[梁山县]"));
	}

	/** Switch the home screen between the driver and the shipper tabs; the next home screen keeps the last one. */
	@Test
	public void switchHomeBetweenDriverAndShipper()
	{
		app.setProperty("userRole", "passenger");
		AppMainActivity home = start(AppMainActivity.class);
		click(home, R.id.home_driver);
		assertEquals("driver", app.getProperty("userRole"));
		assertTrue(texts(home), texts(home).contains("[代货主发单]"));
		assertTrue(texts(start(AppMainActivity.class)).contains("[代货主发单]"));

		click(home, R.id.home_passenger);
		assertEquals("passenger", app.getProperty("userRole"));
		assertTrue(texts(home), texts(home).contains("[积分兑换]"));
		assertFalse(texts(home).contains("[代货主发单]"));
	}

	/** Long-press the title: 否 keeps the login, 是 clears the stored login and restarts home. */
	@Test
	public void reloginDialogClearsStoredLogin() throws Exception
	{
		loginAs("13900000009", "passenger", "王五");
		app.setProperty("userRole", "passenger");
		AppMainActivity home = start(AppMainActivity.class);
		home.findViewById(R.id.ivTitleName).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("[您确定重新登录？]"));
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals("true", app.getProperty("is_login"));

		home.findViewById(R.id.ivTitleName).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertNull(app.getProperty("is_login"));
		assertNull(app.getProperty("user_phone"));
		assertNull(app.getProperty("user_id"));
		assertTrue(home.isFinishing());
		Activity restarted = follow(home);
		click(restarted, R.id.ivTitleBtnLeft);
		assertEquals(UserLoginActivity.class.getName(), opened(restarted).getComponent().getClassName());
	}

	/** Back twice on the home screen: the first press warns, the second finishes every tracked screen. */
	@Test
	public void backTwiceFinishesEveryScreen() throws Exception
	{
		loginAs("13900000010", "passenger", "赵六");
		app.setProperty("userRole", "passenger");
		AppMainActivity home = start(AppMainActivity.class);
		click(home, R.id.ivTitleBtnLeft);
		Activity centre = follow(home, PassengerUserCenterActivity.class);

		back(home);
		assertEquals(home.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing() || centre.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
		assertTrue(centre.isFinishing());
	}

	private static void back(Activity screen)
	{
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}
}
