/*
 * Splash screen that prepares app state and then goes to either the guide or the main screen.
 * onCreate shows the welcome layout, points Constants.ServiceUrl at a stored server_host if there
 * is one, configures analytics, prepares the CountryTrack folders, and starts a background area
 * fetch when online. For a logged-in user with network, it runs PostTask, which refreshes or
 * clears the cached user properties, uploads stored error logs and then calls startMiain.
 * Otherwise it either plays the fade animation, whose end leads to startMiain, or calls startMiain
 * directly. startMiain opens the guide unless isFirst is exactly "false", and both routes finish
 * this activity.
 */
package com.miralin.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.app.FileHelper;
import com.miralin.bean.ClientConfig;
import com.miralin.bean.User;
import com.miralin.config.Constants;
import com.miralin.ui.base.BaseActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.FileCompare;
import com.miralin.utils.FileUtils;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.StringUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class WelcomeActivity extends BaseActivity
{
	private AppContext appContext;
	private RelativeLayout welcome_background;

	/**
	 * Written by PostTask.doInBackground on the worker thread ("100" on success, "200" on
	 * AppException) and read in PostTask.onPostExecute. AreaPostTask keeps its own field with the
	 * same name.
	 */
	private String errorCode;
	/**
	 * The last user parsed from a successful PostTask response.
	 */
	private User user;

	/**
	 * The inflated root is kept so that initAppAnima can animate it.
	 */
	private View view;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed runnable posted
	 * from the animation listener runs on the main thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Runs synchronously during onCreate. The login.txt and config.txt steps catch and print any
	 * exception, so a storage failure there does not stop the splash.
	 */
	private void initDir()
	{
		FileHelper.CreateSDDir("CountryTrack");
		FileHelper.CreateSDDir("CountryTrack/Log");
		// The certificate and goods-image folders are deleted recursively on every launch, so
		// nothing cached in them survives a restart.
		FileHelper.RecursionDeleteFile(new File(FileHelper.getSDPATH() + "/"
				+ "CountryTrack/user_certificate"));
		FileHelper.RecursionDeleteFile(new File(FileHelper.getSDPATH() + "/"
				+ "CountryTrack/user_goodimg"));

		String readResult;

		try
		{
			FileHelper.createSDFile("CountryTrack/login.txt");
			readResult = FileHelper.readFile(FileHelper.getSDPATH() + "/"
					+ "CountryTrack" + "/login.txt");
			// login.txt is set to "0" when it is empty or holds "-1", and any other content is
			// left alone. For example, a newly created file that reads back empty becomes "0".
			if ((CommonUtil.stringIsEmpty(readResult))
					|| (readResult.equals("-1")))
			{
				FileHelper.writeFile(
						"0",
						new File(FileHelper.getSDPATH() + "/" + "CountryTrack"
								+ "/login.txt"));
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// Per-user folders are created only when a user_phone property is stored. Without one, no
		// phone-named folders are made.
		if (!CommonUtil.stringIsEmpty(appContext.getProperty("user_phone")))
		{
			FileHelper.CreateSDDir("CountryTrack/"
					+ appContext.getProperty("user_phone"));
			FileHelper.CreateSDDir("CountryTrack/"
					+ appContext.getProperty("user_phone") + "/temp");
			FileHelper.CreateSDDir("CountryTrack/"
					+ appContext.getProperty("user_phone") + "/userIcon");
			FileHelper.CreateSDDir("CountryTrack/"
					+ appContext.getProperty("user_phone") + "/config");
			try
			{
				FileHelper.createSDFile("CountryTrack/"
						+ appContext.getProperty("user_phone")
						+ "/config/config.txt");
				// config.txt gets the current host, loginOther 0 and the installed version code,
				// serialized with Gson, on every launch that has a stored phone.
				ClientConfig config = new ClientConfig();
				config.setServerUrl(Constants.ServiceUrl.HOST);
				config.setLoginOther(0);
				config.setVersionCode(CommonUtil
						.getCurrentVersionCode(appContext));
				FileHelper.writeFile(
						new Gson().toJson(config),
						new File(FileHelper.getSDPATH() + "/" + "CountryTrack"
								+ "/" + appContext.getProperty("user_phone")
								+ "/config/config.txt"));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void initAppAnima()
	{
		Animation aa = AnimationUtils.loadAnimation(this, R.anim.alpha);
		// The listener is attached to the same Animation object before any frame is drawn, so its
		// end callback still fires.
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// After the fade ends, there is a further 100 ms wait before startMiain runs.
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						startMiain();
					}
				}, 100L);

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

		});
	}

	private void startMiain()
	{
		// Any value other than the exact string "false", including null, counts as a first run.
		// For example, isFirst "true" or missing sets isPush to "true" and opens the guide, while
		// "false" goes home.
		if ((appContext.getProperty("isFirst") == null)
				|| (!appContext.getProperty("isFirst").equals("false")))
		{
			appContext.setProperty("isPush", "true");
			goGuid();
		} else
		{
			goHome();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.welcome, null);
		welcome_background = (RelativeLayout) this.view
				.findViewById(R.id.welcome_background);

		appContext = AppContext.getInstance();

		setContentView(view);

		if (appContext.containsProperty("server_host")
				&& !CommonUtil.stringIsEmpty(appContext
						.getProperty("server_host")))
		{
			// A non-empty stored server_host replaces the built-in host. initServerURL is called
			// in either case, once the host has been settled.
			Constants.ServiceUrl.HOST = appContext
					.getProperty("server_host");
		}
		Constants.ServiceUrl.initServerURL();

		// 友盟
		MobclickAgent.updateOnlineConfig(appContext);
		// Umeng's own uncaught-exception capture is turned off.
		MobclickAgent.setCatchUncaughtExceptions(false);

		appContext.setProperty("perf_checkup", "true");

		appContext.setProperty("userRole", "passenger");

		// initDir reads appContext, so it has to come after AppContext.getInstance above.
		initDir();

		if (appContext.isNetworkConnected())
		{
			// The area task runs independently of navigation. Its result is stored in areaList
			// only when it arrives, and nothing waits for it.
			new AreaPostTask().execute();
		}

		// When a logged-in user has network, navigation waits for PostTask.onPostExecute. When
		// offline, it goes straight to startMiain without the animation. Only the not-logged-in
		// path and an unrecognized role play the fade.
		if (!CommonUtil.stringIsEmpty(appContext.getProperty("is_login"))
				&& appContext.getProperty("is_login").equals("true"))
		{
			if (!CommonUtil.stringIsEmpty(appContext.getProperty("userRole"))
					&& appContext.getProperty("userRole").equals("driver"))
			{
				if (appContext.isNetworkConnected())
				{
					new PostTask("driver").execute();
				} else
				{
					startMiain();
				}
			} else if (!CommonUtil.stringIsEmpty(appContext
					.getProperty("userRole"))
					&& appContext.getProperty("userRole").equals("passenger"))
			{
				if (appContext.isNetworkConnected())
				{
					new PostTask("passenger").execute();
				} else
				{
					startMiain();
				}
			} else
			{
				initAppAnima();
			}
		} else
		{
			initAppAnima();
		}
	}

	// 上传错误日志
	private void uploadError()
	{
		// Log files are uploaded only for a logged-in user, and the method returns at once
		// otherwise.
		if ((CommonUtil.stringIsEmpty(this.appContext.getProperty("is_login")))
				|| (!this.appContext.getProperty("is_login").equals("true")))
		{
			return;
		}
		List<String> list = new ArrayList<String>();
		// The empty ArrayList is immediately replaced by the result of getFiles, and listIsEmpty
		// decides whether any file is processed.
		list = FileHelper.getFiles(FileHelper.getSDPATH() + File.separator
				+ "CountryTrack/Log");
		if (!CommonUtil.listIsEmpty(list))
		{
			Iterator<String> iterator = list.iterator();
			while (iterator.hasNext())
			{
				String file = iterator.next();
				String result;
				try
				{
					result = FileHelper.readFile(FileHelper.getSDPATH()
							+ File.separator + "CountryTrack/Log"
							+ File.separator + file);
				} catch (Exception e)
				{
					e.printStackTrace();
					// A read failure is turned into "-1" so that the same check that skips empty
					// files also skips it.
					result = "-1";
				}

				if (!CommonUtil.stringIsEmpty(result)
						&& !result.equals("-1"))
				{
					// The full path is kept in a final local so that the asynchronous callback
					// deletes exactly this file.
					final String tempFileName = FileHelper.getSDPATH()
							+ File.separator + "CountryTrack/Log"
							+ File.separator + file;

					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("phoneID",
							CommonUtil.getDeviceId(AppContext.getInstance()));
					params.addBodyParameter("phoneNumber", AppContext
							.getInstance().getProperty("user_phone"));
					params.addBodyParameter("errorStr", result);

					// The endpoint depends on the role: driver logs go to DRIVER_POSTERROR,
					// passenger logs go to CUSTOMER_POSTERROR, and any other role sends nothing. A
					// file is deleted only in onSuccess, so a failed upload stays on disk until
					// the next launch calls this again.
					if (!CommonUtil.stringIsEmpty(AppContext.getInstance()
							.getProperty("userRole"))
							&& AppContext.getInstance()
									.getProperty("userRole").equals("driver"))
					{
						httpUtils
								.send(HttpRequest.HttpMethod.POST,
										Constants.ServiceUrl.DRIVER_POSTERROR,
										params,
										new RequestCallBack<com.miralin.bean.Result>()
										{
											@Override
											public void onFailure(
													HttpException exception,
													String msg)
											{
											}

											@Override
											public void onSuccess(
													ResponseInfo<com.miralin.bean.Result> response)
											{
												FileHelper
														.deleteFile(tempFileName);
											}
										});
					} else if (!CommonUtil.stringIsEmpty(AppContext
							.getInstance().getProperty("userRole"))
							&& AppContext.getInstance()
									.getProperty("userRole")
									.equals("passenger"))
					{
						httpUtils
								.send(HttpRequest.HttpMethod.POST,
										Constants.ServiceUrl.CUSTOMER_POSTERROR,
										params,
										new RequestCallBack<com.miralin.bean.Result>()
										{
											@Override
											public void onFailure(
													HttpException exception,
													String msg)
											{
											}

											@Override
											public void onSuccess(
													ResponseInfo<com.miralin.bean.Result> response)
											{
												FileHelper
														.deleteFile(tempFileName);
											}
										});
					}
				}

			}
		}
	}

	private void check(RelativeLayout view)
	{
		String path = FileUtils.getAppCache(WelcomeActivity.this,
				"wellcomeback");
		List<File> fs = FileUtils.listPathFiles(path);
		if (!fs.isEmpty())
		{
			Collections.sort(fs, new FileCompare());
			File f = fs.get(0);
			long[] times = getTime(f.getName());
			long today = StringUtil.getToday();
			if ((today >= times[0]) && (today <= times[1]))
				view.setBackgroundDrawable(Drawable.createFromPath(f
						.getAbsolutePath()));
		}
	}

	// 从文件名 "开始-结束.扩展名" 中解析时间范围，无结束时间时与开始相同
	private long[] getTime(String name)
	{
		long[] res = new long[2];
		try
		{
			String s = name.substring(0, name.indexOf("."));
			String[] ss = s.split("-");
			res[0] = Long.parseLong(ss[0]);
			if (ss.length >= 2)
			{
				res[1] = Long.parseLong(ss[1]);
			} else
			{
				res[1] = Long.parseLong(ss[0]);
			}
		} catch (Exception e)
		{

		}
		return res;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * 跳转到主页
	 */
	private void goHome()
	{
		openActivity(AppMainActivity.class);
		// The welcome screen finishes right after starting the next screen, so pressing back there
		// does not come back here.
		defaultFinish();
	}

	/**
	 * 跳转到引导页
	 */
	private void goGuid()
	{
		// Passes from=welcome along with the intent when opening the guide.
		IntentUtil.start_activity(WelcomeActivity.this, GuideActivity.class,
				new BasicNameValuePair("from", "welcome"));
		defaultFinish();
	}

	/**
	 * Fetches the area list off the main thread and caches the raw result data in the areaList
	 * property.
	 */
	public class AreaPostTask extends
			AsyncTask<String, Integer, com.miralin.bean.Result>
	{
		private String errorCode;

		@Override
		// 可变长的输入参数
		protected com.miralin.bean.Result doInBackground(String... params)
		{
			com.miralin.bean.Result res = new com.miralin.bean.Result();
			try
			{
				// On AppException, errorCode becomes "200" and res stays the empty Result created
				// above.
				res = AppContext.customerGetAllArea(appContext);
				errorCode = "100";
			} catch (AppException e)
			{
				errorCode = "200";
			}
			return res;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(com.miralin.bean.Result result)
		{
			// 主线程
			if (errorCode.equals("100"))
			{
				// Only a successful, non-empty response overwrites areaList, so a failed fetch
				// keeps whatever list was cached before.
				if (result != null && result.isSuccess())
				{
					if (!CommonUtil.stringIsEmpty(result.getResultData()))
					{
						appContext.setProperty("areaList",
								result.getResultData());
					}
				}
			}
		}

		@Override
		protected void onPreExecute()
		{
			// 主线程
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// 主线程
		}
	}

	/**
	 * Reloads the stored user's profile for the given role. Then, on the main thread, it refreshes
	 * or clears the cached user properties before navigation continues.
	 */
	public class PostTask extends
			AsyncTask<String, Integer, com.miralin.bean.Result>
	{
		private String userRole;

		public PostTask(String userRole)
		{
			this.userRole = userRole;
		}

		@Override
		// 可变长的输入参数
		protected com.miralin.bean.Result doInBackground(String... params)
		{
			com.miralin.bean.Result res = new com.miralin.bean.Result();
			try
			{
				// A role other than driver or passenger makes no call but still records "100", so
				// onPostExecute receives the empty Result.
				if (userRole.equals("driver"))
				{
					res = AppContext.GetUser(
							appContext,
							CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"));
				} else if (userRole.equals("passenger"))
				{
					res = AppContext.customerGetUser(
							appContext,
							CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"));
				}
				// This writes the activity's errorCode field, not a field belonging to the task.
				errorCode = "100";
			} catch (AppException e)
			{
				errorCode = "200";
			}
			return res;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(com.miralin.bean.Result result)
		{
			// 主线程
			if (errorCode.equals("100"))
			{
				if (result != null)
				{
					if (result.isSuccess())
					{
						if (!CommonUtil.stringIsEmpty(result.getResultData()))
						{
							user = new Gson().fromJson(result.getResultData(),
									User.class);
							// Properties are refreshed only when the parsed user has a phone
							// number. Name, key, key expiry, id and address are written only when
							// non-empty, so a blank value keeps the old one. user_sex is always
							// written as the string form of the gender.
							if (user != null
									&& !CommonUtil.stringIsEmpty(user
											.getPhoneNumber()))
							{
								appContext.setProperty("user_phone",
										user.getPhoneNumber());
								if (!CommonUtil.stringIsEmpty(user.getUserName()))
								{
									appContext.setProperty("user_name",
											user.getUserName());
								}
								appContext.setProperty("user_sex",
										user.getGender() + "");
								if (!CommonUtil.stringIsEmpty(user.getpKey()))
								{
									appContext.setProperty("user_pk",
											user.getpKey());
								}
								if (!CommonUtil.stringIsEmpty(user
										.getpKeyOverDate()))
								{
									appContext.setProperty("user_pkoverdate",
											user.getpKeyOverDate());
								}
								if (!CommonUtil.stringIsEmpty(user.getId()))
								{
									appContext.setProperty("user_id",
											user.getId());
								}
								if (!CommonUtil.stringIsEmpty(user
										.getRealAddress()))
								{
									appContext.setProperty("user_realAddress",
											user.getRealAddress());
								}
							}
						}
					} else
					{
						// Error codes 204 and 207 remove every cached user key and is_login, while
						// other failures leave them untouched. For example, after error 204 the
						// next launch finds no is_login and takes the animation path.
						if (result.getErrorCode() == 204
								|| result.getErrorCode() == 207)
						{
							if (appContext.containsProperty("user_phone"))
							{
								appContext.removeProperty("user_phone");
							}
							if (appContext.containsProperty("user_name"))
							{
								appContext.removeProperty("user_name");
							}
							if (appContext.containsProperty("user_sex"))
							{
								appContext.removeProperty("user_sex");
							}
							if (appContext.containsProperty("user_pk"))
							{
								appContext.removeProperty("user_pk");
							}
							if (appContext.containsProperty("user_pkoverdate"))
							{
								appContext.removeProperty("user_pkoverdate");
							}
							if (appContext.containsProperty("is_login"))
							{
								appContext.removeProperty("is_login");
							}
							if (appContext.containsProperty("user_id"))
							{
								appContext.removeProperty("user_id");
							}
							if (appContext.containsProperty("user_realAddress"))
							{
								appContext.removeProperty("user_realAddress");
							}
						}
					}
				}

				// Logs are uploaded only after a "100" result and while the network is still
				// connected. The uploads finish asynchronously and do not delay navigation.
				if (appContext.isNetworkConnected())
				{
					uploadError();
				}
			}

			// startMiain is reached on every result, including "200", so the splash always moves
			// on once this task finishes.
			startMiain();
		}

		@Override
		protected void onPreExecute()
		{
			// 主线程
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// 主线程
		}
	}
}
