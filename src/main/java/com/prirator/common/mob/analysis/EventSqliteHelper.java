/*
 * Opens "event.db" at version 1. onCreate runs only when the file does not exist yet and creates
 * the one table. Raising DB_VERSION calls onUpgrade, which changes nothing.
 */
package com.prirator.common.mob.analysis;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the analytics database, which holds the single table "event".
 */
public class EventSqliteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "event.db";
	private static final int DB_VERSION = 1;

	public EventSqliteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements. The time is TEXT and the params a single TEXT column.
		db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, descript TEXT, time TEXT, type INTEGER, params TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
