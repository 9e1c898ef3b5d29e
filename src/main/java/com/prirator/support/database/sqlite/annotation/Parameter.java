/*
 * Memberless annotation for method parameters, retained at runtime so reflection can see it on a
 * parameter.
 */
package com.prirator.support.database.sqlite.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface Parameter {

}
