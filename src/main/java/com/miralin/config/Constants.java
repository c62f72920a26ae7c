/*
 * Collects the app's fixed settings and builds its server endpoint strings. The nested ServiceUrl
 * class forms each endpoint by appending a path to one of a few base prefixes, and those prefixes
 * all derive from HOST, so the whole set hangs off that one field. The prefixes and endpoints are
 * plain mutable statics. The field initializers fill them once when ServiceUrl is first loaded,
 * and initServerURL recomputes every derived value from whatever HOST holds at call time. Code
 * that reassigns HOST must call initServerURL afterwards, or the endpoints keep the old host.
 */
package com.miralin.config;

/**
 * All members are static, so settings are read through the class name, for example
 * Constants.ServiceUrl.HOST.
 */
public class Constants
{
	/**
	 * Declared as a boxed Boolean rather than boolean, so it is not a compile-time constant. It is
	 * unboxed when the ServiceUrl ternaries run during class initialization, and the compiler
	 * keeps both branches of each ternary.
	 */
	public final static Boolean DEBUG = false;
	/**
	 * The product 1000*60*60 is a constant expression that evaluates to 3,600,000, well inside int
	 * range. As a constant variable, its value is inlined at compile time into each class that
	 * reads it.
	 */
	public final static int TIMEINTERVAL = 1000*60*60;
	/**
	 * A compile-time String constant, so, like TIMEINTERVAL, it is inlined into readers, and
	 * changing it means recompiling them.
	 */
	public final static String MESSAGESENDER = "10690000000000";

	
	/**
	 * Page sizes for paged lists: PageSize is 4, PageSize1 is 10 and CommentPageSize is 8. Each is
	 * an independent int constant with no shared base, so changing one does not affect the others.
	 */
	public static final class Page{
		/**订单列表分页大小*/
		public static final int PageSize = 4;
		
		public static final int PageSize1 = 10;
		/**评论列表分页大小*/
		public static final int CommentPageSize = 8;
	}
	
	
	/**
	 * Six string keys that share the my_ prefix and are pairwise distinct, so anything keyed by
	 * them gets one entry per key.
	 */
	public static final class TAGS{
		 public static final String INDENT_TAG = "my_indent";
		 public static final String ROUTE_TAG = "my_route";
		 public static final String INFO_TAG = "my_info";
		 public static final String WALLET_TAG = "my_wallet";
		 public static final String SHARE_TAG = "my_share";
		 public static final String MORE_TAG = "my_more";
	}
	
	
	
	
	/**
	 * Java initializes these fields in source order on first use of ServiceUrl, and an initializer
	 * may name a field only if that field is declared above it. That is why every base comes
	 * before the endpoints built on it.
	 */
	public static class ServiceUrl
	{
		/**
		 * Root of every derived endpoint. DEBUG is read only here and in the next few host fields,
		 * at ServiceUrl initialization; initServerURL never consults it.
		 */
		public static String HOST = DEBUG?"http://192.168.88.42:8080":"http://api.freight.example";	
		/**
		 * Both DEBUG branches yield HOST plus /app, which is the same value initServerURL assigns.
		 * So this field equals HOST + "/app" both after initialization and after each
		 * initServerURL call.
		 */
		public static String HOST_JAVA = DEBUG?"http://192.168.88.42:8080/app":"http://api.freight.example/app";
		/**
		 * TEST_HOST and REAL_HOST feed no other field in this class. initServerURL leaves them
		 * unchanged, along with HOST itself.
		 */
		public static String TEST_HOST = DEBUG?"http://203.0.113.49:82":"http://api.freight.example";	
		public static String REAL_HOST =DEBUG?"http://203.0.113.49":"http://api.freight.example";
		
