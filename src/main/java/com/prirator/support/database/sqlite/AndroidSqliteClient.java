/*
 * Turns TableMapping descriptions into SQL and runs it on one SQLiteDatabase. Each operation
 * fetches the cached mapping for its class and builds the statement from quoted table and column
 * names. It passes every value through toSqlValue and binds it by position. Reads go through
 * query, which creates objects with the no-argument constructor and fills each field whose column
 * name appears in the result. toSqlValue and readColumn must stay mirror images, and one date flag
 * drives writes, reads and column declarations alike.
 */
package com.prirator.support.database.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.prirator.support.database.DbClient;
import com.prirator.support.database.DbTypeMapping;
import com.prirator.support.database.NotSupportedException;
import com.prirator.support.database.TableMapping;
import com.prirator.support.database.TableMapping.ColumnMapping;
import com.prirator.support.database.annotation.Indexed;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * DbClient over an Android SQLiteDatabase. Table and column names are double-quoted, values are
 * always bound as parameters. One TableMapping is kept per class.
 */
public class AndroidSqliteClient implements DbClient {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A where text that is only a column name, as in get(User.class, "id", userId).
	 */
	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private DbTypeMapping typeMapping;
	private SQLiteDatabase db;
	/**
	 * Dates are stored as "yyyy-MM-dd HH:mm:ss" text unless this is set, then as milliseconds.
	 */
	private boolean storeDateTimeAsTicks = false;
	/**
	 * Cache of reflected mappings, one per class, filled lazily by getMapping, so reflection runs
	 * only the first time a class is used on this client.
	 */
	private HashMap<Class<?>, TableMapping> mappings = new HashMap<Class<?>, TableMapping>();

	public AndroidSqliteClient(DbTypeMapping typeMapping, SQLiteDatabase db) {
		this.typeMapping = typeMapping;
		this.db = db;
	}

	private TableMapping getMapping(Class<?> type) {
		// Locked so two threads asking for a new class at once build and store a single mapping.
		synchronized (mappings) {
			TableMapping map = mappings.get(type);
			if (map == null) {
				map = new TableMapping(type, typeMapping);
				mappings.put(type, map);
			}
			return map;
		}
	}

	private static String quote(String name) {
		// Double quotes let reserved words such as order or group serve as table and column names.
		return "\"" + name + "\"";
	}

	private static ColumnMapping requirePK(TableMapping map, String action) throws NotSupportedException {
		ColumnMapping pk = map.getPK();
		if (pk == null) {
			// For a table T with no key this gives "Cannot update T: it has no PK" as a checked
			// error, instead of building a where clause with no column.
			throw new NotSupportedException("Cannot " + action + " " + map.getTableName() + ": it has no PK");
		}
		return pk;
	}

	@Override
	public long update(Object object) throws NotSupportedException {
		if (object == null) {
			// A null object changes nothing and reports 0 rows.
			return 0;
		}
		return update(object, object.getClass());
	}

	@Override
	public long update(Object object, Class<?> objType) throws NotSupportedException {
		if (object == null) {
			return 0;
		}
		TableMapping map = getMapping(objType);
		ColumnMapping pk = requirePK(map, "update");
		StringBuilder sql = new StringBuilder("update " + quote(map.getTableName()) + " set ");
		List<Object> args = new ArrayList<Object>();
		for (ColumnMapping column : map.getColumns()) {
			if (column.isPK()) {
				continue;
			}
			// Each non-key column adds exactly one arg, so an empty args list means this is the
			// first column and needs no separator.
			if (!args.isEmpty()) {
				sql.append(" , ");
			}
			sql.append(quote(column.getName())).append(" = ?");
			args.add(column.getValue(object));
		}
		// The key goes last in both the text and the args, so it binds to the final ?. For columns
		// id, name and age this gives: update "T" set "name" = ? , "age" = ? where "id" = ?.
		sql.append(" where ").append(quote(pk.getName())).append(" = ?");
		args.add(pk.getValue(object));
		// Returns the number of rows changed, which is 0 when no row has this key.
		return executeUpdateDelete(sql.toString(), args.toArray());
	}

