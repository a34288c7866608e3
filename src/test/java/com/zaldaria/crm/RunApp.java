package com.zaldaria.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldaria.crm.activities.MainActivity;
import com.zaldaria.crm.activities.SplashActivity;
import com.zaldaria.crm.prefs.AccountPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app at its launcher, SplashActivity, under Robolectric (its host here) against a
 * running server, and prints each screen it reaches. Not a test (its name does not end in Test):
 * mvn -q test -Dtest=RunApp -Dcrm.server=http://127.0.0.1:8080/ -Dcrm.enterprise=10001
 * -Dcrm.account=admin -Dcrm.password=123456 (without an account it stops at the login screen).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	private int toastsSeen;

	@Test
	public void run() throws Exception {
		String server = System.getProperty("crm.server", "http://127.0.0.1:8080/");
		String enterprise = System.getProperty("crm.enterprise", "10001");
		String account = System.getProperty("crm.account");
		String password = System.getProperty("crm.password", "");

		Activity login = launch();
		login.findViewById(R.id.unable_login_tv).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View settings = popup.getContentView();
		((EditText) settings.findViewById(R.id.user_qiyeid_et)).setText(enterprise);
		((EditText) settings.findViewById(R.id.server_url_et)).setText(server);
		settings.findViewById(R.id.right_btn).performClick();
		printToasts();
		print("server settings (" + TestSupport.string(R.string.unable_to_login) + "): " + server + ", enterprise "
				+ enterprise + (popup.isShowing() ? ", not saved" : ", saved"));
		if (account == null) {
			print("no -Dcrm.account given: staying on the login screen");
			return;
		}
		((EditText) login.findViewById(R.id.login_account_et)).setText(account);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		print("log in as " + account);
		int before = shown().size();
		login.findViewById(R.id.login_btn).performClick();
		waitFor(15, () -> login.isFinishing() || shown().size() > before);
		if (!login.isFinishing()) {
			return;
		}
		main(next(login));

		print("launch again: the stored secret logs in quickly");
		main(launch());
	}

	/** SplashActivity, its fade to the end, and the screen it opens. */
	private Activity launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print("screen: SplashActivity");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(splash);
	}

	private void main(Activity main) {
		if (!(main instanceof MainActivity)) {
			return;
		}
		TextView badge = main.findViewById(R.id.message_count);
		waitFor(5, () -> !AccountPrefs.getAccountId().isEmpty() && badge.getVisibility() == View.VISIBLE
				|| main.isFinishing());
		print("MainActivity: user " + AccountPrefs.getName() + ", unread messages "
				+ (badge.getVisibility() == View.VISIBLE ? badge.getText() : "none"));
		if (main.isFinishing()) {
			next(main);
		}
	}

	private Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			print("screen: " + type.getSimpleName()
					+ (intent.hasExtra("SplashActivity") ? " (" + intent.getStringExtra("SplashActivity") + ")" : ""));
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Toast> shown() {
		return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
	}

	/** Runs the main looper until the condition holds or the time is up, printing each toast shown. */
	private void waitFor(int seconds, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			printToasts();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		print("(no change after " + seconds + " s)");
	}

	private void printToasts() {
		for (List<Toast> toasts = shown(); toastsSeen < toasts.size(); toastsSeen++) {
			print("toast: " + ((TextView) toasts.get(toastsSeen).getView().findViewById(R.id.toast_prompt_tv)).getText()
					.toString().replace("\uFFFC", "").trim());
		}
	}

	private static void print(String line) {
		System.out.println("[app] " + line);
	}
}
