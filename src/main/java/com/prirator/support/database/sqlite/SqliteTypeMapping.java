/*
 * Maps Java field types and their annotations to SQLite column text. getSqlDecl builds a full
 * column declaration: it quotes the column name, appends the type from getSqlType, then adds any
 * primary key, autoincrement, not null and collate clauses the column calls for. The Field-based
 * methods read the annotations behind column settings: key, auto-increment, collation, indices and
 * maximum string length. The class holds no state apart from one constant.
 */
package com.prirator.support.database.sqlite;

import com.prirator.support.database.DbTypeMapping;
import com.prirator.support.database.NotSupportedException;
import com.prirator.support.database.TableMapping;
import com.prirator.support.database.annotation.AutoIncrement;
import com.prirator.support.database.annotation.Collation;
import com.prirator.support.database.annotation.Indexed;
import com.prirator.support.database.annotation.MaxLength;
import com.prirator.support.database.annotation.PrimaryKey;
import com.prirator.support.util.StringHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.UUID;

public final class SqliteTypeMapping implements DbTypeMapping {

	/**
	 * Length used for varchar columns whose field has no MaxLength annotation.
	 */
	public final static int DEFAULT_MAX_STRING_LENGTH = 140;

	@Override
	public String getSqlDecl(TableMapping.ColumnMapping column, boolean storeDateTimeAsTicks) throws NotSupportedException {
		// Each piece ends with a space, so a non-null int primary key named id gives "id" integer
		// primary key not null, followed by a trailing space.
		String decl = "\"" + column.getName() + "\" " + getSqlType(column, storeDateTimeAsTicks) + " ";
		if (column.isPK()) {
			decl += "primary key ";
		}
		if (column.isAutoInc()) {
			decl += "autoincrement ";
		}
		if (!column.isNullable()) {
			decl += "not null ";
		}
		if (!StringHelper.isNullOrEmpty(column.getCollation())) {
			decl += "collate " + column.getCollation() + " ";
		}

		return decl;
	}

	@Override
	public String getSqlType(TableMapping.ColumnMapping column, boolean storeDateTimeAsTicks) throws NotSupportedException {
		Class<?> columnType = column.getColumnType();
		// Only the primitives boolean, byte, int and long map to integer. Boxed types such as
		// Integer, and short, float and char, match no branch and reach the exception.
		if (columnType == boolean.class || columnType == byte.class || columnType == int.class
				|| columnType == long.class) {
			return "integer";
		} else if (columnType == BigInteger.class) {
			return "bigint";
		} else if (columnType == double.class) {
			return "float";
		} else if (columnType == String.class) {
			// The length is put straight into the type, so a length of 140 gives varchar(140).
			int len = column.getMaxStringLength();
			return "varchar(" + len + ")";
		} else if (columnType == Date.class || columnType == java.util.Date.class) {
			// Both java.sql.Date and java.util.Date become bigint when stored as ticks, and
			// datetime otherwise.
			if (storeDateTimeAsTicks) {
				return "bigint";
			} else {
				return "datetime";
			}
		} else if (columnType.isEnum()) {
			return "integer";
		} else if (columnType == byte[].class) {
			return "blob";
		} else if (columnType == UUID.class) {
			return "varchar(36)";
		} else {
			// The message names the unmatched class, for example java.lang.Integer.
			throw new NotSupportedException("Don't know about " + columnType.getName());
		}
	}

	@Override
	public boolean isPK(Field field) {
		PrimaryKey attrs = field.getAnnotation(PrimaryKey.class);
		return attrs != null;
	}

	@Override
	public String getCollation(Field field) {
		Collation attrs = field.getAnnotation(Collation.class);
		if (attrs != null) {
			return attrs.value();
		} else {
			return "";
		}
	}

	@Override
	public boolean isAutoInc(Field field) {
		AutoIncrement attrs = field.getAnnotation(AutoIncrement.class);
		return attrs != null;
	}

	@Override
	public Iterable<Indexed> getIndices(Field field) {
		ArrayList<Indexed> result = new ArrayList<Indexed>();
		// Scans every annotation on the field. Indexed is not repeatable, so the list holds at
		// most one entry, and it is empty when the field has none.
		Annotation[] annotations = field.getAnnotations();
		for (Annotation annotation : annotations) {
			if (annotation instanceof Indexed) {
				Indexed index = (Indexed) annotation;
				result.add(index);
			}
		}
		return result;
	}

	@Override
	public int getMaxStringLength(Field field) {
		MaxLength attrs = field.getAnnotation(MaxLength.class);
		if (attrs != null) {
			return attrs.value();
		} else {
			return DEFAULT_MAX_STRING_LENGTH;
		}
	}
}
