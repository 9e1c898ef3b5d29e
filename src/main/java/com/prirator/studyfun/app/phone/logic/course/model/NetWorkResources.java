/*
 * Declares an empty generic class; no member uses its type parameter T.
 */
package com.prirator.studyfun.app.phone.logic.course.model;

public class NetWorkResources<T> {
}
