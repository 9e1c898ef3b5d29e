/*
 * Integer codes for resource kinds: -1 is the default, and 0 through 6 stand for PPT, Word,
 * picture, audio, video, PDF and Flash.
 */
package com.prirator.studyfun.app.phone.logic.course.model;

/**
 * 资源图片类型
 * 
 */
public class CategoryType {
    public static final int DEFAULT = -1;
    public static final int PPT = 0;
    public static final int WORD = 1;
    public static final int PICTURE = 2;
    public static final int AUDIO = 3;
    public static final int VIDEO = 4;
    public static final int PDF = 5;
    public static final int FLASH = 6;
}
