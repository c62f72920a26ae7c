package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ListView;

import com.miralin.app.AppContext;
import com.miralin.app.FileHelper;
import com.miralin.bean.Driver;
import com.miralin.bean.User;
import com.miralin.ui.AppMainActivity;
import com.miralin.ui.CarImageViewActivity;
import com.miralin.ui.DriverCarImageViewActivity;
import com.miralin.ui.DriverUserCenterInfoActivity;
import com.miralin.ui.DriverUserCenterInforViewActivity;
import com.miralin.ui.PassengerCertificateActivity;
import com.miralin.ui.PassengerCompleteActivity;
import com.miralin.ui.PassengerImageViewActivity;
import com.miralin.ui.PassengerPublishInfoActivity;
import com.miralin.ui.PassengerUserCenterActivity;
import com.miralin.ui.PassengerUserCenterInfoActivity;
import com.miralin.ui.PassengerUserCenterInfoViewActivity;
import com.miralin.ui.PhotoCropActivity;
import com.miralin.ui.PhotoTakeActivity;
import com.miralin.ui.PublishActivity;
import com.miralin.ui.PublishCarSortActivity;
import com.miralin.ui.PublishDriverCertificateActivity;
import com.miralin.ui.PublishDriverCompleteActivity;
import com.miralin.ui.PublishDriverInfoActivity;
import com.miralin.ui.UserCenterAcitvity;
import com.miralin.ui.UserPhotoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account jobs J16-J28: sign-up and onboarding of either role, the avatar through the photo pipeline, own profiles and photos, the other party's profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends JobTest
{
	/** The device's SD card and media scanner, as the camera step expects them. */
	@Before
	public void mountSdCard()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** J16 a shipper registers (a missing code is refused first); J17 uploads the ID photo from the gallery, 下一步 enables, and finishes. */
	@Test
	public void shipperRegistersAndUploadsId() throws Exception
	{
		app.setProperty("userId", "push-16");
		app.setProperty("channelId", "channel-16");
		PassengerPublishInfoActivity register = start(PassengerPublishInfoActivity.class);
		type(register, R.id.phone_login, "13900000016");
		click(register, R.id.get_code);
		type(register, R.id.first_name, "王芳");
		click(register, R.id.login_female);
		click(register, R.id.login);
		assertEquals("请输入六位验证码", ShadowToast.getTextOfLatestToast());
		assertNull(server.users.get("13900000016"));
		type(register, R.id.code, server.lastSmsCode("13900000016"));
		click(register, R.id.login);
		User shipper = server.users.get("13900000016");
		assertEquals("王芳", shipper.getUserName());
		assertEquals(2, shipper.getGender());
		assertEquals("push-16", shipper.getB_UserID());
		assertEquals("true", app.getProperty("is_login"));
		assertTrue(FileHelper.readFile(FileHelper.getSDPATH() + "/CountryTrack/13900000016/config/config.txt").contains(server.host()));

		ActivityController<PassengerCertificateActivity> certificate = Robolectric.buildActivity(PassengerCertificateActivity.class,
				opened(register)).setup();
		settle();
		assertTrue(texts(certificate.get()).contains("[身份证][未上传]"));
		assertFalse(certificate.get().findViewById(R.id.btn_next).isEnabled());
		click(certificate.get(), R.id.publish_upload_linence);
		uploadPhoto(certificate.get(), false);
		assertEquals(1, shipper.getShenFenZhengUpload());
		assertNotNull(server.files.get("uploads/" + shipper.getId() + "/1.jpg"));

		certificate.pause().stop().restart().resume();
		settle();
		assertTrue(texts(certificate.get()).contains("[身份证][已上传]"));
		assertTrue(certificate.get().findViewById(R.id.btn_next).isEnabled());
		click(certificate.get(), R.id.btn_next);
		PassengerCompleteActivity complete = next(certificate.get(), PassengerCompleteActivity.class);
		assertTrue(texts(complete), texts(complete).contains("[王芳女士]"));
		assertTrue(texts(complete).contains("[电话：][13900000016]"));
		click(complete, R.id.tt_base_left_back);
		assertEquals(AppMainActivity.class.getName(), opened(complete).getComponent().getClassName());
	}

	/**
	 * J18 a driver registers; J19 enters type and plate province from the pickers, a five-character plate is refused, then
	 * weight and length; J20 uploads the four photos (camera and gallery); J21 submits them for review.
	 */
	@Test
	public void driverRegistersEntersVehicleUploadsPhotosAndSubmits() throws Exception
	{
		PublishDriverInfoActivity register = start(PublishDriverInfoActivity.class);
		type(register, R.id.phone_login, "13900000018");
		click(register, R.id.get_code);
		type(register, R.id.code, server.lastSmsCode("13900000018"));
		click(register, R.id.login);
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		type(register, R.id.first_name, "李强");
		click(register, R.id.login_man);
		click(register, R.id.login);
		User driver = server.users.get("13900000018");
		assertNotNull(ShadowToast.getTextOfLatestToast(), driver);
		assertEquals("李强", driver.getUserName());
		assertEquals(2, driver.getUserState());

		PublishActivity vehicle = next(register, PublishActivity.class);
		click(vehicle, R.id.publish_driver_car_sort);
		Intent askType = opened(vehicle);
		PublishCarSortActivity sort = start(PublishCarSortActivity.class, askType);
		ListView types = (ListView) sort.findViewById(R.id.car_sort_list1);
		pick(types, 4);
		shadowOf(vehicle).receiveResult(askType, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
		click(vehicle, R.id.publish_driver_car_provice);
		ListView provinces = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_car_privance_list);
		pick(provinces, 11);
		type(vehicle, R.id.publish_driver_carnumber, "H1234");
		type(vehicle, R.id.publish_driver_car_weight, "1.5");
		type(vehicle, R.id.publish_driver_car_length, "4.2");
		click(vehicle, R.id.publish_driver_next);
		assertEquals("请输入正确的车牌", ShadowToast.getTextOfLatestToast());
		type(vehicle, R.id.publish_driver_carnumber, "H12345");
		click(vehicle, R.id.publish_driver_next);
		Driver car = server.drivers.get("13900000018");
		assertEquals("轻卡", car.getCheXing());
		assertEquals("鲁H12345", car.getChePai());
		assertEquals("1.5", car.getCheWeight());
		assertEquals("4.2", car.getCheChang());

		ActivityController<PublishDriverCertificateActivity> photos = Robolectric.buildActivity(PublishDriverCertificateActivity.class,
				opened(vehicle)).setup();
		settle();
		click(photos.get(), R.id.publish_upload_linence);
		uploadPhoto(photos.get(), true);
		click(photos.get(), R.id.btn_next);
		assertEquals("请上传完所有照片", ShadowToast.getTextOfLatestToast());
		assertNull(opened(photos.get()));
		for (int slot : new int[] { R.id.publish_upload_book, R.id.publish_upload_car_frist, R.id.publish_upload_car_second })
		{
			click(photos.get(), slot);
			uploadPhoto(photos.get(), slot == R.id.publish_upload_car_frist);
		}
		assertNotNull(car.getJiaZhao());
		assertNotNull(car.getXingShiZheng());
		assertNotNull(server.files.get("uploads/" + driver.getId() + "/4.jpg"));
		assertNotNull(server.files.get("uploads/" + driver.getId() + "/5.jpg"));
		photos.pause().stop().restart().resume();
		settle();
		assertTrue(texts(photos.get()), texts(photos.get()).contains("[车辆侧面照][已上传]"));
		click(photos.get(), R.id.btn_next);

		PublishDriverCompleteActivity done = next(photos.get(), PublishDriverCompleteActivity.class);
		assertEquals(1, car.getValidSubmit());
		assertTrue(texts(done), texts(done).contains("[李强先生]"));
		assertTrue(texts(done).contains("[轻卡]"));
		assertTrue(texts(done).contains("[鲁H12345]"));
	}

	/** J22 a shipper changes the avatar from the user centre: a camera shot, cropped square, uploaded as image 0. */
	@Test
	public void shipperChangesAvatar() throws Exception
	{
		String id = loginAs("13900000022", "passenger", "赵敏");
		PassengerUserCenterActivity centre = start(PassengerUserCenterActivity.class);
		click(centre, R.id.user_center_img);
		Intent done = uploadPhoto(centre, true);
		assertNotNull(server.files.get("uploads/" + id + "/0.jpg"));
		assertEquals("uploads/" + id + "/0.jpg", server.users.get("13900000022").getImagePath());
		assertTrue(app.getProperty("passenger_user_cion").endsWith("/13900000022/userIcon/0.jpg"));
		PhotoTakeActivity back = start(PhotoTakeActivity.class, done);
		assertTrue(texts(back).contains("[返回]"));
	}

	/** J23 a shipper edits the profile (an empty name is refused first); J24 re-uploads the ID photo from the gallery. */
	@Test
	public void shipperEditsProfileAndReuploadsId() throws Exception
	{
		loginAs("13900000023", "passenger", "钱多");
		PassengerUserCenterActivity centre = start(PassengerUserCenterActivity.class);
		click(centre, R.id.user_center_info);
		PassengerUserCenterInfoActivity info = next(centre, PassengerUserCenterInfoActivity.class);
		User me = server.users.get("13900000023");
		assertTrue(texts(info), texts(info).contains("[审核状态][审核未通过][用户编号][" + me.getUserNumber() + "][手机号][13900000023][姓名][钱多]"));
		type(info, R.id.user_info_unfinished_name, " ");
		click(info, R.id.user_info_submit);
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		type(info, R.id.user_info_unfinished_name, "钱多多");
		click(info, R.id.sex_femal);
		click(info, R.id.user_info_submit);
		assertEquals("修改用户信息成功", ShadowToast.getTextOfLatestToast());
		assertEquals("钱多多", me.getUserName());
		assertEquals(2, me.getGender());

		click(info, R.id.user_info_carimg);
		ActivityController<PassengerImageViewActivity> id = Robolectric.buildActivity(PassengerImageViewActivity.class, opened(info)).setup();
		settle();
		assertTrue(texts(id.get()), texts(id.get()).contains("[未上传]"));
		click(id.get(), R.id.publish_upload_linence);
		uploadPhoto(id.get(), false);
		assertEquals(1, me.getShenFenZhengUpload());
		id.pause().stop().restart().resume();
		settle();
		assertTrue(texts(id.get()).contains("[已上传]"));
	}

	/**
	 * J25 a driver edits name, sex, car type (picker), plate province (dialog) and number, an emptied plate refused first;
	 * J26 re-uploads the front and side car photos.
	 */
	@Test
	public void driverEditsProfileAndVehicleAndReuploadsPhotos() throws Exception
	{
		loginAs("13900000025", "driver", "孙立");
		Driver car = server.drivers.get("13900000025");
		car.setCheXing("面包车");
		car.setChePai("京A12345");
		UserCenterAcitvity centre = start(UserCenterAcitvity.class);
		click(centre, R.id.user_center_info);
		DriverUserCenterInfoActivity info = next(centre, DriverUserCenterInfoActivity.class);
		assertTrue(texts(info), texts(info).contains("[手机号][13900000025][姓名][孙立]"));
		assertTrue(texts(info).contains("[车型][面包车][车牌号][京][A12345]"));
		type(info, R.id.user_car_unfinished_number, "");
		click(info, R.id.user_info_submit);
		assertEquals("请输入您的车牌号", ShadowToast.getTextOfLatestToast());

		click(info, R.id.user_car_unfinished_branch);
		Intent askType = opened(info);
		PublishCarSortActivity sort = start(PublishCarSortActivity.class, askType);
		pick((ListView) sort.findViewById(R.id.car_sort_list1), 5);
		shadowOf(info).receiveResult(askType, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
		click(info, R.id.user_car_unfinished_province);
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_car_privance_list), 13);
		type(info, R.id.user_car_unfinished_number, "E54321");
		type(info, R.id.user_info_unfinished_name, "孙立新");
		click(info, R.id.user_info_submit);
		assertEquals("修改用户信息成功", ShadowToast.getTextOfLatestToast());
		assertEquals("孙立新", server.users.get("13900000025").getUserName());
		assertEquals("高栏", car.getCheXing());
		assertEquals("苏E54321", car.getChePai());

		click(info, R.id.user_info_carimg);
		ActivityController<DriverCarImageViewActivity> photos = Robolectric.buildActivity(DriverCarImageViewActivity.class, opened(info)).setup();
		settle();
		assertTrue(texts(photos.get()), texts(photos.get()).contains("[车辆正面照][未上传][车辆侧面照][未上传]"));
		click(photos.get(), R.id.publish_upload_car_frist);
		uploadPhoto(photos.get(), true);
		click(photos.get(), R.id.publish_upload_car_second);
		uploadPhoto(photos.get(), false);
		assertNotNull(car.getCheLiang1());
		assertNotNull(car.getCheLiang2());
		photos.pause().stop().restart().resume();
		settle();
		assertTrue(texts(photos.get()), texts(photos.get()).contains("[驾驶证][未上传][行驶证][未上传][车辆正面照][已上传][车辆侧面照][已上传]"));
	}

	/** J27 a shipper views a driver's profile, then the driver's avatar and car photos; a driver without photos cannot be viewed. */
	@Test
	public void shipperViewsDriverProfileAndPhotos() throws Exception
	{
		loginAs("13900000270", "driver", "周平");
		String id = loginAs("13900000271", "driver", "吴刚");
		Driver car = server.drivers.get("13900000271");
		car.setCheXing("箱式");
		car.setChePai("鲁H66666");
		for (int type : new int[] { 0, 4, 5 })
			assertTrue(AppContext.UploadImage(app, "device", "13900000271", Base64.encodeToString(jpeg(), Base64.NO_WRAP), type).isSuccess());
		loginAs("13900000272", "passenger", "郑洁");

		DriverUserCenterInforViewActivity bare = start(DriverUserCenterInforViewActivity.class, new Intent().putExtra("userPhone", "13900000270"));
		assertTrue(texts(bare), texts(bare).contains("[个人照片（未上传）][车辆照片（未上传）]"));
		click(bare, R.id.user_info_carimg);
		assertEquals("车辆照片还未上传，不能查看", ShadowToast.getTextOfLatestToast());
		assertNull(opened(bare));

		DriverUserCenterInforViewActivity view = start(DriverUserCenterInforViewActivity.class, new Intent().putExtra("userPhone", "13900000271"));
		assertTrue(texts(view), texts(view).contains("[手机号][13900000271][姓名][吴刚][性别][吴刚先生][车型][箱式][车牌号][鲁H66666]"));
		assertTrue(texts(view).contains("[个人照片（已上传）][车辆照片（已上传）]"));
		click(view, R.id.user_info_personal);
		UserPhotoActivity avatar = next(view, UserPhotoActivity.class);
		assertEquals(id, avatar.getIntent().getStringExtra("userID"));
		click(view, R.id.user_info_carimg);
		CarImageViewActivity carPhotos = next(view, CarImageViewActivity.class);
		assertEquals(id, carPhotos.getIntent().getStringExtra("userID"));
	}

	/** J28 a driver views a shipper's profile and avatar; a shipper without an avatar cannot be viewed. */
	@Test
	public void driverViewsShipperProfile() throws Exception
	{
		loginAs("13900000280", "passenger", "冯雪");
		String id = loginAs("13900000281", "passenger", "陈明");
		assertTrue(AppContext.customerUploadImage(app, "device", "13900000281", Base64.encodeToString(jpeg(), Base64.NO_WRAP), 0).isSuccess());
		loginAs("13900000282", "driver", "褚亮");

		PassengerUserCenterInfoViewActivity bare = start(PassengerUserCenterInfoViewActivity.class, new Intent().putExtra("userPhone", "13900000280"));
		click(bare, R.id.user_info_personal);
		assertEquals("个人照片还未上传，不能查看", ShadowToast.getTextOfLatestToast());
		assertNull(opened(bare));

		PassengerUserCenterInfoViewActivity view = start(PassengerUserCenterInfoViewActivity.class, new Intent().putExtra("userPhone", "13900000281"));
		assertTrue(texts(view), texts(view).contains("[手机号][13900000281][姓名][陈明][性别][陈明先生]"));
		assertTrue(texts(view).contains("[个人照片（已上传）][个人身份证（未上传）]"));
		click(view, R.id.user_info_personal);
		UserPhotoActivity avatar = next(view, UserPhotoActivity.class);
		assertEquals(id, avatar.getIntent().getStringExtra("userID"));
		assertEquals("passenger", avatar.getIntent().getStringExtra("userType"));
	}

	// ---------------------------------------------------------------- a person's steps shared by the job tests

	/**
	 * JobTest.settle until no pool task finished across a short real pause: a task just handed to a pool thread
	 * that has not yet taken it looks calm to JobTest.settle.
	 */
	protected static void settle()
	{
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done;
		do
		{
			done = pool.getCompletedTaskCount();
			JobTest.settle();
			try
			{
				Thread.sleep(30);
			} catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		} while (done != pool.getCompletedTaskCount() || pool.getActiveCount() > 0);
	}

	protected static void click(Activity screen, int id)
	{
		screen.findViewById(id).performClick();
		settle();
	}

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

	/** The screen the activity opened last, started as the Android host would. */
	static <T extends Activity> T next(Activity from, Class<T> screen)
	{
		Intent intent = opened(from);
		assertNotNull("nothing opened from " + from.getClass().getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** A small photo, as a camera or the gallery holds it. */
	static byte[] jpeg()
	{
		Bitmap shot = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(40, 120, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Taps a row of a list as a person would. */
	static void pick(ListView list, int position)
	{
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		settle();
	}

	/**
	 * The photo pipeline after a tap that opened PhotoTakeActivity: 拍照 or 从相册选择, the camera or gallery answers
	 * with a small JPEG, 确定 on the crop screen uploads the cropped image and closes it. Returns the photo screen it reopens.
	 */
	static Intent uploadPhoto(Activity from, boolean camera) throws Exception
	{
		PhotoTakeActivity take = next(from, PhotoTakeActivity.class);
		click(take, camera ? R.id.take_photo : R.id.select_photo);
		Intent ask = opened(take);
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, ask.getAction());
		File image = camera ? new File(((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(FileHelper.getSDPATH(), "DCIM/pick" + System.nanoTime() + ".jpg");
		image.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(image);
		out.write(jpeg());
		out.close();
		shadowOf(take).receiveResult(ask, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(image)));
		settle();
		PhotoCropActivity crop = next(take, PhotoCropActivity.class);
		click(crop, R.id.photo_crop_sure);
		Intent done = opened(crop);
		assertTrue("upload failed: " + ShadowToast.getTextOfLatestToast(), crop.isFinishing() && done != null);
		assertEquals("true", done.getStringExtra("isUpLoadSuccess"));
		return done;
	}

	/** Stand-in for the device's media provider: its scanner gives the camera a content URI for the file (its path is the file's). */
	public static class MediaScanner extends ContentProvider
	{
		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(arg).build());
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
