/*
 * Wraps one WCDB SQLite database, opened on first use, as an app-wide singleton. It stores pending
 * image uploads in the image table, alarm records in the local table and user names with phone
 * numbers in the user table. Image and alarm rows record SmartSeal's getIp() value in their
 * company_code column. Rows are read back as ImageBean or WarnBean lists, or as "name telephone"
 * strings, and removed by _id or processId.
 */
package com.lorverex.smartSealForPhone.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lorverex.smartSealForPhone.application.SmartSeal;
import com.example.localalbum.common.LocalImageHelper;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DbControl {
	private static DbControl dbControl = null;
	private SQLiteDatabase db;
	/**
	 * Rebuilt by each insert call, so it holds only the last row's values between calls.
	 */
	private ContentValues values;

	private DbControl(Context context) {
		// DbHelper creates the tables on first open and runs onUpgrade when its version rises.
		db = new DbHelper(context, DbConstance.DB_NAME).getWritableDatabase();
	}

	/**
	 * The first call builds the instance from SmartSeal's application context; later calls return
	 * that same object.
	 */
	public static DbControl getInstance() {
		if (dbControl == null) {
			synchronized (DbControl.class) {
				if (dbControl == null) {
					dbControl = new DbControl(SmartSeal.getInstance());
				}
			}
		}
		return dbControl;
	}

	//查询所有的记录
	public List<ImageBean> selectAll() {
		List<ImageBean> list = new ArrayList<>();
		// No selection, grouping or order clause, so every image row is returned in table order.
		Cursor cursor = db.query(DbConstance.TABLE_NAME,new String[]{DbConstance.ID,DbConstance.TYPE,DbConstance.TASK_ID,
						DbConstance.USER_ID,DbConstance.PATHS,DbConstance.BACK_ID,DbConstance.COMPANY_CODE,DbConstance.DATE},
						null, null, null,
				null, null, null);
		while (cursor.moveToNext()) {
			ImageBean bean = new ImageBean();
			bean.setId(cursor.getInt(cursor.getColumnIndex(DbConstance.ID)));
			bean.setTaskId(cursor.getString(cursor.getColumnIndex(DbConstance.TASK_ID)));
			bean.setType(cursor.getString(cursor.getColumnIndex(DbConstance.TYPE)));
			bean.setUserId(cursor.getString(cursor.getColumnIndex(DbConstance.USER_ID)));
			bean.setPaths(cursor.getString(cursor.getColumnIndex(DbConstance.PATHS)));
			bean.setBackId(cursor.getString(cursor.getColumnIndex(DbConstance.BACK_ID)));
			bean.setCompanyCode(cursor.getString(cursor.getColumnIndex(DbConstance.COMPANY_CODE)));
			bean.setDate(cursor.getString(cursor.getColumnIndex(DbConstance.DATE)));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	//查询预警数据
	public List<WarnBean> selectWarningData() {
		List<WarnBean> list = new ArrayList<>();
		Cursor cursor = db.query(DbConstance.TABLE_WARN,new String[]{DbConstance.PROCESSFLAG,DbConstance.PROCESSID,
						DbConstance.ALARMMSG,DbConstance.LATITUDE,DbConstance.LONGTITUDE,
						DbConstance.ALARMLOACATION,DbConstance.COMPANY_CODE},
				null, null, null,
				null, null, null);
		while (cursor.moveToNext()) {
			WarnBean bean = new WarnBean();
			bean.setProcessFlag(cursor.getString(cursor.getColumnIndex(DbConstance.PROCESSFLAG)));
			bean.setProcessId(cursor.getString(cursor.getColumnIndex(DbConstance.PROCESSID)));
			bean.setAlarmMsg(cursor.getString(cursor.getColumnIndex(DbConstance.ALARMMSG)));
			bean.setLatitude(cursor.getString(cursor.getColumnIndex(DbConstance.LATITUDE)));
			bean.setLongitude(cursor.getString(cursor.getColumnIndex(DbConstance.LONGTITUDE)));
			bean.setAlarmLocation(cursor.getString(cursor.getColumnIndex(DbConstance.ALARMLOACATION)));
			bean.setCompanyCode(cursor.getString(cursor.getColumnIndex(DbConstance.COMPANY_CODE)));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/**
	 * Gives at most five "name telephone" strings, highest _id first, and updateId raises an _id
	 * so that user sorts first.
	 */
	public List<String> selectFiveUsers() {
		List<String> list = new ArrayList<>();
		Cursor cursor = db.rawQuery("select * from user order by _id desc limit 5", null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(DbConstance.USERNAME));
			String tele = cursor.getString(cursor.getColumnIndex(DbConstance.TELEPHONE));
			list.add(name + " " + tele);
		}
		cursor.close();
		return list;
	}

	/**
	 * Moves rows whose telephone matches to max(_id)+1; with ids 1, 2 and 3 and the match at 1, it
	 * becomes 4 and heads selectFiveUsers. The new id is passed as a string.
	 */
	public void updateId(String tele) {
		int max = 0;
		Cursor cursor = db.rawQuery("select max(_id) from user", null);
		while (cursor.moveToNext()) {
			max = cursor.getInt(0);
		}
		db.execSQL("update user set _id=? where telephone=?", new Object[]{max+ 1 + "",tele});
		cursor.close();
	}


	/**
	 * True when at least one row has this telephone; the cursor is closed on both paths.
	 */
	public boolean hasUserByTele(String tele) {
		Cursor cursor = db.rawQuery("select * from user where telephone=?", new String[]{tele});
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	//添加数据
	public void insertUserData(String userName, String tele) {
		values = new ContentValues();
		values.put(DbConstance.USERNAME, userName);
		values.put(DbConstance.TELEPHONE, tele);
		db.insert(DbConstance.TABLE_USER, null, values);
	}


	//添加数据
	public void insertWarningData(String processFlag, String processId, String alarmMsg, String latitude, String longitude, String alarmLocation) {
		values = new ContentValues();
		values.put(DbConstance.PROCESSFLAG, processFlag);
		values.put(DbConstance.PROCESSID, processId);
		values.put(DbConstance.ALARMMSG, alarmMsg);
		values.put(DbConstance.LATITUDE, latitude);
		values.put(DbConstance.LONGTITUDE, longitude);
		values.put(DbConstance.ALARMLOACATION, alarmLocation);
		// company_code is filled from SmartSeal's getIp(), not from an argument.
		values.put(DbConstance.COMPANY_CODE, SmartSeal.getInstance().getIp());
		db.insert(DbConstance.TABLE_WARN, null, values);
	}

	//添加数据
	public void insertData(String type, String taskId, String userId, String backId, String paths) {
		values = new ContentValues();
		values.put(DbConstance.TYPE, type);
		values.put(DbConstance.TASK_ID, taskId);
		values.put(DbConstance.USER_ID, userId);
		values.put(DbConstance.BACK_ID, backId);
		values.put(DbConstance.COMPANY_CODE, SmartSeal.getInstance().getIp());
		// The date is a millisecond timestamp string, which ImageBean.getFileName embeds in the
		// upload name.
		values.put(DbConstance.DATE, String.valueOf(System.currentTimeMillis()));
		values.put(DbConstance.PATHS, paths);
		db.insert(DbConstance.TABLE_NAME, null, values);
	}

	//添加数据
	public void insertData(String type, String taskId, String userId, String backId, List<LocalImageHelper.LocalFile> paths) {
		// Only files with an empty getApplyDocPicId get a row. When backId is "0", each row gets
		// its own UUID; with three files, one already holding a pic id, two rows are written with
		// two different back_id values.
		for (int i = 0; i < paths.size(); i++) {
			if(TextUtils.isEmpty(paths.get(i).getApplyDocPicId())){
				values = new ContentValues();
				values.put(DbConstance.TYPE, type);
				values.put(DbConstance.TASK_ID, taskId);
				values.put(DbConstance.USER_ID, userId);
				String backIdEdit;
				if(TextUtils.equals("0",backId)){
					backIdEdit = UUID.randomUUID().toString();
				}else{
					backIdEdit = backId;
				}
				values.put(DbConstance.BACK_ID, backIdEdit);
				values.put(DbConstance.COMPANY_CODE, SmartSeal.getInstance().getIp());
				values.put(DbConstance.DATE, String.valueOf(System.currentTimeMillis()));
				values.put(DbConstance.PATHS, paths.get(i).getPath());
				db.insert(DbConstance.TABLE_NAME, null, values);
			}
		}
	}

	//添加数据
	public void insertData(String type, String taskId, String userId, List<String> backIds, List<LocalImageHelper.LocalFile> paths) {
		// backIds is read at the same index as paths, so it needs at least paths.size() entries or
		// get throws IndexOutOfBoundsException.
		for (int i = 0; i < paths.size(); i++) {
			values = new ContentValues();
			values.put(DbConstance.TYPE, type);
			values.put(DbConstance.TASK_ID, taskId);
			values.put(DbConstance.USER_ID, userId);
			values.put(DbConstance.BACK_ID, backIds.get(i));
			values.put(DbConstance.COMPANY_CODE, SmartSeal.getInstance().getIp());
			values.put(DbConstance.DATE, String.valueOf(System.currentTimeMillis()));
			values.put(DbConstance.PATHS, paths.get(i).getPath());
			db.insert(DbConstance.TABLE_NAME, null, values);
		}
	}

	/**
	 * Id is the _id from ImageBean.getId, as returned by selectAll.
	 */
	public void deleteData(int Id) {
		db.delete(DbConstance.TABLE_NAME, DbConstance.ID + "=?", new String[]{Id + ""});
	}

	public void deleteWarnData(String  processId) {
		// Deletes every alarm row with this processId, not just the first.
		db.delete(DbConstance.TABLE_WARN, DbConstance.PROCESSID + "=?", new String[]{processId+ ""});
	}

	public void close() {
		// Closes the singleton's database; getInstance keeps returning this same instance
		// afterwards.
		db.close();
	}

}