		/**
		 * With DEBUG false this is HOST plus /uploads; with DEBUG true it equals HOST.
		 * initServerURL assigns HOST + "/uploads" whatever DEBUG is.
		 */
		public static String HOST_IMAGE = DEBUG?"http://192.168.88.42:8080":"http://api.freight.example/uploads";
		/**
		 * Endpoints use two kinds of prefix: this one sits directly on HOST, while those built on
		 * HOST_JAVA add /app. For HOST = H, DRIVER_SERVERURL is H/Driver but
		 * CUSTOMER_SERVERURL_DRIVER is H/app/Driver. So DRIVER_CANCELORDER becomes
		 * H/Driver/CancelOrder, while DRIVER_REGISTER becomes H/app/Driver/Register.
		 */
		public static String DRIVER_SERVERURL = HOST + "/Driver";
		
		/**
		 * Holds the same string as CUSTOMER_SERVERURL_JAVA, and the next two equal
		 * CUSTOMER_SERVERURL_JAVA_PASSENGER and CUSTOMER_SERVERURL_JAVA_DRIVER. Each pair is two
		 * separate fields, so a prefix change must be applied to both members of the pair.
		 */
		public static String CUSTOMER_SERVERURL_BASE = HOST_JAVA + "/base";
		public static String CUSTOMER_SERVERURL_PASSENGER_CUSTOMER = HOST_JAVA + "/Customer";//客户端
		public static String CUSTOMER_SERVERURL_DRIVER = HOST_JAVA + "/Driver";
		public static String DRIVER_REGISTER = CUSTOMER_SERVERURL_DRIVER + "/Register"; //注册
		/**
		 * Driver login goes through the shared /base prefix, giving H/app/base/Login, the same
		 * string as CUSTOMER_LOGIN_JAVA.
		 */
		public static String DRIVER_LOGIN = CUSTOMER_SERVERURL_BASE + "/Login"; //登陆
		public static String CUSTOMER_ADDNEWORDER_DRIVER = CUSTOMER_SERVERURL_DRIVER + "/AddNewOrder";
		//----------------------------------------------------------------------------------
		
		
		//配货路线
		public static String DRIVER_COMBINELINE = DRIVER_SERVERURL +"/CombineLine" ; 
		//	个人信息设置--更新
		public static String DRIVER_UPDATEUSERINFO = CUSTOMER_SERVERURL_BASE + "/UpdateUserInfo";  
		//司机信息设置--更新
		public static String DRIVER_UPDATEDRIVERINFO= CUSTOMER_SERVERURL_DRIVER + "/UpdateDriverInfo"; 
		public static String DRIVER_UPLOADIMAGE = CUSTOMER_SERVERURL_DRIVER + "/UploadImage";
		public static String DRIVER_GETUSER = CUSTOMER_SERVERURL_BASE + "/GetUser";
		public static String DRIVER_GETDRIVER = CUSTOMER_SERVERURL_DRIVER + "/GetDriver";
		
		//信息查询--拼货路线
		public static String DRIVER_GETDRIVERLINE = CUSTOMER_SERVERURL_DRIVER + "/GetDriverLine";  
		public static String DRIVER_GETIMAGE = DRIVER_SERVERURL + "/GetImage";
		
		//货物列表--主页面查询订单
		public  static String DRIVER_GETNEWORDERS = DRIVER_SERVERURL + "/GetNewOrders";
		
		//抢单
		public static String DRIVER_ENSUREORDER = CUSTOMER_SERVERURL_DRIVER + "/EnsureOrder";
		//抛单
		public static String DRIVER_DISCARDORDER = CUSTOMER_SERVERURL_DRIVER + "/DiscardOrder";
		/**
		 * Built on the customer prefix rather than a driver one, giving H/app/Customer/GetOrder.
		 * That is the same string as CUSTOMER_GETORDER.
		 */
		public static String DRIVER_GETORDER = CUSTOMER_SERVERURL_PASSENGER_CUSTOMER + "/GetOrder";
		 //确定货物已收到
		public static String DRIVER_ENSUREREVICEDGOODS = CUSTOMER_SERVERURL_DRIVER + "/EnsureRevicedGoods";
		
