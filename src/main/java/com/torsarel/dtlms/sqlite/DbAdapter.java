/*
 * Wraps a local SQLite database named "TRM_MAIN" at version 2. The inner helper creates master,
 * scheme, repairer, business-object, sync, error-log, temporary-document, allotment and inward
 * tables on a fresh install. Its upgrade to version 2 adds the allotment and inward tables if they
 * are missing. Callers construct the adapter, call open() to get a writable database, use the
 * insert, delete, exec and query helpers, and finish with close(). The constructor stores its
 * context in a static field that the helper's error handling reads, so the most recently
 * constructed adapter's context is the one used.
 */
package com.torsarel.dtlms.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.torsarel.dtlms.app.ErrorLogger;

import java.util.ArrayList;

public class DbAdapter {


	private DatabaseHelper helper;
	private SQLiteDatabase database;
	/**
	 * Shared by every instance; onCreate's toast and onUpgrade's error logging read it instead of
	 * the helper's own context.
	 */
	public static Context context;
	private static boolean flag = false;
	
	public class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Raising the version number makes the next open call onUpgrade with the stored old
			// version.
			super(context, "TRM_MAIN", null, 2);

		}

		public void onCreate(SQLiteDatabase db) {
			try {

				 // onCreate runs only when the database file does not exist yet. Every statement
				 // sits in one try block, so an SQLException skips the remaining tables and shows
				 // a toast instead of propagating, and creation finishes with only the tables made
				 // so far.
				 db.execSQL(String
						 .format("CREATE TABLE " +
						 "TBLMASTERDATA " +
						 "(MD_SLNO int8," +
						 "MD_ID numeric," +
						 "MD_NAME TEXT," +
						 "MD_TYPE TEXT,MD_CRBY TEXT," +
						 "MD_COMM_ACCCODE TEXT," +
						 "MD_DECOMM_ACCCODE TEXT," +
						 "MD_ENHANCE_ACCCODE TEXT)" ));
				 
				 db.execSQL(String.format("CREATE TABLE " +
				 		 				"TBLDTCSCHEME " +
							 			"(SCHM_ID int8," +
							 			"SCHM_NAME TEXT," +
							 			"SCHM_ACCCODE TEXT)" ));
				 
				 db.execSQL(String.format("CREATE TABLE " +
				 		 				"TBLTRANSREPAIRER " +
							 			"(TR_ID int8," +
							 			"TR_NAME TEXT," +
							 			"TR_STATUS TEXT," +
							 			"TR_OFFICECODE TEXT)" ));
				 
				 db.execSQL(String.format("CREATE TABLE " +
				 		 				"TBLBUSINESSOBJECT " +
							 			"(BO_ID int8," +
							 			"BO_FORMNAME TEXT," +
							 			"BO_NAME TEXT," +
							 			"BO_CRBY TEXT)" ));
				 
				 db.execSQL(String.format("CREATE TABLE " +
				 		 				"TBLMASTERSYNC " +
							 			"(SYNCED TEXT DEFAULT 'NO')" ));
				 
				 // Seeds the single sync row with 'NO', so a read of TBLMASTERSYNC finds a value
				 // before any sync has happened.
				 db.execSQL(String.format("INSERT INTO TBLMASTERSYNC VALUES ('NO')" ));
				 
				db.execSQL(String.format("create table test (_id  integer primary key autoincrement, column1 text not null unique, column2 text)"));
				// ERR_CRON is filled with the local time when a row is inserted without it.
				db.execSQL(String
						.format("Create Table "
								+  "TBLERRORLOG"
								+ "("
								+ "_id integer primary key autoincrement,"
								+ "ERR_PAGE_NAME TEXT,"
								+ "ERR_FUNCTION TEXT,"
								+ "ERR_MESSAGE TEXT,"
								+ "ERR_CAUSE TEXT,"
								+ "ERR_FLAG TEXT DEFAULT NO,"
								+ "ERR_STACKTRACE varchar(5000),"
								+ "ERR_CRON DATE DEFAULT (datetime('now','localtime'))"
								+ ") ", "TBLERRORLOG"));

				db.execSQL(String.format("CREATE TABLE TBLTEMPDOCS ("
						 +"TD_FAIL_TYPE TEXT,"
						 +"TD_REFERENCE_ID int8," 
						 +"TD_DOC_NAME TEXT," 
						 +"TD_INITIALDOC_PATH TEXT," 
						 +"TD_FINALDOC_PATH TEXT," 
						 +"TD_DTC_CODE TEXT ) "));

				// This schema must stay identical to the copy in onUpgrade, so that fresh installs
				// and upgraded installs end up with the same columns.
				db.execSQL(String.format("CREATE TABLE TBLALLOTEMENTDETAILS("
                        +"_id  integer primary key autoincrement,"
                        + " ALLOTMENT_NUM TEXT," 			//1
                        + " DISPATCH_NUM TEXT,"				//2
                        + " CAPACITY TEXT,"					//3
                        + " MAKE_NAME TEXT,"				//4
                        + " DIV_NAME TEXT," 				//5
                        + " DIV_ID TEXT,"					//6
                        + " MAKE_ID TEXT,"					//7
                        + " STARTED_ID TEXT,"				//8
                        + " STORE_ID TEXT,"					//9
                        + "REQUEST_QUNANTITY TEXT,"			//10
                        + " PENDING_QUNANTITY TEXT,"		//11
                        + " RATING TEXT"					//12
                        + ")"));

				// Both sync flags start at 0, and CREATED_BY gets the local insert time, unless
				// the insert supplies them.
				db.execSQL(String.format("CREATE TABLE TBLNEWDTRINWARD(_id integer primary key autoincrement,"
						+" ALLOTMENT_NUMBER TEXT,"//1
						+" DTR_CODE TEXT,"//2
						+" DTR_SERIAL_NO TEXT,"//3
						+" DIVISION TEXT,"//4
						+" DTR_MAKE TEXT,"//5
						+"CAPACITY TEXT,"//6
						+" RATING TEXT,"//7
						+" MAUNF_DATE TEXT,"//8
						+" DTR_LIFE_SPAN TEXT,"//9
						+" WARR_PERIOD TEXT,"//10
						+" OIL_CAP TEXT,"//11
						+" WEIGHT_DTR TEXT,"//12
						+" NAMEPLATE_PHOTO_PATH TEXT,"//13
						+" SS_PLATE_PHOTO_PATH TEXT,"//14
						+" DATA_SYNED_FLAG interger DEFAULT 0,"
						+"PHOTO_SYNED_FLAG interger DEFAULT 0,"
						+" CREATED_BY DATE DEFAULT (datetime('now','localtime')))"));
				 
				if (!DbAdapter.flag) {
				}
			} catch (SQLException e) {
				Toast.makeText(
						DbAdapter.context.getApplicationContext(),
						e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			int i = oldVersion;

			// Applies each version step above oldVersion up to newVersion. For example, old 1 and
			// new 2 runs the body once with i = 2.
			while (++i <= newVersion) {
				if (i == 2)
				{
					   try {
							   // "if not exists" lets this step run without error on a database
							   // that already has these tables.
							   database.execSQL(String.format("CREATE TABLE if not exists TBLALLOTEMENTDETAILS("
                            + "_id integer primary key autoincrement,"
                            + " ALLOTMENT_NUM TEXT," 			//1
                            + " DISPATCH_NUM TEXT,"				//2
                            + " CAPACITY TEXT,"					//3
                            + " MAKE_NAME TEXT,"				//4
                            + " DIV_NAME TEXT," 				//5
                            + " DIV_ID TEXT,"					//6
                            + " MAKE_ID TEXT,"					//7
                            + " STARTED_ID TEXT,"				//8
                            + " STORE_ID TEXT,"					//9
                            + "REQUEST_QUNANTITY TEXT,"			//10
                            + " PENDING_QUNANTITY TEXT,"		//11
                            + " RATING TEXT"					//12
                            + ")"));

							   database.execSQL(String.format("CREATE TABLE if not exists TBLNEWDTRINWARD(_id integer primary key autoincrement,"
									   +" ALLOTMENT_NUMBER TEXT,"//1
									   +" DTR_CODE TEXT,"//2
									   +" DTR_SERIAL_NO TEXT,"//3
									   +" DIVISION TEXT,"//4
									   +" DTR_MAKE TEXT,"//5
									   +"CAPACITY TEXT,"//6
									   +" RATING TEXT,"//7
									   +" MAUNF_DATE TEXT,"//8
									   +" DTR_LIFE_SPAN TEXT,"//9
									   +" WARR_PERIOD TEXT,"//10
									   +" OIL_CAP TEXT,"//11
									   +" WEIGHT_DTR TEXT,"//12
									   +" NAMEPLATE_PHOTO_PATH TEXT,"//13
									   +" SS_PLATE_PHOTO_PATH TEXT,"//14
									   +" DATA_SYNED_FLAG interger DEFAULT 0,"
									   +"PHOTO_SYNED_FLAG interger DEFAULT 0,"
									   +" CREATED_BY DATE DEFAULT (datetime('now','localtime')))"));
					    	
					   }catch (SQLException  e) {
						   ErrorLogger.logError(DbAdapter.context, "DBAdapter", "onUpgrade", e);
						   // Rethrowing after logging makes the upgrade fail, so the stored
						   // version is not raised past a failed step.
						   throw e;
					}
					
				}
			}

		}

	}

	/**
	 * The database is not opened here; open() must be called before insert, delete or any query,
	 * because those use the database field.
	 */
	public DbAdapter(Context context) {
		DbAdapter.context = context;
		this.helper = new DatabaseHelper(this.context);
	}

	public void close() {
		// Closing the helper also closes the database handle returned by open().
		this.helper.close();
		;
	}

	/**
	 * insertOrThrow raises SQLException on a failed insert instead of returning -1; both catch
	 * blocks pass the exception on unchanged.
	 */
	public void insert(ContentValues values, String table) {

		try {

			this.database.insertOrThrow(table, null, values);

		} catch (SQLException e)

		{
			throw e;

		} catch (Exception e) {

			throw e;

		}

	}

	/**
	 * Passing a null where-clause removes every row in the table, but the table itself stays.
	 */
	public void deleteRows(String table) {

		try {

			this.database.delete(table, null, null);

		} catch (Exception e) {

			throw e;

		}

	}

	/**
	 * expression is run as a complete statement and returns nothing; use rawQuery for anything
	 * that yields rows.
	 */
	public void execAndCountChanges(String expression, String table) {
		try {

			this.database.execSQL(expression);
			// reads the number of changed rows; the value is not used
			Cursor changes = rawQuery("SELECT changes() FROM " + table);
			for (; changes.moveToNext();)
				changes.getString(0);
			changes.close();

		} catch (SQLException e) {

			if (e.getMessage() != null)
				e.getMessage();

			throw e;

		}

	}

	/**
	 * getWritableDatabase creates or upgrades the file on first use, which runs onCreate or
	 * onUpgrade. Returning this lets a caller chain the constructor and open().
	 */
	public DbAdapter open() {
		this.database = this.helper.getWritableDatabase();
		return this;
	}

	/**
	 * Reads the first column of every row and keeps the value from the last row: NULL becomes "",
	 * an empty string becomes "0", and anything else is kept as is; no rows gives "". For example,
	 * rows "5" then "" return "0".
	 */
	public String queryFirst(String query) {
		try {

			Cursor cursor = this.database.rawQuery(query, null);
			String result = null;
			if (cursor.moveToFirst()) {
				do {
					result = cursor.getString(0) == null ? "" : cursor.getString(0)
							.equals("") ? "0" : cursor.getString(0);
				} while (cursor.moveToNext());
			} else {
				result = "";
			}
			cursor.close();
			return result;

		} catch (Exception e) {

			throw e;

		}
	}

	/**
	 * Returns "1" when the statement runs and "0" on SQLException; other exceptions still
	 * propagate.
	 */
	public String executeSafe(String query) {
		try {

			this.database.execSQL(query);
			return "1";
		} catch (SQLException e) {
			return "0";
		}
	}

	/**
	 * Collects the first column of each row as text and skips NULLs. For example, the values "A",
	 * NULL and "" give ["A", ""].
	 */
	public ArrayList<String> queryList(String query) {
		try {

			ArrayList<String> list = new ArrayList<String>();

			Cursor cursor = database.rawQuery(query, null);

			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					list.add(String.valueOf(cursor.getString(0).toString()).length() > 0 ? cursor
							.getString(0).toString() : "");

				}
			}

			return list;

		} catch (SQLException e) {
			throw e;

		}
	}

	/**
	 * The returned cursor stays open, and the caller must close it.
	 */
	public Cursor rawQuery(String query) {

		try {
			
			
			return this.database.rawQuery(query, null);

		} catch (Exception e) {

			throw e;

		}
	}

}
