/*
 * Body of the sync thread: it issues the seven list requests of DataSync one after another in a
 * fixed order.
 */
package com.zaldaria.crm.data;

class DataSyncRunnable implements Runnable {

	final DataSync sync;

	DataSyncRunnable(DataSync datasync) {
		sync = datasync;
	}

	@Override
	public void run() {
		sync.loadClientTypes();
		sync.loadClientCallings();
		sync.loadClientOrigins();
		sync.loadSaleStages();
		sync.loadClientAreas();
		sync.loadProvinces();
		sync.loadCities();
	}
}
