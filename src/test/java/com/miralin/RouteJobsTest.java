/*
 * Each test logs in a driver under its own phone number, and server.lines and server.orders are
 * looked up by that phone or filtered on it, so data from one test does not show up in another's
 * checks. Screens are driven through the JobTest helpers (start, click, pickPlace, type, follow),
 * and each outcome is checked twice: in the text of the screen that follows and in the objects the
 * server stored. addLine and addOrder seed data directly through AppContext calls and read the
 * user_phone property, so loginAs must come first.
 */
package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.miralin.app.AppContext;
import com.miralin.bean.DriverLine;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.ui.DriverCommentActivity;
import com.miralin.ui.DriverNoOrderFormActivity;
import com.miralin.ui.DriverOrderListActivity;
import com.miralin.ui.DriverPublishedRouteActivity;
import com.miralin.ui.PublishRouteMapActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A driver's routes, an order a driver enters for a shipper, the driver's rating of a shipper. */
public class RouteJobsTest extends JobTest
{
	/** Publish a route (start, destination, return trip) from the route list; it is listed. */
	@Test
	public void publishRoutes() throws Exception
	{
		loginAs("13900000691", "driver", "路师傅");
		DriverPublishedRouteActivity list = start(DriverPublishedRouteActivity.class);
		// The placeholder proves the list starts empty, so the single stored line checked below
		// can only come from this publish.
		assertTrue(texts(list).contains("[还没有发布线路]"));

		click(list, R.id.tt_base_right);
		// Pressing next before any place is picked must only raise the toast and stay on the form.
		click(list, R.id.publish_driver_next);
		assertEquals("请选择您的起始地", ShadowToast.getTextOfLatestToast());
		pickPlace(list, R.id.publish_driver_come, "嘉祥县城");
		pickPlace(list, R.id.publish_driver_go, "纸坊镇");
		// Ticking this box is what makes getReturnAble equal 1 in the last assertion.
		click(list, R.id.cb_wangfan);
		click(list, R.id.publish_driver_next);
		list = follow(list, DriverPublishedRouteActivity.class);

		assertTrue(texts(list), texts(list).contains("[嘉祥县城][纸坊镇]"));
		List<DriverLine> lines = server.lines.get("13900000691");
		assertEquals(1, lines.size());
		// Only the place name 嘉祥县城 is picked, yet the stored line is expected to carry the city
		// name 济宁市 as well.
		assertEquals("济宁市", lines.get(0).getStartCityName());
		assertEquals(1, lines.get(0).getReturnAble());
	}

	/** View a route, its map (searched by place names), and change its destination; the list shows the change. */
	@Test
	public void editRoute() throws Exception
	{
		loginAs("13900000701", "driver", "改师傅");
		addLine("嘉祥县城", "纸坊镇");
		addLine("金乡县城", "汶上县城");
		// Row 0 is the first line added, 嘉祥县城 to 纸坊镇, which the detail text below confirms.
		Activity route = openRoute(start(DriverPublishedRouteActivity.class), 0);
		assertTrue(texts(route).contains("[起始地：嘉祥县城][目的地：纸坊镇]"));
		click(route, R.id.driver_route_map);
		follow(route, PublishRouteMapActivity.class);
		// The expected result of the map search for these place names is the not-found toast.
		assertEquals("抱歉，未找到您要找的路线", ShadowToast.getTextOfLatestToast());

		click(route, R.id.driver_route_modify);
		Activity edit = follow(route);
		pickPlace(edit, R.id.publish_driver_go, "梁山县城");
		click(edit, R.id.cb_enable);
		click(edit, R.id.publish_driver_next);
		DriverPublishedRouteActivity list = follow(edit, DriverPublishedRouteActivity.class);

		String shown = texts(list);
		// The absence of 纸坊镇 shows that the edit replaced the destination. The count of 2 below
		// shows that it added no third route.
		assertTrue(shown, shown.contains("[嘉祥县城][梁山县城]") && shown.contains("[金乡县城][汶上县城]") && !shown.contains("纸坊镇"));
		List<DriverLine> lines = server.lines.get("13900000701");
		assertEquals(2, lines.size());
		// Index 0 is still the edited route, so an edit keeps the line's position in the server
		// list.
		assertEquals("梁山县城", lines.get(0).getEndName());
	}

