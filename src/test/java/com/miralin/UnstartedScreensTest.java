package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.app.AppContext;
import com.miralin.bean.Order;
import com.miralin.ui.CarSortActivity;
import com.miralin.ui.CheckVersionActivity;
import com.miralin.ui.DriverCommentDetailActivity;
import com.miralin.ui.DriverCommentListActivity;
import com.miralin.ui.DriverProcessActivity;
import com.miralin.ui.DriverUserSettingActivity;
import com.miralin.ui.IntroductionActivity;
import com.miralin.ui.PassengerDliverActivity;
import com.miralin.ui.PassengerDliverNotificationActivity;
import com.miralin.ui.PassengerFaceActivity;
import com.miralin.ui.PassengerProcessActivity;
import com.miralin.ui.PassengerRealNameActivity;
import com.miralin.ui.PassengerRedActivity;
import com.miralin.ui.PassengerUserSettingActivity;
import com.miralin.ui.PhotoTakeActivity;
import com.miralin.ui.UserLoginActivity;
import com.miralin.ui.UserRegisterTipActivity;
import com.miralin.ui.UserShareActivity;
import com.miralin.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens that no first-commit code starts, each started by the Intent the Android host would send. */
public class UnstartedScreensTest extends JobTest
{
	/** A shipper's order taken by a driver, moved on by both apps' own calls up to the given step; returns its number. */
	private String order(String shipper, String driver, String... steps) throws Exception
	{
		loginAs(driver, "driver", "王师傅");
		loginAs(shipper, "passenger", "李女士");
		String device = CommonUtil.getDeviceId(app);
		Order o = new Order();
		o.setStartName("嘉祥县城");
		o.setEndName("梁宝寺镇");
		o.setLading("化肥");
		o.setPrice(80d);
		o.setDeliverTimeStart("2030-05-01T08:00:00");
		o.setDeliverTimeStart2("2030-05-01T10:00:00");
		o.setDeliverTimeEnd("2030-05-01T18:00:00");
		o.setReciveUserName("赵先生");
		String number = publish(shipper, o);
		take(shipper, driver, number);
		for (String step : steps)
		{
			boolean done = step.equals("handOver") ? AppContext.CustomerEnsureSendGoods(app, device, shipper, number).isSuccess()
					: step.equals("receive") ? AppContext.EnsureRevicedGoods(app, device, driver, number).isSuccess()
					: step.equals("road") ? AppContext.StartSendGoods(app, device, driver, number).isSuccess()
					: step.equals("deliver") ? AppContext.EnsureComplete(app, device, driver, number, server.orders.get(number).getApKey()).isSuccess()
					: AppContext.AppraiseOrder(app, device, driver, number, 4.5, "货主很守时").isSuccess();
			assertTrue(step, done);
		}
		return number;
	}

	/** Acts as the given account from here on, as that person's app would after login. */
	private void actAs(String phone, String role)
	{
		app.setProperty("user_phone", phone);
		app.setProperty("userRole", role);
	}

	private static Intent process(String orderStatus, String orderNumber)
	{
		return new Intent().putExtra("orderStatus", orderStatus).putExtra("orderNumber", orderNumber);
	}

	/** The driver's process screen: the order's flow, 我已上路 sends it on the road, the receipt code completes it (empty code refused). */
	@Test
	public void driverProcessStartsDeliveryAndConfirmsWithTheReceiptCode() throws Exception
	{
		String number = order("13800140001", "13900140001", "handOver", "receive");
		actAs("13900140001", "driver");

		leaveWhileLoading(DriverProcessActivity.class, process("3", number));
		DriverProcessActivity received = start(DriverProcessActivity.class, process("3", number));
		assertTrue(texts(received), texts(received).contains("[订单处理]"));
		assertTrue(texts(received), texts(received).contains("[货主已交付货物请于2030年05月01日 18时00分前送达]"));
		click(received, R.id.btn_flow_transfer);
		assertEquals(4, server.orders.get(number).getOrderState());
		assertTrue(received.isFinishing());

		DriverProcessActivity onRoad = start(DriverProcessActivity.class, process("4", number));
		assertTrue(texts(onRoad), texts(onRoad).contains("开始运送货物]"));
		click(onRoad, R.id.btn_flow_complete);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
		settle();
		assertEquals("请输入收货验证码", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.message_input)).setText("000000");
		dialog.findViewById(R.id.positiveButton).performClick();
		settle();
		assertEquals("收货验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.orders.get(number).getOrderState());
		((TextView) dialog.findViewById(R.id.message_input)).setText(server.orders.get(number).getApKey());
		dialog.findViewById(R.id.positiveButton).performClick();
		settle();
		assertEquals(5, server.orders.get(number).getOrderState());
		assertTrue(onRoad.isFinishing());
	}

	/** The shipper's process screen: the driver's pickup window, then 交付货物 leads to the face-to-face hand-over, which the backend records. */
	@Test
	public void shipperProcessHandsTheGoodsOver() throws Exception
	{
		String number = order("13800140002", "13900140002");
		actAs("13800140002", "passenger");
		leaveWhileLoading(PassengerProcessActivity.class, process("2", number));

		PassengerProcessActivity process = start(PassengerProcessActivity.class, process("2", number));
		assertTrue(texts(process), texts(process).contains("[车主王师傅将于2030-05-01 08时~2030-05-01 10时上门收取货物，请备货]"));
		click(process, R.id.btn_flow_receive);
		assertEquals("2", app.getProperty(number + "_orderStatus"));

		PassengerFaceActivity face = follow(process, PassengerFaceActivity.class);
		click(face, R.id.passenger_face_state_btn);
		assertEquals(7, server.orders.get(number).getOrderState());
		assertTrue(texts(face), texts(face).contains("[正在等待车主点击收货]"));
	}

