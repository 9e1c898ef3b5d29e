package com.prirator.support.database;

/**
 * 
 * 此类没有实现
 *
 */
public class ForeignKey<T> {
}
