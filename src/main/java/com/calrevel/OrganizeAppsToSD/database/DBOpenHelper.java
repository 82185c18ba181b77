package com.calrevel.OrganizeAppsToSD.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * One helper per process backs the app database. Get it through getInstance so every caller shares
 * the same open connection.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	/** DBのバージョン */
	private static final int DB_VERSION = 1;

	/** DBの名前 */
	private static final String DB_NAME = "OrganizeAppsToSdcard.db";

	/** スレッドセーフのシングルトン */
	private static DBOpenHelper m_instance = null;

	/** writableDatabaseのopen数 */
	private int m_writableDatabaseCount = 0;

	/**
	 * インスタンス取得 (シングルトン)
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized DBOpenHelper getInstance(final Context context) {
		if (m_instance == null) {
			// The application context is kept so the shared instance does not hold on to an
			// Activity passed in by a caller.
			m_instance = new DBOpenHelper(context.getApplicationContext());
		}
		return m_instance;
	}

	/**
	 * DBのオープンカウントを取得できるようにする
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		final SQLiteDatabase db = super.getWritableDatabase();
		if (db != null) {
			// The count goes up only when a database was actually returned, so it counts
			// successful opens.
			m_writableDatabaseCount++;
		}

		return db;
	}

	/**
	 * DBがオープンされているか確認してクローズ
	 */
	public synchronized void closeWritableDatabase(final SQLiteDatabase database) {
		// Nothing is closed once the count is zero or when null is passed, so the count never goes
		// below zero. The shared connection closes only when its last user releases it.
		if (m_writableDatabaseCount > 0 && database != null) {
			m_writableDatabaseCount--;
			if (m_writableDatabaseCount == 0) {
				database.close();
			}
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public DBOpenHelper(final Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * DB作成
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run against a file that already has the table. The column names
		// here must match the strings used in MainStore.
		db.execSQL("CREATE TABLE IF NOT EXISTS OrganizeAppsToSdcarTable ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "appPackageName TEXT, "
				+ "appName TEXT, "
				+ "appIcon TEXT, "
				+ "appSize_device INTEGER, "
				+ "appSize_sdcard INTEGER, "
				+ "appVersionName TEXT, "
				+ "appVersionCode TEXT, "
				+ "appUpdatedAt TEXT, "
				+ "appType TEXT, "
				+ "UpdateFlg TEXT, "
				+ "LastStartUp TEXT, "
				+ "StartUpCount INTEGER "
				+ " )"
		);
		Log.d("check", ":create DataBase");
	}
	
	/**
	 * DBアップグレード
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
