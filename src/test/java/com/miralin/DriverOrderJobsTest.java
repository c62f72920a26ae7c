/*
 * Robolectric tests of the driver's order screens against the test server. Each test creates its
 * users with loginAs and moves orders into the needed state through publish, take, deliver and
 * direct AppContext calls. It then opens a screen and checks its texts, toasts, the next intent
 * and the order's stored state read through rel. The stored states these tests check are 1 after a
 * grab, 3 after pickup, 4 once on the road, 5 after the receiver's code, 6 when completed and -2
 * when declined. The helpers at the bottom publish orders, push an order through to completion and
 * rating, and fill the delivery-code dialog.
 */
package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miralin.app.AppContext;
import com.miralin.bean.Order;
import com.miralin.config.Constants;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.DriverFlowProcessActivity;
import com.miralin.ui.DriverIncomeActivity;
import com.miralin.ui.DriverMissOrderListActivity;
import com.miralin.ui.DriverNewOrderListActivity;
import com.miralin.ui.DriverOrderDetailActivity;
import com.miralin.ui.DriverOrderListActivity;
import com.miralin.ui.PassengerCommentListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Driver order jobs: dashboard, grab or decline, detail, pick up, deliver, complete, income, ratings. */
@Config(qualifiers = "h2000dp")
public class DriverOrderJobsTest extends JobTest
{
	/** The dashboard counts deals, income and grade, badges new and running orders, and asks a logged-out user to log in. */
	@Test
	public void dashboard() throws Exception
	{
		String shipper = "13900560001", driver = "13800560001";
		loginAs(shipper, "passenger", "赵");
		loginAs(driver, "driver", "钱");
		// Two completed, rated orders: 100 + 200 give the 300元 income, and scores 4.0 and 5.0
		// average to 4.5.
		deliver(shipper, driver, publish(shipper, "济宁", "嘉祥", "煤", 100, false), 4.0);
		deliver(shipper, driver, publish(shipper, "济宁", "汶上", "砖", 200, false), 5.0);
		// The two orders left open feed the new-order badge (2), and the one taken but unfinished
		// feeds the running badge (1).
		publish(shipper, "济宁", "曲阜", "米", 50, false);
		publish(shipper, "济宁", "兖州", "面", 60, false);
		take(shipper, driver, publish(shipper, "济宁", "邹城", "沙", 70, false));
		Activity home = loaded(start(AppMainActivity.class));
		String shown = texts(home);
		assertTrue(shown, shown.contains("[2次]") && shown.contains("[300元]") && shown.contains("[4.5分]"));
		assertEquals("2", ((TextView) home.findViewById(R.id.driver_message_1)).getText().toString());
		assertEquals("1", ((TextView) home.findViewById(R.id.driver_message_2)).getText().toString());
		click(home, R.id.income_layout);
		// The income tile passes its shown total on as the price extra. The new-order tile opens
		// the list with status "0".
		assertEquals("300元", opened(home).getStringExtra("price"));
		click(home, R.id.hd_new_order);
		assertEquals("0", opened(home).getStringExtra("orderStatus"));

		// With is_login set to "false" rather than removed, the running-orders tile only shows the
		// not-logged-in toast.
		app.setProperty("is_login", "false");
		Activity out = loaded(start(AppMainActivity.class));
		click(out, R.id.hd_ordering);
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
	}

