package com.zaldaria.crm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zaldaria.crm.R;
import com.zaldaria.crm.TestSupport;
import com.zaldaria.crm.prefs.ConfigPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the lookup tables are synced from the server into SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login();
	}

	@After
	public void tearDown() {
		TestSupport.server.stop();
	}

	private static int count(String table) {
		Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void syncFillsEveryLookupTable() throws Exception {
		new DataSync().start();
		String[] tables = { "client_type", "client_calling", "client_origin", "sale_stage", "client_area", "province", "city" };
		TestSupport.waitFor(() -> {
			for (String t : tables) {
				if (count(t) == 0) {
					return false;
				}
			}
			return true;
		});
		DatabaseDao dao = new DatabaseDao();
		assertEquals(3, dao.getClientTypes().size());
		ClientTypeItem type = dao.queryClientType("client_type_id", "2");
		assertEquals("意向客户", type.name);
		assertEquals("2", ((ClientTypeItem) dao.getClientTypes().get(1)).clientTypeId);
		assertEquals("深圳", dao.queryClientArea("client_area_id", "2").city);
		assertEquals("1", dao.queryClientCalling("client_calling_type_id", "1").clientCallingId);
	}

	@Test
	public void failedSyncShowsItsToastOnTheMainThread() throws Exception {
		TestSupport.server.stop();
		new DataSync().start();
		String toast = TestSupport.waitForToast();
		int[] prompts = { R.string.request_client_type_error_prompt, R.string.request_client_calling_error_prompt,
				R.string.request_client_origin_error_prompt, R.string.request_sale_stage_error_prompt,
				R.string.request_client_area_error_prompt, R.string.request_province_error_prompt,
				R.string.request_city_error_prompt };
		boolean known = false;
		for (int p : prompts) {
			known |= toast.endsWith(TestSupport.string(p));
		}
		assertTrue(toast, known);
		assertEquals(0, count("client_type"));
	}
}
