/*
 * Shows the signed-in user's name, with a title chosen by sex, and their phone number, read from
 * AppContext properties. The views are looked up in onCreateView and filled in onStart, so each
 * start shows the currently stored values.
 */
package com.miralin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

public class PassengerCompleteFragment extends Fragment implements View.OnClickListener{
    private AppContext appContext;
    private TextView d_name,d_carbranch,d_carnumber;

    private void initHelper(){
        appContext = AppContext.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initHelper();
        // The view fields are found in this layout, so initView must run before initData uses
        // them.
        View rootView = inflater.inflate(R.layout.fragment_passenger_identity_checking, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("货主注册完成页");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("货主注册完成页");
    }

    @Override
    public void onStart() {
        // Runs after onCreateView on each start, so the text views already exist and show the
        // latest stored properties.
        initData();
        super.onStart();
    }

    private void initView(View rootView){
        d_name=(TextView) rootView.findViewById(R.id.d_name);
        d_carbranch=(TextView) rootView.findViewById(R.id.d_carbranch);
        d_carnumber=(TextView) rootView.findViewById(R.id.d_carnumber);
    }

    private void initData(){
        // With no stored sex, the name view keeps its layout text; "1" adds the title 先生 and any
        // other value adds 女士.
        if(!CommonUtil.stringIsEmpty(appContext.getProperty("user_sex"))) {
            if(appContext.getProperty("user_sex").equals("1")){
                d_name.setText(appContext.getProperty("user_name")+"先生");
            }else{
                d_name.setText(appContext.getProperty("user_name")+"女士");
            }
        }
        // The view named d_carbranch holds a fixed phone label, and d_carnumber beside it holds
        // the number.
        d_carbranch.setText("电话：");

        // An empty stored phone leaves the number view unchanged.
        if(!CommonUtil.stringIsEmpty(appContext.getProperty("user_phone"))) {
            d_carnumber.setText(appContext.getProperty("user_phone"));
        }
    }

    public void onClick(View v) {
        switch (v.getId()){
            default:break;
        }
    }

}
