/*
 * Checks for a newer app version. checkAppUpdate picks the driver or customer check address based
 * on the stored userRole, fetches and parses the server's version info on a background thread, and
 * posts the result to the main thread. showResult then offers a download dialog when the server's
 * version code is higher than the installed one. With showMessage set, it also shows a toast when
 * the check fails or the app is up to date.
 */
package com.miralin.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.miralin.app.AppContext;
import com.miralin.bean.Update;
import com.miralin.config.Constants;

/**
 * 版本更新检查：读取服务器的版本信息，有新版本时提示下载
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	/**
	 * Bound to the main looper, so showResult always runs on the UI thread, where dialogs and
	 * toasts must be created.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private UpdateManager() {
	}

	public static synchronized UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查更新；showMessage 为 true 时，没有新版本或检查失败也给出提示
	 */
	public void checkAppUpdate(final Context ctx, final boolean showMessage) {
		// Any role other than "driver", including no stored role, uses the customer address.
		final String url = "driver".equals(AppContext.getInstance().getProperty("userRole"))
				? Constants.ServiceUrl.DRIVER_CHECKVERSION : Constants.ServiceUrl.CUSTOMER_CHECKVERSION;
		// Network work cannot run on the main thread, so each check starts its own thread; two
		// quick calls run two independent checks.
		new Thread() {
			@Override
			public void run() {
				Update update = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Connect and read each time out after 10 seconds; a timeout or parse error
					// leaves update as null, which showResult treats as a failed check.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream is = conn.getInputStream();
					update = Update.parse(is);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final Update result = update;
				// The result is posted even when the fetch failed, so a manual check always ends
				// with a message.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(ctx, result, showMessage);
					}
				});
			}
		}.start();
	}

	private void showResult(final Context ctx, final Update update, boolean showMessage) {
		// When the calling activity is already closing, nothing is shown, because a dialog on a
		// finishing activity cannot be displayed.
		if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
			return;
		}
		// A missing download URL counts as a failed check, even when the version info was parsed.
		if (update == null || CommonUtil.stringIsEmpty(update.getDownloadUrl())) {
			if (showMessage) {
				ToastUtil.showLong(ctx, "无法获取版本更新信息");
			}
		} else if (update.getVersionCode() > CommonUtil.getCurrentVersionCode(ctx)) {
			// Only a strictly higher version code triggers the dialog; an equal or lower one
			// counts as current.
			new AlertDialog.Builder(ctx)
					.setTitle("发现新版本 " + update.getVersionName())
					.setMessage(update.getUpdateLog())
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl()));
							// NEW_TASK lets the view intent start even when ctx is not an
							// activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(intent);
						}
					})
					.setNegativeButton("以后再说", null)
					.show();
		} else if (showMessage) {
			// Shown only for a manual check; automatic checks stay silent when there is nothing
			// new.
			ToastUtil.showLong(ctx, "已经是最新版本");
		}
	}
}
