/*
 * Opens the app's SQLite file, zaldaria_crm.db at schema version 2, through one lazily created
 * helper built from the application context. onCreate builds all eight tables on a fresh install.
 * onUpgrade runs for existing databases from an older version and adds only the two tables it
 * lists.
 */
package com.zaldaria.crm.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldaria.crm.application.ZaldaRiaApplication;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "zaldaria_crm.db", null, 2);
	}

	/**
	 * Needs ZaldaRiaApplication.onCreate to have run, since the application instance supplies the
	 * context; later calls return the same helper.
	 */
	public static DatabaseHelper getInstance() {
		if (instance == null)
			instance = new DatabaseHelper(ZaldaRiaApplication.getInstance()
					.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run over an existing file without error.
		db.execSQL("CREATE TABLE IF NOT EXISTS client_calling ("
				+ "client_calling_type_id VARCHAR NOT NULL,"
				+ "client_calling_name VARCHAR NOT NULL,"
				+ "client_calling_date VARCHAR NOT NULL,"
				+ "user_id VARCHAR NOT NULL,"
				+ "client_calling_father VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS client_type ("
				+ "client_type_id VARCHAR NOT NULL,"
				+ "client_type_name VARCHAR NOT NULL,"
				+ "client_type_date VARCHAR NOT NULL,"
				+ "user_id VARCHAR NOT NULL);");
		db.execSQL("CREATE TABLE IF NOT EXISTS client_area ("
				+ "client_area_id VARCHAR NOT NULL,"
				+ "client_area_province VARCHAR NOT NULL,"
				+ "client_area_city VARCHAR NOT NULL,"
				+ "client_area_date VARCHAR NOT NULL,"
				+ "user_id VARCHAR NOT NULL);");
		// Only province, city and t_keyword have AUTOINCREMENT keys, and DatabaseDao resets the
		// counters for city and t_keyword; the other tables have no key and accept duplicate rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS province("
				+ "province_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "province_name VARCHAR NOT NULL);");
		db.execSQL("CREATE TABLE IF NOT EXISTS city("
				+ "city_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "city_name VARCHAR NOT NULL,"
				+ "province_id INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_keyword ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "keyword VARCHAR NOT NULL);");
		db.execSQL("CREATE TABLE IF NOT EXISTS client_origin("
				+ "client_origin_id VARCHAR NOT NULL,"
				+ "client_origin_name VARCHAR NOT NULL);");
		db.execSQL("CREATE TABLE IF NOT EXISTS sale_stage("
				+ "sale_stage_id VARCHAR NOT NULL,"
				+ "sale_stage_name VARCHAR NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing tables and their rows are kept; only client_origin and sale_stage are created
		// if missing, so an older file gains them on upgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS client_origin("
				+ "client_origin_id VARCHAR NOT NULL,"
				+ "client_origin_name VARCHAR NOT NULL);");
		db.execSQL("CREATE TABLE IF NOT EXISTS sale_stage("
				+ "sale_stage_id VARCHAR NOT NULL,"
				+ "sale_stage_name VARCHAR NOT NULL);");
	}
}
