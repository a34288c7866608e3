/*
 * Opens the add-user screen through the settings screen and the users list, saves a user and
 * confirms through the server's login endpoint that the account exists with its details. A second
 * test walks the screen's checks in order and then the server's refusals: a taken account name and
 * a cap on users. The server is started inside openEditUser and stopped after each test.
 */
package com.zaldaria.crm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.widgets.wheel.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 56: Settings › users › adding a user. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	private static EditUserActivity openEditUser() throws Exception {
		// The server is started and logged into here rather than in a @Before method, so each test
		// must call this helper first.
		TestSupport.startServer();
		TestSupport.login();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		UsersActivity users = TestSupport.clickAndFollow(s, s.findViewById(R.id.btn_users), UsersActivity.class);
		assertEquals(TestSupport.string(R.string.users_list), ((TextView) users.findViewById(R.id.title_text)).getText().toString());
		return TestSupport.clickAndFollow(users, users.findViewById(R.id.users_add_btn), EditUserActivity.class);
	}

	private static void set(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static void expectToast(Activity a, String expected) throws Exception {
		ShadowToast.reset();
		a.findViewById(R.id.right_btn).performClick();
		String toast = TestSupport.waitForToast();
		assertTrue(toast, toast.endsWith(expected));
	}

	private static void fill(EditUserActivity edit, String account) {
		set(edit, R.id.create_user_account, account);
		set(edit, R.id.create_user_pass, "abc123");
		set(edit, R.id.create_user_again, "abc123");
		set(edit, R.id.create_user_name, "张三");
		set(edit, R.id.create_user_phone, "13700000000");
	}

	/**
	 * Logs in directly against the server with the fixed password fill uses, bypassing the app.
	 */
	private static JSONObject login(String account) throws Exception {
		return new JSONObject(TestSupport.post("qiye", "login", "qiye_id=" + TestSupport.ENTERPRISE + "&usersAccount=" + account
				+ "&usersPassWord=abc123"));
	}

	@Test
	public void addedUserCanLogIn() throws Exception {
		EditUserActivity edit = openEditUser();
		fill(edit, "zhangsan");
		((RadioButton) edit.findViewById(R.id.create_user_sex_male)).setChecked(true);
		edit.findViewById(R.id.create_user_entry_date).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		assertTrue(date.isShowing());
		((WheelView) date.findViewById(R.id.year)).setCurrentItem(2015 - 1900);
		((WheelView) date.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) date.findViewById(R.id.day)).setCurrentItem(9);
		// The wheels take zero-based items: year item 2015 - 1900 means the year wheel starts at
		// 1900, month item 2 is March and day item 9 is the 10th, so the field shows 2015-03-10.
		date.findViewById(R.id.dialog_ok).performClick();
		assertFalse(date.isShowing());
		assertEquals("2015-03-10", ((TextView) edit.findViewById(R.id.create_user_entry_date)).getText().toString());

		expectToast(edit, TestSupport.string(R.string.create_new_user_success));
		assertTrue(edit.isFinishing());
		JSONObject user = login("zhangsan");
		assertEquals(1, user.getInt("Status"));
		assertEquals("张三", user.getJSONObject("result").getString("usersName"));
		// Choosing the male button is stored as userSex "1".
		assertEquals("1", user.getJSONObject("result").getString("userSex"));
		assertEquals("2015-03-10", user.getJSONObject("result").getString("userOnDutyDate"));
	}

	@Test
	public void inputChecksInOrderThenServerRefusals() throws Exception {
		EditUserActivity edit = openEditUser();
		int[] ids = { R.id.create_user_account, R.id.create_user_pass, R.id.create_user_again, R.id.create_user_name,
				R.id.create_user_phone, R.id.create_user_entry_date };
		String[] values = { "admin", "abc123", "abc123", "张三", "13700000000", "2015-03-10" };
		int[] prompts = { R.string.username_not_have_net, R.string.password_not_have_net, R.string.password_repass_has_error,
				R.string.name_not_have_net, R.string.phone_not_have_net, R.string.en_date_not_have_net };
		for (int i = 0; i < ids.length; i++) {
			// Each click is refused with the prompt for the first empty or mismatched field, which
			// is then filled before the next click.
			expectToast(edit, TestSupport.string(prompts[i]));
			set(edit, ids[i], values[i]);
		}
		// With every field filled, the server refuses "admin" because that account already exists.
		expectToast(edit, "该账号已存在");
		// Nine more accounts, u2 through u10, are added through the server's API, so the next add
		// hits the user limit named in the toast.
		for (int i = 2; i <= 10; i++) {
			TestSupport.post("qiye", "add_user", TestSupport.auth("usersAccount=u" + i + "&usersPassWord=abc123&usersName=u" + i));
		}
		fill(edit, "lisi");
		expectToast(edit, "最多只能添加10个用户");
		assertFalse(edit.isFinishing());
		// The refused account must not exist, so its login fails with Status 0.
		assertEquals(0, login("lisi").getInt("Status"));
	}
}
