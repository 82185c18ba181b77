package com.calrevel.OrganizeAppsToSD.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes rows of the app table. Rows are found by package name or appType, or by _id for
 * delete. The shared writable database is opened on construction.
 */
public class MainStore {
	private static final String TBL_NAME = "OrganizeAppsToSdcarTable";
	private SQLiteDatabase m_db;
	private DBOpenHelper m_helper;

	public MainStore(Context context) {
		m_helper = DBOpenHelper.getInstance(context);
		// m_db stays null when no helper is returned. The getters check for this and return null.
		if (m_helper != null) {
			m_db = m_helper.getWritableDatabase();
		} else {
			m_db = null;
		}
	}

	public void close() {
		// The database is shared: the helper closes it when the last store lets it go.
		m_helper.closeWritableDatabase(m_db);
	}

	/**
	 * 初回起動時、DBに追加。
	 * 
	 * @param pkgName
	 * @param appName
	 * @param appVersionName
	 * @param appVersionCode
	 * @param appUpdated
	 * @param appType
	 */
	public void add(String pkgName, String appName, String appVersionName,
			String appVersionCode, String appUpdated, String appType) {
		ContentValues val = new ContentValues();
		val.put("appPackageName", pkgName);
		val.put("appName", appName);
		// A new row starts with an empty icon, zero sizes, UpdateFlg "false", no last start-up and
		// a count of 0. Sizes are filled in later by addSize.
		val.put("appIcon", "");
		val.put("appSize_device", 0);
		val.put("appSize_sdcard", 0);
		val.put("appVersionName", appVersionName);
		val.put("appVersionCode", appVersionCode);
		val.put("appUpdatedAt", appUpdated);
		val.put("appType", appType);
		val.put("UpdateFlg", "false");
		val.put("LastStartUp", "");
		val.put("StartUpCount", 0);

		m_db.insert(TBL_NAME, null, val);
	}
	
	/**
	 * 現在存在しないアプリの情報を削除
	 * 
	 * @param Idx アプリのID
	 */
	public void delete(int Idx){
		m_db.delete(TBL_NAME, "_id=?", new String[] {Integer.toString(Idx)});
	}

	/**
	 * 初回起動時appSizeを追加
	 */
	public void addSize(String packageName, long size_device, long size_sdcard) {
		ContentValues val = new ContentValues();
		val.put("appSize_device", size_device);
		val.put("appSize_sdcard", size_sdcard);
		// Every row with this package name is updated, since the table does not make package names
		// unique.
		m_db.update(TBL_NAME, val, "appPackageName=?", new String[] {packageName});
	}

	/**
	 * appSizeをアップデート
	 */
	public void updateSize(String packageName, String type, long size){
		ContentValues val = new ContentValues();
		// type is used directly as a column name, so it must name a size column of the table.
		val.put(type, size);
		m_db.update(TBL_NAME, val, "appPackageName=?", new String[] {packageName});
	}

	/**
	 * アップデート時にデータを更新する
	 * 
	 * @param pkg
	 * @param appName
	 * @param appVersionName
	 * @param appVersionCode
	 * @param appUpdated
	 * @param appType
	 */
	public void update(String pkg, String appName, String appVersionName,
			String appVersionCode, String appUpdated, String appType) {
		ContentValues val = new ContentValues();
		val.put("appName", appName);
		// Both sizes are reset to 0, so they must be measured again afterwards. UpdateFlg,
		// LastStartUp and StartUpCount keep their values.
		val.put("appIcon", "");
		val.put("appSize_device", 0);
		val.put("appSize_sdcard", 0);
		val.put("appVersionName", appVersionName);
		val.put("appVersionCode", appVersionCode);
		val.put("appUpdatedAt", appUpdated);
		val.put("appType", appType);

		m_db.update(TBL_NAME, val, "appPackageName=?", new String[] { pkg });
	}
	
	/**
	 * 指定した列を更新
	 * @param pkg
	 * @param updateColumn
	 * @param update
	 */
	public void updateFromColumn(String pkg, String updateColumn, String update){
		ContentValues val = new ContentValues();
		// updateColumn must name an existing column. The value is stored as text.
		val.put(updateColumn, update);
		m_db.update(TBL_NAME, val, "appPackageName=?", new String[] {pkg});
	}
	
