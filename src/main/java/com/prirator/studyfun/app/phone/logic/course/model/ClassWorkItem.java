package com.prirator.studyfun.app.phone.logic.course.model;

import java.io.Serializable;

/**
 * 课堂作业
 * 
 */
public class ClassWorkItem extends AbstractCourse implements Serializable {
    /**
     * Changing this id breaks deserialization of objects that were serialized with it.
     */
    private static final long serialVersionUID = -3514366513868691342L;
    // 文件名
    private String resourceFileName;
    
    
    // 平均星数
    private String avgRate;
    // 自身星数
    private String selfRate;
    // 是否参与
    private boolean isJoin;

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
     * Getter method for property <tt>avgRate</tt>.
     * 
     * @return property value of avgRate
     */
    public String getAvgRate() {
        return avgRate;
    }

    /**
     * Setter method for property <tt>avgRate</tt>.
     * 
     * @param avgRate value to be assigned to property avgRate
     */
    public void setAvgRate(String avgRate) {
        this.avgRate = avgRate;
    }

    /**
     * Getter method for property <tt>selfRate</tt>.
     * 
     * @return property value of selfRate
     */
    public String getSelfRate() {
        return selfRate;
    }

    /**
     * Setter method for property <tt>selfRate</tt>.
     * 
     * @param selfRate value to be assigned to property selfRate
     */
    public void setSelfRate(String selfRate) {
        this.selfRate = selfRate;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void setJoin(boolean isJoin) {
        this.isJoin = isJoin;
    }
}
