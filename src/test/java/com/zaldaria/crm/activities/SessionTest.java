/*
 * Drives the launch, login, server-settings popup, message badge, logout and quit flows under
 * Robolectric against a local test server that is started before and stopped after each test.
 * Results are checked through the preference stores, the toasts shown, the activities started next
 * and the services stopped. Some tests reach into the server's private fields by reflection: the
 * "db" tables and the "files" map are seeded or changed before the app asks for them. The splash
 * helper idles the main looper so the launcher has finished before the test follows it to its next
 * screen.
 */
package com.zaldaria.crm.activities;

import static com.zaldaria.crm.TestSupport.follow;
import static com.zaldaria.crm.TestSupport.string;
import static com.zaldaria.crm.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 1-3, 5, 6, 54, 55: launch, login, server settings, the message badge, logout and quit. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Before
	public void setUp() throws Exception {
		// A fresh server for every test, so rows a test adds or clears cannot leak into the next
		// one.
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	/** The launcher, with its fade run to the end. */
	private static SplashActivity splash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing the main looper clock by two seconds lets the launcher's delayed work run;
		// without it the splash would not yet be finishing and the assertion below would fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return splash;
	}

	/**
	 * Scans every toast shown since the last reset, not only the latest, so a later toast cannot
	 * hide the expected one. It matches on the prompt view of the custom toast layout, by suffix
	 * of the resource string.
	 */
	private static void awaitToast(int id) throws InterruptedException {
		String text = string(id);
		waitFor(() -> {
			for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
				if (((TextView) t.getView().findViewById(R.id.toast_prompt_tv)).getText().toString().endsWith(text)) {
					return true;
				}
			}
			return false;
		});
	}

	private static void click(Activity a, int id, int toast) throws InterruptedException {
		// Resetting first means a toast left over from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		awaitToast(toast);
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Reads a private field of the running server by name. The cast is unchecked, so the caller's
	 * type argument must match the field's real type, or a ClassCastException comes where the
	 * value is used.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T serverField(String name) throws Exception {
		java.lang.reflect.Field f = TestSupport.server.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(TestSupport.server);
	}

	private static List<Map<String, String>> table(String name) throws Exception {
		// The "db" field maps a table name to its rows, each row a column-to-string map. Tests
		// edit the returned rows in place and expect the server's next answers to reflect them.
		return SessionTest.<Map<String, List<Map<String, String>>>>serverField("db").get(name);
	}

	@Test
	public void storedSecretLogsInQuicklyAtLaunch() throws Exception {
		TestSupport.login();
		// Wiping the account store after the login means the id and name checked below can only
		// have come from the quick login the splash starts with the stored secret.
		AccountPrefs.clear();
		SplashActivity splash = splash();
		assertEquals("GO_FAST_LOGIN", shadowOf(splash).peekNextStartedActivity().getStringExtra("SplashActivity"));
		follow(splash, MainActivity.class);
		waitFor(() -> "1".equals(AccountPrefs.getAccountId()));
		assertEquals("管理员", AccountPrefs.getName());
	}

	@Test
	public void expiredSecretGoesBackToLoginForAnotherAccount() throws Exception {
		TestSupport.login();
		// A second account is created through the server's own add_user endpoint with the admin's
		// auth, so the retry below logs in as someone else.
		TestSupport.post("qiye", "add_user", TestSupport.auth("usersAccount=sales&usersPassWord=654321&usersName=销售"));
		// An unknown secret makes the quick login fail, so Main shows the overdue prompt, finishes
		// and opens the login screen.
		ConfigPrefs.setSecret("expired");
		MainActivity main = follow(splash(), MainActivity.class);
		awaitToast(R.string.login_pass_overdue_prompt);
		assertTrue(main.isFinishing());
		LoginActivity login = follow(main, LoginActivity.class);
		type(login.getWindow().getDecorView(), R.id.login_account_et, "sales");
		type(login.getWindow().getDecorView(), R.id.login_password_et, "654321");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		// Id 1000 is what the test server gives the account added above, so it proves the login
		// switched accounts rather than keeping admin's id 1.
		assertEquals("1000", AccountPrefs.getAccountId());
		assertEquals("销售", AccountPrefs.getName());
	}

	@Test
	public void noSecretOpensLoginAndTheAccountReachesMain() throws Exception {
		// No earlier login here, so the splash finds no secret and goes to the login screen.
		LoginActivity login = follow(splash(), LoginActivity.class);
		type(login.getWindow().getDecorView(), R.id.login_account_et, TestSupport.ACCOUNT);
		type(login.getWindow().getDecorView(), R.id.login_password_et, TestSupport.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertFalse(ConfigPrefs.getSecret().isEmpty());
		assertEquals("1", AccountPrefs.getAccountId());
		follow(login, MainActivity.class);
	}

	@Test
	public void loginChecksItsFieldsAndTheServerAnswer() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = login.getWindow().getDecorView();
		// The checks come in a fixed order: empty account, then empty password, then a wrong
		// password refused by the server, then an unknown enterprise id, which ends in the generic
		// request-error prompt.
		click(login, R.id.login_btn, R.string.username_not_have_net);
		type(root, R.id.login_account_et, TestSupport.ACCOUNT);
		click(login, R.id.login_btn, R.string.password_not_have_net);
		type(root, R.id.login_password_et, "wrong");
		click(login, R.id.login_btn, R.string.login_account_error);
		type(root, R.id.login_password_et, TestSupport.PASSWORD);
		ConfigPrefs.setEnterpriseId("99999");
		click(login, R.id.login_btn, R.string.request_error_prompt);
		assertFalse(login.isFinishing());
		// No failed attempt may store a secret.
		assertEquals("", ConfigPrefs.getSecret());
	}

	@Test
	public void serverSettingsCheckInOrderAndSaveForTheLogin() throws Exception {
		// With the server path and enterprise id both empty, pressing login opens the
		// server-settings popup instead of sending a request.
		ConfigPrefs.setServerPath("");
		ConfigPrefs.setEnterpriseId("");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login.getWindow().getDecorView(), R.id.login_account_et, TestSupport.ACCOUNT);
		type(login.getWindow().getDecorView(), R.id.login_password_et, TestSupport.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View p = popup.getContentView();
		String[][] steps = { { "", "" }, { "10001", "" }, { "10001", "127.0.0.1/" },
				{ "10001", TestSupport.baseUrl().replaceAll("/$", "") } };
		int[] prompts = { R.string.please_input_qieye_id, R.string.input_server_path_prompt,
				R.string.input_server_path_error_1, R.string.input_server_path_error_2 };
		for (int i = 0; i < steps.length; i++) {
			type(p, R.id.user_qiyeid_et, steps[i][0]);
			type(p, R.id.server_url_et, steps[i][1]);
			ShadowToast.reset();
			p.findViewById(R.id.right_btn).performClick();
			assertTrue(TestSupport.toastText().endsWith(string(prompts[i])));
			// A refused step must not save a partial server path.
			assertEquals("", ConfigPrefs.getServerPath());
		}
		// Only the full base URL, trailing slash included, is accepted; the popup closes and both
		// values are saved.
		type(p, R.id.server_url_et, TestSupport.baseUrl());
		p.findViewById(R.id.right_btn).performClick();
		assertFalse(popup.isShowing());
		assertEquals(TestSupport.baseUrl(), ConfigPrefs.getServerPath());
		assertEquals("10001", ConfigPrefs.getEnterpriseId());
		login.findViewById(R.id.unable_login_tv).performClick();
		// Reopening the popup shows the saved URL.
		assertEquals(TestSupport.baseUrl(), ((EditText) p.findViewById(R.id.server_url_et)).getText().toString());
		p.findViewById(R.id.back_btn).performClick();
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		follow(login, MainActivity.class);
	}

	@Test
	public void messageBadgeShowsTheTotalCappedAndHidesAtZero() throws Exception {
		TestSupport.login();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TextView badge = c.get().findViewById(R.id.message_count);
		// The badge starts at 4, from the server's seeded follow, bargain, after-service and task
		// rows.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "4".equals(badge.getText().toString()));
		List<Map<String, String>> tasks = table("task");
		// 96 copies of the first task row raise the total from 4 to 100 if each row counts once,
		// past the badge's 99 cap.
		for (int i = 0; i < 96; i++) {
			tasks.add(new HashMap<>(tasks.get(0)));
		}
		// Stopping and starting the screen makes it ask for the counts again, which this test
		// relies on to see the changed tables.
		c.stop().start();
		waitFor(() -> "99".equals(badge.getText().toString()));
		for (String t : new String[] { "follow", "bargain", "afterservice", "task" }) {
			table(t).clear();
		}
		c.stop().start();
		// With all four tables empty the count is zero and the badge is hidden, not shown as 0.
		waitFor(() -> badge.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void quickLoginHandsTheChangedPhotoToTheLocalCache() throws Exception {
		byte[] image = { 1, 2, 3, 4 };
		// The server hands out these bytes at the two upload paths. The old photo is set during
		// the first login, and the new one only just before the quick login, so the cached file
		// can only hold the new image if the quick login fetched it.
		SessionTest.<Map<String, byte[]>>serverField("files").put("/upload/old.jpg", new byte[] { 9 });
		SessionTest.<Map<String, byte[]>>serverField("files").put("/upload/me.jpg", image);
		table("user").get(0).put("userPhoto", TestSupport.baseUrl() + "upload/old.jpg");
		TestSupport.login();
		assertEquals(TestSupport.baseUrl() + "upload/old.jpg", AccountPrefs.getPhoto());
		table("user").get(0).put("userPhoto", TestSupport.baseUrl() + "upload/me.jpg");
		follow(splash(), MainActivity.class);
		waitFor(() -> AccountPrefs.iconPath != null);
		assertArrayEquals(image, Files.readAllBytes(Paths.get(AccountPrefs.iconPath)));
	}

	/** Main › settings › btn_exit › the dialog row with the given text, and the result back to Main. */
	private static void exitChoice(MainActivity main, int row) throws Exception {
		main.findViewById(R.id.main_user_logo).performClick();
		// The intent is captured before following it, so its result can be delivered back to Main
		// later.
		Intent toSettings = shadowOf(main).peekNextStartedActivity();
		SettingsActivity settings = follow(main, SettingsActivity.class);
		settings.findViewById(R.id.btn_exit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup rows = dialog.findViewById(R.id.choose_phone_number);
		// Rows are matched by their text, so the order of the dialog's rows does not matter.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i)).getText().toString().equals(string(row))) {
				rows.getChildAt(i).performClick();
			}
		}
		assertTrue(settings.isFinishing());
		assertFalse(dialog.isShowing());
		// Hands the settings screen's result code to Main as its activity result, which is where
		// the exit choice takes effect.
		shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
	}

	private static void assertLocationServiceStopped() {
		// The location service must be the next one stopped.
		assertEquals("com.zaldaria.crm.location.LocationService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
	}

	@Test
	public void switchUserClearsTheLoginAndOpensLogin() throws Exception {
		MainActivity main = TestSupport.startMain();
		exitChoice(main, R.string.unlogin);
		assertLocationServiceStopped();
		assertEquals("", ConfigPrefs.getSecret());
		assertEquals("", AccountPrefs.getAccountId());
		assertTrue(main.isFinishing());
		follow(main, LoginActivity.class);
	}

	/** The app ends its process with System.exit(0); a security manager stops the exit and records it. */
	@Test
	@SuppressWarnings("removal")
	public void quitFinishesMainAndExits() throws Exception {
		MainActivity main = TestSupport.startMain();
		int[] exit = { -1 };
		// Allowing every other permission lets the test go on, and lets the manager be removed
		// again in the finally block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Records the status, then throws so the test process is not ended.
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			exitChoice(main, R.string.close_app);
		} catch (SecurityException e) {
		} finally {
			// Removing the manager in finally keeps it from affecting later tests, even when an
			// assertion fails.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		assertTrue(main.isFinishing());
		assertLocationServiceStopped();
	}
}
