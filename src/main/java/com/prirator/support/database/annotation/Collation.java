/*
 * Runtime field annotation whose value SqliteTypeMapping.getCollation returns; a field without it
 * gets an empty string instead.
 */
package com.prirator.support.database.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Collation {
    String value();
}
