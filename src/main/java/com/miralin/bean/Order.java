/*
 * Serializable bean for one transport order: identity and key, route endpoints with city names and
 * coordinates, weight and price, a delivery window, receiver and guest contacts, two-sided
 * ratings, state codes and related driver orders. Every field has a getter and setter that store
 * or return the value as is, with no validation, copying or cross-field checks. Several int codes,
 * among them orderState, isEnabled, isMianYi and sfrom, default to 0, and 0 is a meaningful code
 * for each, so an unset field cannot be told from an explicit one. guestUser and driverRelOrders
 * stay null until set.
 */
package com.miralin.bean;

import java.io.Serializable;
import java.util.List;

/**
 *@Description: 订单类
 */
public class Order implements Serializable {

	private String id;
	private String orderNumber; // 订单编号
	private String orderRemark; // 订单备注
	private String apKey;// 订单加密的key
	private String overTime; // 订单过期时间
	/**
	 * A new Order starts with isEnabled 0, which by this field's convention means normal, so
	 * marking an order abnormal needs an explicit setIsEnabled call.
	 */
	private int isEnabled; // 表示订单状态,0表示正常状态，其他表示异常状态
	/**
	 * Coordinates are doubles defaulting to 0.0, so an order built without them points at (0, 0)
	 * instead of being flagged as missing.
	 */
	private double startPointX;// 开始点X
	private double startPointY;// 开始点Y
	private String startName; // 开始点名字
	/**
	 * City names and place names are separate fields; setting one does not update the other.
	 */
	private String startCityName; // 开始点城市
	private String endCityName; // 结束点城市
	private String endName;// 结束点名字
	private double endPointX;// 结束点X
	private double endPointY;// 结束点y
	/**
	 * guestUserID and guestUser are set independently, so the id string and the nested User can
	 * disagree.
	 */
	private String guestUserID;// 客人ID
	private String lading;// 提货地址
	/**
	 * weight is a String here while Goods stores its weight as a Double, so moving a value between
	 * the two needs a parse or a format.
	 */
	private String weight;// 货物重量
	private String publishTime;// 发布时间
	/**
	 * The four delivery time fields are plain strings; no ordering between start and end is
	 * checked.
	 */
	private String deliverTimeStart;// 送达时间1
	private String deliverTimeStart2;// 备用
	private String deliverTimeEnd;// 送达时间2
	private String deliverTimeEnd2;// 备用
	/**
	 * price is a double, so sums of prices can carry binary rounding error, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double price;// 订单价格
	private String reciveUserName;// 接收人姓名
	private String reciveUserPhoneNumber;// 接收人联系电话
	/**
	 * driverAppraised and guestAppraised are separate flags, each set to 1 by its own side; both
	 * default to 0, meaning not yet rated.
	 */
	private int driverAppraised;// 司机评论状态,1为已评论
	private String pingJia1Content;// 货主评分内容
	private String pingJia2Content;// 司机评分内容
	/**
	 * Both scores default to 0.0, which cannot be told apart from an actual zero rating.
	 */
	private double pingJia1Score;// 货主评分
	private double pingJia2Score;// 司机评分
	/**
	 * The pingJia1_2, pingJia1_3 and pingJia1_4 counters are independent ints; no setter keeps
	 * them consistent with the scores.
	 */
	private int pingJia1_2;// 评论数量
	private int pingJia1_3;// 评论数量
	private int pingJia1_4;// 评论数量
	/**
	 * orderState defaults to 0, which under the codes listed here means completed, so a fresh
	 * Order reads as finished until setOrderState runs; any int, including -1, is accepted.
	 */
	private int orderState;// 订单当前的状态,1表示等待抢单,2表示等待提货确认,3表示运送中,4
							// 表示寻找下一个司机,0表示订单完成,-1表示订单失败
	private String guestUserPhoneNumber; //客户联系电话
	private int guestAppraised; //客户评论标示 1表示已评论
	private String orderImagePath;// 订单图片
	private String orderSendtime;// 表示订单提交时间
	private int isMianYi;// 是否是免疫订单，默认为0，不是免疫订单
	private User guestUser; // 客户（这个只有获取某个单的详情时才有该属性）
	/**
	 * routeId stays 0 when never set, as on orders other than open-order details.
	 */
	private int  routeId;// 司机选择订单的中间地点的ID，该字段只针对开放式订单详情才有,
	/**
	 * sfrom defaults to 0, the backend source under the listed codes, so an order built without
	 * setting it reads as backend-created.
	 */
	private int  sfrom; // 订单的来源，0为后台，1为IOS, 2为安卓, 3为Windows Phone
	private String goodImage; //货物图片ID
	private String areaCode; //区域码 
	/**
	 * driverRelOrders is stored and returned by reference; adding to the list from
	 * getDriverRelOrders changes this Order, and it is null until set.
	 */
	private List<DriverRelOrder> driverRelOrders;//相关订单

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getStartName() {
		return startName;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public String getStartCityName() {
		return startCityName;
	}

	public void setStartCityName(String startCityName) {
		this.startCityName = startCityName;
	}

	public int getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;
	}

	public String getApKey() {
		return apKey;
	}