	/** The new orders list shows each offered order; grabbing one bids on it and the row waits for the shipper, grabbing one the shipper has cancelled only tells why. */
	@Test
	public void grabNewOrder() throws Exception
	{
		String shipper = "13900570001", driver = "13800570001";
		loginAs(shipper, "passenger", "孙");
		loginAs(driver, "driver", "李");
		// The rice order's price of 0 makes publish mark it free of charge (isMianYi 1).
		String coal = publish(shipper, "济宁", "嘉祥", "煤炭", 120, false), rice = publish(shipper, "济宁", "曲阜", "大米", 0, false);
		leaveWhileLoading(DriverNewOrderListActivity.class, new Intent().putExtra("orderStatus", "0"));
		Activity list = loaded(start(DriverNewOrderListActivity.class, new Intent().putExtra("orderStatus", "0")));
		String shown = texts(list);
		assertTrue(shown, shown.contains("煤炭") && shown.contains("大米") && shown.contains("[货主:孙先生]"));
		// The shipper cancels before the driver taps, so the grab fails and the toast carries the
		// server's status code.
		AppContext.customerCancelOrder(app, "p", shipper, rice);
		rowClick(list, "大米", R.id.btn_order_list_item_action);
		assertEquals("订单状态错误[-6]", ShadowToast.getTextOfLatestToast());
		rowClick(list, "煤炭", R.id.btn_order_list_item_action);
		// A successful grab stores state 1 for this driver and order. The row then hides its
		// button and shows that it awaits the shipper's confirmation.
		assertEquals(1, rel(coal, driver).orderState);
		assertEquals(View.GONE, row(list, "煤炭").findViewById(R.id.btn_order_list_item_action).getVisibility());
		assertTrue(texts(list), texts(row(list, "煤炭")).contains("[已抢单（等待货主确认）]"));
	}

	/** Declining an offered order drops it from the list and points to the missed orders. */
	@Test
	public void declineOrder() throws Exception
	{
		String shipper = "13900580001", driver = "13800580001";
		loginAs(shipper, "passenger", "周");
		loginAs(driver, "driver", "吴");
		String sand = publish(shipper, "济宁", "嘉祥", "黄沙", 80, false);
		publish(shipper, "济宁", "汶上", "水泥", 90, false);
		Activity list = loaded(start(DriverNewOrderListActivity.class, new Intent().putExtra("orderStatus", "0")));
		// The row's second action button declines the order.
		rowClick(list, "黄沙", R.id.btn_order_list_item_action_other);
		// Declining stores -2 for the pair. The list drops that row at once while the other order
		// stays.
		assertEquals(-2, rel(sand, driver).orderState);
		assertEquals("您已确定不参与此次运输货物，请到错过的订单列表查看详情", ShadowToast.getTextOfLatestToast());
		String shown = texts(list);
		assertTrue(shown, !shown.contains("黄沙") && shown.contains("水泥"));
	}

	/** The missed orders: declined, cancelled by the shipper and taken by another driver, each with its reason. */
	@Test
	public void missedOrders() throws Exception
	{
		String shipper = "13900590001", driver = "13800590001", other = "13800590002";
		loginAs(shipper, "passenger", "郑");
		loginAs(other, "driver", "王");
		loginAs(driver, "driver", "冯");
		// One order declined by this driver, one cancelled by the shipper, one taken by another
		// driver, and one still open that must not appear among the missed.
		String declined = publish(shipper, "济宁", "嘉祥", "木材", 10, false), cancelled = publish(shipper, "济宁", "汶上", "钢材", 20, false);
		take(shipper, other, publish(shipper, "济宁", "曲阜", "玻璃", 30, false));
		publish(shipper, "济宁", "兖州", "化肥", 40, false);
		AppContext.DiscardOrder(app, "p", driver, declined);
		AppContext.customerCancelOrder(app, "p", shipper, cancelled);
		// The missed-orders list uses status "100" in its intent.
		leaveWhileLoading(DriverMissOrderListActivity.class, new Intent().putExtra("orderStatus", "100"));
		Activity fresh = loaded(start(DriverNewOrderListActivity.class, new Intent().putExtra("orderStatus", "0")));
		// The right title button of the new-orders list leads to the missed list, where each row
		// gives its own reason.
		click(fresh, R.id.tt_base_right);
		Activity missed = follow(fresh);
		String shown = texts(missed);
		assertTrue(shown, shown.contains("[错过的订单]") && !shown.contains("化肥"));
		assertTrue(shown, texts(row(missed, "木材")).contains("[不抢单]"));
		assertTrue(shown, texts(row(missed, "钢材")).contains("[货主取消订单]"));
		assertTrue(shown, texts(row(missed, "玻璃")).contains("[已被抢单]"));
	}

