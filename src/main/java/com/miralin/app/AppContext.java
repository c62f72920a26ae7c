/*
 * Application object that onCreate sets up once per process. It stores itself for getInstance,
 * opens the private preference file, gives ImageLoader memory and disk caching by default, and
 * chains a crash-log handler in front of the existing uncaught-exception handler. The property
 * helpers depend on onCreate having run first. The static endpoint wrappers only pair field names
 * with arguments and pass them to post, which sends a URL-encoded form and turns the JSON reply
 * into a Result or an AppException. Static helpers also track open Activities and filter order
 * lists that were already fetched.
 */
package com.miralin.app;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miralin.bean.CarPrivance;
import com.miralin.bean.DriverOrderCountByAddressResult;
import com.miralin.bean.DriverRelOrder;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.config.Constants;
import com.miralin.config.Constants.ServiceUrl;
import com.miralin.utils.StreamTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局应用程序类：保存配置、管理 Activity 栈、访问服务器接口。
 */
public class AppContext extends Application {

	/**
	 * Every property method reads and writes this single private preference file.
	 */
	private static final String PREFS_NAME = "app_config";
	private static final String UTF_8 = "UTF-8";
	/**
	 * Connect timeout in milliseconds (15 s); TIMEOUT_SOCKET is the read timeout (30 s).
	 */
	private static final int TIMEOUT_CONNECTION = 15000;
	private static final int TIMEOUT_SOCKET = 30000;
	/**
	 * One Gson instance is shared by every post call.
	 */
	private static final Gson GSON = new Gson();
	/** 车牌省份：全称与简称一一对应，顺序固定 */
	private static final String[] PRIVANCE_NAMES = { "北京", "天津", "上海", "重庆", "河北", "河南",
			"云南", "辽宁", "黑龙江", "湖南", "安徽", "山东", "新疆", "江苏", "浙江", "江西", "湖北",
			"广西", "甘肃", "山西", "内蒙古", "陕西", "吉林", "福建", "贵州", "广东", "青海", "西藏",
			"四川", "宁夏", "海南" };
	/**
	 * Character i is the short name of PRIVANCE_NAMES[i]; both hold 31 entries. A new province
	 * must be added at the same index in both, or substring in getAllCarPrivance goes out of
	 * range.
	 */
	private static final String PRIVANCE_SIMPLE_NAMES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

	/**
	 * Null until onCreate runs.
	 */
	private static AppContext instance;
	/**
	 * Static, so it outlives any single Activity; entries come only from addActivity.
	 */
	private static final Stack<Activity> activityStack = new Stack<Activity>();

