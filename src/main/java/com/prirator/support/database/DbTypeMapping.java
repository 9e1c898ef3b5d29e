package com.prirator.support.database;

import com.prirator.support.database.annotation.Indexed;

import java.lang.reflect.Field;

/**
 * Turns column mappings and annotated fields into SQL text. storeDateTimeAsTicks decides how date
 * columns are typed, and unmapped types raise NotSupportedException.
 */
public interface DbTypeMapping {

	public abstract String getSqlType(TableMapping.ColumnMapping column, boolean storeDateTimeAsTicks) throws NotSupportedException;

	public abstract String getSqlDecl(TableMapping.ColumnMapping columnMapping, boolean storeDateTimeAsTicks) throws NotSupportedException;

	public abstract boolean isPK(Field field);

	public abstract String getCollation(Field field);

	public abstract boolean isAutoInc(Field field);

	public abstract Iterable<Indexed> getIndices(Field field);
	
	public abstract int getMaxStringLength(Field field);
}
