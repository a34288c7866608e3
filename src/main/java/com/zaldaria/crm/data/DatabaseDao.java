/*
 * Stores and reads the reference lists and search keywords in the SQLite database from
 * DatabaseHelper. Each save method replaces a whole table: it deletes every row, inserts one row
 * per item with SQL text built by buildInsertSql, and closes the handle. Readers map every row to
 * an item through that item's Cursor constructor, and query methods return the first match or
 * null. The keyword methods keep t_keyword as a newest-last history of at most 30 entries.
 */
package com.zaldaria.crm.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseDao {

	/**
	 * Expects only ClientTypeItem elements; the field order here must match the value order built
	 * below.
	 */
	public void saveClientTypes(ArrayList items) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getWritableDatabase();
		// Clearing first makes the table mirror the latest reply exactly, so an empty list leaves
		// client_type empty.
		database.execSQL("DELETE FROM client_type");
		String[] fields = new String[] { "client_type_id", "client_type_name",
				"client_type_date", "user_id" };
		for (Object item : items) {
			ClientTypeItem clientTypeItem = (ClientTypeItem) item;
			// The id goes through StringBuilder to get its text form, and the name is trimmed of
			// surrounding whitespace before storing.
			database.execSQL(buildInsertSql("client_type", fields, new String[] {
					(new StringBuilder()).append(
							clientTypeItem.clientTypeId).toString(),
					clientTypeItem.name.trim(),
					clientTypeItem.date, clientTypeItem.userId }));
		}

		database.close();
	}

	public void saveClientCallings(ArrayList items) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getWritableDatabase();
		// Same replace-all pattern as saveClientTypes; father is the only column the schema lets
		// be NULL, though buildInsertSql writes a null value as the text "null".
		database.execSQL("DELETE FROM client_calling");
		String[] fields = new String[] { "client_calling_type_id",
				"client_calling_name", "client_calling_date", "user_id",
				"client_calling_father" };
		for (Object item : items) {
			ClientCallingItem clientCallingItem = (ClientCallingItem) item;
			database.execSQL(buildInsertSql("client_calling", fields,
					new String[] {
							(new StringBuilder()).append(
									clientCallingItem.clientCallingId)
									.toString(),
							clientCallingItem.name.trim(),
							clientCallingItem.date,
							clientCallingItem.userId,
							clientCallingItem.father }));
		}

		database.close();
	}

	/**
	 * The returned list is in table order, and an empty table gives an empty list.
	 */
	public ArrayList getClientCallings() {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM client_calling", null);
		ArrayList list = new ArrayList();
		// Advances the cursor and adds one item per row; the loop body is empty because both steps
		// sit in the for header.
		for (; cursor.moveToNext(); list.add(new ClientCallingItem(cursor)))
			;
		cursor.close();
		return list;
	}

	public void saveClientOrigins(ArrayList items) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getWritableDatabase();
		database.execSQL("DELETE FROM client_origin");
		String[] fields = new String[] { "client_origin_id",
				"client_origin_name" };
		for (Object item : items) {
			ClientOriginItem clientOriginItem = (ClientOriginItem) item;
			database.execSQL(buildInsertSql("client_origin", fields, new String[] {
					clientOriginItem.clientOriginId, clientOriginItem.name }));
		}

		database.close();
	}

	public ArrayList getClientOrigins() {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM client_origin", null);
		ArrayList list = new ArrayList();
		for (; cursor.moveToNext(); list.add(new ClientOriginItem(cursor)))
			;
		cursor.close();
		return list;
	}

	public void saveSaleStages(List items) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getWritableDatabase();
		database.execSQL("DELETE FROM sale_stage");
		String[] fields = new String[] { "sale_stage_id", "sale_stage_name" };
		for (Object item : items) {
			SaleStageItem saleStageItem = (SaleStageItem) item;
			database.execSQL(buildInsertSql("sale_stage", fields, new String[] {
					saleStageItem.saleStageId, saleStageItem.name }));
		}

		database.close();
	}

	public ArrayList getSaleStages() {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM sale_stage", null);
		ArrayList list = new ArrayList();
		for (; cursor.moveToNext(); list.add(new SaleStageItem(cursor))) {
		}
		cursor.close();
		return list;
	}

	public ArrayList getClientTypes() {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM client_type", null);
		ArrayList list = new ArrayList();
		for (; cursor.moveToNext(); list.add(new ClientTypeItem(cursor)))
			;
		cursor.close();
		return list;
	}

	public void saveClientAreas(List items) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getWritableDatabase();
		database.execSQL("DELETE FROM client_area");
		String[] fields = new String[] { "client_area_id",
				"client_area_province", "client_area_city",
				"client_area_date", "user_id" };
		for (Object item : items) {
			ClientAreaItem clientAreaItem = (ClientAreaItem) item;
			database.execSQL(buildInsertSql("client_area", fields,
					new String[] {
							(new StringBuilder()).append(
									clientAreaItem.clientAreaId).toString(),
							clientAreaItem.province.trim(),
							clientAreaItem.city.trim(), clientAreaItem.date,
							clientAreaItem.userId }));
		}

		database.close();
	}

	public ArrayList getClientAreas() {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM client_area", null);
		ArrayList list = new ArrayList();
		for (; cursor.moveToNext(); list.add(new ClientAreaItem(cursor)))
			;
		cursor.close();
		return list;
	}

	public void saveProvinces(List items) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getWritableDatabase();
		// province_id is taken from each item's index rather than generated, so ids follow what
		// the items carry.
		database.execSQL("DELETE FROM province");
		String[] fields = new String[] { "province_id", "province_name" };
		for (Object item : items) {
			ProvinceItem provinceItem = (ProvinceItem) item;
			database.execSQL(buildInsertSql("province", fields, new String[] {
					(new StringBuilder())
							.append(provinceItem.index).toString(),
					provinceItem.name.trim() }));
		}

		database.close();
	}

	public void saveCities(List items) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getWritableDatabase();
		database.execSQL("DELETE FROM city");
		// Resets the AUTOINCREMENT counter so city_id restarts at 1; three saved cities get ids 1,
		// 2 and 3 in list order.
		database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'city'");
		String[] field = new String[] { "city_name", "province_id" };
		for (int i = 0; i < items.size(); i++) {
			CityItem cityItem = (CityItem) items.get(i);
			database.execSQL(buildInsertSql("city", field, new String[] {
					cityItem.text.trim(),
					(new StringBuilder()).append(cityItem.groupIndex)
							.toString() }));
		}

		database.close();
	}

	public ClientTypeItem queryClientType(String field, String value) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getReadableDatabase();
		// The column name is wrapped in double quotes with inner quotes doubled so it is read as
		// an identifier, while value is bound through the ? placeholder; for field client_type_id
		// the clause is "client_type_id" = ?.
		String whereClause = (new StringBuilder()).append("\"")
				.append(field.replace("\"", "\"\"")).append("\" = ?")
				.toString();
		String sql = buildSelectSql("client_type", new String[] { "*" },
				whereClause);
		Cursor cursor = database.rawQuery(sql, new String[] { value });
		// Only the first matching row is returned, and null when none match.
		if (cursor.moveToNext())
			return new ClientTypeItem(cursor);
		else
			return null;
	}

	public ClientAreaItem queryClientArea(String field, String value) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getReadableDatabase();
		String whereClause = (new StringBuilder()).append("\"")
				.append(field.replace("\"", "\"\"")).append("\" = ?")
				.toString();
		String sql = buildSelectSql("client_area", new String[] { "*" },
				whereClause);
		Cursor cursor = database.rawQuery(sql, new String[] { value });
		if (cursor.moveToNext())
			return new ClientAreaItem(cursor);
		else
			return null;
	}

	public ClientCallingItem queryClientCalling(String field, String value) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getReadableDatabase();
		String whereClause = (new StringBuilder()).append("\"")
				.append(field.replace("\"", "\"\"")).append("\" = ?")
				.toString();
		String sql = buildSelectSql("client_calling", new String[] { "*" },
				whereClause);
		Cursor cursor = database.rawQuery(sql, new String[] { value });
		if (cursor.moveToNext())
			return new ClientCallingItem(cursor);
		else
			return null;
	}

	/**
	 * Keeps a most-recent-last keyword history: an unseen keyword is appended, and a repeated one
	 * is deleted and re-inserted so it gets a new, higher id.
	 */
	public void saveKeyword(String keyword) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getWritableDatabase();
		String columns[] = { "keyword" };
		String values[] = { keyword };
		Cursor cursor = database
				.rawQuery(
						"SELECT COUNT(keyword) AS 'isex' FROM t_keyword WHERE keyword = ?",
						new String[] { String.valueOf(keyword) });
		cursor.moveToNext();
		// isex is the number of rows already holding this exact keyword.
		if (cursor.getInt(cursor.getColumnIndex("isex")) == 0) {
			database.execSQL(buildInsertSql("t_keyword", columns, values));
			// Example: with 30 stored keywords a new one makes the count 31, which is over 30, so
			// the row with the smallest id is removed, leaving 30.
			cursor = database
					.rawQuery(
							"SELECT COUNT(keyword) AS 'count' FROM t_keyword",
							null);
			// keep at most 30 keywords, dropping the oldest
			if (cursor.moveToNext()
					&& cursor.getInt(cursor.getColumnIndex("count")) > 30)
				database.execSQL("DELETE FROM t_keyword WHERE id = (SELECT MIN(id) FROM t_keyword)");
		} else {
			// Re-inserting moves the keyword to the newest position without changing the count, so
			// no trimming is needed here.
			database.execSQL("DELETE FROM t_keyword WHERE keyword = ?",
					new Object[] { String.valueOf(keyword) });
			database.execSQL(buildInsertSql("t_keyword", columns, values));
		}
		database.close();
	}

	public void deleteKeyword(String keyword) {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getWritableDatabase();
		database.execSQL("DELETE FROM t_keyword WHERE keyword = ?",
				new Object[] { String.valueOf(keyword) });
		database.close();
	}

	public ArrayList getKeywords() {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getReadableDatabase();
		String sql = buildSelectSql("t_keyword", new String[] { "keyword" },
				null);
		ArrayList list = new ArrayList();
		// Each row is inserted at index 0, which reverses table order so the newest keyword comes
		// first: rows a, b, c give [c, b, a].
		for (Cursor cursor = database.rawQuery(sql, null); cursor.moveToNext(); list
				.add(0, cursor.getString(cursor.getColumnIndex("keyword"))))
			;
		return list;
	}

	public void clearKeywords() {
		SQLiteDatabase database = DatabaseHelper.getInstance()
				.getWritableDatabase();
		database.execSQL("DELETE FROM t_keyword ");
		// Resetting the sequence makes the next keyword's id start from 1 again.
		database.execSQL("DELETE FROM sqlite_sequence WHERE name = 't_keyword'");
		database.close();
	}

	/**
	 * Builds SELECT text of the form SELECT cols FROM table [WHERE clause] ;, and skips WHERE when
	 * the clause is null or empty.
	 */
	private String buildSelectSql(String tableName, String columns[],
			String whereClause) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT ");
		for (int i = 0; i < columns.length; i++) {
			sql.append(columns[i]);
			sql.append(" , ");
		}

		// Each column is followed by " , ", so the character two from the end is the last comma;
		// removing it turns " SELECT * , " into " SELECT *  ".
		sql.deleteCharAt(sql.length() - 2);
		sql.append(" FROM ");
		sql.append(tableName);
		if (whereClause != null && !"".equals(whereClause)) {
			sql.append(" WHERE ");
			sql.append(whereClause);
		}
		sql.append(" ; ");
		return sql.toString();
	}

	/**
	 * Builds INSERT text with each value written as a double-quoted string whose own double quotes
	 * are doubled. Columns and values are paired by position, so both arrays must have the same
	 * length and order.
	 */
	private String buildInsertSql(String tableName, String columns[],
			String values[]) {
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO ");
		sql.append(tableName);
		sql.append(" ( ");
		for (int i = 0; i < columns.length; i++) {
			sql.append(columns[i]);
			sql.append(" , ");
		}

		sql.deleteCharAt(sql.length() - 2);
		sql.append(" ) VALUES ( ");
		for (int i = 0; i < values.length; i++) {
			sql.append(" \"");
			// String.valueOf turns a null value into the text null, and a value of a"b is written
			// as "a""b".
			sql.append(String.valueOf(values[i]).replace("\"", "\"\""));
			sql.append("\", ");
		}

		// Each value ends with a quote, a comma and a space, so this removes the last comma, as
		// for the column list.
		sql.deleteCharAt(sql.length() - 2);
		sql.append(" ); ");
		return sql.toString();
	}
}
