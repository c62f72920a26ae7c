/*
 * Main screen: hosts HomeFragment and a title bar whose address label toggles an area-picker grid
 * panel. The grid rows come from the JSON list stored under the areaList property, or from a
 * single default area; picking one writes the area code, area name and current city properties and
 * updates the label. onCreate seeds default properties, checks for updates when logged in and
 * starts push with a custom notification layout. Two back presses within 3000 ms clear the image
 * caches and call finishAll. A long press on the title name offers re-login, and the left title
 * button opens a user center or login by role.
 */
package com.miralin.ui;

import android.app.Dialog;
import android.app.Notification;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.bean.Area;
import com.miralin.fragment.HomeFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.utils.UpdateManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppMainActivity extends BaseFragmentActivity  implements View.OnClickListener{

	/**
	 * Application object; every property read and write here, along with addActivity and
	 * finishAll, goes through it.
	 */
	private AppContext appContext;

	/**
	 * Kept as a field so the dialog's own button listeners can dismiss it.
	 */
	private Dialog dialog;
	
	private TextView tv_title;
	
	private TextView ivTitleAddress;
	
	/**
	 * Map key shared by getData's row maps and the adapter's from-array, binding each area name to
	 * the adapter_city_item view.
	 */
	private final String LIST_TEXT="text";
	
	/**
	 * Areas backing the picker grid; grid position n maps to areaList.get(n) because getData
	 * builds the rows in this list's order, and getData replaces the list before any read.
	 */
	private List<Area> areaList=new ArrayList<Area>();
	
	/**
	 * Area-picker panel; it starts GONE and is toggled by the address label.
	 */
	private LinearLayout main_rela;
	
	private GridView city_choose_grid;
	
	private SimpleAdapter gridAdapter;
	
	private Button btn_fill_city;
	
	/**
	 * Back presses counted within the exit window: 0 shows the prompt, 1 exits; reset by onResume
	 * and by the timer 3000 ms after the first press.
	 */
	private int keyBackClickCount=0;
	
	private TextView ivTitleName;
	
	private RelativeLayout ivTitleBtnLeft;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = (AppContext) getApplication();
		// initView builds the grid and seeds the area and areaName properties from areaList, so it
		// runs before the other property defaults here.
		initView(savedInstanceState);
		//关闭友盟的异常捕获
		MobclickAgent.setCatchUncaughtExceptions(false);
		// isPush is defaulted only when absent, so a stored "false" survives; currentCity below is
		// defaulted when empty.
		if (appContext.getProperty("isPush")==null) {
			appContext.setProperty("isPush", "true");
		}
		if (CommonUtil.stringIsEmpty(appContext.getProperty("currentCity"))) {
			appContext.setProperty("currentCity", "济宁");
		}
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		}
		// The update check runs only when is_login equals "true", the network is connected and
		// isCheckUp allows it.
		if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))&&appContext.getProperty("is_login").equals("true")) {
			if (appContext.isNetworkConnected()&&appContext.isCheckUp()) {
				UpdateManager.getUpdateManager().checkAppUpdate(this, true);
			}
		}
		//百度云推送初始化
		if (appContext.isNetworkConnected()) {
			initBaiduPush();
		}
		appContext.addActivity(this);
	}
	
	/**
	 * 百度云推送初始化
	 */
	private void initBaiduPush(){
		// Resource ids below are looked up by name at runtime; getIdentifier returns 0 for a name
		// that does not exist, so the named layout, ids and drawable must be present in this
		// package.
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();
		// 以apikey的方式登录，apikey存放于manifest文件中
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(AppMainActivity.this, "api_key"));

		/**
		 * 设置自定义的通知样式
		 */
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier( // 通知的布局文件。注意，该文件中必须包含ID为以下三个的控件，否则通知无法正常显示
						"notification_custom_builder", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName), // 指定通知的图标
				resource.getIdentifier("notification_title", "id", pkgName), // 指定通知内容中的标题
				resource.getIdentifier("notification_text", "id", pkgName)); // 指定通知内容中的文本

		// 点击后自动清除通知，并以振动提醒
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);

		// 设置状态栏中显示的图标
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);

		// Drawable shown inside the custom notification layout, again resolved by name.
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"appicon", "drawable", pkgName));

		// 将自定义样式注册为builder_id 1
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	@Override
	protected void onResume() {
		// Resetting here means a prompt shown before leaving this screen does not count toward
		// exiting after returning to it.
		keyBackClickCount = 0;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Post-increment, so the switch sees the count before this press: the first press (0)
			// shows the prompt and starts the reset timer, and a second press inside the 3000 ms
			// window sees 1 and exits; counts of 2 or more match no case.
			switch (keyBackClickCount++) {
			case 0:
				Toast.makeText(this, getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
				final Timer timer = new Timer();
				// The TimerTask runs on the Timer's own thread, not the UI thread; cancelling the
				// timer after its single run lets that thread end.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						keyBackClickCount = 0;
						timer.cancel();
					}
				}, 3000);
				break;
			case 1:
				// Both image-loader caches, memory and disc, are cleared before
				// appContext.finishAll.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				appContext.finishAll();
				break;
			}
		} else {
			flag=super.onKeyDown(keyCode, event);
		}
		// Back returns true, consuming the key so the framework's default back handling does not
		// also finish this activity.
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 清空用户信息
	 */
	private void clearUserInfo(){
		// Each removal is guarded by containsProperty, so keys that are missing are simply
		// skipped.
		if (appContext.containsProperty("user_phone")) { //手机号码
			appContext.removeProperty("user_phone");
		}
		if (appContext.containsProperty("user_name")) { //用户名
			appContext.removeProperty("user_name");
		}
		if (appContext.containsProperty("user_sex")) { //用户性别
			appContext.removeProperty("user_sex");
		}
		if (appContext.containsProperty("user_pk")) { //用戶pk
			appContext.removeProperty("user_pk");
		}
		if (appContext.containsProperty("user_pkoverdate")) { //用戶pk過期時間
			appContext.removeProperty("user_pkoverdate");
		}
		if (appContext.containsProperty("is_login")) { //用戶登錄構建true或者false
			appContext.removeProperty("is_login");
		}
		if (appContext.containsProperty("user_id")) { //用戶id
			appContext.removeProperty("user_id");
		}
		//清空現在居住城市
		if (appContext.containsProperty("user_realAddress")) {
			appContext.removeProperty("user_realAddress");
		}
	}
	
	/**
	 * 显示重新登录的对话框
	 */
	private void showLoginAgainDialog(){
		// custom_dialog_layout must contain title, message, positiveButton and negativeButton
		// views; each is looked up and configured before show.
		dialog = new Dialog(AppMainActivity.this,R.style.custom_dialog);
		dialog.setContentView(R.layout.custom_dialog_layout);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		TextView positiveButton = (TextView) dialog.findViewById(R.id.positiveButton);
		TextView negativeButton = (TextView) dialog.findViewById(R.id.negativeButton);
		title.setText("信息提示");
		message.setText("您确定重新登录？");
		message.setVisibility(View.VISIBLE);
		positiveButton.setText("是");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog!=null) {
					dialog.dismiss();
				}
				// Order matters: user properties are cleared, this screen is finished, then a new
				// AppMainActivity starts. It reruns onCreate with is_login gone, so no update
				// check runs and the left button leads to login whatever userRole is.
				clearUserInfo();
				AppMainActivity.this.finish();
				IntentUtil.start_activity(AppMainActivity.this, AppMainActivity.class);
				
			}
		});
		negativeButton.setText("否");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog!=null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	
	private void initView(Bundle savedInstanceState) {
		//展示首页
		FragmentManager mFragementManager=getSupportFragmentManager();
		// replace removes any fragment already in main_f before adding a new HomeFragment.
		FragmentTransaction mFragementTransaction=mFragementManager.beginTransaction();
		mFragementTransaction.replace(R.id.main_f, new HomeFragment());
		mFragementTransaction.commit();
		//初始化城市选择页
		main_rela = (LinearLayout) findViewById(R.id.main_rela);
		main_rela.setVisibility(View.GONE);
		city_choose_grid = (GridView) findViewById(R.id.city_choose_grid);
		btn_fill_city = (Button) findViewById(R.id.btn_fill_city);
		btn_fill_city.setOnClickListener(this);
		ivTitleBtnLeft = (RelativeLayout) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLoginAgainDialog();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// Grid rows come from getData, which also sets areaList; the anonymous subclass's getView
		// only delegates to SimpleAdapter.
		gridAdapter = new SimpleAdapter(getApplicationContext(), getData(), R.layout.adapter_city_grid, new String[]{ LIST_TEXT },
				new int[]{ R.id.adapter_city_item })
		{
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

		};
		city_choose_grid.setAdapter(gridAdapter);
		city_choose_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes areaList directly; currentCity is always set to the
				// same fixed city, and only the area code and name vary with the choice.
				String city="济宁市";
				appContext.setProperty("currentCity", city);
				appContext.setProperty("area",areaList.get(position).getCode());
				appContext.setProperty("areaName", areaList.get(position).getName());
				ivTitleAddress.setText(areaList.get(position).getName());
				main_rela.setVisibility(View.GONE);
			}
		});
		ivTitleAddress = (TextView) findViewById(R.id.ivTitleAddress);
		ivTitleAddress.setOnClickListener(this);
		
		//设置顶部显示的地址为用户手动选择或者默认的地址
		ivTitleAddress.setText(CommonUtil.stringIsEmpty(appContext.getProperty("areaName"))?
				areaList.get(0).getName():appContext.getProperty("areaName"));
		// The label above shows the saved areaName, or the first area's name when none is saved
		// (with no stored list, the single default area). area and areaName are seeded from that
		// first area only when empty, so an earlier choice persists across launches.
		if (CommonUtil.stringIsEmpty(appContext.getProperty("area"))) {
			appContext.setProperty("area", areaList.get(0).getCode());
		}
		if (CommonUtil.stringIsEmpty(appContext.getProperty("areaName"))) {
			appContext.setProperty("areaName", areaList.get(0).getName());
		}
		// Setting a listener makes the panel clickable, so taps on its background are consumed;
		// its id has no case in onClick, so such taps do nothing else.
		main_rela.setOnClickListener(this);
	}

	private List<Map<String, Object>> getData() {
		// A non-empty areaList property is parsed by Gson as a JSON array of Area and replaces the
		// field.
		if (!CommonUtil.stringIsEmpty(appContext.getProperty("areaList"))) {
			Gson gson = new Gson();
			areaList = gson.fromJson(appContext.getProperty("areaList"), new TypeToken<List<Area>>() {}.getType());
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Each area becomes one row map holding its name under LIST_TEXT, in list order. Otherwise
		// a single default area with code "001" is used for both the row and areaList, keeping
		// grid positions and areaList in step.
		if (!CommonUtil.listIsEmpty(areaList)) {
			for (Area tempArea : areaList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(LIST_TEXT, tempArea.getName());
				list.add(map);
			}
		} else {
			//没有保存的区域列表时使用默认区域
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(LIST_TEXT, "嘉祥县");
			list.add(map);

			Area area = new Area();
			area.setCode("001");
			area.setName("嘉祥县");
			areaList = new ArrayList<Area>();
			areaList.add(area);
		}

		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_fill_city:
				main_rela.setVisibility(View.GONE);
				break;
			case R.id.ivTitleAddress:
				// Toggles the picker: GONE becomes VISIBLE, and any other visibility becomes GONE.
				if (main_rela.getVisibility()==View.GONE) {
					main_rela.setVisibility(View.VISIBLE);
				} else {
					main_rela.setVisibility(View.GONE);
				}
				break;
			// Routing: a driver or passenger role with is_login "true" opens that role's user
			// center. A known role without login, or a missing or other role, opens
			// UserLoginActivity.
			case R.id.ivTitleBtnLeft:
				//个人中心
				if (!CommonUtil.stringIsEmpty(appContext.getProperty("userRole"))&&appContext.getProperty("userRole").equals("driver")) { //司机
					if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))&&appContext.getProperty("is_login").equals("true")) {
						IntentUtil.start_activity(this, UserCenterAcitvity.class);
					} else {
						IntentUtil.start_activity(this, UserLoginActivity.class);
					}
				} else if (!CommonUtil.stringIsEmpty(appContext.getProperty("userRole"))&&appContext.getProperty("userRole").equals("passenger")) { //乘客
					if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))&&appContext.getProperty("is_login").equals("true")) {
						IntentUtil.start_activity(this, PassengerUserCenterActivity.class);
					} else {
						IntentUtil.start_activity(this, UserLoginActivity.class);
					}
				} else { //没有选定角色,跳转到登录页面
					IntentUtil.start_activity(this, UserLoginActivity.class);
				}
				break;
		}
	}

}
