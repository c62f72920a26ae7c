/*
 * Lets the user supply one image for a given photoType, either by taking a picture with the camera
 * or by picking one from the gallery. It then passes the chosen file path on to PhotoCropActivity.
 * onCreate reads the intent extras and builds the per-user temp and cache folders from the stored
 * user_phone property. onStart shows the current image for the photoType: a local numbered jpg
 * under userIcon if one exists, otherwise the same file from the image host, looked up by user_id.
 * takePhoto stores the capture file name in a static field, and onActivityResult reads it back, so
 * the two must pair up for the same capture.
 */
package com.miralin.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.FileHelper;
import com.miralin.config.Constants;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

public class PhotoTakeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public static final String IMAGE_PATH = "user_certificate";
	/**
	 * Request code for the gallery pick; onActivityResult matches it to read the picked image's
	 * path.
	 */
	private static final int FLAG_CHOOSE_IMG = 1;
	/**
	 * Request code for the camera capture; its result carries no path, so the file is found again
	 * from localTempImageFileName.
	 */
	private static final int FLAG_CHOOSE_PHONE = 2;
	/**
	 * Request code used when starting PhotoCropActivity from either branch of onActivityResult.
	 */
	private static final int FLAG_MODIFY_FINISH = 3;
	/**
	 * Name of the file the camera was told to write. takePhoto sets it and onActivityResult joins
	 * it to FILE_PIC_SCREENSHOT; being static, it is shared by every instance in the process.
	 */
	private static String localTempImageFileName = "";
	/**
	 * Folder for camera captures, rebuilt in each onCreate from the user_phone property, e.g. <sd
	 * path>/CountryTrack/<phone>/temp.
	 */
	private static File FILE_PIC_SCREENSHOT = null;
	private Button take_photo, select_photo, cancel, reupload;
	private BitmapUtils bitmapUtils;
	private ImageView image;
	/**
	 * Kept as the text "true" or "false" and passed unchanged to PhotoCropActivity; an absent or
	 * empty extra becomes "false".
	 */
	private String isFromEdit = "false";
	/**
	 * Only decides the cancel button label in initData: "true" gives a back label, any other value
	 * a cancel label.
	 */
	private String isUpLoadSuccess = "false";
	/**
	 * Selects which numbered jpg initData shows, and is forwarded to PhotoCropActivity.
	 */
	private String photoType = "";
	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		appContext = (AppContext) getApplication();
		appContext.addActivity(this);
		// Only a path here; takePhoto creates the folder when it is missing.
		FILE_PIC_SCREENSHOT = new File(FileHelper.getSDPATH() + "/"
				+ "CountryTrack" + "/" + appContext.getProperty("user_phone") + "/temp");
		// Loader whose disk cache lives under the user's userIcon folder, the same folder initData
		// searches for the numbered jpg files.
		bitmapUtils = new BitmapUtils(appContext, FileHelper.getSDPATH() + "/"
				+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
				+ "/userIcon");			 			
		photoType = getIntent().getStringExtra("photoType");
		isFromEdit = getIntent().getStringExtra("isFromEdit");
		if (CommonUtil.stringIsEmpty(isFromEdit)) 
			isFromEdit = "false";
		isUpLoadSuccess = getIntent().getStringExtra("isUpLoadSuccess");
		if (CommonUtil.stringIsEmpty(isUpLoadSuccess))
			isUpLoadSuccess = "false";
		// Runs in onCreate, before onStart, so the buttons and image view exist when initData uses
		// them.
		initView(savedInstanceState);
	}

	/**
	 * Back finishes through defaultFinish and reports the key as handled; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealOk = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
		} else {
			dealOk = super.onKeyDown(keyCode, event);
		}
		return dealOk;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume to time this screen in Umeng analytics under the same page name.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("图片选择页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("图片选择页");
	}

	private void initView(Bundle savedInstanceState) {
		reupload = (Button) findViewById(R.id.reupload);
		reupload.setOnClickListener(this);
		take_photo = (Button) findViewById(R.id.take_photo);
		take_photo.setOnClickListener(this);
		select_photo = (Button) findViewById(R.id.select_photo);
		select_photo.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		image = (ImageView) findViewById(R.id.image);
	}

	/**
	 * Picks the image for photoType and displays it. Every branch sets the same loading image,
	 * RGB_565 decoding and a size limit of the screen scaled down by 3 (1080x1920 gives 360x640).
	 * Branches differ only in the fallback drawable and the file number: positive, opposite and
	 * linence use 2.jpg, book 3, car_frist 4, car_second 5, both user_cion types 0, and
	 * passenger_linence 1. An unmatched type leaves the image view as it is.
	 */
	private void initData() {
		if (isUpLoadSuccess.equals("true")) {
			cancel.setText("返回");
		} else {
			cancel.setText("取消");
		}
		// positive and opposite are separate if statements, outside the chain below. Each branch
		// tests a different literal, so at most one branch runs.
		if (photoType.equals("positive")) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.driver_upload_licence);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext).scaleDown(3));

			File file = new File(FileHelper.getSDPATH() + "/"
					+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
					+ "/userIcon" + "/2.jpg");
			// The local copy wins. Its disk cache entry is cleared first, so a file replaced at
			// the same path is decoded again instead of served from the cache.
			if (file.exists()) {
				bitmapUtils.clearDiskCache(file.getAbsolutePath());
				bitmapUtils.display(image, file.getAbsolutePath());
			} else {
				// Without a local file, the image comes from the host, keyed by user_id instead of
				// user_phone. Clearing the cached copies for that URL forces a fresh load.
				bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
						+ appContext.getProperty("user_id") + "/2.jpg");
				bitmapUtils.display(image, Constants.ServiceUrl.HOST_IMAGE
						+ "/" + appContext.getProperty("user_id") + "/2.jpg");
			}
		}
		if (photoType.equals("opposite")) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.driver_upload_licence);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext).scaleDown(3));

			File file = new File(FileHelper.getSDPATH() + "/"
					+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
					+ "/userIcon" + "/2.jpg");
			if (file.exists()) {
				bitmapUtils.clearDiskCache(file.getAbsolutePath());
				bitmapUtils.display(image, file.getAbsolutePath());
			} else {
				bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
						+ appContext.getProperty("user_id") + "/2.jpg");
				bitmapUtils.display(image, Constants.ServiceUrl.HOST_IMAGE
						+ "/" + appContext.getProperty("user_id") + "/2.jpg");
			}
		}
		// Start of the else-if chain; only one of its branches can run.
		if (photoType.equals("linence")) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.driver_upload_licence);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext).scaleDown(3));

			File file = new File(FileHelper.getSDPATH() + "/"
					+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
					+ "/userIcon" + "/2.jpg");
			if (file.exists()) {
				bitmapUtils.clearDiskCache(file.getAbsolutePath());
				bitmapUtils.display(image, file.getAbsolutePath());
			} else {
				bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
						+ appContext.getProperty("user_id") + "/2.jpg");
				bitmapUtils.display(image, Constants.ServiceUrl.HOST_IMAGE
						+ "/" + appContext.getProperty("user_id") + "/2.jpg");
			}
		} else if (photoType.equals("book")) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.driver_upload_book);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext).scaleDown(3));

			File file = new File(FileHelper.getSDPATH() + "/"
					+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
					+ "/userIcon" + "/3.jpg");
			if (file.exists()) {
				bitmapUtils.clearDiskCache(file.getAbsolutePath());
				bitmapUtils.display(image, file.getAbsolutePath());
			} else {
				bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
						+ appContext.getProperty("user_id") + "/3.jpg");
				bitmapUtils.display(image, Constants.ServiceUrl.HOST_IMAGE
						+ "/" + appContext.getProperty("user_id") + "/3.jpg");
			}
		} else if (photoType.equals("car_frist")) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.example_car_face);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext).scaleDown(3));

			File file = new File(FileHelper.getSDPATH() + "/"
					+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
					+ "/userIcon" + "/4.jpg");
			if (file.exists()) {
				bitmapUtils.clearDiskCache(file.getAbsolutePath());
				bitmapUtils.display(image, file.getAbsolutePath());
			} else {
				bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
						+ appContext.getProperty("user_id") + "/4.jpg");
				bitmapUtils.display(image, Constants.ServiceUrl.HOST_IMAGE
						+ "/" + appContext.getProperty("user_id") + "/4.jpg");
			}
		} else if (photoType.equals("car_second")) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.example_car_left);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext).scaleDown(3));

			File file = new File(FileHelper.getSDPATH() + "/"
					+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
					+ "/userIcon" + "/5.jpg");
			if (file.exists()) {
				bitmapUtils.clearDiskCache(file.getAbsolutePath());
				bitmapUtils.display(image, file.getAbsolutePath());
			} else {
				bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
						+ appContext.getProperty("user_id") + "/5.jpg");
				bitmapUtils.display(image, Constants.ServiceUrl.HOST_IMAGE
						+ "/" + appContext.getProperty("user_id") + "/5.jpg");
			}
		} else if (photoType.equals("driver_user_cion")) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.example_photo);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext).scaleDown(3));

			File file = new File(FileHelper.getSDPATH() + "/"
					+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
					+ "/userIcon" + "/0.jpg");
			if (file.exists()) {
				bitmapUtils.clearDiskCache(file.getAbsolutePath());
				bitmapUtils.display(image, file.getAbsolutePath());
			} else {
				bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
						+ appContext.getProperty("user_id") + "/0.jpg");
				bitmapUtils.display(image, Constants.ServiceUrl.HOST_IMAGE
						+ "/" + appContext.getProperty("user_id") + "/0.jpg");
			}
		} else if (photoType.equals("passenger_user_cion")) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.example_photo);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext).scaleDown(3));

			File file = new File(FileHelper.getSDPATH() + "/"
					+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
					+ "/userIcon" + "/0.jpg");
			if (file.exists()) {
				bitmapUtils.clearDiskCache(file.getAbsolutePath());
				bitmapUtils.display(image, file.getAbsolutePath());
			} else {
				bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
						+ appContext.getProperty("user_id") + "/0.jpg");
				bitmapUtils.display(image, Constants.ServiceUrl.HOST_IMAGE
						+ "/" + appContext.getProperty("user_id") + "/0.jpg");
			}
		} else if (photoType.equals("passenger_linence")) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.information_img_failed);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_upload_certificate);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext).scaleDown(3));

			File file = new File(FileHelper.getSDPATH() + "/"
					+ "CountryTrack" + "/" + appContext.getProperty("user_phone")
					+ "/userIcon" + "/1.jpg");
			if (file.exists()) {
				bitmapUtils.clearDiskCache(file.getAbsolutePath());
				bitmapUtils.display(image, file.getAbsolutePath());
			} else {
				bitmapUtils.clearCache(Constants.ServiceUrl.HOST_IMAGE + "/"
						+ appContext.getProperty("user_id") + "/1.jpg");
				bitmapUtils.display(image, Constants.ServiceUrl.HOST_IMAGE
						+ "/" + appContext.getProperty("user_id") + "/1.jpg");
			}
		}
	}

	/**
	 * initData runs on every start, not just once. Coming back from the camera, gallery or crop
	 * screen therefore reloads the image and shows any file written in the meantime.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	/**
	 * Both sources lead to PhotoCropActivity under FLAG_MODIFY_FINISH. A result that is not
	 * RESULT_OK, or a gallery result without data, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is handled as a content URI, and the file path is read
				// from the media store's DATA column. A URI without one is treated as a file URI,
				// and its path is used directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// A null or empty cursor means no path can be read; the user sees a failure
					// toast and nothing is started.
					if (null == cursor) {
						ToastUtil.showLong(this, "获取图片失败");
						return;
					}
					if (!cursor.moveToFirst()) {
						cursor.close();
						ToastUtil.showLong(this, "获取图片失败");
						return;
					}
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					// The cursor is closed as soon as the path is read, before the crop screen
					// starts.
					cursor.close();
					Intent intentImg = new Intent(PhotoTakeActivity.this, PhotoCropActivity.class);
					intentImg.putExtra("isFromEdit", isFromEdit);
					intentImg.putExtra("path", path);
					// Only gallery picks set isChooseIMage to "true"; the camera branch leaves it
					// out.
					intentImg.putExtra("isChooseIMage", "true");
                    intentImg.putExtra("photoType", photoType);
					startActivityForResult(intentImg, FLAG_MODIFY_FINISH);
				} else {
					Intent intentImg = new Intent(PhotoTakeActivity.this, PhotoCropActivity.class);
					intentImg.putExtra("isFromEdit", isFromEdit);
					intentImg.putExtra("path", uri.getPath());
                    intentImg.putExtra("photoType", photoType);
					intentImg.putExtra("isChooseIMage", "true");
					startActivityForResult(intentImg, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE
				&& resultCode == Activity.RESULT_OK) {
			// The camera returns no path, so the file is rebuilt from the folder and the name that
			// takePhoto stored in the static fields.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intentCamera = new Intent(PhotoTakeActivity.this, PhotoCropActivity.class);
			intentCamera.putExtra("isFromEdit", isFromEdit);
			intentCamera.putExtra("path", f.getAbsolutePath());
			Log.i("FilePath", f.getAbsolutePath());
            intentCamera.putExtra("photoType", photoType);
			startActivityForResult(intentCamera, FLAG_MODIFY_FINISH);
		}
	}

	/**
	 * Does nothing unless external storage is mounted. The file name is the current time in
	 * milliseconds plus .png (e.g. 1500000000000.png), so each capture gets a new file in the temp
	 * folder.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				localTempImageFileName = "";
				localTempImageFileName = (String
						.valueOf((new Date()).getTime()) + ".png");
				File filePath = FILE_PIC_SCREENSHOT;
				// Creates the per-user temp folder on first use so the camera has somewhere to
				// write.
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, localTempImageFileName);
				Uri u = Uri.fromFile(f);

				intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
				// With a file URI as EXTRA_OUTPUT, the camera writes the full image to that file
				// instead of returning it in the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, FLAG_CHOOSE_PHONE);
			} catch (ActivityNotFoundException e) {
				ToastUtil.showLong(this, "无法打开相机");
			}
		}
	}

	/**
	 * Opens any app that can pick an image; its result arrives in onActivityResult under
	 * FLAG_CHOOSE_IMG.
	 */
	private void selectPhoto() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*"); // 查看类型
		startActivityForResult(intent, FLAG_CHOOSE_IMG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			takePhoto();
			break;
		case R.id.select_photo:
			selectPhoto();
			break;
		case R.id.cancel:
			// Cancel closes the screen through the app context, whereas the back key uses
			// defaultFinish.
			appContext.finishActivityByName(this);
			break;
		default:
			break;
		}
	}
}