	public void setApKey(String apKey) {
		this.apKey = apKey;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public double getStartPointX() {
		return startPointX;
	}

	public void setStartPointX(double startPointX) {
		this.startPointX = startPointX;
	}

	public double getStartPointY() {
		return startPointY;
	}

	public void setStartPointY(double startPointY) {
		this.startPointY = startPointY;
	}

	public String getEndCityName() {
		return endCityName;
	}

	public void setEndCityName(String endCityName) {
		this.endCityName = endCityName;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	public double getEndPointX() {
		return endPointX;
	}

	public void setEndPointX(double endPointX) {
		this.endPointX = endPointX;
	}

	public double getEndPointY() {
		return endPointY;
	}

	public void setEndPointY(double endPointY) {
		this.endPointY = endPointY;
	}

	public String getGuestUserID() {
		return guestUserID;
	}

	public void setGuestUserID(String guestUserID) {
		this.guestUserID = guestUserID;
	}

	public String getLading() {
		return lading;
	}

	public void setLading(String lading) {
		this.lading = lading;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getDeliverTimeStart() {
		return deliverTimeStart;
	}

	public void setDeliverTimeStart(String deliverTimeStart) {
		this.deliverTimeStart = deliverTimeStart;
	}

	public String getDeliverTimeStart2() {
		return deliverTimeStart2;
	}

	public void setDeliverTimeStart2(String deliverTimeStart2) {
		this.deliverTimeStart2 = deliverTimeStart2;
	}

	public String getDeliverTimeEnd() {
		return deliverTimeEnd;
	}

	public void setDeliverTimeEnd(String deliverTimeEnd) {
		this.deliverTimeEnd = deliverTimeEnd;
	}

	public String getDeliverTimeEnd2() {
		return deliverTimeEnd2;
	}

	public void setDeliverTimeEnd2(String deliverTimeEnd2) {
		this.deliverTimeEnd2 = deliverTimeEnd2;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getReciveUserName() {
		return reciveUserName;
	}

	public void setReciveUserName(String reciveUserName) {
		this.reciveUserName = reciveUserName;
	}

	public String getReciveUserPhoneNumber() {
		return reciveUserPhoneNumber;
	}

	public void setReciveUserPhoneNumber(String reciveUserPhoneNumber) {
		this.reciveUserPhoneNumber = reciveUserPhoneNumber;
	}

	public double getPingJia1Score() {
		return pingJia1Score;
	}

	public void setPingJia1Score(double pingJia1Score) {
		this.pingJia1Score = pingJia1Score;
	}

	public int getPingJia1_2() {
		return pingJia1_2;
	}

	public void setPingJia1_2(int pingJia1_2) {
		this.pingJia1_2 = pingJia1_2;
	}

	public int getPingJia1_3() {
		return pingJia1_3;
	}

	public void setPingJia1_3(int pingJia1_3) {
		this.pingJia1_3 = pingJia1_3;
	}

	public int getPingJia1_4() {
		return pingJia1_4;
	}

	public void setPingJia1_4(int pingJia1_4) {
		this.pingJia1_4 = pingJia1_4;
	}

	public String getPingJia1Content() {
		return pingJia1Content;
	}

	public void setPingJia1Content(String pingJia1Content) {
		this.pingJia1Content = pingJia1Content;
	}

	public double getPingJia2Score() {
		return pingJia2Score;
	}

	public void setPingJia2Score(double pingJia2Score) {
		this.pingJia2Score = pingJia2Score;
	}

	public String getPingJia2Content() {
		return pingJia2Content;
	}

	public void setPingJia2Content(String pingJia2Content) {
		this.pingJia2Content = pingJia2Content;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public List<DriverRelOrder> getDriverRelOrders() {
		return driverRelOrders;
	}

	public void setDriverRelOrders(List<DriverRelOrder> driverRelOrders) {
		this.driverRelOrders = driverRelOrders;
	}
	public String getGuestUserPhoneNumber() {
		return guestUserPhoneNumber;
	}

	public void setGuestUserPhoneNumber(String guestUserPhoneNumber) {
		this.guestUserPhoneNumber = guestUserPhoneNumber;
	}

	public int getGuestAppraised() {
		return guestAppraised;
	}

	public void setGuestAppraised(int guestAppraised) {
		this.guestAppraised = guestAppraised;
	}

	public int getDriverAppraised() {
		return driverAppraised;
	}

	public void setDriverAppraised(int driverAppraised) {
		this.driverAppraised = driverAppraised;
	}

	public String getOrderImagePath() {
		return orderImagePath;
	}

	public void setOrderImagePath(String orderImagePath) {
		this.orderImagePath = orderImagePath;
	}

	public String getGoodImage() {
		return goodImage;
	}

	public void setGoodImage(String goodImage) {
		this.goodImage = goodImage;
	}

	public String getOrderSendtime() {
		return orderSendtime;
	}

	public void setOrderSendtime(String orderSendtime) {
		this.orderSendtime = orderSendtime;
	}

	public int getIsMianYi() {
		return isMianYi;
	}

	public void setIsMianYi(int isMianYi) {
		this.isMianYi = isMianYi;
	}

	public User getGuestUser() {
		return guestUser;
	}

	public void setGuestUser(User guestUser) {
		this.guestUser = guestUser;
	}

	public int getRouteId() {
		return routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}

	public int getSfrom() {
		return sfrom;
	}

	public void setSfrom(int sfrom) {
		this.sfrom = sfrom;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

}
