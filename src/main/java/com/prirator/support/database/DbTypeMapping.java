/*
 * Declares how a column becomes SQL type and declaration text, and how a field's annotations give
 * its key, collation, auto-increment, index and string-length settings.
 */
package com.prirator.support.database;

import com.prirator.support.database.annotation.Indexed;

import java.lang.reflect.Field;

public interface DbTypeMapping {

	String getSqlType(TableMapping.ColumnMapping column, boolean storeDateTimeAsTicks) throws NotSupportedException;

	String getSqlDecl(TableMapping.ColumnMapping columnMapping, boolean storeDateTimeAsTicks) throws NotSupportedException;

	boolean isPK(Field field);

	String getCollation(Field field);

	boolean isAutoInc(Field field);

	Iterable<Indexed> getIndices(Field field);
	
	int getMaxStringLength(Field field);
}
