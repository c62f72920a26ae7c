/*
 * Drives the shipper's points mall, red-packet page, red-packet record and bank withdrawal through
 * JobTest's helpers against the class's local backend. Each test logs in a passenger with its own
 * phone number and seeds the backend's maps (points, welfare) under that number before starting a
 * screen, so no test reads another's seeds. The tests then assert on the bracketed texts from
 * texts(), the latest toast, the Intent a screen opened, and the backend's records after a submit.
 * The helpers at the end build welfare records, find a goods row's 兑换 button and replay a finger
 * pulling a list up.
 */
package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.miralin.app.AppContext;
import com.miralin.bean.PassengerRedListEntity;
import com.miralin.ui.HomePassengerTermsActivity;
import com.miralin.ui.ITraceableProduct;
import com.miralin.ui.PassengerFindConvertibleActivity;
import com.miralin.ui.PassengerFindConvertibleSuccessActivity;
import com.miralin.ui.PassengerFindHistoryListActivity;
import com.miralin.ui.PassengerFindListActivity;
import com.miralin.ui.PassengerRedActivity;
import com.miralin.ui.PassengerRedRecordListActivity;
import com.miralin.ui.PassengerWithdrawalsActivity;
import com.miralin.ui.PassengerWithdrawalsSuccessActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The shipper's points mall, red packets and withdrawals; a tall screen shows every goods row. */
@Config(qualifiers = "h1000dp")
public class PointsJobsTest extends JobTest
{
	/**
	 * Nineteen digits the withdrawal accepts; withdrawToBankCard first types the same number with
	 * its last digit changed and expects that one refused.
	 */
	private static final String CARD = "6222021001123456789";