	/** An order's detail from its row: goods, price, shipper, and the links to the shipper's profile, the goods photo and the map. */
	@Test
	public void orderDetail() throws Exception
	{
		String shipper = "13900600001", driver = "13800600001";
		loginAs(shipper, "passenger", "陈");
		loginAs(driver, "driver", "褚");
		// Only the melon order carries a photo, so only its detail links to an image.
		String melon = publish(shipper, "济宁", "嘉祥", "西瓜", 150, true);
		publish(shipper, "济宁", "汶上", "土豆", 60, false);
		Activity list = loaded(start(DriverNewOrderListActivity.class, new Intent().putExtra("orderStatus", "0")));
		rowClick(list, "西瓜", R.id.list_item_detail_nav);
		Activity detail = follow(list);
		String shown = texts(detail);
		assertTrue(shown, shown.contains("[货物：西瓜]") && shown.contains("[价格：150.0元]") && shown.contains("[货主：陈先生]")
				&& shown.contains("[联系方式：" + shipper + "]") && shown.contains("[货物照片]"));
		click(detail, R.id.iv_good_img);
		// The photo link is the host's uploads path, named by the order number plus .jpg.
		assertEquals(server.host() + "/uploads/orders/" + melon + ".jpg", opened(detail).getStringExtra("images"));
		click(detail, R.id.pssenger_dliver_map);
		// The map intent carries the start and end names exactly as published.
		Intent map = opened(detail);
		assertEquals("济宁", map.getStringExtra("fromAddress"));
		assertEquals("嘉祥", map.getStringExtra("toAddress"));
		click(detail, R.id.driver_user_icon);
		Activity profile = follow(detail);
		assertTrue(texts(profile), texts(profile).contains("陈"));

		// The list is still alive after the detail opened, so it is tapped again for the order
		// without a photo; that detail says the photo was not uploaded.
		rowClick(list, "土豆", R.id.list_item_detail_nav);
		assertTrue(texts(follow(list)).contains("[货物照片（未上传）]"));
	}

