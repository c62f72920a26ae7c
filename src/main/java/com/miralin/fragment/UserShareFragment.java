/*
 * Shows one share button, which opens the system chooser with a fixed plain-text recommendation.
 */
package com.miralin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miralin.R;

/**
 * 我要分享：用系统分享把应用推荐给好友
 */
public class UserShareFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_share, container, false);
		rootView.findViewById(R.id.user_share_btn).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "推荐你使用货运App：货主发布需求，车主抢单送货，方便快捷！");
		// createChooser shows the app picker on every tap, instead of going straight to a
		// remembered default app.
		startActivity(Intent.createChooser(intent, "分享到"));
	}
}
