/*
 * Runtime field annotation giving a string column's length; without it,
 * SqliteTypeMapping.getMaxStringLength falls back to 140.
 */
package com.prirator.support.database.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MaxLength {
	int value();
}