	@Override
	public long updateAll(Iterable<Object> objects) throws NotSupportedException {
		long count = 0;
		// One transaction for the whole batch. An exception from any update skips
		// setTransactionSuccessful, so endTransaction rolls every row back. Null elements count as
		// 0.
		db.beginTransaction();
		try {
			for (Object object : objects) {
				count += update(object);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	@Override
	public long insert(Object obj) {
		if (obj == null) {
			return 0;
		}
		return insert(obj, "", obj.getClass());
	}

	/**
	 * extra is the conflict clause put after insert: "" or "OR REPLACE". A plain insert leaves out
	 * autoincrement columns and writes the new rowid back into the key. Returns the rows added.
	 */
	@Override
	public long insert(Object obj, String extra, Class<?> objType) {
		if (obj == null) {
			return 0;
		}
		TableMapping map = getMapping(objType);
		// Only the text OR REPLACE, in any letter case, counts as replacing. Then the
		// autoincrement key is written too, so the object's own key value is sent.
		boolean replacing = "OR REPLACE".equalsIgnoreCase(extra);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (ColumnMapping column : map.getColumns()) {
			// A plain insert leaves the autoincrement column out so that SQLite picks its value.
			if (column.isAutoInc() && !replacing) {
				continue;
			}
			if (!args.isEmpty()) {
				names.append(",");
				marks.append(",");
			}
			names.append(quote(column.getName()));
			marks.append("?");
			args.add(column.getValue(obj));
		}
		// Extra "OR REPLACE" gives insert OR REPLACE into "T"(...), while "" or null gives insert
		// into "T"(...).
		String sql = "insert " + (extra == null || extra.length() == 0 ? "" : extra + " ") + "into "
				+ quote(map.getTableName());
		// When every column was skipped, default values is the only valid form of insert.
		if (args.isEmpty()) {
			sql += " default values";
		} else {
			sql += "(" + names + ") values (" + marks + ")";
		}

		SQLiteStatement statement = db.compileStatement(sql);
		try {
			bindAll(statement, args.toArray());
			long rowId = statement.executeInsert();
			ColumnMapping pk = map.getPK();
			// Worked case: a long autoincrement key is left at 0, SQLite assigns rowid 7, and the
			// object's key becomes 7 for later update or delete calls.
			if (!replacing && pk != null && pk.isAutoInc()) {
				// The cast is needed because Field.set will not narrow a Long into an int field; a
				// rowid above Integer.MAX_VALUE would wrap.
				if (pk.getColumnType() == int.class) {
					pk.setValue(obj, (int) rowId);
				} else {
					pk.setValue(obj, rowId);
				}
			}
		} finally {
			// Closed in finally so that a bind or constraint error still frees the compiled
			// statement.
			statement.close();
		}
		return 1;
	}

	@Override
	public long insertOrReplace(Object obj) {
		if (obj == null) {
			return 0;
		}
		return insert(obj, "OR REPLACE", obj.getClass());
	}

	@Override
	public long insertOrReplace(Object obj, Class<?> objType) {
		return insert(obj, "OR REPLACE", objType);
	}

	@Override
	public long delete(Object objectToDelete) throws NotSupportedException {
		// Reads the key value from the object's own field, then removes the row through the
		// overload that takes a class and a key.
		TableMapping map = getMapping(objectToDelete.getClass());
		ColumnMapping pk = requirePK(map, "delete");
		return delete(objectToDelete.getClass(), pk.getValue(objectToDelete));
	}

	/**
	 * Deletes every row of the table.
	 */
	@Override
	public long delete(Class<?> objectTypeToDelete) throws NotSupportedException {
		TableMapping map = getMapping(objectTypeToDelete);
		// With no where clause every row is removed, and the count of removed rows is returned.
		return executeUpdateDelete("delete from " + quote(map.getTableName()), new Object[0]);
	}

	@Override
	public long delete(Class<?> objectType, Object primaryKey) throws NotSupportedException {
		TableMapping map = getMapping(objectType);
		ColumnMapping pk = requirePK(map, "delete");
		return executeUpdateDelete("delete from " + quote(map.getTableName()) + " where " + quote(pk.getName())
				+ " = ?", new Object[] { primaryKey });
	}

	@Override
	public <T> List<T> getList(Class<T> type) {
		TableMapping map = getMapping(type);
		return query(type, "select * from " + quote(map.getTableName()), new Object[0]);
	}

	/**
	 * where is the text after "where", with one ? per arg. A bare column name with one arg means
	 * that column equals the arg.
	 */
	@Override
	public <T> List<T> getList(Class<T> type, String where, Object... args) {
		TableMapping map = getMapping(type);
		// Shortcut: where "email" with one arg becomes "email" = ?. Text with spaces or operators,
		// or any other number of args, is used as written.
		if (args != null && args.length == 1 && COLUMN_NAME.matcher(where).matches()) {
			where = quote(where) + " = ?";
		}
		// where is pasted into the SQL unchanged, so values belong in args, which query binds.
		return query(type, "select * from " + quote(map.getTableName()) + " where " + where, args);
	}

	/**
	 * The first matching row, or null when none matches.
	 */
	@Override
	public <T> T get(Class<T> type, String where, Object... args) {
		List<T> list = getList(type, where, args);
		// All matching rows are built into objects before the first one is taken.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The row with this key, or null when there is none.
	 */
	@Override
	public <T> T get(Class<T> type, Object primaryKey) {
		TableMapping map = getMapping(type);
		// limit 1 stops at the first row with that key.
		List<T> list = query(type, "select * from " + quote(map.getTableName()) + " where "
				+ quote(map.getPK().getName()) + " = ? limit 1", new Object[] { primaryKey });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Adds the mapped columns the table does not have yet; existing columns are left as they are.
	 */
	@Override
	public void migrateTable(Class<?> tableToMigrate) throws NotSupportedException {
		TableMapping map = getMapping(tableToMigrate);
		HashSet<String> existing = new HashSet<String>();
		Cursor cursor = db.rawQuery("pragma table_info(" + quote(map.getTableName()) + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				// Both sides are lower-cased because SQLite column names ignore case, so an
				// existing Email matches a mapped email.
				existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
			}
		} finally {
			cursor.close();
		}
		for (ColumnMapping column : map.getColumns()) {
			if (!existing.contains(column.getName().toLowerCase(Locale.US))) {
				// Each alter adds one column at the end of the table; SQLite cannot add a primary
				// key or unique column this way.
				db.execSQL("alter table " + quote(map.getTableName()) + " add column "
						+ typeMapping.getSqlDecl(column, storeDateTimeAsTicks));
			}
		}
	}

	/**
	 * Creates the table if it is missing, then one index per Indexed name (default "table_column"),
	 * its columns ordered by order().
	 */
	@Override
	public void createTable(Class<?> tableToCreate) throws Exception {
		TableMapping map = getMapping(tableToCreate);
		// if not exists leaves an existing table as it is, even when its columns differ;
		// migrateTable is what adds new ones.
		StringBuilder sql = new StringBuilder("create table if not exists " + quote(map.getTableName()) + "(\n");
		ColumnMapping[] columns = map.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sql.append(",\n");
			}
			sql.append(typeMapping.getSqlDecl(columns[i], storeDateTimeAsTicks));
		}
		sql.append(")");
		db.execSQL(sql.toString());

		// A linked map keeps indexes in the order their fields were first seen, so the creation
		// order repeats from run to run.
		Map<String, List<IndexColumn>> indexes = new LinkedHashMap<String, List<IndexColumn>>();
		for (ColumnMapping column : columns) {
			for (Indexed indexed : column.getIndices()) {
				// Indexed with no name on column email of table User gives index User_email;
				// columns that share a name join one index.
				String name = indexed.name().length() > 0 ? indexed.name() : map.getTableName() + "_" + column.getName();
				List<IndexColumn> group = indexes.get(name);
				if (group == null) {
					group = new ArrayList<IndexColumn>();
					indexes.put(name, group);
				}
				group.add(new IndexColumn(column.getName(), indexed));
			}
		}
		for (Map.Entry<String, List<IndexColumn>> entry : indexes.entrySet()) {
			List<IndexColumn> group = entry.getValue();
			Collections.sort(group, new Comparator<IndexColumn>() {
				@Override
				public int compare(IndexColumn a, IndexColumn b) {
					// Compared directly rather than by subtraction, so extreme order values cannot
					// overflow. Collections.sort is stable, so equal orders keep field order.
					return a.indexed.order() < b.indexed.order() ? -1 : (a.indexed.order() == b.indexed.order() ? 0 : 1);
				}
			});
			StringBuilder names = new StringBuilder();
			for (IndexColumn indexColumn : group) {
				if (names.length() > 0) {
					names.append(",");
				}
				names.append(quote(indexColumn.name));
			}
			// Uniqueness comes from the first column after sorting. Fields a (order 2) and b
			// (order 1) in index ix give ix on ("b","a"), which is unique only if b's Indexed says
			// so.
			db.execSQL("create " + (group.get(0).indexed.unique() ? "unique " : "") + "index if not exists "
					+ quote(entry.getKey()) + " on " + quote(map.getTableName()) + "(" + names + ")");
		}
	}

	/**
	 * Pairs a column name with the Indexed that put it in a group, so sorting can read order() and
	 * the create step can read unique().
	 */
	private static class IndexColumn {
		final String name;
		final Indexed indexed;

		IndexColumn(String name, Indexed indexed) {
			this.name = name;
			this.indexed = indexed;
		}
	}

	@Override
	public void dropTable(Class<?> tableToDrop) {
		TableMapping map = getMapping(tableToDrop);
		// SQLite drops the table's indexes with it; the cached mapping stays usable because the
		// class has not changed.
		db.execSQL("drop table if exists " + quote(map.getTableName()));
	}

	private long executeUpdateDelete(String sql, Object[] args) {
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			bindAll(statement, args);
			// Returns the number of rows the update or delete changed.
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	private <T> List<T> query(Class<T> type, String sql, Object[] args) {
		TableMapping map = getMapping(type);
		String[] selectionArgs = null;
		// rawQuery takes only strings, so each arg goes through toSqlValue first; true becomes
		// "1", and an enum becomes its ordinal as text.
		if (args != null && args.length > 0) {
			selectionArgs = new String[args.length];
			for (int i = 0; i < args.length; i++) {
				selectionArgs[i] = String.valueOf(toSqlValue(args[i]));
			}
		}
		List<T> result = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			// Result columns are matched to fields by name once, before reading any rows; a column
			// that matches no field is left null and skipped.
			ColumnMapping[] columns = new ColumnMapping[cursor.getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = map.findColumn(cursor.getColumnName(i));
			}
			while (cursor.moveToNext()) {
				// Needs a reachable no-argument constructor; otherwise newInstance throws, and the
				// error surfaces as an IllegalStateException.
				T obj = type.newInstance();
				for (int i = 0; i < columns.length; i++) {
					// A NULL leaves the field at its default.
					if (columns[i] != null && !cursor.isNull(i)) {
						columns[i].setValue(obj, readColumn(cursor, i, columns[i].getColumnType()));
					}
				}
				result.add(obj);
			}
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return result;
	}

	private Object readColumn(Cursor cursor, int index, Class<?> type) {
		if (type == boolean.class) {
			// Any non-zero value reads as true, mirroring the 1 or 0 that toSqlValue writes.
			return cursor.getInt(index) != 0;
		} else if (type == byte.class) {
			// The stored integer is narrowed to a byte, so 300 reads back as 44.
			return (byte) cursor.getInt(index);
		} else if (type == int.class) {
			return cursor.getInt(index);
		} else if (type == long.class) {
			return cursor.getLong(index);
		} else if (type == double.class) {
			return cursor.getDouble(index);
		} else if (type == BigInteger.class) {
			// A BigInteger is stored as its decimal text and parsed back from it.
			return new BigInteger(cursor.getString(index));
		} else if (type == java.sql.Date.class || type == java.util.Date.class) {
			if (storeDateTimeAsTicks) {
				return new java.sql.Date(cursor.getLong(index));
			}
			try {
				// A fresh formatter per call means none is shared between threads. It uses the
				// default time zone, so text written in one zone reads back shifted in another.
				return new java.sql.Date(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(cursor.getString(index)).getTime());
			} catch (ParseException e) {
				throw new IllegalStateException(e);
			}
		} else if (type.isEnum()) {
			// Enums are stored by ordinal, so reordering the constants changes what old rows mean,
			// and an ordinal past the end throws ArrayIndexOutOfBoundsException.
			return type.getEnumConstants()[cursor.getInt(index)];
		} else if (type == byte[].class) {
			return cursor.getBlob(index);
		} else if (type == UUID.class) {
			// A UUID round-trips through its standard text form.
			return UUID.fromString(cursor.getString(index));
		} else {
			// Every other type, String included, is read as text.
			return cursor.getString(index);
		}
	}

	/**
	 * Turns a field value into what SQLite stores: null, Long, Double, String or byte[].
	 */
	private Object toSqlValue(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		} else if (value instanceof Enum) {
			return (long) ((Enum<?>) value).ordinal();
		} else if (value instanceof java.util.Date) {
			if (storeDateTimeAsTicks) {
				return ((java.util.Date) value).getTime();
			}
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).format((java.util.Date) value);
		} else if (value instanceof Byte || value instanceof Short || value instanceof Integer
				|| value instanceof Long) {
			// Every whole-number box widens to Long, the one integer type that bindAll binds.
			return ((Number) value).longValue();
		} else if (value instanceof Float || value instanceof Double) {
			// Floats widen to Double, so 0.1f becomes 0.10000000149011612.
			return ((Number) value).doubleValue();
		} else if (value instanceof byte[]) {
			return value;
		} else {
			// Anything else, such as a String, BigInteger or UUID, is stored as its toString text.
			return value.toString();
		}
	}

	private void bindAll(SQLiteProgram program, Object[] args) {
		for (int i = 0; i < args.length; i++) {
			Object value = toSqlValue(args[i]);
			// SQLite parameters are numbered from 1.
			int index = i + 1;
			if (value == null) {
				program.bindNull(index);
			} else if (value instanceof Long) {
				program.bindLong(index, (Long) value);
			} else if (value instanceof Double) {
				program.bindDouble(index, (Double) value);
			} else if (value instanceof byte[]) {
				program.bindBlob(index, (byte[]) value);
			} else {
				// The cast holds because toSqlValue returns only null, Long, Double, byte[] or
				// String.
				program.bindString(index, (String) value);
			}
		}
	}
}