		public static String DRIVER_CANCELORDER = DRIVER_SERVERURL + "/CancelOrder";
		//查询失效订单
		public static String DRIVER_GETLOSTORDERS = DRIVER_SERVERURL + "/GetLostOrders";
		
		//评论 
		public static String DRIVER_APPRAISEORDER = DRIVER_SERVERURL + "/AppraiseOrder";
		//查询评论
		public static String DRIVER_GETAPPRAISEORDERS = CUSTOMER_SERVERURL_DRIVER + "/GetAppraiseOrders";
		public static String DRIVER_GETAPPRAISEORDER = CUSTOMER_SERVERURL_DRIVER + "/GetAppraiseOrder";
		
		//更新 电话号码
		public static String DRIVER_UPDATEUSERID = DRIVER_SERVERURL + "/UpdateUserID";
		//确定签收
		public static String DRIVER_ENSURECOMPLETE  = DRIVER_SERVERURL + "/EnsureComplete";
		
		public static String DRIVER_GETORDERBYSTATE = CUSTOMER_SERVERURL_DRIVER + "/GetOrderByState";
		//发送验证码
		public static String DRIVER_SENDVALIDCODE = CUSTOMER_SERVERURL_BASE + "/SendValidCode";
		//提货
		public static String DRIVER_STARTSENDGOODS = DRIVER_SERVERURL+"/StartSendGoods";
		//查询其他用戶 图片
		public static String DRIVER_GETOTHERUSERIMAGE = DRIVER_SERVERURL + "/GetOtherUserImage";
		//提交附加信息
		public static String DRIVER_SUBMITVALID = DRIVER_SERVERURL + "/SubmitValid" ;
		//总收益
		public static String DRIVER_GETDRIVERGATHER = CUSTOMER_SERVERURL_DRIVER + "/GetDriverGather";
		public static String DRIVER_GETOTHERUSERBASEINFO = DRIVER_SERVERURL + "/GetOtherUserBaseInfo";
		
		//开通
		public static String DRIVER_KAITONG = DRIVER_SERVERURL +"/KaiTong";
		//删除线路
		public static String DRIVER_DELETELINE = DRIVER_SERVERURL +"/DeleteLine";
		//更新 --查询订单流程
		public static String DRIVER_GETORDERFLOW = DRIVER_SERVERURL + "/GetOrderFlow";
		//检查版本
		public static String DRIVER_CHECKVERSION = CUSTOMER_SERVERURL_DRIVER + "/CheckVersion";
		public static String DRIVER_POSTERROR = DRIVER_SERVERURL + "/PostError";
		
		public static String DRIVER_GETORDERCOUNTBYSTATE = CUSTOMER_SERVERURL_DRIVER + "/GetOrderCountByState";
		public static String 	DRIVER_COMPLETEORDER = CUSTOMER_SERVERURL_DRIVER +"/CompleteOrder";
		
		//按条件查询订单数
		public static String DRIVER_GETORDERCOUNTBYSTATEANDADDRESS = CUSTOMER_SERVERURL_DRIVER + "/GetOrderCountByStateAndAddress";
		//按条件查询订单
		public static String DRIVER_GETORDERBYSTATEANDADDRESS = CUSTOMER_SERVERURL_DRIVER +"/GetOrderByStateAndAddress";
		public static String DRIVER_COMPLETEORDERLIST = CUSTOMER_SERVERURL_DRIVER +"/CompleteOrderList";
		//获取路线规划
		public static String DRIVER_GETDRIVERROUTE = CUSTOMER_SERVERURL_DRIVER + "/GetDriverRoute";
		//获取所有地址
		public static String DRIVER_GETALLAREA = DRIVER_SERVERURL+"/GetAllArea" ;	
		//-----------------------------------------Customer---乘客端----------------------------
		public static String CUSTOMER_SERVERURL = HOST+ "/Customer";
		/**
		 * CUSTOMER_SERVERURL just above sits on HOST without /app (H/Customer), whereas this group
		 * sits on HOST_JAVA. Customer endpoints are split between the two; for example,
		 * CUSTOMER_LOGIN is H/Customer/Login but CUSTOMER_LOGIN_JAVA is H/app/base/Login.
		 */
		public static String CUSTOMER_SERVERURL_JAVA = HOST_JAVA + "/base";
		public static String CUSTOMER_SERVERURL_JAVA_PASSENGER = HOST_JAVA + "/Customer";
		public static String CUSTOMER_SERVERURL_JAVA_DRIVER = HOST_JAVA + "/Driver";
		
