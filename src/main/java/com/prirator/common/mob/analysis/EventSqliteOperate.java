/*
 * Stores tracked events in the SQLite table event and reads or deletes them there. Every method
 * opens its own database handle and closes it in finally. Errors are printed and swallowed, so
 * callers never see an exception. Row ids link the methods: getEvent fills them in, and delEvent
 * matches on them.
 */
package com.prirator.common.mob.analysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class EventSqliteOperate extends EventSqliteHelper {

	public EventSqliteOperate(Context context) {
		super(context);
	}

	public void saveEvent(BaseEvent event) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// No _id is written, so a saved event's id is known only after getEvent reads the row
			// back.
			cv.put("descript", event.getEventName());
			cv.put("time", event.getEventTime());
			cv.put("type", event.getEventType());
			cv.put("params", event.getParams());
			db.insert("event", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null != db)db.close();
		}
	}

	public void delEvent(BaseEvent event) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			String whereClause = "_id = ?";
			String[] whereArgs = { event.getId() + "" };
			db.delete("event", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null != db)db.close();
		}
	}

	/**
	 * Each event opens and closes the database on its own, so an event that fails is skipped and
	 * the rest are still deleted.
	 */
	public void delEvent(List<BaseEvent> events) {
		for (BaseEvent baseEvent : events) {
			delEvent(baseEvent);
		}
	}

	/**
	 * Returns every row, or only the rows read before an error; the list may be empty or partial
	 * but is never null.
	 */
	public List<BaseEvent> getEvent() {
		List<BaseEvent> events = new ArrayList<BaseEvent>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getReadableDatabase();
			c = db.query("event", new String[] { "_id", "descript", "time",
					"type", "params" }, null, null, null, null, null);
			while (c.moveToNext()) {
				BaseEvent event = new BaseEvent();
				event.setId(c.getInt(c.getColumnIndex("_id")));
				event.setEventType(c.getInt(c.getColumnIndex("type")));
				event.setEventName(c.getString(c.getColumnIndex("descript")));
				event.setEventTime(c.getString(c.getColumnIndex("time")));
				event.setParams(c.getString(c.getColumnIndex("params")));
				events.add(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null != c)c.close();
			if(null != db)db.close();
		}

		return events;
	}
}
