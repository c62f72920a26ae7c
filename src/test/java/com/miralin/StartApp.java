/*
 * Walks the app from the welcome screen through at most six screens against a LocalServer. For
 * each screen it prints the visible texts and saves a PNG under target/screens. Each round settles
 * the main looper, records the screen, then builds the next Activity from the Intent the current
 * one started. The guide screen starts nothing by itself, so the loop taps through it to enter as
 * the shipper.
 */
package com.miralin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.miralin.app.AppContext;
import com.miralin.ui.GuideActivity;
import com.miralin.ui.WelcomeActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** The start (README): runs the app in Robolectric, its host, against the local backend; not part of the test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// Port 0 lets the server take a free port. Its host is set on the app before the first
		// screen starts, so every request reaches this server.
		LocalServer server = LocalServer.start(0);
		AppContext.getInstance().setProperty("server_host", server.host());
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		new File("target/screens").mkdirs();
		// The walk stops after six screens or as soon as a screen starts no other.
		for (int n = 1; screen != null && n <= 6; n++)
		{
			settle();
			show(screen, n);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null && screen instanceof GuideActivity)
			{
				// the guide waits for a person: go to its last page and enter as the shipper
				screen.findViewById(R.id.splash_btn).performClick();
				settle();
				screen.findViewById(R.id.splash_btn_passenger).performClick();
				settle();
				next = shadowOf(screen).getNextStartedActivity();
			}
			// The next screen's class comes from the Intent's component name, and setup runs its
			// lifecycle up to resumed.
			screen = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		server.stop();
	}

	static void settle() throws InterruptedException
	{
		// Twenty rounds give about one second of real time for background threads and four seconds
		// of looper time for their posted results and delayed messages.
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	static void show(Activity screen, int n) throws Exception
	{
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("SCREEN " + n + " " + screen.getClass().getName() + ":" + texts);
		// The bitmap takes the decor view's laid-out size, and the native graphics mode renders
		// the real drawing into it.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png"))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	static void collect(View v, StringBuilder texts)
	{
		// A hidden view is skipped along with all of its children.
		if (!v.isShown())
			return;
		// Only TextViews with text are collected, which takes in subclasses such as Button and
		// EditText.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