		/**
		 * Base for the points and welfare endpoints that follow, each of which is H/app/Sell plus
		 * a path.
		 */
		public static String CUSTOMER_SERVERURL_SELL = HOST_JAVA + "/Sell";
		public static String PASSENGER_POINTS_LIST =CUSTOMER_SERVERURL_SELL +"/ObtainGoods";
		public static String PASSENGER_SURE_CONVERTIBLE =CUSTOMER_SERVERURL_SELL +"/ObtainGoodsById";
		public static String PASSENGER_GET_POINTS =CUSTOMER_SERVERURL_SELL +"/ObtainUserIntegral";
		public static String PASSENGER_MAKESURE_CONVERTIBLE =CUSTOMER_SERVERURL_SELL +"/EnsureConvert";
		public static String PASSENGER_CONVERTIBLE_LIST =CUSTOMER_SERVERURL_SELL +"/ObtainUserIntegralFlow";
		
		//福利流水列表
		public static String PASSENGER_GET_WELFAREFLOW =CUSTOMER_SERVERURL_SELL +"/GetWelfareFlow";
		public static String PASSENGER_GET_WITHDARW =CUSTOMER_SERVERURL_SELL +"/WithDarw";
		
		
		
		public static String CUSTOMER_REGISTER = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/Register"; //注册
		public static String CUSTOMER_LOGIN = CUSTOMER_SERVERURL + "/Login"; 
		public static String CUSTOMER_LOGIN_JAVA  =CUSTOMER_SERVERURL_JAVA + "/Login";
		public static String CUSTOMER_UPLOADIMAGE = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/UploadImage";
		public static String CUSTOMER_ENSUREORDERDRIVER = CUSTOMER_SERVERURL_JAVA_PASSENGER  + "/EnsureOrderDriver";
		public static String CUSTOMER_GETORDERBYSTATE = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/GetOrderByState";
		public static String CUSTOMER_APPRAISEORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/AppraiseOrder";
		/**
		 * Built on the HOST-based customer prefix, unlike CUSTOMER_GETDRIVERUSERLISTBYORDER on the
		 * next line, which uses the /app customer prefix.
		 */
		public static String CUSTOMER_GETACCEPTDRIVERLISTBYORDERID = CUSTOMER_SERVERURL + "/GetAcceptDriverListByOrderID";
		public static String CUSTOMER_GETDRIVERUSERLISTBYORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/GetDriverUserListByOrder";
		public static String CUSTOMER_GETUSER = CUSTOMER_SERVERURL_JAVA + "/GetUser";
		public  static String CUSTOMER_GETIMAGE = CUSTOMER_SERVERURL +"/GetImage";
		//发送验证码
		public static String CUSTOMER_SENDVALIDCODE = CUSTOMER_SERVERURL_BASE + "/SendValidCode";
		//	个人信息设置--更新
		public static String CUSTOMER_UPDATEUSERINFO = CUSTOMER_SERVERURL_JAVA + "/UpdateUserInfo";
		//更新 电话号码
		public static String DRIVER_UPDATEUSERID_PASSENGER = CUSTOMER_SERVERURL_JAVA + "/UpdateUserID";
		//查询评论
		public static String CUSTOMER_GETAPPRAISEORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/GetAppraiseOrder";
		//更新 电话号码
		public static String CUSTOMER_UPDATEUSERID = CUSTOMER_SERVERURL_JAVA + "/UpdateUserID";
		//取消订单
		public static String CUSTOMER_CANCELORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER+ "/CancelOrder";
		public static String CUSTOMER_GETORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER+ "/GetOrder";
		
