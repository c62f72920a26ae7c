/*
 * Walks account jobs end to end through JobTest's helpers: signing up as shipper or driver,
 * following each opened Intent into the next onboarding screen, editing one's own profile and
 * photos, and opening the other role's profile. Tests that take photos call mountSdCard first,
 * then go through uploadPhoto, which runs PhotoTakeActivity, the camera or gallery answer and
 * PhotoCropActivity in order. After each submit the backend's users, drivers and files maps are
 * checked. Screens whose state must be re-read are built with ActivityController and cycled
 * through pause, stop, restart and resume. Several tests finish with leaveWhileLoading, which
 * destroys a screen while its submit is held and then checks the backend or the stored properties
 * still got the result.
 */
package com.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: sign-up and onboarding of either role, the avatar through the photo pipeline, own profiles and photos, the other party's profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends JobTest
{
	/** A shipper registers (a missing code is refused first); then uploads the ID photo from the gallery, 下一步 enables, and finishes. */
	@Test
	public void shipperRegistersAndUploadsId() throws Exception
	{
		mountSdCard();
		// Stored before sign-up; the backend's B_UserID is later checked to be push-16, so
		// registration sends this stored value.
		app.setProperty("userId", "push-16");
		app.setProperty("channelId", "channel-16");
		PassengerPublishInfoActivity register = start(PassengerPublishInfoActivity.class);
		type(register, R.id.phone_login, "13900000016");
		// A code is requested but not typed, so the first 注册 must be refused and create no user.
		click(register, R.id.get_code);
		type(register, R.id.first_name, "王芳");
		// Female is stored as gender 2.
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
		// Sign-up writes a per-phone config file under the SD path holding the server host, one
		// reason the SD card is mounted first.
		assertTrue(FileHelper.readFile(FileHelper.getSDPATH() + "/CountryTrack/13900000016/config/config.txt").contains(server.host()));

		// Built through a controller, not start(), so the same screen can later be cycled to
		// re-read the upload state.
		ActivityController<PassengerCertificateActivity> certificate = Robolectric.buildActivity(PassengerCertificateActivity.class,
				opened(register)).setup();
		settle();
		assertTrue(texts(certificate.get()).contains("[身份证][未上传]"));
		assertFalse(certificate.get().findViewById(R.id.btn_next).isEnabled());
		click(certificate.get(), R.id.publish_upload_linence);
		// false means the ID photo comes from the gallery, not the camera.
		uploadPhoto(certificate.get(), false);
		assertEquals(1, shipper.getShenFenZhengUpload());
		// The ID photo is stored as image 1 under the user's id.
		assertNotNull(server.files.get("uploads/" + shipper.getId() + "/1.jpg"));

		// The cycle makes the screen re-read its state, and the asserts after it need 已上传 and an
		// enabled 下一步.
		certificate.pause().stop().restart().resume();
		settle();
		assertTrue(texts(certificate.get()).contains("[身份证][已上传]"));
		assertTrue(certificate.get().findViewById(R.id.btn_next).isEnabled());
		click(certificate.get(), R.id.btn_next);
		PassengerCompleteActivity complete = follow(certificate.get(), PassengerCompleteActivity.class);
		// The shipper's name followed by 女士, since she chose female.
		assertTrue(texts(complete), texts(complete).contains("[王芳女士]"));
		assertTrue(texts(complete).contains("[电话：][13900000016]"));
		click(complete, R.id.tt_base_left_back);
		assertEquals(AppMainActivity.class.getName(), opened(complete).getComponent().getClassName());

		// The code for the second phone is requested through the app's call, because the step
		// below types it without tapping get_code.
		assertTrue(AppContext.customerSendValidCode(app, "device", "13900000017").isSuccess());
		// The sign-up request is held until this screen is destroyed; the phone property checked
		// below shows its answer was still handled.
		leaveWhileLoading(PassengerPublishInfoActivity.class, new Intent(), left -> {
			type(left, R.id.phone_login, "13900000017");
			type(left, R.id.code, server.lastSmsCode("13900000017"));
			type(left, R.id.first_name, "赵敏");
			click(left, R.id.login);
		});
		assertEquals("13900000017", app.getProperty("user_phone"));
	}

	/**
	 * A driver registers; then enters type and plate province from the pickers, a five-character plate is refused, then
	 * weight and length; uploads the four photos (camera and gallery); submits them for review.
	 */
	@Test
	public void driverRegistersEntersVehicleUploadsPhotosAndSubmits() throws Exception
	{
		mountSdCard();
		// A throwaway screen checks that a typed name survives recreate(); the real sign-up starts
		// on a fresh screen below.
		ActivityController<PublishDriverInfoActivity> turned = Robolectric.buildActivity(PublishDriverInfoActivity.class).setup();
		type(turned.get(), R.id.first_name, "李强");
		assertEquals("李强", ((TextView) turned.recreate().get().findViewById(R.id.first_name)).getText().toString());
		PublishDriverInfoActivity register = start(PublishDriverInfoActivity.class);
		type(register, R.id.phone_login, "13900000018");
		click(register, R.id.get_code);
		type(register, R.id.code, server.lastSmsCode("13900000018"));
		click(register, R.id.login);
		// Code given but no name, so sign-up is refused with the name toast.
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		type(register, R.id.first_name, "李强");
		click(register, R.id.login_man);
		click(register, R.id.login);
		User driver = server.users.get("13900000018");
		assertNotNull(ShadowToast.getTextOfLatestToast(), driver);
		assertEquals("李强", driver.getUserName());
		// A newly registered driver has user state 2.
		assertEquals(2, driver.getUserState());

		PublishActivity vehicle = follow(register, PublishActivity.class);
		click(vehicle, R.id.publish_driver_car_sort);
		Intent askType = opened(vehicle);
		PublishCarSortActivity sort = start(PublishCarSortActivity.class, askType);
		ListView types = (ListView) sort.findViewById(R.id.car_sort_list1);
		// Position 4 of the type list is 轻卡; the picker's result is handed back to the form by
		// hand with receiveResult.
		pick(types, 4);
		shadowOf(vehicle).receiveResult(askType, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
		click(vehicle, R.id.publish_driver_car_provice);
		// The province picker is a dialog; position 11 gives the plate's 鲁 prefix.
		ListView provinces = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_car_privance_list);
		pick(provinces, 11);
		// Five characters after the province are refused; H12345, six, is accepted.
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
		// The driving licence is taken with the camera.
		uploadPhoto(photos.get(), true);
		click(photos.get(), R.id.btn_next);
		// With one of four photos up, 下一步 is refused and opens nothing.
		assertEquals("请上传完所有照片", ShadowToast.getTextOfLatestToast());
		assertNull(opened(photos.get()));
		// Only the car front photo uses the camera here; the others come from the gallery, so both
		// paths of uploadPhoto are used twice.
		for (int slot : new int[] { R.id.publish_upload_book, R.id.publish_upload_car_frist, R.id.publish_upload_car_second })
		{
			click(photos.get(), slot);
			uploadPhoto(photos.get(), slot == R.id.publish_upload_car_frist);
		}
		assertNotNull(car.getJiaZhao());
		assertNotNull(car.getXingShiZheng());
		// The two car photos must exist as files 4.jpg and 5.jpg under the driver's id.
		assertNotNull(server.files.get("uploads/" + driver.getId() + "/4.jpg"));
		assertNotNull(server.files.get("uploads/" + driver.getId() + "/5.jpg"));
		photos.pause().stop().restart().resume();
		settle();
		assertTrue(texts(photos.get()), texts(photos.get()).contains("[车辆侧面照][已上传]"));
		click(photos.get(), R.id.btn_next);

		PublishDriverCompleteActivity done = follow(photos.get(), PublishDriverCompleteActivity.class);
		// Submitting for review sets ValidSubmit to 1 on the driver's record.
		assertEquals(1, car.getValidSubmit());
		assertTrue(texts(done), texts(done).contains("[李强先生]"));
		assertTrue(texts(done).contains("[轻卡]"));
		assertTrue(texts(done).contains("[鲁H12345]"));
		leaveWhileLoading(PublishActivity.class, new Intent(), left -> {
			// The type is typed straight into the field instead of through the picker, and the
			// submit is held until the screen is left.
			type(left, R.id.publish_driver_car_sort, "轻卡");
			type(left, R.id.publish_driver_carnumber, "H54321");
			type(left, R.id.publish_driver_car_weight, "2");
			type(left, R.id.publish_driver_car_length, "5");
			click(left, R.id.publish_driver_next);
		});
		assertEquals("2", car.getCheWeight());

		assertTrue(AppContext.SendValidCode(app, "device", "13900000019").isSuccess());
		// Set to false before the second sign-up; the check below then shows the destroyed screen
		// still stored the new phone.
		app.setProperty("is_login", "false");
		leaveWhileLoading(PublishDriverInfoActivity.class, new Intent(), left -> {
			type(left, R.id.phone_login, "13900000019");
			type(left, R.id.code, server.lastSmsCode("13900000019"));
			type(left, R.id.first_name, "赵刚");
			click(left, R.id.login_man);
			click(left, R.id.login);
		});
		assertEquals("13900000019", app.getProperty("user_phone"));
	}

	/** A shipper changes the avatar from the user centre: a camera shot, cropped square, uploaded as image 0. */
	@Test
	public void shipperChangesAvatar() throws Exception
	{
		mountSdCard();
		String id = loginAs("13900000022", "passenger", "赵敏");
		PassengerUserCenterActivity centre = start(PassengerUserCenterActivity.class);
		// The avatar tap opens PhotoTakeActivity, where uploadPhoto takes over.
		click(centre, R.id.user_center_img);
		Intent done = uploadPhoto(centre, true);
		assertNotNull(server.files.get("uploads/" + id + "/0.jpg"));
		// The backend stores the avatar as image 0, and the app keeps a local path ending in the
		// phone's userIcon folder.
		assertEquals("uploads/" + id + "/0.jpg", server.users.get("13900000022").getImagePath());
		assertTrue(app.getProperty("passenger_user_cion").endsWith("/13900000022/userIcon/0.jpg"));
		// Starting the photo screen with the crop screen's Intent shows 返回.
		PhotoTakeActivity back = start(PhotoTakeActivity.class, done);
		assertTrue(texts(back).contains("[返回]"));
	}

	/** A shipper edits the profile (an empty name is refused first); then re-uploads the ID photo from the gallery. */
	@Test
	public void shipperEditsProfileAndReuploadsId() throws Exception
	{
		mountSdCard();
		loginAs("13900000023", "passenger", "钱多");
		PassengerUserCenterActivity centre = start(PassengerUserCenterActivity.class);
		click(centre, R.id.user_center_info);
		PassengerUserCenterInfoActivity info = follow(centre, PassengerUserCenterInfoActivity.class);
		User me = server.users.get("13900000023");
		// The user number is read from the backend's record, so the row follows whatever number it
		// assigned.
		assertTrue(texts(info), texts(info).contains("[审核状态][审核未通过][用户编号][" + me.getUserNumber() + "][手机号][13900000023][姓名][钱多]"));
		// A name of one space is refused like an empty one.
		type(info, R.id.user_info_unfinished_name, " ");
		click(info, R.id.user_info_submit);
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		type(info, R.id.user_info_unfinished_name, "钱多多");
		// Female is stored as gender 2.
		click(info, R.id.sex_femal);
		click(info, R.id.user_info_submit);
		assertEquals("修改用户信息成功", ShadowToast.getTextOfLatestToast());
		assertEquals("钱多多", me.getUserName());
		assertEquals(2, me.getGender());
		// The edit is submitted from a second screen that is destroyed while the request is out.
		leaveWhileLoading(PassengerUserCenterInfoActivity.class, new Intent(), left -> {
			type(left, R.id.user_info_unfinished_name, "钱三多");
			click(left, R.id.user_info_submit);
		});
		assertEquals("钱三多", me.getUserName());

		// The first info screen is still usable after the second one was destroyed.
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
	 * A driver edits name, sex, car type (picker), plate province (dialog) and number, an emptied plate refused first;
	 * then re-uploads the front and side car photos.
	 */
	@Test
	public void driverEditsProfileAndVehicleAndReuploadsPhotos() throws Exception
	{
		mountSdCard();
		loginAs("13900000025", "driver", "孙立");
		Driver car = server.drivers.get("13900000025");
		// The vehicle is seeded on the backend before the screen loads; the plate shows split into
		// 京 and A12345.
		car.setCheXing("面包车");
		car.setChePai("京A12345");
		UserCenterAcitvity centre = start(UserCenterAcitvity.class);
		click(centre, R.id.user_center_info);
		DriverUserCenterInfoActivity info = follow(centre, DriverUserCenterInfoActivity.class);
		assertTrue(texts(info), texts(info).contains("[手机号][13900000025][姓名][孙立]"));
		assertTrue(texts(info).contains("[车型][面包车][车牌号][京][A12345]"));
		// An emptied plate number must be refused before anything is sent.
		type(info, R.id.user_car_unfinished_number, "");
		click(info, R.id.user_info_submit);
		assertEquals("请输入您的车牌号", ShadowToast.getTextOfLatestToast());

		click(info, R.id.user_car_unfinished_branch);
		Intent askType = opened(info);
		PublishCarSortActivity sort = start(PublishCarSortActivity.class, askType);
		// Position 5 of the type list is 高栏, and position 13 of the province dialog gives 苏.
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
		leaveWhileLoading(DriverUserCenterInfoActivity.class, new Intent(), left -> {
			type(left, R.id.user_info_unfinished_name, "孙立强");
			click(left, R.id.user_info_submit);
		});
		assertEquals("孙立强", server.users.get("13900000025").getUserName());

		click(info, R.id.user_info_carimg);
		ActivityController<DriverCarImageViewActivity> photos = Robolectric.buildActivity(DriverCarImageViewActivity.class, opened(info)).setup();
		settle();
		// Both car photos start as 未上传.
		assertTrue(texts(photos.get()), texts(photos.get()).contains("[车辆正面照][未上传][车辆侧面照][未上传]"));
		click(photos.get(), R.id.publish_upload_car_frist);
		uploadPhoto(photos.get(), true);
		click(photos.get(), R.id.publish_upload_car_second);
		uploadPhoto(photos.get(), false);
		assertNotNull(car.getCheLiang1());
		assertNotNull(car.getCheLiang2());
		photos.pause().stop().restart().resume();
		settle();
		// Only the two car photos turn 已上传; the licence and registration slots were not touched.
		assertTrue(texts(photos.get()), texts(photos.get()).contains("[驾驶证][未上传][行驶证][未上传][车辆正面照][已上传][车辆侧面照][已上传]"));
	}

	/** A shipper views a driver's profile, then the driver's avatar and car photos; a driver without photos cannot be viewed. */
	@Test
	public void shipperViewsDriverProfileAndPhotos() throws Exception
	{
		// This driver never uploads, so his profile is the one that cannot be viewed.
		loginAs("13900000270", "driver", "周平");
		String id = loginAs("13900000271", "driver", "吴刚");
		Driver car = server.drivers.get("13900000271");
		car.setCheXing("箱式");
		car.setChePai("鲁H66666");
		// Images 0, 4 and 5 are uploaded through the app's call, the same numbers the upload
		// screens used for the avatar and car photos.
		for (int type : new int[] { 0, 4, 5 })
			assertTrue(AppContext.UploadImage(app, "device", "13900000271", jpegBase64(), type).isSuccess());
		// Logging in last makes the shipper the current user, since loginAs overwrites the stored
		// properties.
		loginAs("13900000272", "passenger", "郑洁");
		// Only leave()'s own check applies here: a request was out when the screen was destroyed.
		leaveWhileLoading(DriverUserCenterInforViewActivity.class, new Intent().putExtra("userPhone", "13900000271"));

		DriverUserCenterInforViewActivity bare = start(DriverUserCenterInforViewActivity.class, new Intent().putExtra("userPhone", "13900000270"));
		assertTrue(texts(bare), texts(bare).contains("[个人照片（未上传）][车辆照片（未上传）]"));
		click(bare, R.id.user_info_carimg);
		assertEquals("车辆照片还未上传，不能查看", ShadowToast.getTextOfLatestToast());
		assertNull(opened(bare));

		DriverUserCenterInforViewActivity view = start(DriverUserCenterInforViewActivity.class, new Intent().putExtra("userPhone", "13900000271"));
		assertTrue(texts(view), texts(view).contains("[手机号][13900000271][姓名][吴刚][性别][吴刚先生][车型][箱式][车牌号][鲁H66666]"));
		assertTrue(texts(view).contains("[个人照片（已上传）][车辆照片（已上传）]"));
		click(view, R.id.user_info_personal);
		UserPhotoActivity avatar = follow(view, UserPhotoActivity.class);
		// The avatar screen is asked for the viewed driver's id, the one loginAs returned for him.
		assertEquals(id, avatar.getIntent().getStringExtra("userID"));
		click(view, R.id.user_info_carimg);
		CarImageViewActivity carPhotos = follow(view, CarImageViewActivity.class);
		assertEquals(id, carPhotos.getIntent().getStringExtra("userID"));
	}

	/** A driver views a shipper's profile and avatar; a shipper without an avatar cannot be viewed. */
	@Test
	public void driverViewsShipperProfile() throws Exception
	{
		loginAs("13900000280", "passenger", "冯雪");
		String id = loginAs("13900000281", "passenger", "陈明");
		// Only the avatar, image 0, is uploaded, so the ID row stays 未上传.
		assertTrue(AppContext.customerUploadImage(app, "device", "13900000281", jpegBase64(), 0).isSuccess());
		loginAs("13900000282", "driver", "褚亮");

		PassengerUserCenterInfoViewActivity bare = start(PassengerUserCenterInfoViewActivity.class, new Intent().putExtra("userPhone", "13900000280"));
		click(bare, R.id.user_info_personal);
		assertEquals("个人照片还未上传，不能查看", ShadowToast.getTextOfLatestToast());
		assertNull(opened(bare));

		PassengerUserCenterInfoViewActivity view = start(PassengerUserCenterInfoViewActivity.class, new Intent().putExtra("userPhone", "13900000281"));
		assertTrue(texts(view), texts(view).contains("[手机号][13900000281][姓名][陈明][性别][陈明先生]"));
		assertTrue(texts(view).contains("[个人照片（已上传）][个人身份证（未上传）]"));
		click(view, R.id.user_info_personal);
		UserPhotoActivity avatar = follow(view, UserPhotoActivity.class);
		assertEquals(id, avatar.getIntent().getStringExtra("userID"));
		// The avatar screen is told the viewed user is a passenger.
		assertEquals("passenger", avatar.getIntent().getStringExtra("userType"));
	}

	/**
	 * The photo pipeline after a tap that opened PhotoTakeActivity: 拍照 or 从相册选择, the camera or gallery answers
	 * with a small JPEG, 确定 on the crop screen uploads the cropped image and closes it. Returns the photo screen it reopens.
	 */
	static Intent uploadPhoto(Activity from, boolean camera) throws Exception
	{
		// follow asserts the tap opened PhotoTakeActivity and starts it with that Intent.
		PhotoTakeActivity take = follow(from, PhotoTakeActivity.class);
		click(take, camera ? R.id.take_photo : R.id.select_photo);
		// The camera path writes jpeg() to the file the screen named and answers OK.
		if (camera)
			takePhoto(take);
		else
		{
			Intent ask = opened(take);
			assertEquals(Intent.ACTION_PICK, ask.getAction());
			// nanoTime keeps each picked photo in its own file under the SD card's DCIM folder;
			// the gallery's answer carries its file Uri.
			File image = new File(FileHelper.getSDPATH(), "DCIM/pick" + System.nanoTime() + ".jpg");
			image.getParentFile().mkdirs();
			Files.write(image.toPath(), jpeg());
			shadowOf(take).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
			settle();
		}
		// Either answer leads to the crop screen.
		PhotoCropActivity crop = follow(take, PhotoCropActivity.class);
		click(crop, R.id.photo_crop_sure);
		Intent done = opened(crop);
		// Success means the crop screen is finishing and opened an Intent; the latest toast goes
		// into the message to show why it failed otherwise.
		assertTrue("upload failed: " + ShadowToast.getTextOfLatestToast(), crop.isFinishing() && done != null);
		// The crop screen reports the upload through this extra, which must be "true".
		assertEquals("true", done.getStringExtra("isUpLoadSuccess"));
		return done;
	}
}
