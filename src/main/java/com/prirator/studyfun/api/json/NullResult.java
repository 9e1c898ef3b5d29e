/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.prirator.studyfun.api.json;

public class NullResult {
}
