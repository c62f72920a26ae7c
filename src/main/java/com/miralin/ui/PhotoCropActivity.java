/*
 * Shows a photo from a file path passed in the intent, lets the user choose a crop region, then
 * uploads the cropped image for the document or avatar kind named by the photoType extra. onCreate
 * reads the extras; initView decodes a bitmap scaled to the screen and passes it to a CropImage
 * whose shape depends on photoType; the confirm button starts PostTask. PostTask crops, saves,
 * re-reads, base64-encodes and uploads the image off the UI thread, and leaves errorCode,
 * appException and certificatePath in fields for onPostExecute. On success the saved path is
 * stored as an app property, this screen finishes and PhotoTakeActivity is started.
 */
package com.miralin.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miralin.R;
import com.miralin.app.AppContext;
import com.miralin.app.AppException;
import com.miralin.app.FileHelper;
import com.miralin.bean.Result;
import com.miralin.ui.base.BaseFragmentActivity;
import com.miralin.utils.BitmapTool;
import com.miralin.utils.CommonUtil;
import com.miralin.utils.IntentUtil;
import com.miralin.utils.ToastUtil;
import com.miralin.widgets.CropImage;
import com.miralin.widgets.CropImageView;
import com.miralin.widgets.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoCropActivity extends BaseFragmentActivity implements View.OnClickListener {

	private CropImage mCrop;
	private CropImageView mImageView;
	private Bitmap mBitmap;
	/**
	 * photoType picks both the crop shape and the upload branch, and imagePath is the source file
	 * that may be deleted after a successful upload; both come from the intent.
	 */
	private String photoType = "", imagePath = "";
	private TextView photo_crop_cancel, photo_crop_sure;
	/**
	 * Filled by getWindowWH and used as the target size when decoding the source bitmap.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;

	/**
	 * Message codes handled by mHandler, which is passed to each CropImage.
	 */
	static public final int SHOW_PROGRESS = 2000;
	static public final int REMOVE_PROGRESS = 2001;
	private ProgressBar mProgressBar;
	private AppContext appContext;
	private AppException appException;
	private CustomProgressDialog progressDialog;
	/**
	 * "100" means the background upload finished without an AppException and "200" means one was
	 * caught and stored in appException; onPostExecute branches on this value.
	 */
	private String errorCode = "100";
	private String isFromEdit = "false";
	/**
	 * Written on the background thread with the saved crop's path and read in onPostExecute to
	 * store it as an app property.
	 */
	private String certificatePath = "";
	private String isChooseIMage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_crop);

		// Any of these extras can be absent; only isFromEdit gets a default here.
		photoType = getIntent().getStringExtra("photoType");
		imagePath = getIntent().getStringExtra("path");
		isFromEdit = getIntent().getStringExtra("isFromEdit");
		isChooseIMage = getIntent().getStringExtra("isChooseIMage");
		if (CommonUtil.stringIsEmpty(isFromEdit)) {
			isFromEdit = "false";
		}

		appContext = (AppContext) getApplication();
		appContext.addActivity(this);

		// Runs after the extras are read, because initView decodes imagePath and builds the crop
		// shape from photoType.
		initView(savedInstanceState);

		if (!appContext.isNetworkConnected())
			ToastUtil.showLong(appContext, R.string.network_not_connected);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean donext = false;
		// Back finishes through defaultFinish and returns true, so the default back handling does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			defaultFinish();
			donext = true;
		} else {
			donext = super.onKeyDown(keyCode, event);
		}
		return donext;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("图片裁剪页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("图片裁剪页");
	}

	private void initView(Bundle savedInstanceState) {
		// Must come first: createBitmap below uses screenWidth and screenHeight as its target
		// size.
		getWindowWH();
		mImageView = (CropImageView) findViewById(R.id.photo_crop_cover);

		photo_crop_cancel = (TextView) findViewById(R.id.photo_crop_cancel);
		photo_crop_cancel.setOnClickListener(this);

		photo_crop_sure = (TextView) findViewById(R.id.photo_crop_sure);
		photo_crop_sure.setOnClickListener(this);

		try {
			// A null bitmap and a thrown exception are both treated as a missing image: a toast,
			// then the activity finishes.
			mBitmap = createBitmap(imagePath, screenWidth, screenHeight);
			if (mBitmap == null) {
				ToastUtil.showLong(PhotoCropActivity.this, "没有找到图片");
				defaultFinish();
			} else {
				resetImageView(mBitmap);
			}
		} catch (Exception e) {
			ToastUtil.showLong(PhotoCropActivity.this, "没有找到图片");
			defaultFinish();
		}

		// Still runs when the image failed to load, so mProgressBar exists before any handler
		// message needs it.
		addProgressbar();
	}

	private void getWindowWH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case REMOVE_PROGRESS:
				// Drops any SHOW_PROGRESS still queued, so a pending show cannot make the bar
				// visible again after it was hidden.
				mHandler.removeMessages(SHOW_PROGRESS);
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	private void resetImageView(Bitmap b) {
		// Clears the view's earlier state before the new bitmap is set and made the base image.
		mImageView.clear();
		mImageView.setImageBitmap(b);
		mImageView.setImageBitmapResetBase(b, true);

		// Only the two user icon types get a square crop; every other listed type gets a
		// rectangle.
		if (photoType.equals("positive")) {
			mCrop = new CropImage(this, mImageView, mHandler, "rectangle");
		}

		if (photoType.equals("opposite")) {
			mCrop = new CropImage(this, mImageView, mHandler, "rectangle");
		}

		if (photoType.equals("linence")) {
			mCrop = new CropImage(this, mImageView, mHandler, "rectangle");
		} else if (photoType.equals("book")) {
			mCrop = new CropImage(this, mImageView, mHandler, "rectangle");
		} else if (photoType.equals("car_frist")) {
			mCrop = new CropImage(this, mImageView, mHandler, "rectangle");
		} else if (photoType.equals("car_second")) {
			mCrop = new CropImage(this, mImageView, mHandler, "rectangle");
		} else if (photoType.equals("driver_user_cion")) {
			mCrop = new CropImage(this, mImageView, mHandler, "square");
		} else if (photoType.equals("passenger_user_cion")) {
			mCrop = new CropImage(this, mImageView, mHandler, "square");
		} else if (photoType.equals("passenger_linence")) {
			mCrop = new CropImage(this, mImageView, mHandler, "rectangle");
		} else if (photoType.equals("good_image")) {
			mCrop = new CropImage(this, mImageView, mHandler, "rectangle");
		}

		// Starts the crop UI on the bitmap with whichever CropImage was built above.
		mCrop.crop(b);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_crop_cancel:
			defaultFinish();
			break;
		case R.id.photo_crop_sure:
			cropPhoto();
			break;
		default:
			break;
		}
	}

	private void startProgressDialog() {
		// The dialog is created lazily; stopProgressDialog nulls it, so each upload gets a fresh
		// dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在处理，请稍后...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void cropPhoto() {
		// Checked again at tap time because the connection may have changed since onCreate; when
		// offline no task is started.
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showLong(appContext, R.string.network_not_connected);
		} else {
			new PostTask().execute();
		}
	}

	/**
	 * Runs one crop and upload: onPreExecute shows the dialog, doInBackground does the file and
	 * network work, onPostExecute handles the outcome on the UI thread.
	 */
	public class PostTask extends AsyncTask<String, Integer, Result> {

		@Override
		protected Result doInBackground(String... params) {
			// Types without a branch below, such as "positive" or "good_image", return this empty
			// Result and leave errorCode as it was.
			Result response = new Result();
			if (photoType.equals("linence")) {
				try {
					// Reset on each run so an earlier failure does not carry over into this
					// result.
					errorCode = "100";
					// Each type saves under its own numbered file name and sends the same number
					// to the upload call, so "linence" uses 2.jpg and index 2; both user icon
					// types use 0.
					certificatePath = mCrop.saveToLocal(mCrop.cropAndSave(), "2.jpg");
					response = AppContext.UploadImage(appContext, CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							BitmapTool.bitmapToBase64(BitmapTool.CreateImage(certificatePath)), 2);
				} catch (AppException e) {
					// Stored in fields for onPostExecute; only AppException is caught here.
					appException = e;
					errorCode = "200";
				}
			} else if (photoType.equals("book")) {
				try {
					errorCode = "100";
					certificatePath = mCrop.saveToLocal(mCrop.cropAndSave(), "3.jpg");
					response = AppContext.UploadImage(appContext, CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							BitmapTool.bitmapToBase64(BitmapTool.CreateImage(certificatePath)), 3);
				} catch (AppException e) {
					appException = e;
					errorCode = "200";
				}
			} else if (photoType.equals("car_frist")) {
				try {
					errorCode = "100";
					certificatePath = mCrop.saveToLocal(mCrop.cropAndSave(), "4.jpg");
					response = AppContext.UploadImage(appContext, CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							BitmapTool.bitmapToBase64(BitmapTool.CreateImage(certificatePath)), 4);
				} catch (AppException e) {
					appException = e;
					errorCode = "200";
				}
			} else if (photoType.equals("car_second")) {
				try {
					errorCode = "100";
					certificatePath = mCrop.saveToLocal(mCrop.cropAndSave(), "5.jpg");
					response = AppContext.UploadImage(appContext, CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							BitmapTool.bitmapToBase64(BitmapTool.CreateImage(certificatePath)), 5);
				} catch (AppException e) {
					appException = e;
					errorCode = "200";
				}
			} else if (photoType.equals("driver_user_cion")) {
				try {
					errorCode = "100";
					certificatePath = mCrop.saveToLocal(mCrop.cropAndSave(), "0.jpg");
					response = AppContext.UploadImage(appContext, CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							BitmapTool.bitmapToBase64(BitmapTool.CreateImage(certificatePath)), 0);
				} catch (AppException e) {
					appException = e;
					errorCode = "200";
				}
			} else if (photoType.equals("passenger_user_cion")) {
				try {
					errorCode = "100";
					certificatePath = mCrop.saveToLocal(mCrop.cropAndSave(), "0.jpg");
					// Passenger types use customerUploadImage, while the driver types above use
					// UploadImage.
					response = AppContext.customerUploadImage(appContext, CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							BitmapTool.bitmapToBase64(BitmapTool.CreateImage(certificatePath)), 0);
				} catch (AppException e) {
					appException = e;
					errorCode = "200";
				}
			} else if(photoType.equals("passenger_linence")){
				try {
					errorCode = "100";
					certificatePath = mCrop.saveToLocal(mCrop.cropAndSave(), "1.jpg");
					response = AppContext.customerUploadImage(appContext, CommonUtil.getDeviceId(appContext),
							appContext.getProperty("user_phone"),
							BitmapTool.bitmapToBase64(BitmapTool.CreateImage(certificatePath)), 1);
				} catch (AppException e) {
					appException = e;
					errorCode = "200";
				}
			}

			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result) {
			// Runs before every branch, so the dialog closes on success, on a failed result and on
			// an exception.
			stopProgressDialog();
			if (errorCode.equals("100")) {
				if (result != null) {
					if (result.isSuccess()) {
						// The source image is only removed when it was not picked from the gallery
						if (CommonUtil.stringIsEmpty(isChooseIMage) || isChooseIMage.equals("false")) {
							FileHelper.deleteFile(imagePath);
						}

						// Each type stores its saved path under a property key; for every branch
						// except "linence" and "book" the key equals photoType.
						if (photoType.equals("linence")) {
							appContext.setProperty("driver_linence", certificatePath);
							// This screen finishes before PhotoTakeActivity is started with
							// photoType and isUpLoadSuccess=true.
							defaultFinish();
							NameValuePair nameValuePair1 = new BasicNameValuePair("photoType", photoType);
							NameValuePair nameValuePair2 = new BasicNameValuePair("isUpLoadSuccess", "true");
							IntentUtil.start_activity(PhotoCropActivity.this, PhotoTakeActivity.class, nameValuePair1,
									nameValuePair2);
						} else if (photoType.equals("book")) {
							appContext.setProperty("driver_book", certificatePath);
							defaultFinish();
							NameValuePair nameValuePair1 = new BasicNameValuePair("photoType", photoType);
							NameValuePair nameValuePair2 = new BasicNameValuePair("isUpLoadSuccess", "true");
							IntentUtil.start_activity(PhotoCropActivity.this, PhotoTakeActivity.class, nameValuePair1,
									nameValuePair2);
						} else if (photoType.equals("car_frist")) {
							appContext.setProperty("driver_car_frist", certificatePath);
							defaultFinish();
							NameValuePair nameValuePair1 = new BasicNameValuePair("photoType", photoType);
							NameValuePair nameValuePair2 = new BasicNameValuePair("isUpLoadSuccess", "true");
							IntentUtil.start_activity(PhotoCropActivity.this, PhotoTakeActivity.class, nameValuePair1,
									nameValuePair2);
						} else if (photoType.equals("car_second")) {
							appContext.setProperty("driver_car_second", certificatePath);
							defaultFinish();
							NameValuePair nameValuePair1 = new BasicNameValuePair("photoType", photoType);
							NameValuePair nameValuePair2 = new BasicNameValuePair("isUpLoadSuccess", "true");
							IntentUtil.start_activity(PhotoCropActivity.this, PhotoTakeActivity.class, nameValuePair1,
									nameValuePair2);
						} else if (photoType.equals("driver_user_cion")) {
							appContext.setProperty("driver_user_cion", certificatePath);
							defaultFinish();
							NameValuePair nameValuePair1 = new BasicNameValuePair("photoType", photoType);
							NameValuePair nameValuePair2 = new BasicNameValuePair("isUpLoadSuccess", "true");
							IntentUtil.start_activity(PhotoCropActivity.this, PhotoTakeActivity.class, nameValuePair1,
									nameValuePair2);
						} else if (photoType.equals("passenger_user_cion")) {
							appContext.setProperty("passenger_user_cion", certificatePath);
							defaultFinish();
							NameValuePair nameValuePair1 = new BasicNameValuePair("photoType", photoType);
							NameValuePair nameValuePair2 = new BasicNameValuePair("isUpLoadSuccess", "true");
							IntentUtil.start_activity(PhotoCropActivity.this, PhotoTakeActivity.class, nameValuePair1,
									nameValuePair2);
						} else if(photoType.equals("passenger_linence")){
							appContext.setProperty("passenger_linence", certificatePath);
							defaultFinish();
							NameValuePair nameValuePair1 = new BasicNameValuePair("photoType", photoType);
							NameValuePair nameValuePair2 = new BasicNameValuePair("isUpLoadSuccess", "true");
							IntentUtil.start_activity(PhotoCropActivity.this, PhotoTakeActivity.class, nameValuePair1,
									nameValuePair2);
						}
					} else {
						// A server-reported failure keeps this screen open so the user can try
						// again, unlike the exception case below.
						ToastUtil.showLong(PhotoCropActivity.this, "上传照片失败！");
					}
				} else {
					ToastUtil.showLong(PhotoCropActivity.this, "上传照片失败！");
				}
			} else if (errorCode.equals("200")) {
				// Relies on appException having been set in the same background run that set
				// errorCode to "200".
				appException.makeToast(PhotoCropActivity.this);
				defaultFinish();
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the field's reference to the decoded bitmap when the screen is no longer visible.
		if (mBitmap != null)
			mBitmap = null;
	}

	protected void addProgressbar() {
		// Added over the content view, centered and hidden; mHandler's messages toggle its
		// visibility.
		mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		addContentView(mProgressBar, layoutParams);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	// Decodes the file scaled down to fit the given width/height; null on failure
	public Bitmap createBitmap(String path, int w, int h) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Reads only the image dimensions into opts without allocating pixels, so the ratio
			// can be chosen before the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);

			int width = opts.outWidth;
			int height = opts.outHeight;
			int destWidth = 0;
			int destHeight = 0;
			double ratio = 0.0;
			// If either side is already smaller than the target, the image keeps its own size and
			// ratio stays 0, which gives an inSampleSize of 1.
			if (width < w || height < h) {
				destWidth = width;
				destHeight = height;
			} else if (width > height) {
				// With a 3000x2000 image on a 1080x1920 screen: ratio = 3000/1080 ≈ 2.78, dest is
				// 1080x720, and inSampleSize = (int) 2.78 = 2.
				ratio = (double) width / w;
				destWidth = w;
				destHeight = (int) (height / ratio);
			} else {
				ratio = (double) height / h;
				destHeight = h;
				destWidth = (int) (width / ratio);
			}
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// inSampleSize is at least 1, and never shrinks the image below the target size.
			newOpts.inSampleSize = Math.max(1, (int) ratio);
			newOpts.inJustDecodeBounds = false;
			newOpts.outHeight = destHeight;
			newOpts.outWidth = destWidth;
			// The decoder treats inSampleSize as a power of two and rounds other values down, so a
			// ratio of 3 decodes at half size.
			bitmap = BitmapFactory.decodeFile(path, newOpts);
		} catch (Exception e) {
		}
		return bitmap;
	}

}
