package com.prirator.studyfun.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirator.studyfun.app.phone.StudyfunApp;
import com.prirator.studyfun.app.phone.logic.shared.bean.User;
import com.prirator.support.app.App;
import com.prirator.support.database.sqlite.AndroidSqliteClient;
import com.prirator.support.database.sqlite.SqliteTypeMapping;

/**
 * The app's database, named StudyfunApp.SHAREDPRE_DB_NAME. The single instance is built from the
 * running application the first time this class is used.
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Built when the class is first loaded, so App.current() must already return the application
	 * by then.
	 */
	public static DbHelper current = new DbHelper(App.current());

	private DbHelper(Context context) {
		super(context, StudyfunApp.SHAREDPRE_DB_NAME, null, StudyfunApp.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Only the User table is created. Any failure is rethrown unchecked, so the database
			// open fails instead of leaving a schema without the table.
			new AndroidSqliteClient(new SqliteTypeMapping(), db).createTable(User.class);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists so far.
	}
}