	/** The goods list with my points: sold-out and too-dear goods can't be redeemed; the terms page opens. */
	@Test
	public void goodsListAndMyPoints() throws Exception
	{
		loginAs("13900005001", "passenger", "孙丽");
		// Seeded after loginAs and before the screen starts, so the list's first load reads 500
		// for this phone.
		server.points.put("13900005001", 500);
		PassengerFindListActivity a = start(PassengerFindListActivity.class);
		String shown = texts(a);
		assertTrue(shown, shown.contains("[我的积分：][500]"));
		// The stock count comes from the backend's first goods entry, so the expected row follows
		// whatever number the backend holds.
		assertTrue(shown, shown.contains("[车载手机支架][200积分][剩余可兑换数量" + server.goods.get(0).getGoodsNumber() + "][兑换]"));
		assertTrue(shown, shown.contains("[保温杯][300积分][剩余可兑换数量0][兑换]"));
		// 保温杯 shows 0 left, so its button is disabled.
		assertFalse(button(a, "保温杯").isEnabled());
		ListView goods = (ListView) a.findViewById(R.id.driver_order_list);
		// Passing the disabled 保温杯 row as convertView makes the adapter recycle it for row 0
		// (车载手机支架, in stock); the next line checks the recycled button is enabled again and keeps
		// no state from the sold-out row.
		View reused = goods.getAdapter().getView(0, row(a, "[保温杯]"), goods);
		assertTrue(reused.findViewById(R.id.passenger_find_item_convertible_btn).isEnabled());

		// performClick is called directly with no settle(), so the toast and the absence of an
		// Intent are the button's immediate result with 500 points.
		button(a, "汽车坐垫").performClick();
		assertEquals("您的积分余额不足", ShadowToast.getTextOfLatestToast());
		// opened() takes the next started Intent; null means the refused tap opened no screen.
		assertNull(opened(a));
		button(a, "车载手机支架").performClick();
		Intent next = opened(a);
		assertEquals(PassengerFindConvertibleActivity.class.getName(), next.getComponent().getClassName());
		// The Intent names the good by its id, G001, the same extra redeemPoints starts the redeem
		// screen with.
		assertEquals("G001", next.getStringExtra("goodsID"));

		click(a, R.id.passenger_find_points_rule);
		next = opened(a);
		assertEquals(HomePassengerTermsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(texts(start(HomePassengerTermsActivity.class, next)).contains("[积分细则]"));
	}

	/** Redeem points for a good: a missing address is refused, then points and stock go down and the success screen shows it. */
	@Test
	public void redeemPoints() throws Exception
	{
		loginAs("13900005101", "passenger", "周敏");
		server.points.put("13900005101", 1000);
		// The goodsID extra selects the good as the list's 兑换 button would.
		PassengerFindConvertibleActivity a = start(PassengerFindConvertibleActivity.class, new Intent().putExtra("goodsID", "G001"));
		String shown = texts(a);
		assertTrue(shown, shown.contains("[车载手机支架]") && shown.contains("[200]"));
		// Name and phone come prefilled from the login, so only the address is left empty.
		assertTrue(shown, shown.contains("[周敏][联系电话][13900005101]"));

		// The first confirm has no address and must be refused before anything is sent.
		click(a, R.id.passenger_find_convertible_makesure);
		assertEquals("请填写收货详细地址", ShadowToast.getTextOfLatestToast());
		// The recipient name is changed, and the success screen must show the typed name, not the
		// account's.
		type(a, R.id.passenger_find_convertible_name, "周敏母亲");
		type(a, R.id.passenger_find_convertible_address, "济宁市嘉祥县建设路8号");
		click(a, R.id.passenger_find_convertible_makesure);
		Intent next = opened(a);
		assertEquals(PassengerFindConvertibleSuccessActivity.class.getName(), next.getComponent().getClassName());
		shown = texts(start(PassengerFindConvertibleSuccessActivity.class, next));
		assertTrue(shown, shown.contains("[周敏母亲]") && shown.contains("[车载手机支架][200]"));
		// 1000 seeded minus the 200-point good gives 800 left on the backend.
		assertEquals(800, (int) server.points.get("13900005101"));
	}

	/** The redemption history, four a page; a pull at the end loads the next page. */
	@Test
	public void redemptionHistory() throws Exception
	{
		String phone = "13900005201";
		loginAs(phone, "passenger", "吴刚");
		server.points.put(phone, 5000);
		// Five redemptions are made through the app's own call, not the screen, so the history has
		// one more record than its four-row first page.
		String[] bought = { "G001", "G002", "G001", "G003", "G001" };
		for (String goods : bought)
			assertTrue(AppContext.SureConvertible(app, phone, phone, "吴刚", "嘉祥县", goods).isSuccess());

		// loaded() is needed because the pull-to-refresh list starts its first load only after a
		// delay.
		PassengerFindHistoryListActivity a = loaded(start(PassengerFindHistoryListActivity.class));
		// The rows live in the wrapped ListView, not in the PullToRefreshListView itself.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.driver_order_list)).getRefreshableView();
		assertEquals(4, list.getAdapter().getCount());
		String shown = texts(a);
		assertTrue(shown, shown.contains("[车载手机支架][消耗200积分][G001]"));
		assertTrue(shown, shown.contains("[加油卡50元][消耗1500积分][G003]"));

		// The gesture goes to the wrapper, which turns a pull past the end into a next-page load.
		pullUp(a.findViewById(R.id.driver_order_list));
		// The first page held 4 and the second adds the fifth: 4 + 1 = 5.
		assertEquals(5, list.getAdapter().getCount());
	}

	/** The red-packet page loads and registers its bridge: the page reads the phone and opens the withdrawal; 明细 opens the record. */
	@Test
	public void redPacketPageBridge() throws Exception
	{
		loginAs("13900005301", "passenger", "郑华");
		PassengerRedActivity a = start(PassengerRedActivity.class);
		assertTrue(texts(a).contains("[我的红包][明细]"));
		WebView page = (WebView) a.findViewById(R.id.myWebView);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/rotate/index.html"));
		// The page's script reaches Java through the object registered under this name; callJava
		// must hand back the logged-in phone.
		ITraceableProduct bridge = (ITraceableProduct) shadowOf(page).getJavascriptInterface("getUserPhone");
		assertEquals("13900005301", bridge.callJava());

		// Called as the page's script would call it; the amount string travels unchanged as the
		// "money" extra.
		bridge.jump("12.50");
		Intent next = opened(a);
		assertEquals(PassengerWithdrawalsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("12.50", next.getStringExtra("money"));

		// The title bar's right button is 明细.
		click(a, R.id.tt_base_right);
		assertEquals(PassengerRedRecordListActivity.class.getName(), opened(a).getComponent().getClassName());
	}

	/** The red-packet record: winnings with "+", withdrawals with "-". */
	@Test
	public void redPacketRecord() throws Exception
	{
		String phone = "13900005401";
		loginAs(phone, "passenger", "冯雪");
		List<PassengerRedListEntity> flow = new ArrayList<PassengerRedListEntity>();
		// Manner "1" shows a minus and manner "0" a plus, as the asserts below require.
		flow.add(welfare("提现", "3.00", "1", "2024-05-03 09:00:00"));
		flow.add(welfare("幸运转盘红包", "5.50", "0", "2024-05-02 18:30:00"));
		server.welfare.put(phone, flow);

		PassengerRedRecordListActivity a = start(PassengerRedRecordListActivity.class);
		String shown = texts(a);
		assertTrue(shown, shown.contains("[我的抽奖明细]"));
		assertTrue(shown, shown.contains("[提现][2024-05-03 09:00:00][-][3.00]"));
		assertTrue(shown, shown.contains("[幸运转盘红包][2024-05-02 18:30:00][+][5.50]"));
	}

	/** Withdraw a balance to a bank card: a mistyped card number is refused first, then it pays out. */
	@Test
	public void withdrawToBankCard() throws Exception
	{
		String phone = "13900005501";
		loginAs(phone, "passenger", "陈刚");
		// A fresh list holding one 20.00 winning; the amount withdrawn, 15.00, comes from the
		// Intent's "money" extra.
		server.welfare.put(phone, new ArrayList<PassengerRedListEntity>());
		server.welfare.get(phone).add(welfare("注册红包", "20.00", "0", "2024-05-01 08:00:00"));
		PassengerWithdrawalsActivity a = start(PassengerWithdrawalsActivity.class, new Intent().putExtra("money", "15.00"));
		((Spinner) a.findViewById(R.id.passenger_withdrawals_bank)).setSelection(4);
		settle();
		type(a, R.id.passenger_withdrawals_name, "陈刚");
		type(a, R.id.passenger_withdrawals_card_number, "6222021001123456788");
		type(a, R.id.passenger_withdrawals_open_an_bank, "嘉祥支行");
		// The contact phone differs from the account phone, and the SMS code is sent to it and
		// read back for it.
		type(a, R.id.passenger_withdrawals_phone, "13900005599");
		click(a, R.id.passenger_withdrawals_get_code);
		// Right after a code is requested, the button stays disabled.
		assertFalse(a.findViewById(R.id.passenger_withdrawals_get_code).isEnabled());
		type(a, R.id.passenger_withdrawals_code, server.lastSmsCode("13900005599"));
		click(a, R.id.passenger_withdrawals_save);
		// The mistyped card is refused on the device, and the next line checks no withdrawal
		// reached the backend.
		assertEquals("请正确填写提现卡号", ShadowToast.getTextOfLatestToast());
		assertTrue(server.withdrawals.isEmpty());

		// Only the card number is retyped; bank, name, branch, phone and code stay from the first
		// try.
		type(a, R.id.passenger_withdrawals_card_number, CARD);
		click(a, R.id.passenger_withdrawals_save);
		Intent next = opened(a);
		assertEquals(PassengerWithdrawalsSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(texts(start(PassengerWithdrawalsSuccessActivity.class, next)).contains("[提现成功]"));
		// The first and only withdrawal the backend recorded.
		Map<String, String> w = server.withdrawals.get(0);
		assertEquals("中国建设银行", w.get("bank"));
		assertEquals(CARD, w.get("cardNumber"));
		assertEquals("陈刚", w.get("cardName"));
		assertEquals("15.00", w.get("money"));
		assertEquals("13900005599", w.get("contactPhone"));
		click(a, R.id.tt_base_left_back_arrow);
		assertEquals(PassengerRedActivity.class.getName(), opened(a).getComponent().getClassName());
	}

	/**
	 * One red-packet record; a manner of "0" is a winning and "1" a withdrawal in these tests.
	 */
	private static PassengerRedListEntity welfare(String title, String money, String manner, String time)
	{
		PassengerRedListEntity e = new PassengerRedListEntity();
		e.setTitle(title);
		e.setMoney(money);
		e.setManner(manner);
		e.setCreateTime(time);
		return e;
	}

	/** The 兑换 button of the goods row with this title. */
	private static View button(Activity screen, String title)
	{
		// The brackets make the title match a whole TextView's text, so a title that is part of a
		// longer one does not match.
		return row(screen, "[" + title + "]").findViewById(R.id.passenger_find_item_convertible_btn);
	}

	/** A finger pulls the list up past its end and lets go. */
	private static void pullUp(View list)
	{
		// DOWN 10 px above the bottom, MOVE 300 px up at 50 ms, UP there at 100 ms; all three
		// share the down time t, then settle() lets the page load that the release starts finish.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 300, 0));
		settle();
	}
}
