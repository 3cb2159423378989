/*
 * Table and column names shared by DbHelper's schema and DbControl's queries, covering three
 * tables: image (TABLE_NAME), local (TABLE_WARN) and user (TABLE_USER).
 */
package com.lorverex.smartSealForPhone.db;

public class DbConstance {
	//表和字段
	public static final String DB_NAME = "smart_seal_phone";
	public static final String TABLE_NAME = "image";
	public static final String TABLE_USER = "user";
	public static final String ID = "_id";
	public static final String TYPE = "type";
	public static final String TASK_ID = "task_id";
	public static final String USER_ID = "user_id";
	public static final String BACK_ID = "back_id";
	public static final String COMPANY_CODE = "company_code";
	public static final String DATE = "date";
	public static final String PATHS = "paths";
	/**
	 * The table is named "local", and the insert, query and delete calls reach it only through
	 * this constant.
	 */
	public static final String TABLE_WARN = "local";

	public static final String PROCESSFLAG = "processFlag";
	public static final String PROCESSID = "processId";
	public static final String ALARMMSG = "alarmMsg";
	public static final String LATITUDE = "latitude";
	public static final String LONGTITUDE = "longitude";
	/**
	 * COMPANY_CODE above is a column of both the image and local tables.
	 */
	public static final String ALARMLOACATION = "alarmLocation";


	/**
	 * Columns of the user table; DbControl's raw SQL also spells "user" and "telephone" literally,
	 * so renaming needs those strings changed too.
	 */
	public static final String USERNAME = "username";
	public static final String TELEPHONE = "telephone";
}
