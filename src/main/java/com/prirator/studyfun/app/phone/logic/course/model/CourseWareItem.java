package com.prirator.studyfun.app.phone.logic.course.model;

import java.io.Serializable;

/**
 * 课件
 * 
 */
public class CourseWareItem extends AbstractCourse implements Serializable {

    /**
     * Changing this id breaks deserialization of objects already serialized.
     */
    private static final long serialVersionUID = 1749726822623445262L;
    // 文件名
    private String resourceFileName;
    // 文件大小
    private String resourceSize;
    // 课件Id--图片id
    private String resourceFileId;
    // 课件Id--缩略图片id
    private String resourceFileThumbId;
    // 课件下载地址
    private String resourceUrl;
    // 一级分类
    private String contentType;

    /**
     * Getter method for property <tt>resourceFileName</tt>.
     * 
     * @return property value of resourceFileName
     */

    public String getResourceFileName() {
        return resourceFileName;
    }

    /**
     * Setter method for property <tt>resourceFileName</tt>.
     * 
     * @param resourceFileName value to be assigned to property resourceFileName
     */

    public void setResourceFileName(String resourceFileName) {
        this.resourceFileName = resourceFileName;
    }

    /**
     * Getter method for property <tt>resourceFileId</tt>.
     * 
     * @return property value of resourceFileId
     */

    public String getResourceFileId() {
        return resourceFileId;
    }

    /**
     * Setter method for property <tt>resourceFileId</tt>.
     * 
     * @param resourceFileId value to be assigned to property resourceFileId
     */

    public void setResourceFileId(String resourceFileId) {
        this.resourceFileId = resourceFileId;
    }

    /**
     * Getter method for property <tt>resourceSize</tt>.
     * 
     * @return property value of resourceSize
     */

    public String getResourceSize() {
        return resourceSize;
    }

    /**
     * Setter method for property <tt>resourceSize</tt>.
     * 
     * @param resourceSize value to be assigned to property resourceSize
     */

    public void setResourceSize(String resourceSize) {
        this.resourceSize = resourceSize;
    }

    /**
     * Getter method for property <tt>contentType</tt>.
     * 
     * @return property value of contentType
     */

    public String getContentType() {
        return contentType;
    }

    /**
     * Getter method for property <tt>resourceUrl</tt>.
     * 
     * @return property value of resourceUrl
     */

    public String getResourceUrl() {
        return resourceUrl;
    }

    /**
     * Setter method for property <tt>resourceUrl</tt>.
     * 
     * @param resourceUrl value to be assigned to property resourceUrl
     */

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * Setter method for property <tt>contentType</tt>.
     * 
     * @param contentType value to be assigned to property contentType
     */

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getResourceFileThumbId() {
        return resourceFileThumbId;
    }

    public void setResourceFileThumbId(String resourceFileThumbId) {
        this.resourceFileThumbId = resourceFileThumbId;
    }

}
