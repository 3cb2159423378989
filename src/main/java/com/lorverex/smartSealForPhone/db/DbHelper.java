/*
 * Creates and upgrades the local database through WCDB's SQLiteOpenHelper, defining the image,
 * local and user tables, each with an autoincrement _id key. DbControl reaches it only through the
 * package-private constructor, which fixes the version at VERSION.
 */
package com.lorverex.smartSealForPhone.db;

import android.content.Context;
import android.util.Log;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * When this exceeds the version stored in an existing database, onUpgrade runs the next time
	 * it is opened.
	 */
	private static final int VERSION = 3;

	private DbHelper(Context context, String name,SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}

	private DbHelper(Context context, String name,int version) {
		this(context, name, null,version);
	}

	DbHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce these varchar lengths, so longer values such as full file paths
		// are stored whole.
		String sql = "create table " + DbConstance.TABLE_NAME
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DbConstance.TYPE + " varchar(4),"
				+ DbConstance.TASK_ID +" varchar(40),"
				+ DbConstance.USER_ID +" varchar(40),"
				+ DbConstance.BACK_ID + " varchar(200),"
				+ DbConstance.COMPANY_CODE + " varchar(200),"
				+ DbConstance.PATHS + " varchar(100),"
				+ DbConstance.DATE +" varchar(20))";

		String sql_warn = "create table " + DbConstance.TABLE_WARN
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DbConstance.PROCESSFLAG + " varchar(20),"
				+ DbConstance.PROCESSID +" varchar(20),"
				+ DbConstance.ALARMMSG +" varchar(20),"
				+ DbConstance.LATITUDE + " varchar(20),"
				+ DbConstance.LONGTITUDE + " varchar(20) ,"
				+ DbConstance.ALARMLOACATION + " varchar(20),"
				+ DbConstance.COMPANY_CODE + " varchar(200))";

		String sql_user = "create table " + DbConstance.TABLE_USER
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DbConstance.USERNAME + " varchar(20),"
				+ DbConstance.TELEPHONE + " varchar(20))";
		// Runs only when the database file is first created; onUpgrade also calls it.
		db.execSQL(sql);
		db.execSQL(sql_warn);
		db.execSQL(sql_user);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops image and two table names that onCreate never makes, then rebuilds, so image rows
		// that have not been uploaded are discarded on upgrade.
		db.execSQL("drop table if exists image");
		db.execSQL("drop table if exists device_user");
		db.execSQL("drop table if exists name_number");
		onCreate(db);
		Log.e("更新数据库成功", oldVersion + "---" + newVersion);
	}

}