	private SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		// The instanceof check stops a second CrashLogHandler from wrapping an existing one, so
		// each crash is logged once.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogHandler)) {
			// The handler that was installed before becomes next, so the prior behavior still runs
			// after the log is written.
			Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(
					Thread.getDefaultUncaughtExceptionHandler()));
		}
	}

	/**
	 * Returns null if called before onCreate.
	 */
	public static AppContext getInstance() {
		return instance;
	}

	// ---------------------------------------------------------------- 配置

	/** 读取配置，不存在时返回 null */
	public String getProperty(String key) {
		// The null default lets callers tell a missing key from a stored value.
		return preferences.getString(key, null);
	}

	/** 保存配置；value 为 null 时删除该项 */
	public void setProperty(String key, String value) {
		// commit writes synchronously, so the calling thread waits until the value is on disk.
		preferences.edit().putString(key, value).commit();
	}

	public boolean containsProperty(String key) {
		return preferences.contains(key);
	}

	public void removeProperty(String key) {
		preferences.edit().remove(key).commit();
	}

	/** 是否自动检查新版本（perf_checkup 不为 "false"） */
	public boolean isCheckUp() {
		// A missing key reads as null and counts as enabled; only the exact string "false" turns
		// checking off.
		return !"false".equals(getProperty("perf_checkup"));
	}

	// ---------------------------------------------------------------- 网络、电话

	public boolean isNetworkConnected() {
		return getNetworkType() != 0;
	}

	/** 0：没有网络；1：WIFI；2：其他网络 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected network that is not Wi-Fi, mobile or otherwise, maps to 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** 打开拨号界面 */
	public void startPhone(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// NEW_TASK is required because the dial screen starts from the application context, not
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// ---------------------------------------------------------------- Activity 栈

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束该 Activity 及栈中同类的 Activity */
	public void finishActivityByName(Activity activity) {
		// Removal goes through the iterator, so deleting entries during the loop does not throw
		// ConcurrentModificationException.
		Iterator<Activity> iterator = activityStack.iterator();
		while (iterator.hasNext()) {
			Activity a = iterator.next();
			if (a.getClass().equals(activity.getClass())) {
				iterator.remove();
				// Matching is by exact runtime class, so every open instance of that screen is
				// closed, not just the one passed in.
				a.finish();
			}
		}
		// The given activity is finished even if it was never added to the stack.
		activity.finish();
	}

	/** 结束所有 Activity（退出程序） */
	public void finishAll() {
		while (!activityStack.isEmpty()) {
			// Pops from the top, so the most recently added Activity finishes first, and the stack
			// is empty afterwards.
			activityStack.pop().finish();
		}
	}

	// ---------------------------------------------------------------- 崩溃日志

	/** 未捕获的异常写入 CountryTrack/Log，下次启动时由 WelcomeActivity 上传 */
	private static class CrashLogHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * The handler that was installed before this one; it may be null.
		 */
		private final Thread.UncaughtExceptionHandler next;

		CrashLogHandler(Thread.UncaughtExceptionHandler next) {
			this.next = next;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				StringWriter text = new StringWriter();
				PrintWriter writer = new PrintWriter(text);
				// The first line records the local time, the device manufacturer and model, and
				// the Android release; the stack trace follows.
				writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
						+ " " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
				ex.printStackTrace(writer);
				writer.close();
				// The millisecond timestamp in the name gives each crash its own file.
				String name = Constants.DB_LOG_PATH + "/crash_" + System.currentTimeMillis() + ".log";
				FileHelper.CreateSDDir(Constants.DB_LOG_PATH);
				File file = FileHelper.createSDFile(name);
				FileHelper.writeFile(text.toString(), file);
			} catch (Exception e) {
				// A failure while writing the log is only printed, so the chained handler below
				// still runs.
				e.printStackTrace();
			}
			if (next != null) {
				next.uncaughtException(thread, ex);
			}
		}
	}

	// ---------------------------------------------------------------- 服务器访问

	/**
	 * 以表单（application/x-www-form-urlencoded, UTF-8）POST 到 url，解析返回的 Result。
	 * params 依次为参数名和值，值为 null 的参数不发送。网络、HTTP 状态码或解析错误时抛出 AppException。
	 */
	private static Result post(String url, Object... params) throws AppException {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Walks the arguments two at a time as name and value; a trailing name without a value
			// is ignored. Example: ("a", 1, "b", null, "c") yields "a=1", because b's null value
			// is skipped and the loop stops before c.
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] != null) {
					// Only values are URL-encoded, and names go out as given. Numbers become text
					// via String.valueOf, e.g. int 3 becomes "3" and double 150 becomes "150.0".
					// The '&' is left out before the first pair that is actually written.
					form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
							.append(URLEncoder.encode(String.valueOf(params[i + 1]), UTF_8));
				}
			}
			// With no pairs written, the body is empty and is sent with a length of 0.
			byte[] body = form.toString().getBytes(UTF_8);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setReadTimeout(TIMEOUT_SOCKET);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Fixed-length mode sends a Content-Length of exactly body.length bytes and streams
			// without buffering.
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, becomes an HTTP error.
			if (status != HttpURLConnection.HTTP_OK) {
				throw AppException.http(status);
			}
			Result result = GSON.fromJson(new String(StreamTool.read(conn.getInputStream()), UTF_8), Result.class);
			// Gson returns null for an empty reply body; that case is reported as a JSON error
			// rather than returned.
			if (result == null) {
				throw AppException.json(null);
			}
			return result;
		} catch (JsonParseException e) {
			throw AppException.json(e);
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			// Runs after success and after every failure path, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 账户、个人信息

	public static Result DriverLogin(AppContext appContext, String phoneID, String phoneNumber, String password, String validCode) throws AppException {
		// Like every wrapper below, it passes its URL and field names to post; a null argument
		// leaves that field out of the form.
		return post(ServiceUrl.DRIVER_LOGIN, "phoneID", phoneID, "phoneNumber", phoneNumber, "password", password, "validCode", validCode);
	}

	public static Result customerLogin(AppContext appContext, String phoneID, String phoneNumber, String password, String validCode) throws AppException {
		return post(ServiceUrl.CUSTOMER_LOGIN_JAVA, "phoneID", phoneID, "phoneNumber", phoneNumber, "password", password, "validCode", validCode);
	}

	public static Result driverRegister(AppContext appContext, String phoneID, String phoneNumber, String password, String validCode, String userName, String registerAddress, int gender) throws AppException {
		return post(ServiceUrl.DRIVER_REGISTER, "phoneID", phoneID, "phoneNumber", phoneNumber, "password", password, "validCode", validCode, "userName", userName, "registerAddress", registerAddress, "gender", gender);
	}

	public static Result customerRegister(AppContext appContext, String phoneID, String phoneNumber, String password, String validCode, String userName, String registerAddress, int gender) throws AppException {
		return post(ServiceUrl.CUSTOMER_REGISTER, "phoneID", phoneID, "phoneNumber", phoneNumber, "password", password, "validCode", validCode, "userName", userName, "registerAddress", registerAddress, "gender", gender);
	}

	public static Result SendValidCode(AppContext appContext, String phoneID, String phoneNumber) throws AppException {
		return post(ServiceUrl.DRIVER_SENDVALIDCODE, "phoneID", phoneID, "phoneNumber", phoneNumber);
	}

	public static Result customerSendValidCode(AppContext appContext, String phoneID, String phoneNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_SENDVALIDCODE, "phoneID", phoneID, "phoneNumber", phoneNumber);
	}

	public static Result GetUser(AppContext appContext, String phoneID, String phoneNumber) throws AppException {
		return post(ServiceUrl.DRIVER_GETUSER, "phoneID", phoneID, "phoneNumber", phoneNumber);
	}

	public static Result customerGetUser(AppContext appContext, String phoneID, String phoneNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_GETUSER, "phoneID", phoneID, "phoneNumber", phoneNumber);
	}

	public static Result UpdateUserID(AppContext appContext, String phoneID, String phoneNumber, String userId, String channelId, String deviceType) throws AppException {
		// The userId and channelId arguments go out under the server's field names b_UserID and
		// b_Channel.
		return post(ServiceUrl.DRIVER_UPDATEUSERID, "phoneID", phoneID, "phoneNumber", phoneNumber, "b_UserID", userId, "b_Channel", channelId, "deviceType", deviceType);
	}

	public static Result customerUpdateUserID(AppContext appContext, String phoneID, String phoneNumber, String userId, String channelId, String deviceType) throws AppException {
		return post(ServiceUrl.CUSTOMER_UPDATEUSERID, "phoneID", phoneID, "phoneNumber", phoneNumber, "b_UserID", userId, "b_Channel", channelId, "deviceType", deviceType);
	}

	public static Result UpdateUserInfo(AppContext appContext, String phoneID, String phoneNumber, String user) throws AppException {
		return post(ServiceUrl.DRIVER_UPDATEUSERINFO, "phoneID", phoneID, "phoneNumber", phoneNumber, "user", user);
	}

	public static Result customerUpdateUserInfo(AppContext appContext, String phoneID, String phoneNumber, String user) throws AppException {
		return post(ServiceUrl.CUSTOMER_UPDATEUSERINFO, "phoneID", phoneID, "phoneNumber", phoneNumber, "user", user);
	}

	public static Result GetDriver(AppContext appContext, String phoneID, String phoneNumber) throws AppException {
		return post(ServiceUrl.DRIVER_GETDRIVER, "phoneID", phoneID, "phoneNumber", phoneNumber);
	}

	public static Result UpdateDriverInfo(AppContext appContext, String phoneID, String phoneNumber, String driver) throws AppException {
		return post(ServiceUrl.DRIVER_UPDATEDRIVERINFO, "phoneID", phoneID, "phoneNumber", phoneNumber, "driver", driver);
	}

	public static Result CustomerKaiTong(AppContext appContext, String phoneID, String phoneNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_KAITONG, "phoneID", phoneID, "phoneNumber", phoneNumber);
	}

	public static Result UploadImage(AppContext appContext, String phoneID, String phoneNumber, String image, int imageType) throws AppException {
		return post(ServiceUrl.DRIVER_UPLOADIMAGE, "phoneID", phoneID, "phoneNumber", phoneNumber, "image", image, "imageType", imageType);
	}

	public static Result customerUploadImage(AppContext appContext, String phoneID, String phoneNumber, String image, int imageType) throws AppException {
		return post(ServiceUrl.CUSTOMER_UPLOADIMAGE, "phoneID", phoneID, "phoneNumber", phoneNumber, "image", image, "imageType", imageType);
	}

	public static Result SubmitValid(AppContext appContext, String phoneID, String phoneNumber) throws AppException {
		return post(ServiceUrl.DRIVER_SUBMITVALID, "phoneID", phoneID, "phoneNumber", phoneNumber);
	}

	public static Result GetOtherUserBaseInfo(AppContext appContext, String phoneID, String phoneNumber, String otherPhoneNumber) throws AppException {
		return post(ServiceUrl.DRIVER_GETOTHERUSERBASEINFO, "phoneID", phoneID, "phoneNumber", phoneNumber, "otherPhoneNumber", otherPhoneNumber);
	}

	public static Result customerGetOtherUserBaseInfo(AppContext appContext, String phoneID, String phoneNumber, String otherPhoneNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_GETOTHERUSERBASEINFO, "phoneID", phoneID, "phoneNumber", phoneNumber, "otherPhoneNumber", otherPhoneNumber);
	}

	public static Result customerGetOtherUserImage(AppContext appContext, String phoneID, String phoneNumber, String otherPhoneNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_GETOTHERUSERIMAGE, "phoneID", phoneID, "phoneNumber", phoneNumber, "otherPhoneNumber", otherPhoneNumber);
	}

	public static Result customerGetAllArea(AppContext appContext) throws AppException {
		// Sends no fields, so the request body is empty.
		return post(ServiceUrl.CUSTOMER_GETALLAREA);
	}

	// 车主线路

	public static Result CombineLine(AppContext appContext, String phoneID, String phoneNumber, String driverLine) throws AppException {
		return post(ServiceUrl.DRIVER_COMBINELINE, "phoneID", phoneID, "phoneNumber", phoneNumber, "driverLine", driverLine);
	}

	public static Result DeleteLine(AppContext appContext, String phoneID, String phoneNumber, String id) throws AppException {
		return post(ServiceUrl.DRIVER_DELETELINE, "phoneID", phoneID, "phoneNumber", phoneNumber, "id", id);
	}

	// 订单列表、订单数

	public static Result GetOrderByState(AppContext appContext, String phoneID, String phoneNumber, String orderStates, int pageIndex, int pageSize, String updateTime) throws AppException {
		// The page numbers are sent as decimal text; a null updateTime leaves that field out.
		return post(ServiceUrl.DRIVER_GETORDERBYSTATE, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderStates", orderStates, "pageIndex", pageIndex, "pageSize", pageSize, "updateTime", updateTime);
	}

	public static Result customerGetOrderByState(AppContext appContext, String phoneID, String phoneNumber, String orderStates, int pageIndex, int pageSize, String updateTime) throws AppException {
		return post(ServiceUrl.CUSTOMER_GETORDERBYSTATE, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderStates", orderStates, "pageIndex", pageIndex, "pageSize", pageSize, "updateTime", updateTime);
	}

	public static Result DriverGetOrderCountByState(AppContext appContext, String phoneID, String phoneNumber, String orderStates) throws AppException {
		return post(ServiceUrl.DRIVER_GETORDERCOUNTBYSTATE, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderStates", orderStates);
	}

	public static Result CustomerGetOrderCountByState(AppContext appContext, String phoneID, String phoneNumber, String orderStates) throws AppException {
		return post(ServiceUrl.CUSTOMER_GETORDERCOUNTBYSTATE, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderStates", orderStates);
	}

	public static Result GetOrderCountByStateAndAddress(AppContext appContext, String phoneID, String phoneNumber, String orderStates) throws AppException {
		return post(ServiceUrl.DRIVER_GETORDERCOUNTBYSTATEANDADDRESS, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderStates", orderStates);
	}

	public static Result GetOrderByStateAndAddress(AppContext appContext, String phoneID, String phoneNumber, String orderStates, String address, String updateTime) throws AppException {
		return post(ServiceUrl.DRIVER_GETORDERBYSTATEANDADDRESS, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderStates", orderStates, "address", address, "updateTime", updateTime);
	}

	public static Result GetAppraiseOrders(AppContext appContext, String phoneID, String phoneNumber, int pageIndex, int pageSize, String updateTime) throws AppException {
		return post(ServiceUrl.DRIVER_GETAPPRAISEORDERS, "phoneID", phoneID, "phoneNumber", phoneNumber, "pageIndex", pageIndex, "pageSize", pageSize, "updateTime", updateTime);
	}

	public static Result GetDriverGather(AppContext appContext, String phoneID, String phoneNumber) throws AppException {
		return post(ServiceUrl.DRIVER_GETDRIVERGATHER, "phoneID", phoneID, "phoneNumber", phoneNumber);
	}

	// 单个订单

	public static Result GetOrder(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.DRIVER_GETORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result customerGetOrder(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_GETORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result GetOrderFlow(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.DRIVER_GETORDERFLOW, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result CustomerGetOrderFlow(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_GETORDERFLOW, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result GetAppraiseOrder(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.DRIVER_GETAPPRAISEORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result customerGetAppraiseOrder(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_GETAPPRAISEORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result customerGetOrderDriverInfoByNumber(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_GETORDERDRIVERINFOBYNUMBER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	// 订单操作

	public static Result customerAddNewOrder(AppContext appContext, String phoneID, String phoneNumber, String order) throws AppException {
		return post(ServiceUrl.CUSTOMER_ADDNEWORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "order", order);
	}

	public static Result driverAddNewOrder(AppContext appContext, String consignorName, String consignorPhone, String consignorPhone2, String phoneNumber, String order) throws AppException {
		// Unlike the other order calls, this one sends no phoneID; it sends the consignor's name
		// and two phone fields instead.
		return post(ServiceUrl.CUSTOMER_ADDNEWORDER_DRIVER, "consignorName", consignorName, "consignorPhone", consignorPhone, "consignorPhone2", consignorPhone2, "phoneNumber", phoneNumber, "order", order);
	}

	public static Result customerCancelOrder(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_CANCELORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result CustomerAddPrice(AppContext appContext, String phoneID, String phoneNumber, String orderNumber, double price) throws AppException {
		// The double price is sent via String.valueOf, e.g. 150.0 goes out as "150.0".
		return post(ServiceUrl.CUSTOMER_ADDPRICE, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber, "price", price);
	}

	public static Result EnsureOrder(AppContext appContext, String phoneID, String phoneNumber, String orderNumber, int orderQuotation) throws AppException {
		return post(ServiceUrl.DRIVER_ENSUREORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber, "orderQuotation", orderQuotation);
	}

	public static Result DiscardOrder(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.DRIVER_DISCARDORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result customerEnsureProcessOrderDriver(AppContext appContext, String phoneID, String phoneNumber, String orderNumber, String driverId) throws AppException {
		return post(ServiceUrl.CUSTOMER_ENSUREPROCESSORDERDRIVER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber, "driverId", driverId);
	}

	public static Result CustomerEnsureSendGoods(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.CUSTOMER_ENSURESENDGOODS, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result EnsureRevicedGoods(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.DRIVER_ENSUREREVICEDGOODS, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result StartSendGoods(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.DRIVER_STARTSENDGOODS, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result EnsureComplete(AppContext appContext, String phoneID, String phoneNumber, String orderNumber, String apKey) throws AppException {
		return post(ServiceUrl.DRIVER_ENSURECOMPLETE, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber, "apKey", apKey);
	}

	public static Result CompleteOrder(AppContext appContext, String phoneID, String phoneNumber, String orderNumber) throws AppException {
		return post(ServiceUrl.DRIVER_COMPLETEORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber);
	}

	public static Result CompleteOrderList(AppContext appContext, String phoneID, String phoneNumber, String address) throws AppException {
		return post(ServiceUrl.DRIVER_COMPLETEORDERLIST, "phoneID", phoneID, "phoneNumber", phoneNumber, "address", address);
	}

	public static Result AppraiseOrder(AppContext appContext, String phoneID, String phoneNumber, String orderNumber, double score, String content) throws AppException {
		return post(ServiceUrl.DRIVER_APPRAISEORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "orderNumber", orderNumber, "score", score, "content", content);
	}

	public static Result customerAppraiseOrder(AppContext appContext, String phoneID, String phoneNumber, double score, String orderNumber, int address, int complete, int time, String content) throws AppException {
		// score comes before orderNumber both in the signature and in the form, and address,
		// complete and time are sent as integers.
		return post(ServiceUrl.CUSTOMER_APPRAISEORDER, "phoneID", phoneID, "phoneNumber", phoneNumber, "score", score, "orderNumber", orderNumber, "address", address, "complete", complete, "time", time, "content", content);
	}

	public static Result customerRequestRoute(AppContext appContext, String phoneID, String phoneNumber, String start, String end, String areaCode) throws AppException {
		return post(ServiceUrl.CUSTOMER_REQUESTROUTE, "phoneID", phoneID, "phoneNumber", phoneNumber, "start", start, "end", end, "areaCode", areaCode);
	}

	// 积分商城、福利

	public static Result findGoodsList(AppContext appContext, String phoneNumber) throws AppException {
		return post(ServiceUrl.PASSENGER_POINTS_LIST, "phoneNumber", phoneNumber);
	}

	public static Result getPoints(AppContext appContext, String phoneNumber) throws AppException {
		return post(ServiceUrl.PASSENGER_GET_POINTS, "phoneNumber", phoneNumber);
	}

	public static Result Convertible(AppContext appContext, String goodsID, String phoneNumber) throws AppException {
		return post(ServiceUrl.PASSENGER_SURE_CONVERTIBLE, "goodsID", goodsID, "phoneNumber", phoneNumber);
	}

	public static Result SureConvertible(AppContext appContext, String phoneNumber, String userPhone, String userName, String address, String goodsID) throws AppException {
		return post(ServiceUrl.PASSENGER_MAKESURE_CONVERTIBLE, "phoneNumber", phoneNumber, "userPhone", userPhone, "userName", userName, "address", address, "goodsID", goodsID);
	}

	public static Result GetFindHistoryList(AppContext appContext, String phoneNumber, int pageIndex, int pageSize, String updateTime) throws AppException {
		return post(ServiceUrl.PASSENGER_CONVERTIBLE_LIST, "phoneNumber", phoneNumber, "pageIndex", pageIndex, "pageSize", pageSize, "updateTime", updateTime);
	}

	public static Result GetWelfareFlow(AppContext appContext, String phoneNumber, int pageIndex, int pageSize, String updateTime) throws AppException {
		return post(ServiceUrl.PASSENGER_GET_WELFAREFLOW, "phoneNumber", phoneNumber, "pageIndex", pageIndex, "pageSize", pageSize, "updateTime", updateTime);
	}

	public static Result getWithDarw(AppContext appContext, String phoneNumber, String bank, String cardNumber, String cardName, String contactPhone, String openBank, String money, String validCode) throws AppException {
		// money is a String and is sent as given after URL encoding, with no numeric formatting.
		return post(ServiceUrl.PASSENGER_GET_WITHDARW, "phoneNumber", phoneNumber, "bank", bank, "cardNumber", cardNumber, "cardName", cardName, "contactPhone", contactPhone, "openBank", openBank, "money", money, "validCode", validCode);
	}

	// ---------------------------------------------------------------- 本地数据与过滤

	/** 车牌省份列表，每次返回的顺序相同 */
	public static List<CarPrivance> getAllCarPrivance() {
		// Each call builds a new list of new objects, so callers may change the result without
		// affecting later calls.
		List<CarPrivance> list = new ArrayList<CarPrivance>();
		for (int i = 0; i < PRIVANCE_NAMES.length; i++) {
			CarPrivance privance = new CarPrivance();
			privance.setPrivanceName(PRIVANCE_NAMES[i]);
			// substring(i, i + 1) takes the single character at index i, e.g. i = 2 gives 沪 for
			// 上海.
			privance.setSimpleName(PRIVANCE_SIMPLE_NAMES.substring(i, i + 1));
			list.add(privance);
		}
		return list;
	}

	/** 去掉当前登录用户自己发布的订单 */
	public static List<Order> getFilterOrderListByUserPhone(List<Order> orderList, String phone) {
		if (orderList == null) {
			// A null list returns null, unlike passengerGetDriverRelOrdersByState, which returns
			// an empty list.
			return null;
		}
		List<Order> list = new ArrayList<Order>();
		for (Order order : orderList) {
			// A null phone keeps every order; an order whose guest phone is null is also kept,
			// since equals with null is false.
			if (phone == null || !phone.equals(order.getGuestUserPhoneNumber())) {
				list.add(order);
			}
		}
		return list;
	}

	/** 只留起点或终点为该地址的订单 */
	public static List<Order> getFilterOrderListByAddress(List<Order> orderList, String address) {
		if (orderList == null) {
			return null;
		}
		List<Order> list = new ArrayList<Order>();
		for (Order order : orderList) {
			// A null address gives an empty list. Example: for address "A", an order from A to B
			// is kept and one from B to C is dropped.
			if (address != null && (address.equals(order.getStartName()) || address.equals(order.getEndName()))) {
				list.add(order);
			}
		}
		return list;
	}

	/** 去掉没有地址或没有待取、待送订单的地址 */
	public static List<DriverOrderCountByAddressResult> getFilterDriverOrderCountByAddressResultList(List<DriverOrderCountByAddressResult> resultList) {
		if (resultList == null) {
			return null;
		}
		List<DriverOrderCountByAddressResult> list = new ArrayList<DriverOrderCountByAddressResult>();
		for (DriverOrderCountByAddressResult result : resultList) {
			// Kept when at least one count is positive, e.g. start 0 and end 2 stays, while 0 and
			// 0 is dropped.
			if (result.getAddress() != null && (result.getStartCount() > 0 || result.getEndCount() > 0)) {
				list.add(result);
			}
		}
		return list;
	}

	/** 去掉已过期（overTime 已过）的订单；没有或无法识别过期时间的订单保留 */
	public static List<Order> getFilterExpirationOrderList(List<Order> orderList) {
		if (orderList == null) {
			return null;
		}
		// A new formatter is made on each call, so the list is parsed without sharing formatter
		// state; the pattern has no zone, so text is read in the device's default zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
		Date now = new Date();
		List<Order> list = new ArrayList<Order>();
		for (Order order : orderList) {
			try {
				// Only a time strictly before now removes the order; parse reads from the start of
				// the text, so trailing characters after the seconds are ignored.
				if (order.getOverTime() != null && format.parse(order.getOverTime()).before(now)) {
					continue;
				}
			} catch (ParseException e) {
				// 无法识别的过期时间按未过期处理
			}
			list.add(order);
		}
		return list;
	}

	/** 取出状态为 state 的车主关系，从不返回 null */
	public static List<DriverRelOrder> passengerGetDriverRelOrdersByState(List<DriverRelOrder> relList, int state) {
		List<DriverRelOrder> list = new ArrayList<DriverRelOrder>();
		if (relList != null) {
			for (DriverRelOrder rel : relList) {
				// Plain int comparison; a null or empty input list gives an empty result.
				if (rel.getOrderState() == state) {
					list.add(rel);
				}
			}
		}
		return list;
	}
}