	/** Real-name form: name, ID number and the two ID photo slots; a slot opens the photo step for its side, unless only viewing. */
	@Test
	public void realNameFormOpensTheIdPhotoStep()
	{
		PassengerRealNameActivity form = start(PassengerRealNameActivity.class);
		assertTrue(texts(form), texts(form).contains("[实名认证]") && texts(form).contains("[身份证正面]"));
		click(form, R.id.passenger_red_real_oppositeid);
		Intent photo = opened(form);
		assertEquals(PhotoTakeActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("opposite", photo.getStringExtra("photoType"));
		click(form, R.id.tt_base_left_back);
		assertEquals(PassengerRedActivity.class.getName(), opened(form).getComponent().getClassName());

		PassengerRealNameActivity view = start(PassengerRealNameActivity.class, new Intent().putExtra("isOnlyView", "true"));
		click(view, R.id.passenger_red_real_positiveid);
		assertNull(opened(view));
	}

	/** Comment list and its detail: the list's rows open the detail, which shows the driver's rating of the order from the backend. */
	@Test
	public void commentListOpensTheRatingDetail() throws Exception
	{
		leaveWhileLoading(DriverCommentListActivity.class, new Intent());
		DriverCommentListActivity list = start(DriverCommentListActivity.class);
		assertTrue(texts(list), texts(list).contains("[评价列表]") && texts(list).contains("[货主很热情]"));
		ListView rows = (ListView) list.findViewById(R.id.driver_comment_list);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(DriverCommentDetailActivity.class.getName(), opened(list).getComponent().getClassName());

		String number = order("13800140004", "13900140004", "handOver", "receive", "road", "deliver", "rate");
		actAs("13800140004", "passenger");
		DriverCommentDetailActivity detail = start(DriverCommentDetailActivity.class,
				new Intent().putExtra("orderNumber", number).putExtra("driverPhone", "13900140004"));
		String shown = texts(detail);
		assertTrue(shown, shown.contains("[车主：王师傅]") && shown.contains("[车主联系方式：13900140004]"));
		assertTrue(shown, shown.contains("[起始地：嘉祥县城]") && shown.contains("[目的地：梁宝寺镇]") && shown.contains("[货主很守时]"));
		click(detail, R.id.action_btn);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
	}

	/** The two settings screens (更多): each opens its role's guide, the version check and sharing. */
	@Test
	public void settingsScreensOpenTheRolesGuideVersionCheckAndShare()
	{
		DriverUserSettingActivity driver = start(DriverUserSettingActivity.class);
		assertTrue(texts(driver), texts(driver).contains("[更多]"));
		click(driver, R.id.setting_introduction);
		assertEquals("driver", opened(driver).getStringExtra("introductionType"));

		PassengerUserSettingActivity passenger = start(PassengerUserSettingActivity.class);
		click(passenger, R.id.setting_introduction);
		assertEquals("passenger", opened(passenger).getStringExtra("introductionType"));
		click(passenger, R.id.setting_check_version);
		assertEquals(CheckVersionActivity.class.getName(), opened(passenger).getComponent().getClassName());
		click(passenger, R.id.setting_share);
		assertEquals(UserShareActivity.class.getName(), opened(passenger).getComponent().getClassName());
	}

	/** Introduction: the role's guide title over the service agreement; back closes it. */
	@Test
	public void introductionShowsTheRolesGuide()
	{
		IntroductionActivity guide = start(IntroductionActivity.class, new Intent().putExtra("introductionType", "driver"));
		assertTrue(texts(guide), texts(guide).contains("[车主攻略]") && texts(guide).contains("[用户服务协议]"));
		click(guide, R.id.tt_base_left_back);
		assertTrue(guide.isFinishing());
	}

	/** Register tip: its buttons answer, and 返回 leaves for the login screen. */
	@Test
	public void registerTipBackGoesToLogin()
	{
		UserRegisterTipActivity tip = start(UserRegisterTipActivity.class);
		click(tip, R.id.register_tip_not_published_route);
		assertEquals("以后发布", ShadowToast.getTextOfLatestToast());
		click(tip, R.id.ivTitleBtnLeft);
		assertEquals(UserLoginActivity.class.getName(), opened(tip).getComponent().getClassName());
		assertTrue(tip.isFinishing());
	}

	/** Car sort: the vehicle-type screen shows its title and closes on back. */
	@Test
	public void carSortShowsItsTitleAndCloses()
	{
		CarSortActivity sort = start(CarSortActivity.class);
		assertTrue(texts(sort), texts(sort).contains("[选择车型]"));
		assertFalse(sort.isFinishing());
		click(sort, R.id.tt_base_left_back_arrow);
		assertTrue(sort.isFinishing());
	}

	/** Shipping notice (发货须知): its button goes on to the publish form. */
	@Test
	public void shippingNoticeGoesOnToThePublishForm() throws Exception
	{
		loginAs("13800140009", "passenger", "周先生");
		PassengerDliverNotificationActivity notice = start(PassengerDliverNotificationActivity.class);
		assertTrue(texts(notice), texts(notice).contains("[发货须知]"));
		click(notice, R.id.dliver_notification_btn);
		PassengerDliverActivity form = follow(notice, PassengerDliverActivity.class);
		assertTrue(texts(form), texts(form).contains("[我要发货]"));
		assertFalse(notice.isFinishing());
	}
}
