/*
 * Pulls reference lists from the server into the local database. start() runs DataSyncRunnable on
 * a new thread, which fires one request per list. Each request carries a callback that parses the
 * reply and stores it through the shared dao. The loaded flags are package-private so those
 * callbacks can set them once their list is saved.
 */
package com.zaldaria.crm.data;

import com.loopj.android.http.RequestParams;
import com.zaldaria.crm.prefs.AccountPrefs;
import com.zaldaria.crm.prefs.ConfigPrefs;
import com.zaldaria.crm.util.HttpUtils;

public class DataSync {

	static String logTag = "DatabaseHttp";
	/**
	 * All flags start false; the client type, client calling and client origin callbacks set
	 * theirs after saving.
	 */
	boolean clientTypeLoaded;
	boolean clientCallingLoaded;
	boolean clientAreaLoaded;
	boolean clientOriginLoaded;
	boolean salesStageLoaded;
	boolean provinceLoaded;
	boolean cityLoaded;
	/**
	 * Shared by every callback created here, which write through it.
	 */
	DatabaseDao dao;

	public DataSync() {
		clientTypeLoaded = false;
		clientCallingLoaded = false;
		clientAreaLoaded = false;
		clientOriginLoaded = false;
		salesStageLoaded = false;
		provinceLoaded = false;
		cityLoaded = false;
		dao = new DatabaseDao();
	}

	/**
	 * Returns at once while the loads run on the new thread; each call to start builds another
	 * thread that issues all requests again.
	 */
	public void start() {
		(new Thread(new DataSyncRunnable(this))).start();
	}

	final void loadClientTypes() {
		// Every enterprise-scoped list sends the same three parameters: qiye_id and screat from
		// config and usersId from the stored account id.
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=clienttype_list";
		RequestParams par = new RequestParams();
		par.put("qiye_id", ConfigPrefs.getEnterpriseId());
		par.put("screat", ConfigPrefs.getSecret());
		par.put("usersId", AccountPrefs.getAccountId());
		HttpUtils.request(url, par, new ClientTypeCallback(this));
	}

	final void loadClientCallings() {
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=clientcalling_list";
		RequestParams par = new RequestParams();
		par.put("qiye_id", ConfigPrefs.getEnterpriseId());
		par.put("screat", ConfigPrefs.getSecret());
		par.put("usersId", AccountPrefs.getAccountId());
		HttpUtils.request(url, par, new ClientCallingCallback(this));
	}

	final void loadClientOrigins() {
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=clientorigin_list";
		RequestParams rq = new RequestParams();
		rq.put("qiye_id", ConfigPrefs.getEnterpriseId());
		rq.put("screat", ConfigPrefs.getSecret());
		rq.put("usersId", AccountPrefs.getAccountId());
		HttpUtils.request(url, rq, new ClientOriginCallback(this));
	}

	final void loadClientAreas() {
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=clientarea_list";
		RequestParams par = new RequestParams();
		par.put("qiye_id", ConfigPrefs.getEnterpriseId());
		par.put("screat", ConfigPrefs.getSecret());
		par.put("usersId", AccountPrefs.getAccountId());
		HttpUtils.request(url, par, new ClientAreaCallback(this));
	}

	final void loadProvinces() {
		// Province and city lists take no parameters, unlike the other loaders.
		String url = ConfigPrefs.getServerPath() + "index.php?c=common&a=get_qyprovince";
		HttpUtils.request(url, new ProvinceCallback(this));
	}

	final void loadCities() {
		String url = ConfigPrefs.getServerPath() + "index.php?c=common&a=get_qycity";
		HttpUtils.request(url, new CityCallback(this));
	}

	final void loadSaleStages() {
		String url = ConfigPrefs.getServerPath() + "index.php?c=qiye&a=salestage_list";
		RequestParams rq = new RequestParams();
		rq.put("qiye_id", ConfigPrefs.getEnterpriseId());
		rq.put("screat", ConfigPrefs.getSecret());
		rq.put("usersId", AccountPrefs.getAccountId());
		HttpUtils.request(url, rq, new SaleStageCallback(this));
	}
}
