/*
 * Drives the shipper's side of the app through Robolectric screens. Each test logs accounts in and
 * builds its orders in one of two ways: through the screens, or directly through AppContext
 * backend calls with this device's id. It then checks what the screens show against what the test
 * server recorded in server.orders. The private helpers at the end build on each other: publish
 * drafts an order, chosenOrder adds take, and delivered walks the driver's steps on top. This lets
 * a test start from an open, chosen or delivered order without going through the screens. Screens
 * are started with the Intent extras their callers put, and asynchronous loads are waited out with
 * await on the visible texts.
 */
package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miralin.app.AppContext;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.DriverSelectActivity;
import com.miralin.ui.PassengerCompleteOrderListActivity;
import com.miralin.ui.PassengerDliverActivity;
import com.miralin.ui.PassengerDliverConfirmActivity;
import com.miralin.ui.PassengerFlowProcessActivity;
import com.miralin.ui.PassengerNewOrderListActivity;
import com.miralin.ui.PassengerOrderListActivity;
import com.miralin.ui.PassengerTimeSettingActivity;
import com.miralin.ui.PublishPositionActivity;
import com.miralin.ui.PublishRouteMapActivity;
import com.miralin.ui.SpaceImageDetailActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.DateUtil;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shipper order jobs: publish an order, follow it, choose a driver, hand over, rate. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShipperOrderJobsTest extends JobTest
{
	/** Pick a start, then a destination from the served routes; the destination is kept among the recent ones. */
	@Test
	public void picksStartAndDestinationFromServedRoutes() throws Exception
	{
		loginAs("13900000341", "passenger", "张三");
		// The fromActivity extra tells the picker which point it is choosing; this value makes it
		// pick the start, whose result comes back under the start extra.
		Intent come = new Intent().putExtra("fromActivity", "passengerDilverCome");
		PublishPositionActivity picker = start(PublishPositionActivity.class, come);
		// Searching with nothing typed is refused with a toast before any request is made.
		click(picker, R.id.btn_search_address);
		assertEquals("请先输入地址，然后点击查询", ShadowToast.getTextOfLatestToast());
		type(picker, R.id.tv_title_et, "嘉祥");
		click(picker, R.id.btn_search_address);
		// The search answers asynchronously, so await polls until the matching row shows.
		await(() -> texts(picker).contains("[嘉祥县城]"));
		Intent picked = pickFirstRow(picker);
		// A start pick returns result code 500 and a destination pick returns 600, as the second
		// half asserts.
		assertEquals(500, shadowOf(picker).getResultCode());
		assertEquals("嘉祥县城", picked.getStringExtra("start"));

		// The destination picker is given the chosen start through transStartAddress, and its rows
		// come from the routes served from there.
		Intent go = new Intent().putExtra("fromActivity", "passengerDilverGo").putExtra("transStartAddress", "嘉祥县城");
		PublishPositionActivity destination = start(PublishPositionActivity.class, go);
		type(destination, R.id.tv_title_et, "纸坊");
		click(destination, R.id.btn_search_address);
		await(() -> texts(destination).contains("纸坊镇"));
		picked = pickFirstRow(destination);
		assertEquals(600, shadowOf(destination).getResultCode());
		assertEquals("纸坊镇", picked.getStringExtra("end"));
		// getIntExtra falls back to 0, so a result without a routeId fails here rather than
		// reading as route 1.
		assertEquals(1, picked.getIntExtra("routeId", 0));
		assertEquals("116.401", picked.getStringExtra("endPointX"));

		// This reopens the destination picker with the same Intent and no search. The stored
		// recent destinations are the only way the picked one can show up.
		PublishPositionActivity recent = start(PublishPositionActivity.class, go);
		assertTrue(texts(recent), texts(recent).contains("纸坊镇"));
	}

	/** Publish a freight order: start, destination, send time, pick-up window (the timeline shows it), goods, price (too low refused), photo, confirm; the drivers are offered it. */
	@Test
	public void publishesFreightOrderOfferedToDrivers() throws Exception
	{
		// The driver logs in before the order is published, so the publish can offer it to this
		// driver; rel checks that below.
		loginAs("13900000372", "driver", "李师傅");
		String shipperId = loginAs("13900000371", "passenger", "张三");
		// External storage is mounted before the photo step further down.
		mountSdCard();
		PassengerDliverActivity form = start(PassengerDliverActivity.class);
		pickPlace(form, R.id.passenger_dliver_come, "嘉祥");
		pickPlace(form, R.id.passenger_dliver_go, "纸坊");
		click(form, R.id.passenger_dliver_end_time);
		// Confirming the send-time dialog accepts the date it shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(form, R.id.passenger_dliver_start_time);
		// The pick-up window is a screen started for a result. The test starts it from the
		// captured Intent and hands its result back with receiveResult, because Robolectric does
		// not run that round trip itself.
		Intent asked = opened(form);
		PassengerTimeSettingActivity window = start(PassengerTimeSettingActivity.class, asked);
		// from is the day after today and to is the day after that, each read back as the field
		// writes it.
		String from = pickDay(window, R.id.setting_time_start_et, 1), to = pickDay(window, R.id.setting_time_end_et, 2);
		click(window, R.id.setting_time_sure);
		shadowOf(form).receiveResult(asked, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
		type(form, R.id.passenger_dliver_goods_name, "化肥");
		type(form, R.id.passenger_dliver_goods_memo, "小心轻放");
		// A lone dot gets the same minimum-price toast as 0.5, so an unparseable amount is refused
		// rather than crashing the form.
		type(form, R.id.passenger_dliver_goods_price, ".");
		click(form, R.id.passenger_dliver);
		assertEquals("成交价格不能小于1元", ShadowToast.getTextOfLatestToast());
		type(form, R.id.passenger_dliver_goods_price, "0.5");
		click(form, R.id.passenger_dliver);
		assertEquals("成交价格不能小于1元", ShadowToast.getTextOfLatestToast());
		type(form, R.id.passenger_dliver_goods_price, "300");
		click(form, R.id.passenger_dliver_goods_image);
		takePhoto(form);
		assertTrue(form.findViewById(R.id.iv_good_img).isShown());

		click(form, R.id.passenger_dliver);
		// Publishing opens the confirm screen only after an asynchronous step, so the test waits
		// for the started Intent.
		await(() -> shadowOf(form).peekNextStartedActivity() != null);
		PassengerDliverConfirmActivity confirm = follow(form, PassengerDliverConfirmActivity.class);
		assertTrue(texts(confirm), texts(confirm).contains("[起始点：嘉祥县城][目的地：纸坊镇]"));
		assertTrue(texts(confirm), texts(confirm).contains("[价格：300.0元]"));
		click(confirm, R.id.passenger_dliver_publish);
		await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		assertEquals("发布需求成功", ShadowToast.getTextOfLatestToast());
		assertEquals(AppMainActivity.class.getName(), opened(confirm).getComponent().getClassName());
		// The order is found by the shipper id that loginAs returned; get() throws if the publish
		// stored none.
		Order order = server.orders.values().stream().filter(o -> shipperId.equals(o.getGuestUserID())).findFirst().get();
		assertEquals("化肥", order.getLading());
		assertEquals(300.0, order.getPrice(), 0);
		assertEquals(0, order.getOrderState());
		assertTrue(server.files.containsKey(order.getOrderImagePath()));
		// The driver logged in earlier has a relation to the new order, in state 0.
		assertEquals(0, rel(order.getOrderNumber(), "13900000372").orderState);
		// The window's later day, to, is stored as the order's second start time.
		assertEquals(to, order.getDeliverTimeStart2());
		take("13900000371", "13900000372", order.getOrderNumber());
		leaveWhileLoading(PassengerFlowProcessActivity.class, new Intent().putExtra("orderNumber", order.getOrderNumber()).putExtra("orderStatus", "2"));
		// The timeline is opened fresh after leaveWhileLoading with the same extras, and it must
		// still load fully.
		Activity timeline = loaded(start(PassengerFlowProcessActivity.class, new Intent().putExtra("orderNumber", order.getOrderNumber()).putExtra("orderStatus", "2")));
		await(() -> texts(timeline).contains("上门收物"));
		// from, the window's first day, is the deadline in the pick-up step, and no field came out
		// as the text null.
		assertTrue(texts(timeline), texts(timeline).contains("将于" + from + "前上门收物") && !texts(timeline).contains("null"));
	}

	/** The confirm screen of a draft without a photo says so; its map opens the route map, which answers that it found no route (the map is a stand-in). */
	@Test
	public void mapOfDraftRouteAnswersNoRoute() throws Exception
	{
		loginAs("13900000351", "passenger", "张三");
		// The confirm screen reads its draft as JSON from this app property. The draft carries no
		// photo, so the photo label reports it as not uploaded.
		app.setProperty("passenger_new_publish_order", new Gson().toJson(draft("化肥")));
		PassengerDliverConfirmActivity confirm = start(PassengerDliverConfirmActivity.class);
		assertTrue(texts(confirm), texts(confirm).contains("[货物照片（未上传）]"));
		click(confirm, R.id.pssenger_dliver_map);
		PublishRouteMapActivity map = follow(confirm, PublishRouteMapActivity.class);
		assertTrue(texts(map), texts(map).contains("[查看地图]"));
		// The route map answers with this toast.
		assertEquals("抱歉，未找到您要找的路线", ShadowToast.getTextOfLatestToast());
	}

	/** The shipper home counts the shipper's open orders (a cancelled one not). */
	@Test
	public void shipperHomeCountsOpenOrders() throws Exception
	{
		loginAs("13900000361", "passenger", "张三");
		publish("13900000361", "化肥");
		publish("13900000361", "水泥");
		// The third order is cancelled through the backend right after publishing, so the badge
		// counts only the first two orders.
		AppContext.customerCancelOrder(app, device(), "13900000361", publish("13900000361", "钢材"));
		AppMainActivity home = start(AppMainActivity.class);
		TextView badge = (TextView) home.findViewById(R.id.passenger_message_1);
		// The badge shows only once the count has loaded.
		await(() -> badge.isShown());
		assertEquals("2", badge.getText().toString());
	}

	/** The pending orders, each with its actions and, once drivers bid, their count. */
	@Test
	public void pendingOrdersShowBiddersCount() throws Exception
	{
		loginAs("13900000382", "driver", "李师傅");
		loginAs("13900000381", "passenger", "张三");
		publish("13900000381", "化肥");
		// Only the second order gets a bid. Its row offers choosing a driver with a count of 1,
		// and the unbid order offers raising the price instead.
		bid("13900000382", publish("13900000381", "水泥"));
		leaveWhileLoading(PassengerNewOrderListActivity.class, new Intent().putExtra("orderStatus", "0"));
		Activity list = pendingList();
		assertTrue(texts(list), texts(list).contains("[货物：水泥]"));
		assertTrue(texts(list), texts(list).contains("[选择车主(1人)][取消订单]"));
		assertTrue(texts(list), texts(list).contains("[加价][取消订单]"));
	}

	/** Raise an open order's price: an empty amount is refused, then the tip is added. */
	@Test
	public void raisesPrice() throws Exception
	{
		loginAs("13900000391", "passenger", "张三");
		String number = publish("13900000391", "化肥");
		Activity list = pendingList();
		// On an order without bids, the row's main action is raising the price.
		rowClick(list, "化肥", R.id.btn_order_list_item_action);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals("请输入加价金额", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.message_input)).setText(".");
		dialog.findViewById(R.id.positiveButton).performClick();
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.message_input)).setText("20");
		dialog.findViewById(R.id.positiveButton).performClick();
		// The draft's 100 元 plus the 20 typed gives the 120.0 the row must show.
		await(() -> texts(list).contains("[120.0元]"));
		assertEquals(120.0, server.orders.get(number).getPrice(), 0);
	}

	/** Cancel an open order: it leaves the list. */
	@Test
	public void cancelsOrder() throws Exception
	{
		loginAs("13900000401", "passenger", "张三");
		String number = publish("13900000401", "化肥");
		publish("13900000401", "水泥");
		Activity list = pendingList();
		rowClick(list, "化肥", R.id.btn_order_list_item_action_other);
		await(() -> !texts(list).contains("化肥"));
		// The backend records the cancelled order with state -2, and the other order stays listed.
		assertEquals(-2, server.orders.get(number).getOrderState());
		assertTrue(texts(list), texts(list).contains("[货物：水泥]"));
	}

	/** Choose one of two bidding drivers: the order is in progress with that driver. */
	@Test
	public void choosesDriverAmongBidders() throws Exception
	{
		loginAs("13900000412", "driver", "李师傅");
		loginAs("13900000413", "driver", "王师傅");
		loginAs("13900000411", "passenger", "张三");
		String number = publish("13900000411", "化肥");
		bid("13900000412", number);
		bid("13900000413", number);
		Activity list = pendingList();
		// With two bids, the button counts two drivers.
		Button choose = (Button) row(list, "化肥").findViewById(R.id.btn_order_list_item_action);
		assertEquals("选择车主(2人)", choose.getText().toString());
		choose.performClick();
		DriverSelectActivity select = follow(list, DriverSelectActivity.class);
		// The test waits for the second bidder's row, so both rows have loaded before the first
		// bidder is picked.
		await(() -> texts(select).contains("[电话：13900000413]"));
		rowClick(select, "13900000412", R.id.select_driver);
		await(() -> shadowOf(select).peekNextStartedActivity() != null);
		assertEquals("选择车主成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PassengerNewOrderListActivity.class.getName(), opened(select).getComponent().getClassName());
		// Choosing moves both the order and the chosen driver's relation to state 2.
		assertEquals(2, server.orders.get(number).getOrderState());
		assertEquals(2, rel(number, "13900000412").orderState);
	}

	/** An order's detail from its list row (route, goods, receipt code, chosen driver), its goods photo full screen. */
	@Test
	public void orderDetailWithPhotoFullScreen() throws Exception
	{
		loginAs("13900000422", "driver", "李师傅");
		loginAs("13900000421", "passenger", "张三");
		Order draft = draft("化肥");
		// Attaching an encoded JPEG gives the detail screen a goods photo to open.
		draft.setGoodImage(jpegBase64());
		String number = publish("13900000421", draft);
		take("13900000421", "13900000422", number);
		Activity list = pendingList();
		rowClick(list, "化肥", R.id.list_item_detail_nav);
		Activity detail = follow(list);
		await(() -> texts(detail).contains("收货验证码"));
		// The receipt code shown must equal the apKey the backend generated for this order.
		assertTrue(texts(detail), texts(detail).contains("[收货验证码：" + server.orders.get(number).getApKey() + "]"));
		assertTrue(texts(detail), texts(detail).contains("[起始点：嘉祥县城][目的地：纸坊镇]"));
		assertTrue(texts(detail), texts(detail).contains("[货物：化肥]"));
		assertTrue(texts(detail), texts(detail).contains("[车主：李师傅先生]"));

		click(detail, R.id.iv_good_img);
		SpaceImageDetailActivity photo = follow(detail, SpaceImageDetailActivity.class);
		ImageView image = (ImageView) photo.findViewById(R.id.space_image_detail);
		await(() -> image.getDrawable() != null);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// The pixel at (5, 5) is compared with PHOTO_COLOR as a packed ARGB number. A difference
		// of up to 0x060606 is allowed.
		assertEquals(PHOTO_COLOR, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5), 0x060606);
		image.performClick();
		// Tapping the full-screen image closes it. One second of looper time lets any delayed
		// finish run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(photo.isFinishing());
	}

	/** The in-progress list: orders waiting for pick-up and picked up, each leading to its processing. */
	@Test
	public void inProgressOrdersLeadToProcessing() throws Exception
	{
		loginAs("13900000432", "driver", "李师傅");
		loginAs("13900000431", "passenger", "张三");
		// Both orders have the driver chosen. The next lines mark only the second as picked up,
		// and the third is only published, so the in-progress list must leave it out.
		String waiting = chosenOrder("13900000431", "化肥", "13900000432");
		String picked = chosenOrder("13900000431", "水泥", "13900000432");
		assertTrue(AppContext.EnsureRevicedGoods(app, device(), "13900000432", picked).isSuccess());
		publish("13900000431", "钢材");
		// The list for status 1 is opened fresh after leaveWhileLoading with the same extra.
		leaveWhileLoading(PassengerOrderListActivity.class, new Intent().putExtra("orderStatus", "1"));
		Activity list = list(PassengerOrderListActivity.class, "1");
		assertFalse(texts(list), texts(list).contains("钢材"));
		assertTrue(texts(list), texts(list).contains("[订单处理（已取货）]"));
		Button process = (Button) row(list, "化肥").findViewById(R.id.btn_order_list_item_action);
		assertEquals("订单处理（待车主取货）", process.getText().toString());
		process.performClick();
		Intent next = opened(list);
		assertEquals(PassengerFlowProcessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(waiting, next.getStringExtra("orderNumber"));
	}

	/** The timeline of an order with the chosen one of two bidders, then handing the goods over face to face. */
	@Test
	public void timelineThenHandOverFaceToFace() throws Exception
	{
		loginAs("13900000442", "driver", "李师傅");
		loginAs("13900000443", "driver", "王师傅");
		loginAs("13900000441", "passenger", "张三");
		String number = publish("13900000441", "化肥");
		bid("13900000443", number);
		// The second driver bids but the first is taken, so the timeline must name only the taken
		// driver.
		take("13900000441", "13900000442", number);
		Activity list = list(PassengerOrderListActivity.class, "1");
		rowClick(list, "化肥", R.id.btn_order_list_item_action);
		Activity timeline = follow(list);
		await(() -> texts(timeline).contains("当面交付"));
		assertTrue(texts(timeline), texts(timeline).contains("[发货单确认]"));
		assertTrue(texts(timeline), texts(timeline).contains("[货物交付][等待交付]"));
		assertTrue(texts(timeline), texts(timeline).contains("车主李师傅先生抢单成功") && !texts(timeline).contains("王师傅"));
		// The face-to-face row's action opens the hand-over screen.
		rowClick(timeline, "当面交付", R.id.time_line_order_action);

		Activity face = follow(timeline);
		assertTrue(texts(face), texts(face).contains("[交付货物]"));
		click(face, R.id.passenger_face_state_btn);
		await(() -> texts(face).contains("正在等待车主点击收货"));
		// After the hand-over the backend holds the order in state 7.
		assertEquals(7, server.orders.get(number).getOrderState());
	}

	/** The completed list: a delivered order offers 评价车主, a rated one 查看评价详情; orders still on the way are not there. */
	@Test
	public void completedOrdersOfferRatingOrItsDetail() throws Exception
	{
		loginAs("13900000462", "driver", "李师傅");
		loginAs("13900000461", "passenger", "张三");
		// Two orders are delivered, only the second is rated, and a third is left in progress, so
		// that the list shows both buttons and leaves out the unfinished order.
		delivered("13900000461", "化肥", "13900000462");
		String rated = delivered("13900000461", "水泥", "13900000462");
		// The arguments are 5 stars, the three answers as 1, and the comment.
		AppContext.customerAppraiseOrder(app, device(), "13900000461", 5, rated, 1, 1, 1, "很好");
		chosenOrder("13900000461", "钢材", "13900000462");
		leaveWhileLoading(PassengerCompleteOrderListActivity.class, new Intent().putExtra("orderStatus", "2"));
		Activity list = list(PassengerCompleteOrderListActivity.class, "2");
		assertFalse(texts(list), texts(list).contains("钢材"));
		assertEquals("评价车主", ((Button) row(list, "化肥").findViewById(R.id.btn_order_list_item_action)).getText().toString());
		assertEquals("查看评价详情", ((Button) row(list, "水泥").findViewById(R.id.btn_order_list_item_action)).getText().toString());
		assertTrue(texts(list), texts(list).contains("[物流信息：车主李师傅先生已经将货物送达目的地]"));
	}

	/** Rate the driver of a delivered order: stars, the three answers and a comment are saved. */
	@Test
	public void ratesDriver() throws Exception
	{
		loginAs("13900000472", "driver", "李师傅");
		loginAs("13900000471", "passenger", "张三");
		String number = delivered("13900000471", "化肥", "13900000472");
		Activity list = list(PassengerCompleteOrderListActivity.class, "2");
		rowClick(list, "化肥", R.id.btn_order_list_item_action);
		Activity rate = follow(list);
		((RatingBar) rate.findViewById(R.id.rating)).setRating(4);
		((RadioButton) rate.findViewById(R.id.rg_confirm_address_yes)).setChecked(true);
		((RadioButton) rate.findViewById(R.id.rg_confirm_complete_yes)).setChecked(true);
		((RadioButton) rate.findViewById(R.id.rg_confirm_time_no)).setChecked(true);
		type(rate, R.id.rating_content_edit, "货物完好，晚到半天");
		click(rate, R.id.action_btn);
		// The rating screen finishes once the save has gone through.
		await(() -> rate.isFinishing());
		Order order = server.orders.get(number);
		assertEquals(1, order.getGuestAppraised());
		assertEquals(4.0, order.getPingJia1Score(), 0);
		assertEquals(1, order.getPingJia1_2());
		assertEquals(1, order.getPingJia1_3());
		assertEquals(2, order.getPingJia1_4());
		assertEquals("货物完好，晚到半天", order.getPingJia1Content());
	}

	/** A rating's detail from the completed list: read-only text, answers and stars. */
	@Test
	public void viewsRatingDetail() throws Exception
	{
		loginAs("13900000482", "driver", "李师傅");
		loginAs("13900000481", "passenger", "张三");
		String number = delivered("13900000481", "化肥", "13900000482");
		// The second answer is given as 2, which the detail shows below by checking the no button
		// of the completion question.
		AppContext.customerAppraiseOrder(app, device(), "13900000481", 3, number, 1, 2, 1, "卸货慢");
		Activity list = list(PassengerCompleteOrderListActivity.class, "2");
		rowClick(list, "化肥", R.id.btn_order_list_item_action);
		Activity detail = follow(list);
		TextView comment = (TextView) detail.findViewById(R.id.rating_content_edit);
		await(() -> "卸货慢".equals(comment.getText().toString()));
		assertTrue(texts(detail), texts(detail).contains("[起始地：嘉祥县城]"));
		assertEquals(3.0f, ((RatingBar) detail.findViewById(R.id.rating)).getRating(), 0);
		assertTrue(((RadioButton) detail.findViewById(R.id.rg_confirm_complete_no)).isChecked());
		// The detail is read-only, so its answer buttons are disabled.
		assertFalse(detail.findViewById(R.id.rg_confirm_complete_yes).isEnabled());
	}

	/** Tapping the driver's phone on an order row in progress dials the driver. */
	@Test
	public void callsDriverFromRow() throws Exception
	{
		loginAs("13900000492", "driver", "李师傅");
		loginAs("13900000491", "passenger", "张三");
		String number = publish("13900000491", "化肥");
		take("13900000491", "13900000492", number);
		Activity list = pendingList();
		// For a taken order, the row's end-time field shows the driver's phone.
		TextView phone = (TextView) row(list, "化肥").findViewById(R.id.tv_order_list_item_end_time);
		assertEquals("车主电话：13900000492", phone.getText().toString());
		phone.performClick();
		// The dial Intent is taken from the application's queue of started activities, not from
		// the list's.
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000492", dial.getDataString());
	}

	private String device()
	{
		// Every backend call in these helpers passes this device id.
		return CommonUtil.getDeviceId(app);
	}

	private String publish(String shipper, String goods) throws Exception
	{
		// The goods name is wrapped in a standard draft, which is then published for the shipper.
		return publish(shipper, draft(goods));
	}

	/** An order in progress: published, grabbed by the driver and the driver chosen. */
	private String chosenOrder(String shipper, String goods, String driver) throws Exception
	{
		String number = publish(shipper, goods);
		// take moves the order to the chosen-driver state before its number is returned.
		take(shipper, driver, number);
		return number;
	}

	/** An order the driver delivered: picked up, on the way, signed with the receipt code. */
	private String delivered(String shipper, String goods, String driver) throws Exception
	{
		String number = chosenOrder(shipper, goods, driver);
		// The driver's steps run in order: received, on the road, then completed with the apKey
		// read from the server record. Each must succeed.
		assertTrue(AppContext.EnsureRevicedGoods(app, device(), driver, number).isSuccess());
		assertTrue(AppContext.StartSendGoods(app, device(), driver, number).isSuccess());
		assertTrue(AppContext.EnsureComplete(app, device(), driver, number, server.orders.get(number).getApKey()).isSuccess());
		return number;
	}

	/** An order as the publish form drafts it (route 嘉祥县城 → 纸坊镇, 100 元, no photo). */
	private static Order draft(String goods)
	{
		Order draft = new Order();
		draft.setIsEnabled(1);
		draft.setSfrom(1);
		draft.setStartName("嘉祥县城");
		draft.setEndName("纸坊镇");
		draft.setStartCityName("济宁市");
		draft.setEndCityName("济宁市");
		// The end coordinates and route 1 match what the destination picker returns for this
		// route.
		draft.setStartPointX(116.342);
		draft.setStartPointY(35.408);
		draft.setEndPointX(116.401);
		draft.setEndPointY(35.352);
		draft.setRouteId(1);
		draft.setAreaCode("001");
		draft.setLading(goods);
		draft.setPrice(100);
		// The send time is today's date, formatted as yyyy-MM-dd.
		draft.setOrderSendtime(DateUtil.getCurrentDateString("yyyy-MM-dd"));
		draft.setPublishTime(DateUtil.getCurrentTime());
		return draft;
	}

	/** A driver grabs the order, as the driver's app does. */
	private void bid(String driver, String number) throws Exception
	{
		Result grabbed = AppContext.EnsureOrder(app, device(), driver, number, 0);
		assertTrue(grabbed.getErrorMessage(), grabbed.isSuccess());
	}

	/** The shipper home's 处理订单 list, as its tile opens it. */
	private static Activity pendingList()
	{
		// The pending list is opened with status 0.
		return list(PassengerNewOrderListActivity.class, "0");
	}

	/** A list screen as the shipper home opens it, after its first pull-down. */
	private static Activity list(Class<? extends Activity> screen, String orderStatus)
	{
		Activity list = loaded(start(screen, new Intent().putExtra("orderStatus", orderStatus)));
		// Both loading texts must be gone, so the first pull-down has finished before the rows are
		// read.
		await(() -> !texts(list).contains("正在努力加载") && !texts(list).contains("正在加载..."));
		return list;
	}

	/** Taps a time field of the pick-up window screen, sets its picker to the day so many days from now and returns the time it writes. */
	private static String pickDay(Activity window, int field, int days)
	{
		click(window, field);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The DatePicker is reached as the first child of the first child of the dialog's view. A
		// change to that layout breaks this lookup.
		DatePicker date = (DatePicker) ((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).getChildAt(0);
		Calendar day = Calendar.getInstance();
		// Adding days rolls over the month and year, so 2 days from the 31st lands on the 2nd of
		// next month.
		day.add(Calendar.DAY_OF_MONTH, days);
		// Calendar.MONTH counts from 0, as DatePicker.updateDate expects.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is settled so the field shows the picked time before it is read.
		settle();
		return ((TextView) window.findViewById(field)).getText().toString();
	}

	/** Taps a picker's first row and returns the result it hands back. */
	private static Intent pickFirstRow(Activity picker)
	{
		// Row 0 is tapped, and the picker sets its result from that row.
		pick((ListView) picker.findViewById(R.id.publish_position_list), 0);
		return shadowOf(picker).getResultIntent();
	}
}
