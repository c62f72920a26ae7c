/*
 * Lets the user pick a vehicle type from a fixed list and returns it as an activity result to the
 * screen that started this one. onCreate wires the three list click handlers and reads the "from"
 * extra. onStart then fills the type list and the colour list with hard-coded entries and attaches
 * their adapters. Tapping a type closes the screen at once and returns the type under a result
 * code chosen by "from". Taps on the series and colour lists only store the tapped text in fields.
 */
package com.miralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.adapter.CarBlandAdapter;
import com.miralin.adapter.CarColorAdapter;
import com.miralin.adapter.CarSeriesAdapter;
import com.miralin.app.AppContext;
import com.miralin.bean.CarBland;
import com.miralin.bean.CarColor;
import com.miralin.bean.CarSeries;
import com.miralin.ui.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PublishCarSortActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private AppContext appContext;

	private List<CarBland> blandList;
	private List<CarSeries> seriesList;
	private List<CarColor> colorList;
	private CarBlandAdapter blandAdapter;
	private CarSeriesAdapter seriesAdapter;
	private CarColorAdapter colorAdapter;

	private ListView car_sort_list1, car_sort_list2, car_sort_list3;
	/**
	 * Holds the text of the last tapped row in each list, read from the row's adapter_list_header
	 * view rather than from the bean lists.
	 */
	private String carBland, carSeries, carColor;
	private FrameLayout car_sort_frame2, car_sort_frame3;
	/**
	 * Set from the launching intent's "from" extra in onCreate; it decides which result code is
	 * sent back when a type is chosen.
	 */
	private String from = "";

	// 头部
	private TextView tv_title;
	private ImageView btn_left;
	private LinearLayout tt_base_left_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_sort);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		Intent intent = this.getIntent();
		from = intent.getStringExtra("from");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen rebuilds the lists and replaces the
		// adapters. Because it comes after onCreate, appContext is already set when the adapters
		// are built.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The page start here pairs with onPageEnd under the same page name in onPause.
		MobclickAgent.onPageStart("车型选择页");
	};

	private void initData() {
		initCarBland();
		initCarColor();
		initListViewData();
	}

	/**
	 * Must run after initCarBland and initCarColor, because the adapters are built over blandList
	 * and colorList as they stand at that moment.
	 */
	private void initListViewData() {
		initCarBlandListData();
		initCarColorListData();
	}

	/**
	 * 初始化车品牌
	 */
	private void initCarBlandListData() {
		blandAdapter = new CarBlandAdapter(appContext, blandList, car_sort_list1);
		car_sort_list1.setAdapter(blandAdapter);
	}

	/**
	 * 初始车系列列表数据
	 */
	private void initCarSeriesListData() {
		seriesAdapter = new CarSeriesAdapter(appContext, seriesList,
				car_sort_list2);
		car_sort_list2.setAdapter(seriesAdapter);
	}

	/**
	 * 初始化车颜色列表数据
	 */
	private void initCarColorListData() {
		colorAdapter = new CarColorAdapter(appContext, colorList, car_sort_list3);
		car_sort_list3.setAdapter(colorAdapter);
	}

	/**
	 * Rebuilds colorList from scratch on each call: seven colours with ids 1 to 7, in display
	 * order.
	 */
	private void initCarColor() {
		colorList = new ArrayList<CarColor>();

		CarColor cc = new CarColor();
		cc.setId(1);
		cc.setName("黑色");
		colorList.add(cc);

		cc = new CarColor();
		cc.setId(2);
		cc.setName("白色");
		colorList.add(cc);

		cc = new CarColor();
		cc.setId(3);
		cc.setName("灰色");
		colorList.add(cc);

		cc = new CarColor();
		cc.setId(4);
		cc.setName("蓝色");
		colorList.add(cc);

		cc = new CarColor();
		cc.setId(5);
		cc.setName("红色");
		colorList.add(cc);

		cc = new CarColor();
		cc.setId(6);
		cc.setName("绿色");
		colorList.add(cc);

		cc = new CarColor();
		cc.setId(7);
		cc.setName("黄色");
		colorList.add(cc);
	}

	/**
	 * Builds ten series by appending 1 to 10 to the given type, so "轿车" yields "轿车1" through
	 * "轿车10", each with an id equal to its suffix.
	 */
	private void initCarSeries(String carBland) {
		seriesList = new ArrayList<CarSeries>();
		for (int i = 1; i <= 10; i++) {
			CarSeries cs = new CarSeries();
			cs.setId(i);
			cs.setName(carBland + i);
			seriesList.add(cs);
		}
	}

	/**
	 * Replaces blandList with a new list of eleven types, and car_sort_list1 shows them in this
	 * order.
	 */
	private void initCarBland() {
		blandList = new ArrayList<CarBland>();

		CarBland cb = new CarBland();
		cb.setId(1);
		cb.setName("面包车");
		blandList.add(cb);

		cb = new CarBland();
		cb.setId(2);
		cb.setName("轿车");
		blandList.add(cb);
		
		cb = new CarBland();
		cb.setId(3);
		cb.setName("SUV");
		blandList.add(cb);
		
		cb = new CarBland();
		cb.setId(4);
		cb.setName("皮卡");
		blandList.add(cb);
		
		cb = new CarBland();
		cb.setId(5);
		cb.setName("轻卡");
		blandList.add(cb);
		
		cb = new CarBland();
		cb.setId(6);
		cb.setName("高栏");
		blandList.add(cb);
		
		cb = new CarBland();
		cb.setId(7);
		cb.setName("平板");
		blandList.add(cb);
		
		cb = new CarBland();
		cb.setId(7);
		cb.setName("箱式");
		blandList.add(cb);
		
		cb = new CarBland();
		cb.setId(7);
		cb.setName("保温冷藏");
		blandList.add(cb);
		
		cb = new CarBland();
		cb.setId(7);
		cb.setName("危险品运输");
		blandList.add(cb);
		
		cb = new CarBland();
		cb.setId(7);
		cb.setName("乡村客车");
		blandList.add(cb);
	}

	/**
	 * 键盘监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so only defaultFinish runs and the framework's own
		// back handling does not; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("车型选择页");
	}

	private void initView(Bundle savedInstanceState) {
		btn_left = ((ImageView) findViewById(R.id.tt_base_left_back_arrow));
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("选择车型");
		btn_left.setOnClickListener(this);
		car_sort_frame2 = (FrameLayout) findViewById(R.id.car_sort_frame2);
		car_sort_frame3 = (FrameLayout) findViewById(R.id.car_sort_frame3);
		car_sort_list1 = (ListView) findViewById(R.id.car_sort_list1);
		car_sort_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen type is read from the tapped row's header text, so the value returned
				// is whatever that row displays.
				carBland = ((TextView) view.findViewById(R.id.adapter_list_header))
						.getText().toString();
				Intent i = new Intent();
				// Series and colour go out as empty strings, so the caller receives all three keys
				// but only the type is filled.
				i.putExtra("carSeries", "");
				i.putExtra("carColor", "");
				i.putExtra("carBland", carBland);
				// "publishFrist" gives result code 300 and "driverEidt" gives 400. For any other
				// value no result is set, and the activity finishes with the default cancelled
				// result.
				if (from.equals("publishFrist")) {
					setResult(300, i);
				} else if (from.equals("driverEidt")) {
					setResult(400, i);
				}
				defaultFinish();
			}
		});
		car_sort_list2 = (ListView) findViewById(R.id.car_sort_list2);
		car_sort_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				carSeries = ((TextView) view.findViewById(R.id.adapter_list_header))
						.getText().toString();
				// A series tap sends no result; it stores the text and makes the second and third
				// frames visible.
				car_sort_frame2.setVisibility(View.VISIBLE);
				car_sort_frame3.setVisibility(View.VISIBLE);
			}
		});
		car_sort_list3 = (ListView) findViewById(R.id.car_sort_list3);
		car_sort_list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A colour tap only stores its text; nothing else here reads carColor.
				carColor = ((TextView) view.findViewById(R.id.adapter_list_header))
						.getText().toString();
			}
		});
		// 头部
		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The header container and its arrow both just close the screen.
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			defaultFinish();
			break;
		}
	}
}
