/*
 * Declares what a database client offers for mapped object types: insert, insert-or-replace,
 * update, delete, lookups by primary key or where clause, and creating, migrating and dropping
 * tables. Some operations declare NotSupportedException.
 */
package com.prirator.support.database;

import java.util.List;

public interface DbClient {

	long update(Object object) throws NotSupportedException;

	long update(Object object, Class<?> objType) throws NotSupportedException;
	
	long updateAll(Iterable<Object> objects) throws NotSupportedException;

	public long insert(Object obj);

	public long insert(Object obj, String extra, Class<?> objType);
	
	public long insertOrReplace(Object obj);
	
	public long insertOrReplace(Object obj, Class<?> objType);
	
	long delete(Object objectToDelete) throws NotSupportedException;
	
	long delete(Class<?> objectTypeToDelete) throws NotSupportedException;
	
	long delete(Class<?> objectType, Object primaryKey) throws NotSupportedException;
	
	public <T> List<T> getList(Class<T> type);
	
	/**
	 * The varargs values accompany the where text, and the implementation decides how they are
	 * used.
	 */
	public <T> List<T> getList(Class<T> type, String where, Object... args);
	
	public <T> T get(Class<T> type,String where, Object... args);
	
	public <T> T get(Class<T> type, Object primaryKey);
	
	void migrateTable(Class<?> tableToMigrate) throws NotSupportedException;
	
	/**
	 * Unlike migrateTable, which declares only NotSupportedException, creation may throw any
	 * Exception.
	 */
	void createTable(Class<?> tableToCreate) throws Exception;
	
	public void dropTable(Class<?> tableToDrop);

}