	/** Delete a route: cancelling the confirm dialog keeps it, confirming removes it from the list. */
	@Test
	public void deleteRoute() throws Exception
	{
		loginAs("13900000711", "driver", "删师傅");
		addLine("嘉祥县城", "纸坊镇");
		addLine("金乡县城", "汶上县城");
		// Row 1 is 金乡县城 to 汶上县城, the route that must be gone after the confirmed delete.
		Activity route = openRoute(start(DriverPublishedRouteActivity.class), 1);

		click(route, R.id.btn_right);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("[您确认要删除该条线路吗？]"));
		// The negative button must leave both stored lines untouched.
		confirm.findViewById(R.id.negativeButton).performClick();
		settle();
		assertEquals(2, server.lines.get("13900000711").size());

		click(route, R.id.btn_right);
		// A second press opens a fresh dialog, and getLatestDialog returns that new one, not the
		// dismissed one.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		settle();
		DriverPublishedRouteActivity list = follow(route, DriverPublishedRouteActivity.class);

		String shown = texts(list);
		assertTrue(shown, shown.contains("[嘉祥县城][纸坊镇]") && !shown.contains("金乡县城"));
		assertEquals(1, server.lines.get("13900000711").size());
	}

	/** Enter an order for a shipper without the app (the driver's own phone is refused); it runs among the driver's orders. */
	@Test
	public void enterOrderForShipper() throws Exception
	{
		String me = "13900000721";
		loginAs(me, "driver", "代师傅");
		app.getSharedPreferences("phoneNumber", Context.MODE_PRIVATE).edit().putString("userTel", me).commit(); // as the login screen keeps it
		DriverNoOrderFormActivity form = start(DriverNoOrderFormActivity.class);
		click(form, R.id.driver_dliver_save_btn);
		// With every field empty, the start place is the first check to fail.
		assertEquals("请输入您的起始点", ShadowToast.getTextOfLatestToast());

		pickPlace(form, R.id.driver_dliver_come, "嘉祥县城");
		pickPlace(form, R.id.driver_dliver_go, "济宁");
		type(form, R.id.driver_dliver_consignor_name, "王大姐");
		// This is the driver's own number, which makes the save fail with the refusal toast and
		// store no order with this lading.
		type(form, R.id.driver_dliver_consignor_phone, me);
		type(form, R.id.driver_dliver_goods_name, "大蒜");
		click(form, R.id.driver_dliver_time);
		// Accepting the date picker unchanged gives today's date, which the order list is later
		// expected to show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		type(form, R.id.driver_dliver_price, "120");
		click(form, R.id.driver_dliver_save_btn);
		assertEquals("请填写货主手机号，车主禁止发单", ShadowToast.getTextOfLatestToast());
		assertTrue(server.orders.values().stream().noneMatch(o -> "大蒜".equals(o.getLading())));

		type(form, R.id.driver_dliver_consignor_phone, "13900000722");
		// A lone "." is rejected the same way as a missing price.
		type(form, R.id.driver_dliver_price, ".");
		click(form, R.id.driver_dliver_save_btn);
		assertEquals("请输入您成交的价格", ShadowToast.getTextOfLatestToast());
		type(form, R.id.driver_dliver_price, "120");
		click(form, R.id.driver_dliver_save_btn);
		// The form finishing is the only on-screen sign that the save went through.
		assertTrue(form.isFinishing());

		// orderStatus "1" lists the driver's running orders, and an entered order lands there
		// directly because its state is 2.
		DriverOrderListActivity orders = loaded(start(DriverOrderListActivity.class, new Intent().putExtra("orderStatus", "1")));
		String shown = texts(orders);
		// The destination picked as 济宁 is expected to show as 济宁市区.
		assertTrue(shown, shown.contains("起点：嘉祥县城") && shown.contains("终点：济宁市区") && shown.contains("货物：大蒜")
				&& shown.contains("[发货时间：" + DateUtil.getCurrentDateString("yyyy-MM-dd") + " "));
		Order first = server.orders.values().stream().filter(o -> "大蒜".equals(o.getLading())).findFirst().get();
		assertEquals("13900000722", first.getGuestUserPhoneNumber());
		// Saving also creates a user record for the shipper's phone, under the name typed in the
		// form.
		assertEquals("王大姐", server.users.get("13900000722").getUserName());
		assertEquals(2, first.getOrderState());
		// A delta of 0 demands an exact match, because getPrice returns a floating value.
		assertEquals(120, first.getPrice(), 0);
	}

	/** The driver rates the shipper of a delivered order; an order still under way cannot be rated yet. */
	@Test
	public void rateShipper() throws Exception
	{
		loginAs("13900000731", "driver", "评师傅");
		String orderNumber = addOrder("13900000732");

		Intent rate = new Intent().putExtra("orderNumber", orderNumber);
		DriverCommentActivity early = start(DriverCommentActivity.class, rate);
		// While the order is still under way, pressing the button must keep the screen open and
		// leave getDriverAppraised at 0.
		click(early, R.id.action_btn);
		assertFalse(early.isFinishing());
		assertEquals(0, server.orders.get(orderNumber).getDriverAppraised());

		String device = CommonUtil.getDeviceId(app);
		// A new comment screen is started after completion, because the early one stays in its
		// refused state.
		assertTrue(AppContext.CompleteOrder(app, device, "13900000731", orderNumber).isSuccess());
		DriverCommentActivity screen = start(DriverCommentActivity.class, rate);
		((RatingBar) screen.findViewById(R.id.rating)).setRating(4);
		// The surrounding spaces are expected to be trimmed before the text is stored.
		type(screen, R.id.rating_content_edit, " 货主很准时 ");
		click(screen, R.id.action_btn);

		assertTrue(screen.isFinishing());
		Order rated = server.orders.get(orderNumber);
		assertEquals(1, rated.getDriverAppraised());
		assertEquals(4, rated.getPingJia2Score(), 0);
		assertEquals("货主很准时", rated.getPingJia2Content());
	}

	/** Taps a row of the route list and opens the route it shows. */
	private static Activity openRoute(DriverPublishedRouteActivity list, int row) throws Exception
	{
		ListView routes = (ListView) list.findViewById(R.id.driver_published_route_list);
		// The click goes to the row's image, not the row. getChildAt only reaches rows already
		// laid out, so the row must be on screen.
		routes.getChildAt(row).findViewById(R.id.adapter_route_img).performClick();
		return follow(list);
	}

	/**
	 * Saves one enabled line in 济宁市 for the logged-in driver, as user_phone identifies them. A
	 * failed save fails the test with the server's error message.
	 */
	private void addLine(String from, String to) throws Exception
	{
		DriverLine line = new DriverLine();
		line.setStartCityName("济宁市");
		line.setStartName(from);
		line.setEndCityName("济宁市");
		line.setEndName(to);
		line.setIsEnabled(1);
		Result saved = AppContext.CombineLine(app, CommonUtil.getDeviceId(app), app.getProperty("user_phone"), new Gson().toJson(line));
		assertTrue(saved.getErrorMessage(), saved.isSuccess());
	}

	/** An order the logged-in driver entered for the given shipper; it runs at once (state 2). */
	private String addOrder(String shipper) throws Exception
	{
		Order order = new Order();
		order.setStartName("嘉祥县城");
		order.setEndName("纸坊镇");
		order.setLading("化肥");
		order.setPrice(60);
		// The shipper's phone is passed in two argument positions, and the driver's phone is read
		// from user_phone.
		Result saved = AppContext.driverAddNewOrder(app, "赵货主", shipper, shipper, app.getProperty("user_phone"), new Gson().toJson(order));
		assertTrue(saved.getErrorMessage(), saved.isSuccess());
		// The order is found by the shipper's phone alone, so each call needs a shipper phone that
		// no other stored order uses.
		return server.orders.values().stream().filter(o -> shipper.equals(o.getGuestUserPhoneNumber())).findFirst().get().getOrderNumber();
	}
}
