/*
 * Runs the shipper registration step that uploads an ID photo. Each time the fragment starts, it
 * checks whether the stored property "passenger_linence" is set, marks the photo as uploaded if
 * so, and enables the next button or greys it out. Tapping the image opens PhotoTakeActivity with
 * photoType "passenger_linence". Skip goes to the main activity, and next goes to
 * PassengerCompleteActivity only after the photo is marked uploaded.
 */
package com.miralin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.PassengerCompleteActivity;
import com.miralin.ui.PhotoTakeActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.message.BasicNameValuePair;

/**
 * 货主注册 上传身份证
 * 
 */
public class PassengerCertificateFragment extends Fragment implements OnClickListener 
{

	private AppContext appContext;
	private BitmapUtils bitmapUtils;
	private Button btn_skip;
	private Button btn_next;
	
	private ImageView publish_upload_linence;

	private TextView tv_upload_linence;

	/**
	 * Set only to true, in initData, so once a photo is seen it stays marked for this fragment
	 * instance.
	 */
	private boolean isLicence = false;
	
	private void initHelper()
	{
		appContext = AppContext.getInstance();
		bitmapUtils = new BitmapUtils(appContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		initHelper();
		View rootView = inflater.inflate(R.layout.activity_passenger_publish_upload, container, false);
		
		initView(rootView);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);		
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd("货主注册上传身份证页");
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("货主注册上传身份证页");
	}
	
	@Override
	public void onStart()
	{
		// Runs on every start, so coming back from the photo screen re-reads the stored property
		// and refreshes the button.
		initData();
		
		super.onStart();
	}
	
	private void initView(View rootView)
	{

		// 跳过
		btn_skip = (Button) rootView.findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(this);
		// 下一步
		btn_next = (Button) rootView.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		
		publish_upload_linence = (ImageView) rootView.findViewById(R.id.publish_upload_linence);
        publish_upload_linence.setOnClickListener(this);
        tv_upload_linence = (TextView) rootView.findViewById(R.id.tv_upload_linence);
		
	}
	
	private void initData()
	{
		// A non-empty stored value, as judged by CommonUtil.stringIsEmpty, counts as an uploaded
		// photo.
		if (!CommonUtil.stringIsEmpty(appContext.getProperty("passenger_linence")))
		{
			isLicence = true;
			tv_upload_linence.setText("已上传");
		}
		
		
		// Uses the flag rather than the property, so an earlier true result keeps the button
		// enabled even if the property is empty later.
		if (isLicence)
		{
			btn_next.setEnabled(true);
			btn_next.setTextColor(getResources().getColor(R.color.red));
            btn_next.setBackgroundResource(R.drawable.btn_red_white_bg);
		}
		else
		{
			// A disabled button does not deliver clicks, so the toast branch in onClick is reached
			// only if this state changes elsewhere.
			btn_next.setEnabled(false);
			btn_next.setTextColor(getResources().getColor(R.color.white));
            btn_next.setBackgroundResource(R.drawable.btn_next_gray);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.publish_upload_linence:
			{
				// The value passed here matches the property name that initData checks.
				BasicNameValuePair basicNameValuePair = new BasicNameValuePair("photoType", "passenger_linence");
				IntentUtil.start_activity(getActivity(), PhotoTakeActivity.class, basicNameValuePair);
				
				break;
			}
			case R.id.btn_skip:
			{
				IntentUtil.start_activity(getActivity(), AppMainActivity.class);
				
				break;
			}
			case R.id.btn_next:
			{

				// Checked again here so next cannot move on without a marked photo, even if the
				// button is enabled by other code.
				if (isLicence)
				{
					IntentUtil.start_activity(getActivity(), PassengerCompleteActivity.class);
				}
				else
				{
					ToastUtil.showLong(getActivity(), "请先上传身份证照片");
				}

				break;
			}
			default:
				break;
		}
	}
	

}