		//查询其他用戶 图片
		public static String CUSTOMER_GETOTHERUSERIMAGE = CUSTOMER_SERVERURL + "/GetOtherUserImage";
		
		//提交附加信息
		public static String CUSTOMER_SUBMITVALID = CUSTOMER_SERVERURL + "/SubmitValid" ;
		//添加单
		public static String CUSTOMER_ADDNEWORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER +"/AddNewOrder";
		//查询用戶基本信息
		public static String CUSTOMER_GETOTHERUSERBASEINFO = CUSTOMER_SERVERURL + "/GetOtherUserBaseInfo";
		//开通
		public static String CUSTOMER_KAITONG = CUSTOMER_SERVERURL_JAVA_PASSENGER +"/KaiTong";
		//添加小费
		public static String CUSTOMER_ADDPRICE = CUSTOMER_SERVERURL_JAVA_PASSENGER +"/AddPrice";
		
		//确定签收
		public static String CUSTOMER_ENSURESENDGOODS = CUSTOMER_SERVERURL+ "/EnsureSendGoods";
		//通过订单号查询司机联系方式
		public static String CUSTOMER_GETORDERDRIVERINFOBYNUMBER = CUSTOMER_SERVERURL_JAVA_PASSENGER +"/GetOrderDriverInfoByNumber";
		// 更新 --查询订单流程
		public static String CUSTOMER_GETORDERFLOW = CUSTOMER_SERVERURL+ "/GetOrderFlow";
		//检查版本
		public static String CUSTOMER_CHECKVERSION = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/CheckVersion";
		public static String CUSTOMER_POSTERROR = CUSTOMER_SERVERURL+ "/PostError";		
		//查询 订单  总数 
		public static String CUSTOMER_GETORDERCOUNTBYSTATE = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/GetOrderCountByState";
		//查询是否有接单车主
		public static String CUSTOMER_ENSUREPROCESSORDERDRIVER = CUSTOMER_SERVERURL_JAVA_PASSENGER+ "/EnsureProcessOrderDriver";
		
		/**
		 * Unlike CUSTOMER_ENSUREPROCESSORDERDRIVER, which uses the /app customer prefix, this
		 * variant hangs off HOST directly: H/Customer/EnsureProcessOrderDriver2.
		 */
		public static String CUSTOMER_ENSUREPROCESSORDERDRIVER2 = CUSTOMER_SERVERURL+ "/EnsureProcessOrderDriver2";
		//路线查询
		public static String CUSTOMER_REQUESTROUTE = CUSTOMER_SERVERURL_JAVA_PASSENGER+"/ClientRequestRouteAllByArea";

