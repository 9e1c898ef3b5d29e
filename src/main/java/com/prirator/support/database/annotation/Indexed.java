/*
 * Runtime field annotation describing index membership. Uses must set order and unique, while name
 * defaults to empty; SqliteTypeMapping.getIndices collects it.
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
public @interface Indexed {

	String name() default "";

	int order();

	boolean unique();
}
