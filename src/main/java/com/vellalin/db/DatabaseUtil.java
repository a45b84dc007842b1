/*
 * Keeps the accounts that have logged in on this device in a single SQLite table, mg_user, inside
 * mg_user.db. A synchronized lazy singleton owns one DBHelper built from the application context.
 * destory closes that helper and drops the instance, so the next getInstance opens a fresh one.
 * Updates and deletes find rows by mid rather than by the autoincrement _id. getAllUserCursor
 * lists the newest login first, and parseUserTO turns the cursor's current row into a UserTO.
 */
package com.vellalin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellalin.to.UserTO;

/**
 * 本机登录过的账号(SQLite)
 */
public class DatabaseUtil {

	private static final String DB_NAME = "mg_user.db";
	/**
	 * onUpgrade is empty, so raising this number by itself leaves the existing table as it is.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_USER = "mg_user";

	private static final String COL_ID = "_id";
	private static final String COL_MID = "mid";
	private static final String COL_USER_NAME = "user_name";
	private static final String COL_PASSWORD = "password";
	private static final String COL_NICK_NAME = "nick_name";
	private static final String COL_MOBILE = "mobile";
	private static final String COL_LAST_LOGIN_TIME = "last_login_time";

	private static DatabaseUtil instance;

	private DBHelper dbHelper;

	private DatabaseUtil(Context context) {
		// Using the application context keeps the helper from holding on to whichever activity
		// first asked for it.
		dbHelper = new DBHelper(context.getApplicationContext());
	}

	public static synchronized DatabaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseUtil(context);
		}
		return instance;
	}

	/**
	 * 关闭数据库
	 */
	public static synchronized void destory() {
		if (instance != null) {
			instance.dbHelper.close();
			instance = null;
		}
	}

	/**
	 * 所有账号, 最近登录的在前
	 */
	public Cursor getAllUserCursor() {
		// Selects every column. The caller owns the returned cursor and must close it.
		return dbHelper.getReadableDatabase().query(TABLE_USER, null, null, null, null, null,
				COL_LAST_LOGIN_TIME + " desc");
	}

	/**
	 * 当前行转为UserTO
	 */
	public UserTO parseUserTO(Cursor cursor) {
		UserTO user = new UserTO();
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
		// cursor must contain all six columns, as getAllUserCursor's null projection does.
		user.mid = cursor.getLong(cursor.getColumnIndexOrThrow(COL_MID));
		user.userName = cursor.getString(cursor.getColumnIndexOrThrow(COL_USER_NAME));
		user.password = cursor.getString(cursor.getColumnIndexOrThrow(COL_PASSWORD));
		user.nickName = cursor.getString(cursor.getColumnIndexOrThrow(COL_NICK_NAME));
		user.mobile = cursor.getString(cursor.getColumnIndexOrThrow(COL_MOBILE));
		user.lastLoginTime = cursor.getLong(cursor.getColumnIndexOrThrow(COL_LAST_LOGIN_TIME));
		return user;
	}

	public void insertUser(UserTO user) {
		ContentValues values = new ContentValues();
		values.put(COL_MID, user.mid);
		values.put(COL_USER_NAME, user.userName);
		values.put(COL_PASSWORD, user.password);
		values.put(COL_NICK_NAME, user.nickName);
		values.put(COL_MOBILE, user.mobile);
		values.put(COL_LAST_LOGIN_TIME, user.lastLoginTime);
		// The table puts no unique constraint on mid, so inserting a mid that already exists adds
		// a second row with it.
		dbHelper.getWritableDatabase().insert(TABLE_USER, null, values);
	}

	/**
	 * 更新账号信息(不含密码)
	 * @return 更新的行数, 0表示没有这个账号
	 */
	public int updateUser(UserTO user) {
		ContentValues values = new ContentValues();
		values.put(COL_USER_NAME, user.userName);
		values.put(COL_NICK_NAME, user.nickName);
		values.put(COL_MOBILE, user.mobile);
		values.put(COL_LAST_LOGIN_TIME, user.lastLoginTime);
		// The password is left out, so only updateUserPassword changes it. mid is bound as text,
		// e.g. 12345 becomes "12345", and SQLite converts it to match the integer column before
		// comparing.
		return dbHelper.getWritableDatabase().update(TABLE_USER, values, COL_MID + "=?",
				new String[] { String.valueOf(user.mid) });
	}

	public void updateUserPassword(long mid, String sig) {
		ContentValues values = new ContentValues();
		values.put(COL_PASSWORD, sig);
		dbHelper.getWritableDatabase().update(TABLE_USER, values, COL_MID + "=?",
				new String[] { String.valueOf(mid) });
	}

	public void deleteUser(long mid) {
		// Deletes every row carrying this mid, duplicates included.
		dbHelper.getWritableDatabase().delete(TABLE_USER, COL_MID + "=?", new String[] { String.valueOf(mid) });
	}

	class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created.
			db.execSQL("create table " + TABLE_USER + " (" + COL_ID + " integer primary key autoincrement, "
					+ COL_MID + " integer, " + COL_USER_NAME + " text, " + COL_PASSWORD + " text, "
					+ COL_NICK_NAME + " text, " + COL_MOBILE + " text, " + COL_LAST_LOGIN_TIME + " integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
