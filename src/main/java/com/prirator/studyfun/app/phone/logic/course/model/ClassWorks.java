/*
 * Declares an empty model class with no fields or methods.
 */
package com.prirator.studyfun.app.phone.logic.course.model;

public class ClassWorks  {
}
