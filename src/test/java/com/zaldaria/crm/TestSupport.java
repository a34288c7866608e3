package com.zaldaria.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldaria.crm.activities.MainActivity;
import com.zaldaria.crm.data.DatabaseHelper;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.HttpUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.CrmServer;

/**
 * Shared test steps: a fresh stand-in server the app is pointed at through its own settings, the
 * seeded account's login, and waiting for loopj's answers on the main looper.
 */
public final class TestSupport {
	public static final String ENTERPRISE = "10001";
	public static final String ACCOUNT = "admin";
	public static final String PASSWORD = "123456";

	/**
	 * Shared by every test. startServer stops the previous one before replacing it.
	 */
	public static CrmServer server;

	private TestSupport() {
	}

	/** A content provider for tests: subclasses answer what their test reads; the rest is empty. */
	public abstract static class TestProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Clears the app's static caches (Robolectric keeps statics between tests) and starts a server. */
	public static CrmServer startServer() throws Exception {
		// Every static non-final field of these classes goes back to its default (false, 0 or
		// null), so a value cached in one test cannot leak into the next.
		for (Class<?> c : new Class<?>[] { ConfigPrefs.class, AccountPrefs.class, DatabaseHelper.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					// The 0 is an Integer, which Field.set widens for long, float and double
					// fields.
					f.set(null, f.getType().isPrimitive() ? (f.getType() == boolean.class ? (Object) false : (Object) 0) : null);
				}
			}
		}
		// Requests a previous test left open are dropped, so answered() starts from an empty set.
		pending().clear();
		if (server != null) {
			server.stop();
		}
		// Port 0 lets the system choose a free port. baseUrl reads the chosen one back.
		server = CrmServer.start(0);
		// These settings are written after the reset above, which would otherwise clear them. They
		// are the only way the app finds the server.
		ConfigPrefs.setServerPath(baseUrl());
		ConfigPrefs.setEnterpriseId(ENTERPRISE);
		return server;
	}

	public static String baseUrl() {
		return "http://127.0.0.1:" + server.getPort() + "/";
	}

	/** Logs the seeded account in as LoginActivity does, storing the account and the secret. */
	public static void login() throws Exception {
		JSONObject result = new JSONObject(post("qiye", "login", "qiye_id=" + ENTERPRISE + "&usersAccount=" + ACCOUNT
				+ "&usersPassWord=" + PASSWORD)).getJSONObject("result");
		AccountPrefs.save(result);
		// The server's field is spelled "screat". auth() sends it back under the same name.
		ConfigPrefs.setSecret(result.optString("screat"));
	}

	/** The main screen of a signed-in user, as the app shows it after a login. */
	public static MainActivity startMain() throws Exception {
		// The server must be up before the login, and the login stored before the activity reads
		// it.
		startServer();
		login();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A direct call to the server, for setting up data and checking what a screen stored. */
	public static String post(String c, String a, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + "index.php?c=" + c + "&a=" + a).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			// The body goes out exactly as given, not URL-encoded. Callers join the fields with &
			// and =, and non-ASCII values are sent as raw UTF-8.
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a failed call fails the test.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The body of a signed-in call: enterprise, secret and user, then the given fields. */
	public static String auth(String more) {
		// An empty more adds no trailing &. For example, auth("p=1") ends in "&usersId=<id>&p=1".
		return "qiye_id=" + ENTERPRISE + "&screat=" + ConfigPrefs.getSecret() + "&usersId=" + AccountPrefs.getAccountId()
				+ (more.isEmpty() ? "" : "&" + more);
	}

	/** Runs the main looper until the condition holds (answers arrive from loopj's threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The limit is ten seconds in all. The looper is idled before each check so posted
		// callbacks have run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Gives loopj's threads time to post their answers before the next idle.
			Thread.sleep(20);
		}
	}

	/** True when every request the app sent has been answered (HttpUtils holds each until then). */
	public static boolean answered() {
		return pending().isEmpty();
	}

	private static java.util.Set<?> pending() {
		try {
			// Reads HttpUtils' private static set. A rename of that field fails every test that
			// waits on it.
			Field f = HttpUtils.class.getDeclaredField("pending");
			f.setAccessible(true);
			return (java.util.Set<?>) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until a toast shows and returns its text (PromptUtil puts it in toast_prompt_tv). */
	public static String waitForToast() throws InterruptedException {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return toastText();
	}

	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast has shown since the last ShadowToast.reset.
		if (toast == null) {
			return null;
		}
		// The app's toasts carry a custom view. A toast without toast_prompt_tv throws here.
		return ((TextView) toast.getView().findViewById(R.id.toast_prompt_tv)).getText().toString();
	}

	public static String string(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	/** Clicks a view and builds the activity it started, as the app hands it on. */
	public static <T extends Activity> T clickAndFollow(Activity from, View view, Class<T> expected) {
		view.performClick();
		// Idling lets a start that the click posted happen before the next intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return follow(from, expected);
	}

	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return followController(from, expected).get();
	}

	/** As follow, keeping the controller for a recreate. */
	public static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so each start can be followed only once.
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
		}
		// The activity is built from the started intent so its extras reach it.
		return Robolectric.buildActivity(expected, next).setup();
	}
}
