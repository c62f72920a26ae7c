// Local replacement for the app's backend: an in-memory HTTP server (JDK httpserver, 127.0.0.1) answering every AppContext call.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.miralin.bean.Area;
import com.miralin.bean.ConvertibleEntity;
import com.miralin.bean.Customer;
import com.miralin.bean.CustomerOrder;
import com.miralin.bean.Driver;
import com.miralin.bean.DriverGather;
import com.miralin.bean.DriverLine;
import com.miralin.bean.DriverOrderCountByAddressResult;
import com.miralin.bean.DriverRelOrder;
import com.miralin.bean.LoginResult;
import com.miralin.bean.Order;
import com.miralin.bean.OrderFlow;
import com.miralin.bean.OrderFlowData;
import com.miralin.bean.PassengerFindHistoryListEntity;
import com.miralin.bean.PassengerFindListEntity;
import com.miralin.bean.PassengerRedListEntity;
import com.miralin.bean.Route;
import com.miralin.bean.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class LocalServer {

	/** One driver's relation to one order. */
	public static class Rel {
		public String orderNumber, phone;
		public int orderState;
	}

	static final long DAY = 24L * 3600 * 1000, CODE_LIFE = 10L * 60 * 1000;

	// State the calls change; keys are phone numbers unless said otherwise.
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	public final Map<String, List<DriverLine>> lines = new HashMap<String, List<DriverLine>>();
	/** by orderNumber, in publishing order */
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final List<Rel> rels = new ArrayList<Rel>();
	/** by orderNumber */
	private final Map<String, List<OrderFlow>> flows = new HashMap<String, List<OrderFlow>>();
	public final Map<String, Integer> points = new HashMap<String, Integer>();
	public final List<PassengerFindListEntity> goods = new ArrayList<PassengerFindListEntity>();
	/** newest first */
	public final Map<String, List<PassengerFindHistoryListEntity>> conversions = new HashMap<String, List<PassengerFindHistoryListEntity>>();
	/** newest first; manner "0" = money in, else money out */
	public final Map<String, List<PassengerRedListEntity>> welfare = new HashMap<String, List<PassengerRedListEntity>>();
	public final List<Map<String, String>> withdrawals = new ArrayList<Map<String, String>>();
	/** {phoneNumber, errorStr} of each PostError */
	public final List<String[]> errorLogs = new ArrayList<String[]>();
	/** served files by path without leading slash, e.g. "uploads/3/0.jpg" */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<Area> areas = new ArrayList<Area>();
	private final List<Route> routes = new ArrayList<Route>();
	/** the newest app version the server offers */
	public int versionCode = Seed.VERSION_CODE;
	public String versionName = Seed.VERSION_NAME;
	public String updateLog = Seed.UPDATE_LOG;

	private final Map<String, Long> codeTimes = new HashMap<String, Long>();
	private final Map<Object, Long> stamps = new IdentityHashMap<Object, Long>();
	private final Map<String, Long> issued = new HashMap<String, Long>();
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private HttpServer http;
	private int seq;
	private long now;

	public static LocalServer start(int port) {
		LocalServer s = new LocalServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		s.http.createContext("/", s::handle);
		s.http.start();
		s.seed();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String host() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	private synchronized void seed() {
		for (String[] a : Seed.AREAS) {
			Area area = new Area();
			area.setCode(a[0]);
			area.setName(a[1]);
			areas.add(area);
		}
		for (String[] r : Seed.ROUTES) {
			Route route = new Route();
			route.setId(Integer.parseInt(r[0]));
			route.setAreaCode(r[1]);
			route.setCity(r[2]);
			route.setStart(r[3]);
			route.setEnd(r[4]);
			route.setStartPointX(r[5]);
			route.setStartPointY(r[6]);
			route.setEndPointX(r[7]);
			route.setEndPointY(r[8]);
			routes.add(route);
		}
		for (String[] g : Seed.GOODS) {
			PassengerFindListEntity e = new PassengerFindListEntity();
			e.setGoodsID(g[0]);
			e.setGoodsTitle(g[1]);
			e.setGoodsScore(g[2]);
			e.setGoodsNumber(g[3]);
			e.setGoodsUrl(host() + "/uploads/goods/" + g[0] + ".jpg");
			files.put("uploads/goods/" + g[0] + ".jpg", solidJpeg(new Color(Integer.parseInt(g[4], 16))));
			goods.add(e);
		}
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) {
		try {
			// the raw target, as "//Driver/X" would otherwise parse as host "Driver"
			String path = ex.getRequestURI().toString().split("\\?", 2)[0].replaceAll("/+", "/");
			Map<String, String> p = form(new String(read(ex.getRequestBody()), "UTF-8"));
			Object out;
			synchronized (this) {
				now = System.currentTimeMillis();
				expire();
				out = files.get(path.substring(1));
				if (out == null) {
					out = call(path.replaceFirst("^/app/", "/").substring(1), p);
				}
			}
			int status = out == null ? 404 : 200;
			byte[] body = out instanceof byte[] ? (byte[]) out
					: (out == null ? fail(404, "接口不存在: " + path) : (String) out).getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/jpeg" : "application/json; charset=UTF-8");
			ex.sendResponseHeaders(status, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(String text) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private String envelope(boolean success, int code, String message, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("errorCode", code);
		o.addProperty("errorMessage", message);
		o.addProperty("resultData", data == null ? "" : data instanceof String ? (String) data : gson.toJson(data));
		o.addProperty("refreshDate", fmt("yyyy-MM-dd HH:mm:ss", now));
		return o.toString();
	}

	private String ok(Object data) {
		return envelope(true, 0, "", data);
	}

	private String fail(int code, String message) {
		return envelope(false, code, message, "");
	}

	// ---------------------------------------------------------------- dispatcher

	private String call(String key, Map<String, String> p) {
		String phone = v(p, "phoneNumber");
		switch (key) {
		case "base/SendValidCode":
			if (!phone.matches("1\\d{10}")) {
				return fail(201, "手机号码格式不正确");
			}
			smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
			codeTimes.put(phone, now);
			return ok("");
		case "base/Login":
			return login(phone, p);
		case "Driver/Register":
		case "Customer/Register":
			return register(phone, p, key.startsWith("Driver") ? 2 : 1);
		case "base/GetAllArea":
			return ok(areas);
		case "Driver/CheckVersion":
		case "Customer/CheckVersion": {
			JsonObject o = new JsonObject();
			o.addProperty("versionCode", versionCode);
			o.addProperty("versionName", versionName);
			o.addProperty("downloadUrl", host() + "/download/app.apk");
			o.addProperty("updateFlag", "0");
			o.addProperty("updateLog", updateLog);
			return o.toString();
		}
		case "Driver/PostError":
		case "Customer/PostError":
			errorLogs.add(new String[] { phone, v(p, "errorStr") });
			return ok("");
		case "base/GetUser": {
			User u = users.get(phone);
			return u == null ? fail(204, "用户不存在") : ok(userView(u));
		}
		}
		User me = users.get(phone);
		if (me == null) {
			return key.matches("(base|Driver|Customer|Sell)/\\w+") ? fail(204, "用户不存在") : null;
		}
		String result = account(key, me, p);
		if (result == null) {
			result = orderCall(key, me, p);
		}
		return result == null ? sell(key, me, p) : result;
	}

	// ---------------------------------------------------------------- account, driver data, lines

	private boolean codeOk(String phone, String code) {
		Long at = codeTimes.get(phone);
		return code != null && code.equals(smsCodes.get(phone)) && at != null && now - at < CODE_LIFE;
	}

	private String login(String phone, Map<String, String> p) {
		if (!codeOk(phone, p.get("validCode"))) {
			return envelope(true, 103, "验证码错误或已过期", "");
		}
		User u = users.get(phone);
		if (u == null) {
			return envelope(true, 101, "该手机号未注册", "");
		}
		return ok(loginResult(u, 0));
	}

	private String register(String phone, Map<String, String> p, int role) {
		if (!codeOk(phone, p.get("validCode"))) {
			return fail(103, "验证码错误或已过期");
		}
		User u = users.get(phone);
		if (u != null && (u.getUserState() & role) != 0) {
			return fail(206, "该手机号已注册，请直接登录");
		}
		if (u == null) {
			u = newUser(phone, v(p, "userName"), num(p.get("gender"), 1), v(p, "registerAddress"));
		}
		addRole(u, role);
		return ok(loginResult(u, 1));
	}

	private LoginResult loginResult(User u, int register) {
		u.setpKey(Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
		u.setpKeyOverDate(fmt(null, now + 30 * DAY));
		LoginResult r = new LoginResult();
		r.setSuccess(1);
		r.setpK(u.getpKey());
		r.setpKOverDate(u.getpKeyOverDate());
		r.setUserState(u.getUserState());
		r.setRegister(register);
		r.setUserID(u.getId());
		r.setRealAddress(u.getRealAddress());
		return r;
	}

	private User newUser(String phone, String name, int gender, String address) {
		User u = new User();
		u.setId(String.valueOf(++seq));
		u.setUserNumber(String.valueOf(100000 + seq));
		u.setPhoneNumber(phone);
		u.setUserName(name);
		u.setGender(gender);
		u.setRealAddress(address);
		users.put(phone, u);
		return u;
	}

	/** role 1 = shipper, 2 = driver; userState holds both bits (3 = both). */
	private void addRole(User u, int role) {
		u.setUserState(u.getUserState() | role);
		if (role == 1 && u.getCustomerInfo() == null) {
			u.setCustomerInfo(new Customer());
		}
		if (role == 2 && !drivers.containsKey(u.getPhoneNumber())) {
			Driver d = new Driver();
			d.setId(String.valueOf(++seq));
			drivers.put(u.getPhoneNumber(), d);
			for (Order o : orders.values()) { // a new driver is offered the orders still open
				if ((o.getOrderState() == 0 || o.getOrderState() == 1) && !u.getPhoneNumber().equals(o.getGuestUserPhoneNumber())) {
					addRel(o, u.getPhoneNumber(), 0);
				}
			}
		}
	}

	private String account(String key, User me, Map<String, String> p) {
		String phone = me.getPhoneNumber();
		Driver driver = drivers.get(phone);
		switch (key) {
		case "Driver/UpdateUserID":
		case "base/UpdateUserID":
			me.setB_UserID(v(p, "b_UserID"));
			me.setB_Channel(v(p, "b_Channel"));
			return ok("");
		case "base/UpdateUserInfo": {
			User in = gson.fromJson(v(p, "user"), User.class);
			if (in == null) {
				return fail(201, "用户数据错误");
			}
			if (!empty(in.getUserName())) {
				me.setUserName(in.getUserName());
			}
			if (in.getGender() == 1 || in.getGender() == 2) {
				me.setGender(in.getGender());
			}
			return ok("");
		}
		case "Driver/GetDriver":
			if (driver == null) {
				return fail(204, "车主信息不存在");
			}
			Driver d = driverView(phone);
			d.setDriverLines(lines(phone));
			return ok(d);
		case "Driver/UpdateDriverInfo": {
			Driver in = gson.fromJson(v(p, "driver"), Driver.class);
			if (in == null) {
				return fail(201, "车辆数据错误");
			}
			addRole(me, 2);
			driver = drivers.get(phone);
			if (in.getCheXing() != null) {
				driver.setCheXing(in.getCheXing());
			}
			if (in.getChePai() != null) {
				driver.setChePai(in.getChePai());
			}
			if (in.getCheWeight() != null) {
				driver.setCheWeight(in.getCheWeight());
			}
			if (in.getCheChang() != null) {
				driver.setCheChang(in.getCheChang());
			}
			return ok("");
		}
		case "Customer/KaiTong":
			addRole(me, 1);
			return ok("");
		case "Driver/UploadImage":
		case "Customer/UploadImage": {
			byte[] image = image(p.get("image"));
			int type = num(p.get("imageType"), -1);
			if (image == null || type < 0 || type > 5) {
				return fail(201, "图片数据错误");
			}
			if (type >= 2 && driver == null) {
				return fail(201, "请先开通车主");
			}
			String path = "uploads/" + me.getId() + "/" + type + ".jpg";
			files.put(path, image);
			if (type == 0) {
				me.setImagePath(path);
			} else if (type == 1) {
				me.setShenFenZhengUpload(1);
				if (me.getCustomerInfo() != null) { // no reviewer here: an uploaded ID card verifies the shipper
					me.getCustomerInfo().setValid(1);
				}
			} else if (type == 2) {
				driver.setJiaZhao(path);
			} else if (type == 3) {
				driver.setXingShiZheng(path);
			} else if (type == 4) {
				driver.setCheLiang1(path);
			} else {
				driver.setCheLiang2(path);
			}
			return ok("");
		}
		case "Driver/SubmitValid":
			if (driver == null) {
				return fail(201, "请先开通车主");
			}
			driver.setValidSubmit(1);
			// no reviewer here: the review passes once licence and vehicle licence are uploaded
			driver.setValid(driver.getJiaZhao() != null && driver.getXingShiZheng() != null ? 1 : 0);
			return ok("");
		case "Driver/CombineLine": {
			DriverLine in = gson.fromJson(v(p, "driverLine"), DriverLine.class);
			if (driver == null) {
				return fail(201, "请先开通车主");
			}
			if (in == null || empty(in.getStartName()) && empty(in.getStartCityName()) || empty(in.getEndName()) && empty(in.getEndCityName())) {
				return fail(201, "请填写线路的起点和终点");
			}
			List<DriverLine> mine = lines(phone);
			for (int i = 0; i < mine.size(); i++) {
				DriverLine l = mine.get(i);
				if (!empty(in.getId()) && in.getId().equals(l.getId())) {
					mine.set(i, in);
					return ok("");
				}
			}
			if (!empty(in.getId())) {
				return fail(201, "线路不存在");
			}
			in.setId(String.valueOf(++seq));
			mine.add(in);
			return ok("");
		}
		case "Driver/DeleteLine": {
			String id = v(p, "id");
			return lines(phone).removeIf(l -> id.equals(l.getId())) ? ok("") : fail(201, "线路不存在");
		}
		case "Driver/GetOtherUserBaseInfo":
		case "Customer/GetOtherUserBaseInfo":
		case "Customer/GetOtherUserImage": {
			User other = users.get(v(p, "otherPhoneNumber"));
			if (other == null) {
				return fail(204, "用户不存在");
			}
			if (key.endsWith("BaseInfo")) {
				return ok(userView(other));
			}
			byte[] avatar = files.get("uploads/" + other.getId() + "/0.jpg");
			return avatar == null ? fail(201, "该用户暂无头像") : ok(Base64.getEncoder().encodeToString(avatar));
		}
		case "Customer/ClientRequestRouteAllByArea": {
			String start = v(p, "start"), end = v(p, "end"), area = v(p, "areaCode");
			return ok(routes.stream().filter(r -> r.getStart().contains(start) && r.getEnd().contains(end)
					&& (area.isEmpty() || area.equals(r.getAreaCode()))).collect(Collectors.toList()));
		}
		}
		return null;
	}

	private List<DriverLine> lines(String phone) {
		return lines.computeIfAbsent(phone, k -> new ArrayList<DriverLine>());
	}

	// ---------------------------------------------------------------- orders

	private String orderCall(String key, User me, Map<String, String> p) {
		String phone = me.getPhoneNumber();
		Order o = orders.get(v(p, "orderNumber"));
		Rel r = o == null ? null : rel(o, phone);
		boolean owner = o != null && phone.equals(o.getGuestUserPhoneNumber());
		Set<Integer> states = states(v(p, "orderStates"));
		switch (key) {
		// ---- lists and counters
		case "Driver/GetOrderByState":
			return page(myOrders(phone, states), p, key + phone + states, x -> orderView(x, rel(x, phone), false));
		case "Customer/GetOrderByState":
			return page(shipperOrders(phone, states), p, key + phone + states, x -> orderView(x, null, true));
		case "Driver/GetOrderCountByState":
			return ok(String.valueOf(myOrders(phone, states).size()));
		case "Customer/GetOrderCountByState":
			return ok(String.valueOf(shipperOrders(phone, states).size()));
		case "Driver/GetOrderCountByStateAndAddress": {
			Map<String, DriverOrderCountByAddressResult> byAddress = new LinkedHashMap<String, DriverOrderCountByAddressResult>();
			for (Order x : myOrders(phone, states)) {
				DriverOrderCountByAddressResult s = group(byAddress, x.getStartName()), e = group(byAddress, x.getEndName());
				s.setStartCount(s.getStartCount() + 1);
				e.setEndCount(e.getEndCount() + 1);
			}
			return ok(new ArrayList<DriverOrderCountByAddressResult>(byAddress.values()));
		}
		case "Driver/GetOrderByStateAndAddress": {
			String address = v(p, "address");
			return ok(myOrders(phone, states).stream().filter(x -> address.equals(x.getStartName()) || address.equals(x.getEndName()))
					.map(x -> orderView(x, rel(x, phone), false)).collect(Collectors.toList()));
		}
		case "Driver/GetAppraiseOrders":
			return page(myOrders(phone, set(5, 6)), p, key + phone, x -> orderView(x, rel(x, phone), false));
		case "Driver/GetDriverGather": {
			DriverGather g = new DriverGather();
			double grade = 0;
			int rated = 0;
			for (Order x : myOrders(phone, set(5, 6))) {
				g.setBargainTime(g.getBargainTime() + 1);
				g.setBargainMoney(g.getBargainMoney() + x.getPrice());
				if (x.getGuestAppraised() == 1) {
					grade += x.getPingJia1Score();
					rated++;
				}
			}
			g.setGrade(rated == 0 ? 0 : grade / rated);
			return ok(g);
		}
		// ---- publishing
		case "Customer/AddNewOrder": {
			Order in = gson.fromJson(v(p, "order"), Order.class);
			if (in == null) {
				return fail(201, "订单数据错误");
			}
			if ((me.getUserState() & 1) == 0) {
				return fail(201, "请先开通货主");
			}
			publish(in, me, 0);
			for (String driverPhone : drivers.keySet()) {
				if (!driverPhone.equals(phone)) {
					addRel(in, driverPhone, 0);
				}
			}
			flow(in, 0, null);
			return ok(orderView(in, null, true));
		}
		case "Driver/AddNewOrder": {
			Order in = gson.fromJson(v(p, "order"), Order.class);
			String consignor = v(p, "consignorPhone");
			if (!drivers.containsKey(phone)) {
				return fail(201, "请先开通车主");
			}
			if (in == null || consignor.isEmpty()) {
				return fail(201, "请填写货主姓名和电话");
			}
			User guest = users.get(consignor);
			if (guest == null) {
				guest = newUser(consignor, v(p, "consignorName"), 1, "");
				addRole(guest, 1);
			}
			publish(in, guest, 2);
			flow(in, 2, addRel(in, phone, 2));
			return ok("");
		}
		}
		if (!key.matches("(Driver|Customer)/(CancelOrder|AddPrice|EnsureOrder|DiscardOrder|EnsureProcessOrderDriver|EnsureSendGoods|EnsureRevicedGoods"
				+ "|StartSendGoods|EnsureComplete|CompleteOrder|CompleteOrderList|AppraiseOrder|GetOrder|GetOrderFlow|GetAppraiseOrder|GetOrderDriverInfoByNumber)")) {
			return null;
		}
		if (key.equals("Driver/CompleteOrderList")) {
			String address = v(p, "address");
			List<Order> done = myOrders(phone, set(2, 3, 4, 7)).stream()
					.filter(x -> address.equals(x.getStartName()) || address.equals(x.getEndName())).collect(Collectors.toList());
			for (Order x : done) {
				move(x, rel(x, phone), 6);
			}
			return done.isEmpty() ? fail(201, "该地址暂无需处理的订单") : ok("");
		}
		if (o == null) {
			return fail(201, "订单不存在");
		}
		boolean shipperCall = key.startsWith("Customer/") && !key.endsWith("GetOrder") && !key.endsWith("GetOrderFlow") && !key.endsWith("GetAppraiseOrder");
		if (shipperCall && !owner) {
			return fail(201, "这不是您发布的订单");
		}
		if (key.startsWith("Driver/") && !key.startsWith("Driver/Get") && r == null) {
			return fail(201, "您与该订单无关");
		}
		int os = o.getOrderState(), rs = r == null ? 0 : r.orderState;
		switch (key) {
		// ---- reading one order
		case "Customer/GetOrder":
		case "Driver/GetAppraiseOrder":
		case "Customer/GetAppraiseOrder":
			return ok(orderView(o, owner ? null : r, owner));
		case "Driver/GetOrderFlow":
		case "Customer/GetOrderFlow": {
			OrderFlowData data = new OrderFlowData();
			data.setOrder(orderView(o, owner ? null : r, owner));
			data.setDetail(new ArrayList<OrderFlow>(flows.getOrDefault(o.getOrderNumber(), new ArrayList<OrderFlow>())));
			return ok(data);
		}
		case "Customer/GetOrderDriverInfoByNumber": {
			CustomerOrder co = new CustomerOrder();
			co.setOrderInfo(orderView(o, null, true));
			List<User> bidders = new ArrayList<User>();
			for (Rel x : relsOf(o)) {
				if (x.orderState == 1) {
					bidders.add(userView(users.get(x.phone)));
				}
			}
			co.setUserList(bidders);
			return ok(co);
		}
		// ---- shipper's steps
		case "Customer/CancelOrder":
			if (os != 0 && os != 1) {
				return stateError(os);
			}
			for (Rel x : relsOf(o)) {
				if (x.orderState == 0 || x.orderState == 1) {
					x.orderState = -6;
				}
			}
			return move(o, null, -2);
		case "Customer/AddPrice":
			if (os != 0 && os != 1) {
				return stateError(os);
			}
			o.setPrice(o.getPrice() + dbl(p.get("price")));
			flow(o, os, null);
			return ok("");
		case "Customer/EnsureProcessOrderDriver": {
			String driverId = v(p, "driverId");
			Rel chosen = relsOf(o).stream().filter(x -> x.orderState == 1 && driverId.equals(drivers.get(x.phone).getId())).findFirst().orElse(null);
			if (os != 1) {
				return stateError(os);
			}
			if (chosen == null) {
				return fail(201, "该车主未抢单");
			}
			for (Rel x : relsOf(o)) {
				if (x != chosen && (x.orderState == 0 || x.orderState == 1)) {
					x.orderState = x.orderState == 1 ? -4 : -3;
				}
			}
			flows.get(o.getOrderNumber()).removeIf(f -> f.getOrderState() == 1 && !chosen.phone.equals(f.getUserPhoneNumber()));
			return move(o, chosen, 2);
		}
		case "Customer/EnsureSendGoods":
			if (os != 2) {
				return stateError(os);
			}
			return move(o, chosen(o), 7);
		case "Customer/AppraiseOrder":
			if (os != 5 && os != 6) {
				return stateError(os);
			}
			if (o.getGuestAppraised() == 1) {
				return fail(201, "您已评价过该订单");
			}
			o.setPingJia1Score(dbl(p.get("score")));
			o.setPingJia1_2(num(p.get("address"), 0));
			o.setPingJia1_3(num(p.get("complete"), 0));
			o.setPingJia1_4(num(p.get("time"), 0));
			o.setPingJia1Content(v(p, "content"));
			o.setGuestAppraised(1);
			touch(o);
			return ok("");
		// ---- driver's steps
		case "Driver/EnsureOrder":
			if (rs != 0 || os != 0 && os != 1) {
				return stateError(rs);
			}
			return move(o, r, 1);
		case "Driver/DiscardOrder":
			if (rs != 0) {
				return stateError(rs);
			}
			r.orderState = -2;
			flow(o, -2, r);
			return ok("");
		case "Driver/EnsureRevicedGoods":
			return rs == 2 || rs == 7 ? move(o, r, 3) : stateError(rs);
		case "Driver/StartSendGoods":
			return rs == 3 ? move(o, r, 4) : stateError(rs);
		case "Driver/EnsureComplete":
			if (rs != 4) {
				return stateError(rs);
			}
			return v(p, "apKey").equals(o.getApKey()) ? move(o, r, 5) : fail(201, "收货验证码错误");
		case "Driver/CompleteOrder":
			return rs == 2 || rs == 3 || rs == 4 || rs == 7 ? move(o, r, 6) : stateError(rs);
		case "Driver/AppraiseOrder":
			if (rs != 5 && rs != 6) {
				return stateError(rs);
			}
			if (o.getDriverAppraised() == 1) {
				return fail(201, "您已评价过该订单");
			}
			o.setPingJia2Score(dbl(p.get("score")));
			o.setPingJia2Content(v(p, "content"));
			o.setDriverAppraised(1);
			touch(o);
			return ok("");
		}
		return null;
	}

	private String stateError(int state) {
		return fail(201, "订单状态错误[" + state + "]");
	}

	private void publish(Order o, User guest, int state) {
		int id = ++seq;
		o.setId(String.valueOf(id));
		o.setOrderNumber(fmt("yyyyMMddHHmmss", now) + String.format("%04d", id % 10000));
		o.setApKey(String.format("%06d", random.nextInt(1000000)));
		o.setOrderState(state);
		o.setGuestUserID(guest.getId());
		o.setGuestUserPhoneNumber(guest.getPhoneNumber());
		o.setPublishTime(fmt(null, now));
		o.setOverTime(fmt(null, now + DAY));
		byte[] image = image(o.getGoodImage());
		o.setGoodImage(null);
		if (image != null) {
			o.setOrderImagePath("uploads/orders/" + o.getOrderNumber() + ".jpg");
			files.put(o.getOrderImagePath(), image);
		}
		orders.put(o.getOrderNumber(), o);
		touch(o);
	}

	private Rel addRel(Order o, String phone, int state) {
		Rel r = new Rel();
		r.orderNumber = o.getOrderNumber();
		r.phone = phone;
		r.orderState = state;
		rels.add(r);
		touch(o);
		return r;
	}

	/** One step of the state machine: order and (chosen) relation move together, and the flow records it. */
	private String move(Order o, Rel r, int state) {
		o.setOrderState(state);
		if (r != null) {
			r.orderState = state;
		}
		flow(o, state, r);
		return ok("");
	}

	private void flow(Order o, int state, Rel r) {
		User who = users.get(r != null ? r.phone : o.getGuestUserPhoneNumber());
		OrderFlow f = new OrderFlow();
		f.setOrderState(state);
		f.setAtThatTime(fmt(null, now));
		f.setUserName(who.getUserName());
		f.setUserPhoneNumber(who.getPhoneNumber());
		f.setGender(who.getGender());
		flows.computeIfAbsent(o.getOrderNumber(), k -> new ArrayList<OrderFlow>()).add(f);
		touch(o);
	}

	/** Open orders past their overTime: the order fails (-1), open offers expire (-7). */
	private void expire() {
		for (Order o : orders.values()) {
			if ((o.getOrderState() == 0 || o.getOrderState() == 1) && o.getOverTime() != null && parse(o.getOverTime()) < now) {
				for (Rel x : relsOf(o)) {
					if (x.orderState == 0 || x.orderState == 1) {
						x.orderState = -7;
					}
				}
				o.setOrderState(-1);
				flow(o, -1, null);
			}
		}
	}

	private Rel rel(Order o, String phone) {
		return relsOf(o).stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
	}

	private List<Rel> relsOf(Order o) {
		return rels.stream().filter(x -> x.orderNumber.equals(o.getOrderNumber())).collect(Collectors.toList());
	}

	private Rel chosen(Order o) {
		return relsOf(o).stream().filter(x -> x.orderState >= 2).findFirst().orElse(null);
	}

	/** The driver's orders whose relation state is in states, newest first. */
	private List<Order> myOrders(String phone, Set<Integer> states) {
		return newestFirst(o -> {
			Rel r = rel(o, phone);
			return r != null && states.contains(r.orderState);
		});
	}

	private List<Order> shipperOrders(String phone, Set<Integer> states) {
		return newestFirst(o -> phone.equals(o.getGuestUserPhoneNumber()) && states.contains(o.getOrderState()));
	}

	private List<Order> newestFirst(Predicate<Order> keep) {
		List<Order> list = orders.values().stream().filter(keep).collect(Collectors.toList());
		java.util.Collections.reverse(list);
		return list;
	}

	private DriverOrderCountByAddressResult group(Map<String, DriverOrderCountByAddressResult> m, String address) {
		return m.computeIfAbsent(address == null ? "" : address, a -> {
			DriverOrderCountByAddressResult g = new DriverOrderCountByAddressResult();
			g.setAddress(a);
			return g;
		});
	}

	/** An order as sent: with its shipper and either the given relation or all of them (the chosen driver first); the receipt code only to its owner. */
	private Order orderView(Order o, Rel only, boolean owner) {
		Order v = gson.fromJson(gson.toJson(o), Order.class);
		if (!owner) {
			v.setApKey(null);
		}
		v.setGuestUser(userView(users.get(o.getGuestUserPhoneNumber())));
		List<Rel> list = only != null ? Arrays.asList(only) : relsOf(o);
		list.sort((a, b) -> rank(a) - rank(b));
		List<DriverRelOrder> out = new ArrayList<DriverRelOrder>();
		for (Rel x : list) {
			DriverRelOrder d = new DriverRelOrder();
			d.setOrderState(x.orderState);
			d.setDriver(driverView(x.phone));
			out.add(d);
		}
		v.setDriverRelOrders(out);
		return v;
	}

	private static int rank(Rel r) {
		return r.orderState >= 2 ? 0 : r.orderState == 1 ? 1 : 2;
	}

	private Driver driverView(String phone) {
		Driver d = gson.fromJson(gson.toJson(drivers.get(phone)), Driver.class);
		d.setUser(userView(users.get(phone)));
		return d;
	}

	/** A user as sent, with the driver data. */
	private User userView(User u) {
		User v = gson.fromJson(gson.toJson(u), User.class);
		v.setDiverInfo(drivers.get(u.getPhoneNumber()));
		return v;
	}

	// ---------------------------------------------------------------- points shop and welfare

	private String sell(String key, User me, Map<String, String> p) {
		String phone = me.getPhoneNumber();
		PassengerFindListEntity g = goods.stream().filter(x -> x.getGoodsID().equals(v(p, "goodsID"))).findFirst().orElse(null);
		int balance = points.getOrDefault(phone, 0);
		switch (key) {
		case "Sell/ObtainGoods":
			return ok(goods);
		case "Sell/ObtainUserIntegral":
			return ok(String.valueOf(balance));
		case "Sell/ObtainGoodsById":
		case "Sell/EnsureConvert": {
			if (g == null) {
				return fail(201, "商品不存在");
			}
			ConvertibleEntity c = new ConvertibleEntity();
			c.setGoodsID(g.getGoodsID());
			c.setGoodsTitle(g.getGoodsTitle());
			c.setGoodsScore(g.getGoodsScore());
			c.setGoodsUrl(g.getGoodsUrl());
			boolean view = key.endsWith("ById");
			c.setUserName(view ? me.getUserName() : v(p, "userName"));
			c.setUserPhone(view ? phone : v(p, "userPhone"));
			if (view) {
				return ok(c);
			}
			int stock = num(g.getGoodsNumber(), 0), price = num(g.getGoodsScore(), 0);
			if (empty(c.getUserName()) || empty(c.getUserPhone()) || v(p, "address").isEmpty()) {
				return fail(201, "请填写收货人、电话和地址");
			}
			if (stock <= 0) {
				return fail(201, "该商品已兑换完");
			}
			if (balance < price) {
				return fail(201, "积分不足");
			}
			points.put(phone, balance - price);
			g.setGoodsNumber(String.valueOf(stock - 1));
			PassengerFindHistoryListEntity h = new PassengerFindHistoryListEntity();
			h.setGoodsID(g.getGoodsID());
			h.setGoodsTitle(g.getGoodsTitle());
			h.setGoodsPoint(g.getGoodsScore());
			h.setGoodsUrl(g.getGoodsUrl());
			conversions.computeIfAbsent(phone, k -> new ArrayList<PassengerFindHistoryListEntity>()).add(0, h);
			stamps.put(h, now);
			return ok(c);
		}
		case "Sell/ObtainUserIntegralFlow":
			return page(conversions.getOrDefault(phone, new ArrayList<PassengerFindHistoryListEntity>()), p, key + phone, x -> x);
		case "Sell/GetWelfareFlow":
			return page(welfare.getOrDefault(phone, new ArrayList<PassengerRedListEntity>()), p, key + phone, x -> x);
		case "Sell/WithDarw": {
			if (!codeOk(v(p, "contactPhone"), p.get("validCode"))) {
				return fail(201, "验证码错误或已过期");
			}
			double money = dbl(p.get("money")), left = 0;
			for (PassengerRedListEntity w : welfare.getOrDefault(phone, new ArrayList<PassengerRedListEntity>())) {
				left += ("0".equals(w.getManner()) ? 1 : -1) * dbl(w.getMoney());
			}
			if (money <= 0) {
				return fail(201, "提现金额不正确");
			}
			if (money > left + 1e-9) {
				return fail(201, "余额不足");
			}
			Map<String, String> w = new LinkedHashMap<String, String>(p);
			w.put("time", fmt(null, now));
			withdrawals.add(w);
			PassengerRedListEntity out = new PassengerRedListEntity();
			out.setTitle("提现");
			out.setMoney(String.format("%.2f", money));
			out.setManner("1");
			out.setCreateTime(fmt("yyyy-MM-dd HH:mm:ss", now));
			welfare.computeIfAbsent(phone, k -> new ArrayList<PassengerRedListEntity>()).add(0, out);
			stamps.put(out, now);
			return ok("");
		}
		}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Pages a newest-first list (pageIndex from 1, pageIndex <= 0 = 1). A first page asked with the
	 * updateTime of an earlier answer returns only what changed since that answer.
	 */
	private <T> String page(List<T> all, Map<String, String> p, String key, java.util.function.Function<T, Object> view) {
		int size = num(p.get("pageSize"), 10), index = Math.max(1, num(p.get("pageIndex"), 1));
		size = size <= 0 ? 10 : size;
		String since = v(p, "updateTime");
		List<T> part;
		if (index == 1 && !since.isEmpty()) {
			Long at = issued.get(key + "|" + since);
			long after = at != null ? at : parse(since) + 999;
			part = all.stream().filter(x -> stamps.getOrDefault(x, 0L) > after).collect(Collectors.toList());
		} else {
			part = all.subList(Math.min(all.size(), (index - 1) * size), Math.min(all.size(), index * size));
		}
		issued.put(key + "|" + fmt("yyyy-MM-dd HH:mm:ss", now), now);
		return ok(part.stream().map(view).collect(Collectors.toList()));
	}

	private void touch(Object o) {
		stamps.put(o, now);
	}

	/** Base64 JPEG/PNG text to bytes; anything else (e.g. a local file path) to null. */
	private static byte[] image(String base64) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(base64);
			return b.length > 4 && (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 || b[0] == (byte) 0x89 && b[1] == 'P') ? b : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] solidJpeg(Color color) {
		try {
			BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 160, 160);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Bean dates are yyyy-MM-dd'T'HH:mm:ss (pattern null); refreshDate is yyyy-MM-dd HH:mm:ss. */
	private static String fmt(String pattern, long ms) {
		return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd'T'HH:mm:ss" : pattern).format(new Date(ms));
	}

	private static long parse(String text) {
		for (String pattern : new String[] { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss" }) {
			try {
				return new SimpleDateFormat(pattern).parse(text).getTime();
			} catch (Exception ignored) {
			}
		}
		return 0;
	}

	private static Set<Integer> states(String csv) {
		Set<Integer> s = new HashSet<Integer>();
		for (String x : csv.split(",")) {
			if (!x.trim().isEmpty()) {
				s.add(num(x.trim(), Integer.MIN_VALUE));
			}
		}
		return s;
	}

	private static Set<Integer> set(Integer... states) {
		return new HashSet<Integer>(Arrays.asList(states));
	}

	private static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s;
	}

	private static int num(String s, int fallback) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
