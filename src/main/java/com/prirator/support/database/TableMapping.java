/*
 * Reflects a class into a table name and an array of column descriptors, which the SQL client uses
 * to build statements and to read and write field values. Key, autoincrement, collation, index and
 * string-length facts come from the DbTypeMapping passed in. Each column's name and Java type come
 * from the field itself.
 */
package com.prirator.support.database;

import com.prirator.support.database.annotation.Column;
import com.prirator.support.database.annotation.Ignore;
import com.prirator.support.database.annotation.Indexed;
import com.prirator.support.database.annotation.Table;
import com.prirator.support.util.StringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Maps a class to a table: one column per declared instance field, in declaration order. Static,
 * transient, synthetic and Ignore fields are left out. The table is named by Table, else by the
 * simple class name.
 */
public class TableMapping {

	private Class<?> mappedType;
	private String tableName;
	private ColumnMapping[] columns;
	private ColumnMapping pk;

	public TableMapping(Class<?> type, DbTypeMapping mapping) {
		mappedType = type;
		Table table = type.getAnnotation(Table.class);
		// An empty Table name counts as none, so the simple class name is used.
		if (table != null && !StringHelper.isNullOrEmpty(table.name())) {
			tableName = table.name();
		} else {
			tableName = type.getSimpleName();
		}

		ArrayList<ColumnMapping> list = new ArrayList<ColumnMapping>();
		// getDeclaredFields covers only this class, so fields inherited from a superclass get no
		// column.
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
					|| field.getAnnotation(Ignore.class) != null) {
				continue;
			}
			ColumnMapping column = new ColumnMapping(field, mapping);
			list.add(column);
			if (column.isPK()) {
				// If several fields count as keys, the last one becomes pk, and every one of them
				// is still mapped as a column.
				pk = column;
			}
		}
		// Built once; getColumns hands out this same array, so callers share it and must not
		// change it.
		columns = list.toArray(new ColumnMapping[list.size()]);
	}

	public Class<?> getMappedType() {
		return mappedType;
	}

	public String getTableName() {
		return tableName;
	}

	public ColumnMapping[] getColumns() {
		return columns;
	}

	/**
	 * Null when no field carries PrimaryKey.
	 */
	public ColumnMapping getPK() {
		return pk;
	}

	/**
	 * Matches the column name ignoring case, as SQLite does; null when there is none.
	 */
	public ColumnMapping findColumn(String name) {
		for (ColumnMapping column : columns) {
			if (column.getName().equalsIgnoreCase(name)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * One mapped field. The key column is the only one that is not nullable.
	 */
	public static class ColumnMapping {

		private Field field;
		private String name;
		private Class<?> columnType;
		private boolean pk;
		private boolean autoInc;
		private boolean nullable;
		private String collation;
		private Iterable<Indexed> indices;
		private int maxStringLength;

		public ColumnMapping(Field field, DbTypeMapping mapping) {
			this.field = field;
			// Lets getValue and setValue reach private fields, such as those of User, without
			// IllegalAccessException.
			field.setAccessible(true);
			Column column = field.getAnnotation(Column.class);
			// An empty Column name falls back to the field name, so field mobile becomes column
			// mobile.
			if (column != null && !StringHelper.isNullOrEmpty(column.name())) {
				name = column.name();
			} else {
				name = field.getName();
			}
			columnType = field.getType();
			pk = mapping.isPK(field);
			autoInc = mapping.isAutoInc(field);
			nullable = !pk;
			collation = mapping.getCollation(field);
			indices = mapping.getIndices(field);
			maxStringLength = mapping.getMaxStringLength(field);
		}

		public String getName() {
			return name;
		}

		public Class<?> getColumnType() {
			return columnType;
		}

		public boolean isPK() {
			return pk;
		}

		public boolean isAutoInc() {
			return autoInc;
		}

		public boolean isNullable() {
			return nullable;
		}

		public String getCollation() {
			return collation;
		}

		public Iterable<Indexed> getIndices() {
			return indices;
		}

		public int getMaxStringLength() {
			return maxStringLength;
		}

		public Object getValue(Object obj) {
			try {
				return field.get(obj);
			} catch (IllegalAccessException e) {
				// Wrapped as an unchecked exception so callers need not declare it.
				throw new IllegalStateException(e);
			}
		}

		public void setValue(Object obj, Object value) {
			try {
				// value must fit the field type: a Long set into an int field throws
				// IllegalArgumentException, because Field.set will not narrow it, which is why the
				// client casts rowids for int keys.
				field.set(obj, value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