	/** The running orders: pick up one (it then offers 完成), complete it (it leaves), the other stays to be picked up. */
	@Test
	public void pickUpThenComplete() throws Exception
	{
		String shipper = "13900610001", driver = "13800610001";
		loginAs(shipper, "passenger", "卫");
		loginAs(driver, "driver", "蒋");
		String glass = publish(shipper, "济宁", "嘉祥", "玻璃板", 300, false), salt = publish(shipper, "济宁", "汶上", "食盐", 100, false);
		// Both orders are taken by this driver, and the running list opens with status "1".
		take(shipper, driver, glass);
		take(shipper, driver, salt);
		Activity list = loaded(start(DriverOrderListActivity.class, new Intent().putExtra("orderStatus", "1")));
		assertTrue(texts(row(list, "食盐")).contains("[取货]"));
		// The first tap on the row's button picks up the order (state 3) and relabels the button
		// 完成. The second tap completes it (state 6) and the row leaves the list.
		rowClick(list, "玻璃板", R.id.btn_order_list_item_action);
		assertEquals(3, rel(glass, driver).orderState);
		assertEquals("收取货物成功，请及时将货物送达目的地", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(row(list, "玻璃板")).contains("[完成]"));
		rowClick(list, "玻璃板", R.id.btn_order_list_item_action);
		assertEquals(6, rel(glass, driver).orderState);
		assertEquals("订单完成成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!texts(list).contains("玻璃板") && texts(list).contains("食盐"));
	}

	/** The running orders by address: counts to pick up and deliver per address, and completing all of one address. */
	@Test
	public void completeAllOfOneAddress() throws Exception
	{
		String shipper = "13900620001", driver = "13800620001";
		loginAs(shipper, "passenger", "沈");
		loginAs(driver, "driver", "韩");
		// Rows are grouped by address: a and b start at 任城, while c starts at 兖州 and ends at 曲阜.
		String a = publish(shipper, "任城", "嘉祥", "瓷砖", 100, false), b = publish(shipper, "任城", "汶上", "地板", 100, false),
				c = publish(shipper, "兖州", "曲阜", "门窗", 100, false);
		take(shipper, driver, a);
		take(shipper, driver, b);
		take(shipper, driver, c);
		// b is picked up in advance, yet the 任城 row still counts it among pickups. The counts
		// therefore follow start and end addresses, not progress: 2 orders start at 任城, 0 end
		// there, and 曲阜 has 1 to deliver.
		AppContext.EnsureRevicedGoods(app, "p", driver, b);
		Activity list = loaded(start(DriverOrderListActivity.class, new Intent().putExtra("orderStatus", "1")));
		// Switches the running list to the by-address view, whose data loads again before it is
		// read.
		click(list, R.id.driver_order_list_address);
		loaded(list);
		String shown = texts(row(list, "任城"));
		assertTrue(shown, shown.contains("[取货：2]") && shown.contains("[送货：0]"));
		assertTrue(texts(row(list, "曲阜")).contains("[送货：1]"));
		// Completing the 任城 row completes both of its orders, including a, which was never picked
		// up. c keeps its 兖州 row.
		rowClick(list, "任城", R.id.btn_order_list_item_action);
		assertTrue(ShadowToast.showedToast("批量完成订单成功"));
		assertEquals(6, rel(a, driver).orderState);
		assertEquals(6, rel(b, driver).orderState);
		// Reloads the list so the emptied address group disappears.
		loaded(list);
		shown = texts(list);
		assertTrue(shown, !shown.contains("任城") && shown.contains("兖州"));
	}

	/** The completed orders, the rated one offering its rating. */
	@Test
	public void completedOrders() throws Exception
	{
		String shipper = "13900630001", driver = "13800630001";
		loginAs(shipper, "passenger", "杨");
		loginAs(driver, "driver", "朱");
		deliver(shipper, driver, publish(shipper, "济宁", "嘉祥", "棉花", 100, false), 5.0);
		// A score of 0 makes deliver skip the rating, so 花生 is completed but offers no rating. 大豆
		// is only taken and stays out of the completed list.
		deliver(shipper, driver, publish(shipper, "济宁", "汶上", "花生", 100, false), 0);
		take(shipper, driver, publish(shipper, "济宁", "曲阜", "大豆", 100, false));
		Activity home = loaded(start(AppMainActivity.class));
		click(home, R.id.carried_layout);
		Activity list = follow(home);
		String shown = texts(list);
		assertTrue(shown, shown.contains("棉花") && shown.contains("花生") && !shown.contains("大豆"));
		assertTrue(texts(row(list, "棉花")).contains("[查看评价详情]"));
		rowClick(list, "棉花", R.id.btn_order_list_item_action);
		assertTrue(texts(follow(list)).contains("好司机"));
	}

	/** The income: the total the dashboard passes on, and each completed order with its price. */
	@Test
	public void income() throws Exception
	{
		String shipper = "13900640001", driver = "13800640001";
		loginAs(shipper, "passenger", "秦");
		loginAs(driver, "driver", "尤");
		deliver(shipper, driver, publish(shipper, "济宁", "嘉祥", "玉米", 120, false), 0);
		deliver(shipper, driver, publish(shipper, "济宁", "汶上", "小麦", 230, false), 0);
		// The total shown comes from the price extra, as the dashboard passes it; the orders
		// themselves add up to 120 + 230 = 350.
		Activity income = loaded(start(DriverIncomeActivity.class, new Intent().putExtra("price", "350元")));
		String shown = texts(income);
		assertTrue(shown, shown.contains("[350元]") && shown.contains("120") && shown.contains("230"));
	}

	/** The ratings received, each opening its detail. */
	@Test
	public void ratingsReceived() throws Exception
	{
		String shipper = "13900650001", driver = "13800650001";
		loginAs(shipper, "passenger", "许");
		loginAs(driver, "driver", "何");
		deliver(shipper, driver, publish(shipper, "济宁", "嘉祥", "苹果", 100, false), 5.0);
		deliver(shipper, driver, publish(shipper, "济宁", "汶上", "梨", 100, false), 3.0);
		// A score of 0 leaves the 曲阜 order unrated, and unrated orders are not listed.
		deliver(shipper, driver, publish(shipper, "济宁", "曲阜", "桃", 100, false), 0);
		leaveWhileLoading(PassengerCommentListActivity.class, new Intent());
		Activity list = loaded(start(PassengerCommentListActivity.class));
		String shown = texts(list);
		assertTrue(shown, shown.contains("[目的地：嘉祥]") && shown.contains("[目的地：汶上]") && !shown.contains("曲阜"));
		// Opening the 汶上 rating shows the comment deliver wrote, 好司机 plus the score, here 好司机3.0.
		rowClick(list, "汶上", R.id.ll_comment_content);
		String detail = texts(follow(list));
		assertTrue(detail, detail.contains("[好司机3.0]") && detail.contains("[目的地：汶上]"));
		// Adds a full page of unrated orders, newer than the rated ones. The two rated orders must
		// still appear on the first page.
		for (int i = 0; i < Constants.Page.CommentPageSize; i++)
			deliver(shipper, driver, publish(shipper, "济宁", "泗水", "枣", 100, false), 0);
		shown = texts(loaded(start(PassengerCommentListActivity.class)));
		assertTrue("a first page of unrated orders hides none: " + shown, shown.contains("[目的地：嘉祥]") && shown.contains("[目的地：汶上]"));
	}

	/** The order's timeline from its detail, and 我已上路 moving it to 送货中. */
	@Test
	public void timelineAndStartDelivery() throws Exception
	{
		String shipper = "13900660001", driver = "13800660001";
		loginAs(shipper, "passenger", "吕");
		loginAs(driver, "driver", "施");
		String order = publish(shipper, "济宁", "嘉祥", "家具", 500, false);
		take(shipper, driver, order);
		AppContext.EnsureRevicedGoods(app, "p", driver, order);
		// The detail is opened directly with its extras; status 3 matches the picked-up order.
		Activity detail = start(DriverOrderDetailActivity.class, new Intent().putExtra("orderStatus", "3").putExtra("orderNumber", order)
				.putExtra("passengerID", server.users.get(shipper).getId()).putExtra("passengerName", "吕先生"));
		click(detail, R.id.tt_base_right);
		Activity timeline = follow(detail);
		String shown = texts(timeline);
		assertTrue(shown, shown.contains("[获得订单]") && shown.contains("[已收货]") && shown.contains("[我已上路]"));
		// 我已上路 moves the order to state 4 and opens the next screen with status "4" and the same
		// order number.
		rowClick(timeline, "我已上路", R.id.time_line_order_action);
		assertEquals(4, rel(order, driver).orderState);
		assertEquals("送货上路成功", ShadowToast.getTextOfLatestToast());
		Intent next = opened(timeline);
		assertEquals("4", next.getStringExtra("orderStatus"));
		assertEquals(order, next.getStringExtra("orderNumber"));
	}

	/** Confirming delivery with the receiver's code: an empty and a wrong code are refused, the right one completes it. */
	@Test
	public void confirmDeliveryWithCode() throws Exception
	{
		String shipper = "13900670001", driver = "13800670001";
		loginAs(shipper, "passenger", "张");
		loginAs(driver, "driver", "孔");
		String order = publish(shipper, "济宁", "嘉祥", "电视", 400, false);
		take(shipper, driver, order);
		AppContext.EnsureRevicedGoods(app, "p", driver, order);
		// Picked up and then put on the road, the order is at state 4, where the timeline asks for
		// the arrival code.
		AppContext.StartSendGoods(app, "p", driver, order);
		leaveWhileLoading(DriverFlowProcessActivity.class, new Intent().putExtra("orderStatus", "4").putExtra("orderNumber", order));
		Activity timeline = loaded(start(DriverFlowProcessActivity.class, new Intent().putExtra("orderStatus", "4").putExtra("orderNumber", order)));
		enterCode(timeline, "");
		assertEquals("请输入收货验证码", ShadowToast.getTextOfLatestToast());
		// Prefixing a digit guarantees a wrong code, so the state stays at 4.
		enterCode(timeline, "1" + server.orders.get(order).getApKey());
		assertEquals(4, rel(order, driver).orderState);
		assertEquals("收货验证码错误", ShadowToast.getTextOfLatestToast());
		// The right code is the order's ApKey on the server. It moves the state to 5 and opens the
		// driver order list.
		enterCode(timeline, server.orders.get(order).getApKey());
		assertEquals(5, rel(order, driver).orderState);
		assertEquals("验证收货成功，查看详情，请点击已完成订单列表", ShadowToast.getTextOfLatestToast());
		assertEquals(DriverOrderListActivity.class.getName(), opened(timeline).getComponent().getClassName());
	}

	/** The face-to-face receipt from the timeline: waiting for the shipper, receiving at once, a second press only told why. */
	@Test
	public void faceToFaceReceipt() throws Exception
	{
		String shipper = "13900680001", driver = "13800680001";
		loginAs(shipper, "passenger", "曹");
		loginAs(driver, "driver", "严");
		String order = publish(shipper, "济宁", "嘉祥", "冰箱", 600, false);
		take(shipper, driver, order);
		// Opened with status 2 for an order that is taken but not yet picked up.
		Activity timeline = loaded(start(DriverFlowProcessActivity.class, new Intent().putExtra("orderStatus", "2").putExtra("orderNumber", order)));
		rowClick(timeline, "当面交付", R.id.time_line_order_action);
		Activity face = follow(timeline);
		// Lets the face-to-face screen's first update arrive before its waiting text is checked.
		settle();
		assertTrue(texts(face), texts(face).contains("[货主正在点击交付，请等待]"));
		// The first press receives the goods (state 3). The second press is refused with the
		// status now stored.
		click(face, R.id.focus_receive_btn);
		assertEquals(3, rel(order, driver).orderState);
		click(face, R.id.focus_receive_btn);
		assertEquals("订单状态错误[3]", ShadowToast.getTextOfLatestToast());
		// Real time must pass before the screen shows success, so the test sleeps past two seconds
		// and then settles.
		Thread.sleep(2300);
		settle();
		assertTrue(texts(face), texts(face).contains("[货物交付成功]"));
	}

	// ---------------------------------------------------------------- steps

	/** An order published as the shipper's app publishes it; with a goods photo when asked; returns its number. */
	private String publish(String shipper, String start, String end, String lading, double price, boolean photo) throws Exception
	{
		Order order = new Order();
		order.setIsEnabled(1);
		order.setSfrom(1);
		order.setStartCityName("济宁市");
		order.setEndCityName("济宁市");
		order.setStartName(start);
		order.setEndName(end);
		// The coordinates are the same for every order; only the place names vary.
		order.setStartPointX(35.41);
		order.setStartPointY(116.59);
		order.setEndPointX(35.40);
		order.setEndPointY(116.34);
		order.setLading(lading);
		order.setOrderRemark("轻放");
		order.setPrice(price);
		// Free-of-charge flag: 0 for a positive price, 1 otherwise, so a price of 0 gives 1.
		order.setIsMianYi(price > 0 ? 0 : 1);
		order.setOrderSendtime("2030-01-02T08:00:00");
		order.setPublishTime("2030-01-01T08:00:00");
		// The image is sent only when photo is true; otherwise the field is null.
		order.setGoodImage(photo ? jpegBase64() : null);
		return publish(shipper, order);
	}

	/** Taken, picked up, completed (6) and, with a score above 0, rated by the shipper. */
	private void deliver(String shipper, String driver, String order, double score) throws Exception
	{
		// Every step must report success, so a setup failure stops the test here rather than in a
		// confusing later assertion.
		take(shipper, driver, order);
		assertTrue(AppContext.EnsureRevicedGoods(app, "p", driver, order).isSuccess());
		// Only a score above 0 is rated afterwards, with the text 好司机 plus the score; e.g. 5.0
		// gives 好司机5.0.
		assertTrue(AppContext.CompleteOrder(app, "p", driver, order).isSuccess());
		if (score > 0)
			assertTrue(AppContext.customerAppraiseOrder(app, "p", shipper, score, order, 1, 1, 1, "好司机" + score).isSuccess());
	}

	/** Taps the timeline's receipt button, types the code in its dialog and confirms. */
	private static void enterCode(Activity timeline, String code)
	{
		// Each call taps the arrival row again to reopen the dialog, then works on the latest
		// dialog shown.
		rowClick(timeline, "货物到达", R.id.time_line_order_action);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.message_input)).setText(code);
		dialog.findViewById(R.id.positiveButton).performClick();
		// Lets the code check finish before the caller reads the toast and the state.
		settle();
	}
}
