/*
 * Holds one DbClient passed in through the nested Builder. build() copies the builder's client,
 * and create() returns that same instance, or null if setClient was never called.
 */
package com.prirator.support.database;

public final class DbAdapter {
	
	private DbClient client;
	
	private DbAdapter(Builder builder) {
		client = builder.connection;
	}
	
	public DbClient create() { return client; }
	
	public <T> T create(Class<?> service) {
		return null;
	}
		
	public static class Builder {
		
		private DbClient connection;
		
		public Builder setClient(DbClient connection){
			this.connection = connection;
			return this;
		}
		
		public DbAdapter build(){
			return new DbAdapter(this);
		}
	}
}
