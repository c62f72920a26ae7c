/*
 * Hosts a UserPhotoFragment inside the shared publish layout and adds a title bar around it.
 * onCreate sets the layout, lets initView put the fragment into publish_container and wire the
 * back controls, then registers the activity with the AppContext application object. The hardware
 * back key, the back arrow and the area around it all end in defaultFinish. onPause and onResume
 * pass lifecycle events to the Umeng analytics agent.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.fragment.UserPhotoFragment;
import com.miralin.ui.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * @desc 个人照片
 */
public class UserPhotoActivity extends BaseFragmentActivity implements View.OnClickListener {

	private AppContext appContext;
	
	private ImageView btn_left;
	private TextView tv_title;
	private LinearLayout tt_base_left_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs after this because the fragment container and the title views it looks up
		// only exist once this layout is set.
		setContentView(R.layout.activity_publish);
		initView(savedInstanceState);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initView(Bundle savedInstanceState) {

		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		UserPhotoFragment fragment = new UserPhotoFragment();
		// replace is used instead of add, so publish_container ends up holding only the fragment
		// created here.
		mFragementTransaction.replace(R.id.publish_container, fragment);
		mFragementTransaction.commit();
		btn_left = (ImageView) findViewById(R.id.tt_base_left_back_arrow);
		tv_title = (TextView) findViewById(R.id.tt_base_title);
		tv_title.setText("个人照片");
		btn_left.setOnClickListener(this);

		tt_base_left_back = (LinearLayout) findViewById(R.id.tt_base_left_back);
		tt_base_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both the arrow image and its parent layout have this activity as their listener in
		// initView, so a tap on either one closes the screen the same way.
		switch (v.getId()) {
		case R.id.tt_base_left_back:
			this.defaultFinish();
			break;
		case R.id.tt_base_left_back_arrow:
			this.defaultFinish();
			break;
		default:
			break;
		}
	}
}
