/*
 * Opens the settings screen from Main as an activity started for a result, then checks its
 * profile, the photo pick-clip-upload path, the location toggle, daily sign-in and password change
 * against the test server. The DecodingMedia shadow is installed for the whole class so that a
 * picked picture decodes to its real pixels. openSettings keeps the screen's controller in a
 * field, so a test can restart the screen and see what it shows on resume. Errors are forced by
 * replacing the stored secret with an unknown one, which the server then refuses.
 */
package com.zaldaria.crm.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.application.ZaldaRiaApplication;
import com.zaldaria.crm.location.LocationService;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Locale;

/** Jobs 49-53: the settings screen, its photo, location, sign-in and password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.DecodingMedia.class)
public class SettingsTest {
	/**
	 * Set by openSettings and kept so a test can cycle the screen's lifecycle after an upload.
	 */
	private ActivityController<SettingsActivity> settings;

	/** Robolectric's MediaStore.Images.Media.getBitmap gives a blank bitmap; this decodes the picked file as Android does. */
	@Implements(MediaStore.Images.Media.class)
	public static class DecodingMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// The stream comes from the resolver for the picked URI and is closed by
			// try-with-resources after decoding.
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	private SettingsActivity openSettings() throws Exception {
		MainActivity main = TestSupport.startMain();
		main.findViewById(R.id.main_user_logo).performClick();
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		// Main starts settings with request code 200; the settings screen is then built from that
		// same intent.
		assertEquals(200, next.requestCode);
		settings = Robolectric.buildActivity(SettingsActivity.class, next.intent).setup();
		return settings.get();
	}

	private static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void expectToast(Activity a, int button, String expected) throws Exception {
		ShadowToast.reset();
		a.findViewById(button).performClick();
		String toast = TestSupport.waitForToast();
		assertTrue(toast, toast.endsWith(expected));
	}

	private static void setText(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A fixed last-known GPS fix; without it the location toggle has nothing to show and sign-in
	 * fails with the location prompt, as signInErrors checks.
	 */
	private static void setDeviceLocation() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.32);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void settingsShowsTheProfile() throws Exception {
		SettingsActivity s = openSettings();
		// These values come from the admin account returned at login.
		assertEquals("管理员", text(s, R.id.pop_main_user_name));
		assertEquals("销售部", text(s, R.id.pop_main_user_dept));
		assertEquals("销售经理", text(s, R.id.pop_main_user_job));
		assertEquals("在职", text(s, R.id.pop_main_user_job_stu));
		ImageView sex = (ImageView) s.findViewById(R.id.pop_main_user_sex);
		assertEquals(R.drawable.icon_male, shadowOf(sex.getDrawable()).getCreatedFromResId());
	}

	/** Settings › photo › choose_pic › the gallery's picture (red left half, blue right half) › clip. */
	private CutLogoActivity pickAndClip() throws Exception {
		SettingsActivity s = openSettings();
		s.findViewById(R.id.pop_main_user_logo).performClick();
		popup().getContentView().findViewById(R.id.choose_pic).performClick();
		Intent started = shadowOf(s).peekNextStartedActivity();
		// Extra "GetLogoAction" 1 is what the choose_pic row sends; the clip screen then asks for
		// a picture with ACTION_GET_CONTENT.
		assertEquals(1, started.getIntExtra("GetLogoAction", -1));
		CutLogoActivity cut = TestSupport.follow(s, CutLogoActivity.class);
		ShadowActivity.IntentForResult picker = shadowOf(cut).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

		// An 1800x600 picture filled blue, with its left 900 columns painted red, so the red-blue
		// edge runs down the exact centre.
		Bitmap picture = Bitmap.createBitmap(1800, 600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(picture);
		canvas.clipRect(0, 0, 900, 600);
		canvas.drawColor(Color.RED);
		File file = new File(cut.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers the saved file to the clip screen as the picker's result, as if the user had
		// picked it.
		shadowOf(cut).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ImageView clip = (ImageView) cut.findViewById(R.id.src_pic);
		assertNotNull(clip.getDrawable());

		cut.findViewById(R.id.logo_upload_btn).performClick();
		assertTrue(popup().isShowing());
		Bitmap preview = ((BitmapDrawable) ((ImageView) cut.findViewById(R.id.current_choose_pic)).getDrawable()).getBitmap();
		assertEquals(preview.getWidth(), preview.getHeight());
		// A square clip centred on the wide picture keeps the colour edge at its own centre: 8
		// pixels left of the middle must be red and 8 pixels right must be blue.
		int half = preview.getWidth() / 2;
		assertEquals(Color.RED, preview.getPixel(half - 8, half));
		assertEquals(Color.BLUE, preview.getPixel(half + 8, half));
		return cut;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void choosingAPictureUploadsItAsTheUsersPhoto() throws Exception {
		CutLogoActivity cut = pickAndClip();
		ShadowToast.reset();
		popup().getContentView().findViewById(R.id.popup_ok).performClick();
		TestSupport.waitFor(cut::isFinishing);
		// The clip screen finishes and shows the success toast only once the upload succeeds.
		assertTrue(TestSupport.toastText().endsWith(TestSupport.string(R.string.upload_icon_success)));
		String photo = AccountPrefs.getPhoto();
		assertTrue(photo, photo.startsWith(TestSupport.baseUrl() + "upload/"));
		// The bytes the server serves at the new photo URL must equal the cached UserHead.jpg, the
		// file that was uploaded.
		byte[] uploaded = Files.readAllBytes(new File(ZaldaRiaApplication.cacheDir + "cache/UserHead.jpg").toPath());
		try (InputStream in = new URL(photo).openStream()) {
			assertArrayEquals(uploaded, in.readAllBytes());
		}
		// Restarting and resuming makes the settings screen load the new photo. Its tag holds the
		// URL, and pixel (10, 10) lies in the red left half; the red channel is checked above 200,
		// not equal to 255, to allow for JPEG loss.
		settings.pause().stop().restart().resume();
		ImageView logo = (ImageView) settings.get().findViewById(R.id.pop_main_user_logo);
		assertEquals(photo, logo.getTag());
		TestSupport.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
				&& Color.red(((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(10, 10)) > 200);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void failedUploadKeepsTheScreen() throws Exception {
		CutLogoActivity cut = pickAndClip();
		String before = AccountPrefs.getPhoto();
		// An unknown secret makes the upload fail, so the screen must stay open and the stored
		// photo URL stay unchanged.
		ConfigPrefs.setSecret("expired");
		ShadowToast.reset();
		popup().getContentView().findViewById(R.id.popup_ok).performClick();
		assertTrue(TestSupport.waitForToast().endsWith(TestSupport.string(R.string.upload_icon_error)));
		assertFalse(cut.isFinishing());
		assertEquals(before, AccountPrefs.getPhoto());
	}

	@Test
	public void locationToggleShowsTheAddress() throws Exception {
		SettingsActivity s = openSettings();
		setDeviceLocation();
		Address address = new Address(Locale.CHINA);
		address.setCountryName("中国");
		address.setAdminArea("广东省");
		address.setLocality("广州市");
		address.setThoroughfare("体育西路");
		// A geocoder answer for the fixed location. Only the locality and thoroughfare are
		// expected, joined without a separator.
		shadowOf(LocationClient.getGeocoder(app())).setFromLocation(Collections.singletonList(address));
		s.findViewById(R.id.location_toggle).performClick();
		Intent start = shadowOf(app()).getNextStartedService();
		// Checks that the start intent resolves to the LocationService class; the service is then
		// created by hand, because Robolectric does not run services that are only started.
		assertEquals(LocationService.class.getName(), app().getPackageManager().resolveService(start, 0).serviceInfo.name);
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create();
		TestSupport.waitFor(() -> text(s, R.id.current_location).equals("广州市体育西路"));
		assertTrue(LocationService.isRunning());

		s.findViewById(R.id.location_toggle).performClick();
		// The second toggle stops the same service and clears the shown address; destroying the
		// service is what makes isRunning false.
		assertEquals(start.getAction(), shadowOf(app()).getNextStoppedService().getAction());
		assertEquals("", text(s, R.id.current_location));
		service.destroy();
		assertFalse(LocationService.isRunning());
	}

	@Test
	public void signInMarksTodayOnce() throws Exception {
		SettingsActivity s = openSettings();
		SignInActivity sign = TestSupport.clickAndFollow(s, s.findViewById(R.id.btn_sign), SignInActivity.class);
		// A second sign-in screen opened before signing, so it still believes today is not signed.
		SignInActivity stale = Robolectric.buildActivity(SignInActivity.class).setup().get();
		GridView grid = (GridView) sign.findViewById(R.id.gridview);
		TestSupport.waitFor(() -> grid.getAdapter() != null && ((GridView) stale.findViewById(R.id.gridview)).getAdapter() != null);
		LocalDate today = LocalDate.now();
		assertEquals(today.toString().substring(0, 7), text(sign, R.id.popup_sign_title));
		// The grid starts on a Sunday: getValue gives Monday 1 through Sunday 7, and % 7 maps
		// Sunday to 0. If a month starts on a Wednesday (3), then the 10th is cell 9 + 3 = 12. Its
		// item is "0" before signing and "1" after.
		int cell = today.getDayOfMonth() - 1 + today.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
		assertEquals("0", grid.getAdapter().getItem(cell));

		setDeviceLocation();
		sign.findViewById(R.id.sign_in_btn).performClick();
		TestSupport.waitFor(() -> !sign.findViewById(R.id.sign_in_btn).isEnabled());
		assertEquals("1", grid.getAdapter().getItem(cell));
		assertEquals(View.VISIBLE, grid.getAdapter().getView(cell, null, grid).findViewById(R.id.item_day_sign_iv).getVisibility());

		// The stale screen's click reaches the server, which refuses a second sign-in today; the
		// button is then disabled.
		expectToast(stale, R.id.sign_in_btn, "今天已经签过到了");
		assertFalse(stale.findViewById(R.id.sign_in_btn).isEnabled());
		SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// A screen opened after signing loads the record and shows the signed label with the
		// button disabled.
		TestSupport.waitFor(() -> text(again, R.id.sign_in_btn).equals(TestSupport.string(R.string.signed)));
		assertFalse(again.findViewById(R.id.sign_in_btn).isEnabled());
		// A sign-in and a record load sent together are each answered as themselves.
		ShadowToast.reset();
		again.signIn("113.32", "23.13");
		again.loadSignRecords();
		assertTrue(TestSupport.waitForToast().endsWith("今天已经签过到了"));
	}

	@Test
	public void signInErrors() throws Exception {
		SettingsActivity s = openSettings();
		String secret = ConfigPrefs.getSecret();
		// With an unknown secret, the record load that opens the screen fails with the
		// request-error prompt.
		ConfigPrefs.setSecret("expired");
		ShadowToast.reset();
		SignInActivity sign = TestSupport.clickAndFollow(s, s.findViewById(R.id.btn_sign), SignInActivity.class);
		assertTrue(TestSupport.waitForToast().endsWith(TestSupport.string(R.string.request_error_prompt)));
		// Without a location fix the click stops with the location message; once a fix is set, the
		// server refuses the unknown secret. The button stays enabled both times.
		expectToast(sign, R.id.sign_in_btn, "无法获取有效定位依据导致定位失败，请检查是否处于飞行模式");
		setDeviceLocation();
		expectToast(sign, R.id.sign_in_btn, "登录状态异常，请重新登录");
		assertTrue(sign.findViewById(R.id.sign_in_btn).isEnabled());
		// A sign-in that succeeds after the record load failed still locks the button.
		ConfigPrefs.setSecret(secret);
		sign.findViewById(R.id.sign_in_btn).performClick();
		TestSupport.waitFor(() -> !sign.findViewById(R.id.sign_in_btn).isEnabled());
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		SettingsActivity s = openSettings();
		EditPasswordActivity edit = TestSupport.clickAndFollow(s, s.findViewById(R.id.btn_edit_pass), EditPasswordActivity.class);
		setText(edit, R.id.input_old_password, TestSupport.PASSWORD);
		setText(edit, R.id.input_new_password, "654321");
		setText(edit, R.id.input_re_password, "654321");
		expectToast(edit, R.id.right_btn, TestSupport.string(R.string.edit_password_success));
		assertTrue(edit.isFinishing());
		String body = "qiye_id=" + TestSupport.ENTERPRISE + "&usersAccount=" + TestSupport.ACCOUNT + "&usersPassWord=";
		// Status 1 means accepted and 0 refused: the new password now logs in and the old one no
		// longer does.
		assertEquals(1, new JSONObject(TestSupport.post("qiye", "login", body + "654321")).getInt("Status"));
		assertEquals(0, new JSONObject(TestSupport.post("qiye", "login", body + TestSupport.PASSWORD)).getInt("Status"));
	}

	@Test
	public void passwordChecksInOrderThenWrongOldPassword() throws Exception {
		SettingsActivity s = openSettings();
		EditPasswordActivity edit = TestSupport.clickAndFollow(s, s.findViewById(R.id.btn_edit_pass), EditPasswordActivity.class);
		// Each click reports the first unmet check, in order: old password, new password, then a
		// confirmation that differs from the new one. Only then does the server refuse the wrong
		// old password, and the screen stays open.
		expectToast(edit, R.id.right_btn, TestSupport.string(R.string.please_input_old_pass));
		setText(edit, R.id.input_old_password, "000000");
		expectToast(edit, R.id.right_btn, TestSupport.string(R.string.please_input_new_pass));
		setText(edit, R.id.input_new_password, "654321");
		setText(edit, R.id.input_re_password, "654320");
		expectToast(edit, R.id.right_btn, TestSupport.string(R.string.please_input_re_pass));
		setText(edit, R.id.input_re_password, "654321");
		expectToast(edit, R.id.right_btn, TestSupport.string(R.string.old_password_error));
		assertFalse(edit.isFinishing());
	}
}
