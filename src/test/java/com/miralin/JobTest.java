package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miralin.app.AppContext;
import com.miralin.bean.LoginResult;
import com.miralin.bean.Order;
import com.miralin.bean.Result;
import com.miralin.config.Constants;
import com.miralin.ui.PublishPositionActivity;
import com.miralin.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Base of the job tests: one local backend per test class, the app pointed at it, and a person's steps on a screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest
{
	/** The one colour of jpeg()'s photo. */
	protected static final int PHOTO_COLOR = Color.rgb(40, 120, 200);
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

	/** Starts a screen, leaves it (back) while its first requests are still out, then lets them be answered. */
	protected void leaveWhileLoading(Class<? extends Activity> screen, Intent intent)
	{
		List<Runnable> held = hold();
		leave(Robolectric.buildActivity(screen, intent).setup(), held);
	}

	/** Starts a screen and lets it load, takes a step that sends a request (a tap), leaves the screen while that is out, then lets it be answered. */
	protected <T extends Activity> void leaveWhileLoading(Class<T> screen, Intent intent, Consumer<T> step)
	{
		ActivityController<T> shown = Robolectric.buildActivity(screen, intent).setup();
		loaded(shown.get());
		List<Runnable> held = hold();
		step.accept(shown.get());
		leave(shown, held);
	}

	/** From here on the AsyncTasks started are held back, not run. */
	private static List<Runnable> hold()
	{
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Leaves the screen (back), then runs the held AsyncTasks and lets their answers arrive. */
	private void leave(ActivityController<? extends Activity> shown, List<Runnable> held)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shown.pause().stop().destroy();
		assertFalse("no request was out", held.isEmpty());
		pointAppAtServer();
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		settle();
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

	/** Starts the screen the activity opened last, with the Intent it sent, and lets its delayed first load run. */
	protected static Activity follow(Activity from)
	{
		Intent next = shadowOf(from).peekNextStartedActivity();
		assertNotNull("nothing opened from " + from.getClass().getSimpleName(), next);
		try
		{
			return follow(from, Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
		} catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** As follow(Activity), checking that the screen opened is the given one. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen)
	{
		Intent next = opened(from);
		assertNotNull("nothing opened from " + from.getClass().getSimpleName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return loaded(start(screen, next));
	}

	/** Lets a screen's delayed first load run: a pull-to-refresh list starts loading half a second after it shows. */
	protected static <T extends Activity> T loaded(T screen)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		return screen;
	}

	/** Lets worker threads (plain ones too) and the main looper run until the condition holds; fails if it does not within ~10 s. */
	protected static void await(BooleanSupplier done)
	{
		for (int i = 0; !done.getAsBoolean(); i++)
		{
			if (i == 100)
				fail("not so within ~10 s");
			try
			{
				Thread.sleep(50);
			} catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
			settle();
		}
	}

	/** Taps a row of a list as a person would. */
	protected static void pick(ListView list, int position)
	{
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Taps a place field of the form, searches the place picker it opens and hands the picker's first row back. */
	protected static void pickPlace(Activity form, int field, String typed)
	{
		click(form, field);
		Intent asked = opened(form);
		PublishPositionActivity picker = start(PublishPositionActivity.class, asked);
		type(picker, R.id.tv_title_et, typed);
		click(picker, R.id.btn_search_address);
		ListView places = (ListView) picker.findViewById(R.id.publish_position_list);
		await(() -> places.getAdapter() != null);
		pick(places, 0);
		shadowOf(form).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
	}

	/** The shown list row whose texts contain the text. */
	protected static View row(Activity screen, String text)
	{
		View found = row(screen.getWindow().getDecorView(), text);
		assertNotNull("no row with " + text + " in " + texts(screen), found);
		return found;
	}

	private static View row(View view, String text)
	{
		if (view instanceof ListView)
			for (int i = 0; i < ((ListView) view).getChildCount(); i++)
				if (texts(((ListView) view).getChildAt(i)).contains(text))
					return ((ListView) view).getChildAt(i);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = row(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the view with the id in the shown list row that holds the text. */
	protected static void rowClick(Activity screen, String text, int id)
	{
		row(screen, text).findViewById(id).performClick();
		settle();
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

	/** A small photo in one colour (PHOTO_COLOR), as a camera or the gallery holds it. */
	protected static byte[] jpeg()
	{
		Bitmap shot = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
		shot.eraseColor(PHOTO_COLOR);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** jpeg() in base64, as the app sends a photo to the backend. */
	protected static String jpegBase64()
	{
		return Base64.getEncoder().encodeToString(jpeg());
	}

	/** The device's SD card mounted and its media provider (MediaScanner) in place, as the camera steps need them. */
	protected static void mountSdCard()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The camera the screen asked for (after mountSdCard()): writes jpeg() to the file the screen named and answers OK. */
	protected static void takePhoto(Activity asker) throws IOException
	{
		Intent camera = opened(asker);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))
		{
			out.write(jpeg());
		}
		shadowOf(asker).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
	}

	/** An order published as the shipper's confirm screen sends it; returns its number. */
	protected String publish(String shipper, Order draft) throws Exception
	{
		Result sent = AppContext.customerAddNewOrder(app, CommonUtil.getDeviceId(app), shipper, new Gson().toJson(draft));
		assertTrue(sent.getErrorMessage(), sent.isSuccess());
		return new Gson().fromJson(sent.getResultData(), Order.class).getOrderNumber();
	}

	/** The driver bids on the order and the shipper chooses him, as their apps do: the order waits for pick-up (2). */
	protected void take(String shipper, String driver, String order) throws Exception
	{
		String device = CommonUtil.getDeviceId(app);
		Result bid = AppContext.EnsureOrder(app, device, driver, order, 0);
		assertTrue(bid.getErrorMessage(), bid.isSuccess());
		Result chosen = AppContext.customerEnsureProcessOrderDriver(app, device, shipper, order, server.drivers.get(driver).getId());
		assertTrue(chosen.getErrorMessage(), chosen.isSuccess());
	}

	/** The backend's relation of the driver to the order. */
	protected static LocalServer.Rel rel(String order, String driver)
	{
		for (LocalServer.Rel r : server.rels)
			if (r.orderNumber.equals(order) && r.phone.equals(driver))
				return r;
		throw new AssertionError("no relation " + order + " " + driver);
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

	/** Stand-in for the device's media provider: its scanner hands the camera back the file URI it was given. */
	public static class MediaScanner extends ContentProvider
	{
		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			return null;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}
}