		//获取所有地址
		public static String CUSTOMER_GETALLAREA = CUSTOMER_SERVERURL_JAVA + "/GetAllArea";		
		/**
		 * Rebuilds every derived field from the current HOST, in the same dependency order as the
		 * initializers: HOST_JAVA first, then the bases, then the endpoints that concatenate them.
		 * Each line reads values assigned earlier in the same call, so moving a base below its
		 * users would build those endpoints from the previous prefix. Calling it twice with HOST
		 * unchanged yields the same strings.
		 */
		public static void initServerURL()
		{
			// Must come first, because every /app prefix below reads HOST_JAVA.
			HOST_JAVA = HOST + "/app";
			HOST_IMAGE = HOST + "/uploads";
			// Bases are set before any endpoint. For example, with HOST = H, DRIVER_SERVERURL
			// becomes H/Driver before DRIVER_COMBINELINE reads it to form H/Driver/CombineLine.
			DRIVER_SERVERURL = HOST + "/Driver";
			CUSTOMER_SERVERURL_BASE = HOST_JAVA + "/base";
			CUSTOMER_SERVERURL_PASSENGER_CUSTOMER = HOST_JAVA + "/Customer";
			CUSTOMER_SERVERURL_DRIVER = HOST_JAVA + "/Driver";
			DRIVER_REGISTER = CUSTOMER_SERVERURL_DRIVER + "/Register";
			DRIVER_LOGIN = CUSTOMER_SERVERURL_BASE + "/Login";
			CUSTOMER_ADDNEWORDER_DRIVER = CUSTOMER_SERVERURL_DRIVER + "/AddNewOrder";
			DRIVER_COMBINELINE = DRIVER_SERVERURL +"/CombineLine";
			DRIVER_UPDATEUSERINFO = CUSTOMER_SERVERURL_BASE + "/UpdateUserInfo";
			DRIVER_UPDATEDRIVERINFO = CUSTOMER_SERVERURL_DRIVER + "/UpdateDriverInfo";
			DRIVER_UPLOADIMAGE = CUSTOMER_SERVERURL_DRIVER + "/UploadImage";
			DRIVER_GETUSER = CUSTOMER_SERVERURL_BASE + "/GetUser";
			DRIVER_GETDRIVER = CUSTOMER_SERVERURL_DRIVER + "/GetDriver";
			DRIVER_GETDRIVERLINE = CUSTOMER_SERVERURL_DRIVER + "/GetDriverLine";
			DRIVER_GETIMAGE = DRIVER_SERVERURL + "/GetImage";
			DRIVER_GETNEWORDERS = DRIVER_SERVERURL + "/GetNewOrders";
			DRIVER_ENSUREORDER = CUSTOMER_SERVERURL_DRIVER + "/EnsureOrder";
			DRIVER_DISCARDORDER = CUSTOMER_SERVERURL_DRIVER + "/DiscardOrder";
			DRIVER_GETORDER = CUSTOMER_SERVERURL_PASSENGER_CUSTOMER + "/GetOrder";
			DRIVER_ENSUREREVICEDGOODS = CUSTOMER_SERVERURL_DRIVER + "/EnsureRevicedGoods";
			DRIVER_CANCELORDER = DRIVER_SERVERURL + "/CancelOrder";
			DRIVER_GETLOSTORDERS = DRIVER_SERVERURL + "/GetLostOrders";
			DRIVER_APPRAISEORDER = DRIVER_SERVERURL + "/AppraiseOrder";
			DRIVER_GETAPPRAISEORDERS = CUSTOMER_SERVERURL_DRIVER + "/GetAppraiseOrders";
			DRIVER_GETAPPRAISEORDER = CUSTOMER_SERVERURL_DRIVER + "/GetAppraiseOrder";
			DRIVER_UPDATEUSERID = DRIVER_SERVERURL + "/UpdateUserID";
			DRIVER_ENSURECOMPLETE = DRIVER_SERVERURL + "/EnsureComplete";
			DRIVER_GETORDERBYSTATE = CUSTOMER_SERVERURL_DRIVER + "/GetOrderByState";
			DRIVER_SENDVALIDCODE = CUSTOMER_SERVERURL_BASE + "/SendValidCode";
			DRIVER_STARTSENDGOODS = DRIVER_SERVERURL+"/StartSendGoods";
			DRIVER_GETOTHERUSERIMAGE = DRIVER_SERVERURL + "/GetOtherUserImage";
			DRIVER_SUBMITVALID = DRIVER_SERVERURL + "/SubmitValid";
			DRIVER_GETDRIVERGATHER = CUSTOMER_SERVERURL_DRIVER + "/GetDriverGather";
			DRIVER_GETOTHERUSERBASEINFO = DRIVER_SERVERURL + "/GetOtherUserBaseInfo";
			DRIVER_KAITONG = DRIVER_SERVERURL +"/KaiTong";
			DRIVER_DELETELINE = DRIVER_SERVERURL +"/DeleteLine";
			DRIVER_GETORDERFLOW = DRIVER_SERVERURL + "/GetOrderFlow";
			DRIVER_CHECKVERSION = CUSTOMER_SERVERURL_DRIVER + "/CheckVersion";
			DRIVER_POSTERROR = DRIVER_SERVERURL + "/PostError";
			DRIVER_GETORDERCOUNTBYSTATE = CUSTOMER_SERVERURL_DRIVER + "/GetOrderCountByState";
			DRIVER_COMPLETEORDER = CUSTOMER_SERVERURL_DRIVER +"/CompleteOrder";
			DRIVER_GETORDERCOUNTBYSTATEANDADDRESS = CUSTOMER_SERVERURL_DRIVER + "/GetOrderCountByStateAndAddress";
			DRIVER_GETORDERBYSTATEANDADDRESS = CUSTOMER_SERVERURL_DRIVER +"/GetOrderByStateAndAddress";
			DRIVER_COMPLETEORDERLIST = CUSTOMER_SERVERURL_DRIVER +"/CompleteOrderList";
			DRIVER_GETDRIVERROUTE = CUSTOMER_SERVERURL_DRIVER + "/GetDriverRoute";
			DRIVER_GETALLAREA = DRIVER_SERVERURL+"/GetAllArea";
			// The HOST-based customer prefix is reassigned here, ahead of CUSTOMER_LOGIN and the
			// other endpoints below that append to it.
			CUSTOMER_SERVERURL = HOST+ "/Customer";
			CUSTOMER_SERVERURL_JAVA = HOST_JAVA + "/base";
			CUSTOMER_SERVERURL_JAVA_PASSENGER = HOST_JAVA + "/Customer";
			CUSTOMER_SERVERURL_JAVA_DRIVER = HOST_JAVA + "/Driver";
			// The Sell prefix is set before the seven Sell endpoints that follow read it.
			CUSTOMER_SERVERURL_SELL = HOST_JAVA + "/Sell";
			PASSENGER_POINTS_LIST = CUSTOMER_SERVERURL_SELL +"/ObtainGoods";
			PASSENGER_SURE_CONVERTIBLE = CUSTOMER_SERVERURL_SELL +"/ObtainGoodsById";
			PASSENGER_GET_POINTS = CUSTOMER_SERVERURL_SELL +"/ObtainUserIntegral";
			PASSENGER_MAKESURE_CONVERTIBLE = CUSTOMER_SERVERURL_SELL +"/EnsureConvert";
			PASSENGER_CONVERTIBLE_LIST = CUSTOMER_SERVERURL_SELL +"/ObtainUserIntegralFlow";
			PASSENGER_GET_WELFAREFLOW = CUSTOMER_SERVERURL_SELL +"/GetWelfareFlow";
			PASSENGER_GET_WITHDARW = CUSTOMER_SERVERURL_SELL +"/WithDarw";
			CUSTOMER_REGISTER = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/Register";
			CUSTOMER_LOGIN = CUSTOMER_SERVERURL + "/Login";
			CUSTOMER_LOGIN_JAVA = CUSTOMER_SERVERURL_JAVA + "/Login";
			CUSTOMER_UPLOADIMAGE = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/UploadImage";
			CUSTOMER_ENSUREORDERDRIVER = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/EnsureOrderDriver";
			CUSTOMER_GETORDERBYSTATE = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/GetOrderByState";
			CUSTOMER_APPRAISEORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/AppraiseOrder";
			CUSTOMER_GETACCEPTDRIVERLISTBYORDERID = CUSTOMER_SERVERURL + "/GetAcceptDriverListByOrderID";
			CUSTOMER_GETDRIVERUSERLISTBYORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/GetDriverUserListByOrder";
			CUSTOMER_GETUSER = CUSTOMER_SERVERURL_JAVA + "/GetUser";
			CUSTOMER_GETIMAGE = CUSTOMER_SERVERURL +"/GetImage";
			// Reads CUSTOMER_SERVERURL_BASE, set near the top of this method, so this and
			// DRIVER_SENDVALIDCODE come out as the same string, H/app/base/SendValidCode.
			CUSTOMER_SENDVALIDCODE = CUSTOMER_SERVERURL_BASE + "/SendValidCode";
			CUSTOMER_UPDATEUSERINFO = CUSTOMER_SERVERURL_JAVA + "/UpdateUserInfo";
			DRIVER_UPDATEUSERID_PASSENGER = CUSTOMER_SERVERURL_JAVA + "/UpdateUserID";
			CUSTOMER_GETAPPRAISEORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/GetAppraiseOrder";
			CUSTOMER_UPDATEUSERID = CUSTOMER_SERVERURL_JAVA + "/UpdateUserID";
			CUSTOMER_CANCELORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER+ "/CancelOrder";
			CUSTOMER_GETORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER+ "/GetOrder";
			CUSTOMER_GETOTHERUSERIMAGE = CUSTOMER_SERVERURL + "/GetOtherUserImage";
			CUSTOMER_SUBMITVALID = CUSTOMER_SERVERURL + "/SubmitValid";
			CUSTOMER_ADDNEWORDER = CUSTOMER_SERVERURL_JAVA_PASSENGER +"/AddNewOrder";
			CUSTOMER_GETOTHERUSERBASEINFO = CUSTOMER_SERVERURL + "/GetOtherUserBaseInfo";
			CUSTOMER_KAITONG = CUSTOMER_SERVERURL_JAVA_PASSENGER +"/KaiTong";
			CUSTOMER_ADDPRICE = CUSTOMER_SERVERURL_JAVA_PASSENGER +"/AddPrice";
			CUSTOMER_ENSURESENDGOODS = CUSTOMER_SERVERURL+ "/EnsureSendGoods";
			CUSTOMER_GETORDERDRIVERINFOBYNUMBER = CUSTOMER_SERVERURL_JAVA_PASSENGER +"/GetOrderDriverInfoByNumber";
			CUSTOMER_GETORDERFLOW = CUSTOMER_SERVERURL+ "/GetOrderFlow";
			CUSTOMER_CHECKVERSION = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/CheckVersion";
			CUSTOMER_POSTERROR = CUSTOMER_SERVERURL+ "/PostError";
			CUSTOMER_GETORDERCOUNTBYSTATE = CUSTOMER_SERVERURL_JAVA_PASSENGER + "/GetOrderCountByState";
			CUSTOMER_ENSUREPROCESSORDERDRIVER = CUSTOMER_SERVERURL_JAVA_PASSENGER+ "/EnsureProcessOrderDriver";
			CUSTOMER_ENSUREPROCESSORDERDRIVER2 = CUSTOMER_SERVERURL+ "/EnsureProcessOrderDriver2";
			CUSTOMER_REQUESTROUTE = CUSTOMER_SERVERURL_JAVA_PASSENGER+"/ClientRequestRouteAllByArea";
			// Last assignment. A new endpoint field needs a line here as well as its initializer,
			// or it will keep the old host after HOST changes.
			CUSTOMER_GETALLAREA = CUSTOMER_SERVERURL_JAVA + "/GetAllArea";
		}
	
	}
	
	/**
	 * Relative path segments joined with a slash, giving CountryTrack/Log,
	 * CountryTrack/user_goodimg and CountryTrack/user_certificate. All are constant expressions,
	 * so readers get the values inlined at compile time.
	 */
	public static final String DB_PATH = "CountryTrack";
	public static final String DB_LOG_PATH = DB_PATH + "/Log";
	public static final String DB_GOOD_DELETE_PATH = DB_PATH + "/user_goodimg"; //货物图片
	public static final String DB_USER_DELTE_PATH = DB_PATH + "/user_certificate"; //证件图片
	
	
}