	/**
	 * 指定したappTypeのpackageNameを取得
	 * 
	 * @param Type
	 * @return
	 */
	public String[] getFirstInsertData(String Type) {
		String Count[] = null;
		if (m_db != null) {
			// The projection "_id, appPackageName" is joined into the SELECT as two columns, so
			// index 1 is the package name.
			Cursor c = m_db.query(TBL_NAME, new String[] {"_id, appPackageName"},
					"appType = ?", new String[] { Type }, null, null, null);
			// An empty result gives a zero-length array, not null. Null comes back only when no
			// database is open.
			int numRows = c.getCount();
			c.moveToFirst();
			Count = new String[numRows];
			for (int i = 0; i < numRows; ++i) {
				Count[i] = c.getString(1);
				c.moveToNext();
			}
			c.close();
			return Count;
		}
		else {
			return Count;
		}
	}
	
	/**
	 * 指定パッケージ名の情報を取得
	 * @param pkg
	 * @return
	 */
	public String[] getPackage(String pkg){
		String Count[] = null;
		if (m_db != null) {
			Cursor c = m_db.query(TBL_NAME, new String[] {"_id, appPackageName"},
					"appPackageName = ?", new String[] { pkg }, null, null, null);
			int numRows = c.getCount();
			c.moveToFirst();
			Count = new String[numRows];
			for (int i = 0; i < numRows; ++i) {
				Count[i] = c.getString(1);
				c.moveToNext();
			}
			c.close();
			return Count;
		}
		else {
			return Count;
		}
	}

	/**
	 * 指定したpackageNameの指定した項目を取得
	 * @param packageName
	 * @param columnName
	 * @return
	 */
	public String[] getWhereFromPkg(String packageName, String columnName) {
		String Count[] = null;
		if (m_db != null) {
			// columnName must be a column of the table. Its value is read as a string at index 1.
			Cursor c = m_db.query(TBL_NAME,
					new String[] {"_id", columnName },
					"appPackageName = ?",
					new String[] { packageName }, null, null, null);
			int numRows = c.getCount();
			c.moveToFirst();
			Count = new String[numRows];
			for (int i = 0; i < numRows; ++i) {
				Count[i] = c.getString(1);
				c.moveToNext();
			}
			c.close();
			return Count;
		}
		else {
			return Count;
		}
	}
	
	/**
	 * 指定したappSizeをLong型で取得
	 * @param type
	 * @param columnName
	 * @param orderByName
	 * @return
	 */
	public Long[] getSizeFromWhere(String type, String columnName, String orderByName){
		if (m_db != null) {
			// orderByName is used as the ORDER BY clause and may be null for SQLite's own order.
			// Values are read with getLong, so sizes over 2 GB stay whole.
			Cursor c = m_db.query(TBL_NAME,
					new String[] {"_id", columnName },
					"appType = ?",
					new String[] { type }, null, null, orderByName);
			int numRows = c.getCount();
			c.moveToFirst();
			Long Count[] = new Long[numRows];
			for (int i = 0; i < numRows; ++i) {
				Count[i] = c.getLong(1);
				c.moveToNext();
			}
			c.close();
			return Count;
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * 指定したAppTypeを条件にコラムを取得
	 *
	 * @param type 取得したいappType
	 * @param columnName 取得したいcolumnName
	 * @param orderByName orderBy by
	 * @return 取得したコラムのArray
	 */
	public String[] getWhereFromType(String type, String columnName, String orderByName) {
		if (m_db != null) {
			Cursor c = m_db.query(TBL_NAME,
					new String[] {"_id", columnName },
					"appType = ?",
					new String[] { type }, null, null, orderByName);
			int numRows = c.getCount();
			c.moveToFirst();
			String Count[] = new String[numRows];
			for (int i = 0; i < numRows; ++i) {
				Count[i] = c.getString(1);
				c.moveToNext();
			}
			c.close();
			return Count;
		}
		else {
			return null;
		}
	}
}
