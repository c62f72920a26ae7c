package com.miralin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miralin.app.AppContext;
import com.miralin.bean.LoginResult;
import com.miralin.bean.Result;
import com.miralin.config.Constants;
import com.miralin.utils.CommonUtil;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Base of the job tests: one local backend per test class, the app pointed at it, and a person's steps on a screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest
{
	protected static LocalServer server;
	protected AppContext app;
	/** AsyncTasks handed to the executor and not yet done. */
	private static final AtomicInteger pending = new AtomicInteger();

	@BeforeClass
	public static void startServer()
	{
		server = LocalServer.start(0);
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	@Before
	public void pointAppAtServer()
	{
		app = AppContext.getInstance();
		app.setProperty("server_host", server.host());
		Constants.ServiceUrl.HOST = server.host();
		Constants.ServiceUrl.initServerURL();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pending.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try
				{
					task.run();
				} finally
				{
					pending.decrementAndGet();
				}
			});
		});
	}

	/** Lets the AsyncTasks, their callbacks on the main thread and delayed posts run until all is calm. */
	protected static void settle()
	{
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int calm = 0, i = 0; calm < 5 && i < 500; i++)
		{
			long done = pool.getCompletedTaskCount();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try
			{
				Thread.sleep(15); // lets the app's other threads (image loader, plain threads) move on too
			} catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
			boolean busy = pending.get() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || pool.getCompletedTaskCount() != done;
			calm = busy ? 0 : calm + 1;
		}
	}

	/** Starts a screen as the Android host does, with the Intent its caller sends, and lets it load. */
	protected static <T extends Activity> T start(Class<T> screen, Intent intent)
	{
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> screen)
	{
		return start(screen, new Intent());
	}

	protected static void click(Activity screen, int id)
	{
		screen.findViewById(id).performClick();
		settle();
	}

	protected static void type(Activity screen, int id, String text)
	{
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The screen the activity opened last, or null. */
	protected static Intent opened(Activity screen)
	{
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Every visible text of a view tree, each in [brackets]. */
	protected static String texts(View view)
	{
		if (!view.isShown())
			return "";
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView)
			all.append('[').append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	protected static String texts(Activity screen)
	{
		return texts(screen.getWindow().getDecorView());
	}

	/**
	 * An account the backend knows, registered and logged in through the app's own calls
	 * ("driver" or "passenger"), stored as the login screen stores it; returns the user id.
	 */
	protected String loginAs(String phone, String role, String userName) throws Exception
	{
		String device = CommonUtil.getDeviceId(app);
		boolean driver = "driver".equals(role);
		Result sent = driver ? AppContext.SendValidCode(app, device, phone) : AppContext.customerSendValidCode(app, device, phone);
		String code = server.lastSmsCode(phone);
		Result registered = driver ? AppContext.driverRegister(app, device, phone, "", code, userName, "嘉祥县", 1)
				: AppContext.customerRegister(app, device, phone, "", code, userName, "嘉祥县", 1);
		Result login = driver ? AppContext.DriverLogin(app, device, phone, "", code) : AppContext.customerLogin(app, device, phone, "", code);
		if (!sent.isSuccess() || !login.isSuccess())
			throw new AssertionError(registered.getErrorMessage() + " / " + login.getErrorMessage());
		LoginResult user = new Gson().fromJson(login.getResultData(), LoginResult.class);
		app.setProperty("user_phone", phone);
		app.setProperty("user_name", userName);
		app.setProperty("is_login", "true");
		app.setProperty("user_state", String.valueOf(user.getUserState()));
		app.setProperty("user_id", user.getUserID());
		app.setProperty("userRole", role);
		return user.getUserID();
	}
}
