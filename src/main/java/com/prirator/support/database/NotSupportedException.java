/*
 * Checked exception for types or operations that cannot be handled; it only carries a message.
 */
package com.prirator.support.database;

public class NotSupportedException extends Exception {

	private static final long serialVersionUID = -6174099601531724695L;

	public NotSupportedException(String message) {
		super(message);
	}
	
}
