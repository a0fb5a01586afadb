/*
 * Manages a second SQLite database named "DTLMS" at version 1, with one table of role-to-form
 * access mappings (AccessRight) and one table of contact records tagged with a level
 * (LevelOneRecord). Each save method inserts one row and then closes the database. The load
 * methods read all mappings, or the records of level 1, 2 or 3, and map columns to object fields
 * by position. The clear methods delete all rows, and an upgrade drops and recreates both tables,
 * discarding their data.
 */
package com.torsarel.dtlms.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DtlmsDatabaseHelper extends SQLiteOpenHelper {

	public DtlmsDatabaseHelper(Context context) {
		super(context, "DTLMS", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is id, FormName, AccesType, RoleId; loadUserMappings reads by positions 0
		// to 3, so reordering these columns breaks it.
		String CREATE_BUSINESS_MAPPING_TABLE = "CREATE TABLE TBLMOBUSERMAPPING(id INTEGER PRIMARY KEY,"
				+ "FormName TEXT," + "AccesType TEXT," + "RoleId TEXT" + " )";
		db.execSQL(CREATE_BUSINESS_MAPPING_TABLE);
		// The load methods read these seven columns by positions 0 to 6 in this order.
		String CREATE_LEVEL_ONE_TABLE = "CREATE TABLE TBLEVELONE(id INTEGER PRIMARY KEY,"
				+ "circle TEXT," + "division TEXT," + "name TEXT,"
				+ "phone TEXT," + "email TEXT," + "level TEXT" + " )";
		db.execSQL(CREATE_LEVEL_ONE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change loses every stored mapping and record, because both tables are
		// dropped before onCreate rebuilds them.
		db.execSQL("DROP TABLE IF EXISTS TBLMOBUSERMAPPING");
		db.execSQL("DROP TABLE IF EXISTS TBLEVELONE");
		onCreate(db);
	}

	public void saveUserMapping(AccessRight accessRight) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// FormName holds the boId, which is the value that hasMapping matches its boID argument
		// against.
		values.put("FormName", accessRight.getBoId());
		values.put("AccesType", accessRight.getAccessType());
		values.put("RoleId", accessRight.getRoleId());

		db.insert("TBLMOBUSERMAPPING", null, values);
		// The next call to getWritableDatabase reopens the connection closed here.
		db.close();
	}

	public void saveLevelOne(LevelOneRecord record) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("circle", record.getCircle());
		values.put("division", record.getDivision());
		values.put("name", record.getName());
		values.put("phone", record.getPhone());
		values.put("email", record.getEmail());
		values.put("level", record.getLevel());

		db.insert("TBLEVELONE", null, values);
		db.close();
	}

	/**
	 * Returns true if at least one row matches both values. The arguments are bound in the order
	 * of the placeholders: accessType first, then boID.
	 */
	public boolean hasMapping(String boID, String accessType) {
		boolean hasMappings = false;
		String selectQuery = "Select * from TBLMOBUSERMAPPING where AccesType = ?"
				+ " AND FormName = ? ";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { accessType, boID });
		int count = cursor.getCount();
		if (count > 0)
			hasMappings = true;
		cursor.close();
		return hasMappings;
	}

	/**
	 * Counts rows by fetching them all; the result is true as soon as the table holds one mapping.
	 */
	public boolean hasMappings() {
		String countQuery = "SELECT  * FROM TBLMOBUSERMAPPING";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	public List<AccessRight> loadUserMappings() {
		List<AccessRight> accessRights = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT  * FROM TBLMOBUSERMAPPING", null);

		if (cursor.moveToFirst()) {
			do {
				AccessRight accessRight = new AccessRight();

				// The id column is an INTEGER PRIMARY KEY, so its text always parses as an int.
				accessRight.setPosition(Integer.parseInt(cursor.getString(0)));
				accessRight.setBoId(cursor.getString(1));
				accessRight.setAccessType(cursor.getString(2));
				accessRight.setRoleId((cursor.getString(3)));

				accessRights.add(accessRight);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return accessRights;
	}

	/**
	 * level is a TEXT column, so the literal 1 is compared as the text '1', and only records saved
	 * with level exactly "1" are returned.
	 */
	public List<LevelOneRecord> loadLevel1Records() {
		List<LevelOneRecord> levelRecords = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT  * FROM TBLEVELONE where level = 1", null);

		if (cursor.moveToFirst()) {
			do {
				LevelOneRecord record = new LevelOneRecord();

				record.setId(Integer.parseInt(cursor.getString(0)));
				record.setCircle(cursor.getString(1));
				record.setDivision(cursor.getString(2));
				record.setName((cursor.getString(3)));
				record.setPhone(cursor.getString(4));
				record.setEmail(cursor.getString(5));
				record.setLevel(cursor.getString(6));
				levelRecords.add(record);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return levelRecords;
	}

	/**
	 * Same mapping as loadLevel1Records, but it selects the rows whose level text is "3".
	 */
	public List<LevelOneRecord> loadLevel3Records() {
		List<LevelOneRecord> levelRecords = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT  * FROM TBLEVELONE where level = 3", null);

		if (cursor.moveToFirst()) {
			do {
				LevelOneRecord record = new LevelOneRecord();

				record.setId(Integer.parseInt(cursor.getString(0)));
				record.setCircle(cursor.getString(1));
				record.setDivision(cursor.getString(2));
				record.setName((cursor.getString(3)));
				record.setPhone(cursor.getString(4));
				record.setEmail(cursor.getString(5));
				record.setLevel(cursor.getString(6));
				levelRecords.add(record);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return levelRecords;
	}

	/**
	 * Same mapping as loadLevel1Records, but it selects the rows whose level text is "2".
	 */
	public List<LevelOneRecord> loadLevel2Records() {
		List<LevelOneRecord> levelRecords = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT  * FROM TBLEVELONE where level = 2", null);

		if (cursor.moveToFirst()) {
			do {
				LevelOneRecord record = new LevelOneRecord();

				record.setId(Integer.parseInt(cursor.getString(0)));
				record.setCircle(cursor.getString(1));
				record.setDivision(cursor.getString(2));
				record.setName((cursor.getString(3)));
				record.setPhone(cursor.getString(4));
				record.setEmail(cursor.getString(5));
				record.setLevel(cursor.getString(6));
				levelRecords.add(record);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return levelRecords;
	}

	/**
	 * Empties the mapping table but keeps it, so later saves need no recreation.
	 */
	public void clearUserMappings() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM TBLMOBUSERMAPPING");
		db.close(); // Closing database connection
	}

	public void clearLevelOne() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM TBLEVELONE");
		db.close(); // Closing database connection
	}

}
