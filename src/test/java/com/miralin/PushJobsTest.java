package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.google.gson.Gson;
import com.miralin.app.AppContext;
import com.miralin.bean.Order;
import com.miralin.bean.PushMessage;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.DriverMissOrderListActivity;
import com.miralin.ui.DriverOrderDetailActivity;
import com.miralin.ui.DriverUserCenterInfoActivity;
import com.miralin.ui.PassengerNewOrderListActivity;
import com.miralin.ui.PassengerUserCenterInfoActivity;
import com.miralin.utils.CommonUtil;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages: the bind, and each message type the app's push receiver handles. */
public class PushJobsTest extends JobTest
{
	/** The home screen starts push; the bind stores the ids and sends them for the logged-in role, or only stores them. */
	@Test
	public void bindSendsIdsForTheRole() throws Exception
	{
		loginAs("13700000029", "passenger", "钱七");
		start(AppMainActivity.class);
		await(() -> server.users.get("13700000029").getB_UserID() != null);
		assertEquals(app.getProperty("userId"), server.users.get("13700000029").getB_UserID());
		assertEquals(app.getProperty("channelId"), server.users.get("13700000029").getB_Channel());

		loginAs("13700000129", "driver", "孙八");
		bind("u2", "c2");
		await(() -> "u2".equals(server.users.get("13700000129").getB_UserID()));
		assertEquals("c2", server.users.get("13700000129").getB_Channel());

		app.setProperty("is_login", "false");
		bind("u3", "c3");
		assertEquals("u3", app.getProperty("userId"));
		assertEquals("u2", server.users.get("13700000129").getB_UserID());
	}

	/** Messages 101, 102 and 106 open the driver's order detail; the driver's own 101 and a shipper's 101 are ignored. */
	@Test
	public void newChosenAndRaisedOrdersOpenDetail() throws Exception
	{
		String order = publish("13700000030", "李货主", "嘉祥县城", "纸坊镇");
		loginAs("13700000130", "driver", "周车主");

		push(101, order, "", "13700000030", "李");
		Notification n = notice("货主李先生发布新订单，请注意查收");
		Activity detail = open(n, DriverOrderDetailActivity.class, "0");
		await(() -> texts(detail).contains("[起始点：嘉祥县城][目的地：纸坊镇]"));
		await(() -> texts(detail).contains("[货主：李先生]"));

		push(102, order, "", "13700000030", "李");
		open(notice("恭喜您，货主李先生选中您来运输货物"), DriverOrderDetailActivity.class, "2");
		push(106, order, "50", "13700000030", "李");
		open(notice("货主李先生提高了运输费用，提高金额为：50元"), DriverOrderDetailActivity.class, "0");

		push(101, order, "", "13700000130", "周");
		push(999, order, "", "13700000030", "李");
		app.setProperty("userRole", "passenger");
		push(101, order, "", "13700000030", "李");
		Thread.sleep(300);
		assertEquals(0, notices().size());
	}

	/** Messages 103 (taken by another truck) and 104 (cancelled) open the missed orders. */
	@Test
	@Config(qualifiers = "w360dp-h1600dp")
	public void missedOrdersOpenMissedList() throws Exception
	{
		loginAs("13700000131", "driver", "郑车主");
		loginAs("13700000231", "driver", "王车主");
		String cancelled = publish("13700000031", "吴货主", "嘉祥县城", "梁宝寺镇");
		String taken = publish("13700000031", "吴货主", "嘉祥县城", "济宁市区");
		assertTrue(AppContext.customerCancelOrder(app, CommonUtil.getDeviceId(app), "13700000031", cancelled).isSuccess());
		take("13700000031", "13700000231", taken);
		loginAs("13700000131", "driver", "郑车主");

		push(104, cancelled, "", "13700000031", "吴");
		open(notice("货主吴先生取消了该订单"), DriverMissOrderListActivity.class, "100");
		push(103, taken, "鲁H12345", "13700000031", "吴");
		Activity missed = open(notice("货主吴先生选中车主鲁H12345运输货物"), DriverMissOrderListActivity.class, "100");
		await(() -> texts(missed).contains("[错过的订单]") && texts(missed).contains("[终点：梁宝寺镇]") && texts(missed).contains("[终点：济宁市区]"));
	}

	/** Message 105 opens the profile screen of the audited role; an empty audit result is ignored. */
	@Test
	public void auditPassedOpensProfile() throws Exception
	{
		loginAs("13700000032", "driver", "冯车主");
		push(105, "2", "", "13700000032", "冯");
		Activity driver = open(notice("恭喜，您的信息已经通过审核"), DriverUserCenterInfoActivity.class, null);
		await(() -> texts(driver).contains("[个人信息]"));
		push(105, "1", "", "13700000032", "冯");
		open(notice("恭喜，您的信息已经通过审核"), PassengerUserCenterInfoActivity.class, null);

		push(105, "", "", "13700000032", "冯");
		Thread.sleep(300);
		assertEquals(0, notices().size());
	}

	/** Message 201 refreshes the shipper's open pending list and opens it from the notification. */
	@Test
	public void driverWantsOrderRefreshesPendingList() throws Exception
	{
		String order = publish("13700000033", "陈货主", "纸坊镇", "济宁市区");
		Intent pending = new Intent(app, PassengerNewOrderListActivity.class).putExtra("orderStatus", "0");
		Activity list = loaded(start(PassengerNewOrderListActivity.class, pending));
		await(() -> texts(list).contains("[起点：纸坊镇]"));
		assertFalse(texts(list).contains("选择车主"));

		push(201, order, "", "13700000133", "褚");
		Activity opened = open(notice("车主褚先生愿意承担运输任务"), PassengerNewOrderListActivity.class, "0");
		await(() -> texts(list).contains("选择车主"));
		await(() -> texts(opened).contains("[起点：纸坊镇]"));
	}

	/** A shipper logged in who publishes an order; returns its number. */
	private String publish(String phone, String name, String from, String to) throws Exception
	{
		loginAs(phone, "passenger", name);
		Order o = new Order();
		o.setStartName(from);
		o.setEndName(to);
		o.setLading("水泥");
		o.setPrice(200);
		return publish(phone, o);
	}

	/** The push service's bind result for this app. */
	private void bind(String userId, String channelId)
	{
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE).setPackage("com.miralin");
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR, 0);
		intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
		app.sendBroadcast(intent);
		settle();
	}

	/** A message as the push service delivers it to this app. */
	private void push(int type, String data, String content, String phone, String name)
	{
		PushMessage m = new PushMessage();
		m.setType(type);
		m.setData(data);
		m.setContent(content);
		m.setPhoneNumber(phone);
		m.setUserName(name);
		m.setGender(1);
		m.setUserID("7");
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage("com.miralin")
				.putExtra(PushConstants.EXTRA_MESSAGE, new Gson().toJson(m)));
		settle();
	}

	private ShadowNotificationManager notices()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Waits for the receiver's notification, checks its text and clears it. */
	private Notification notice(String text)
	{
		await(() -> notices().size() > 0);
		assertEquals(1, notices().size());
		Notification n = notices().getNotification(0);
		assertEquals(text, String.valueOf(shadowOf(n).getContentText()));
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		return n;
	}

	/** Taps the notification: checks the screen and its orderStatus extra, and starts it. */
	private Activity open(Notification n, Class<? extends Activity> screen, String orderStatus)
	{
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(orderStatus, intent.getStringExtra("orderStatus"));
		return loaded(start(screen, intent));
	}
}
