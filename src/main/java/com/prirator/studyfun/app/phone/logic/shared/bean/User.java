/*
 * Holds one signed-in user's profile and credentials as plain fields behind getters and setters.
 * The database layer maps each declared instance field to a column of the same name and rebuilds
 * rows through the implicit no-argument constructor. Adding only a constructor with parameters
 * would therefore make reading rows throw. Renaming a field renames its column: old rows no longer
 * fill it, and inserts name a column the table lacks.
 */
package com.prirator.studyfun.app.phone.logic.shared.bean;

import com.prirator.support.database.annotation.PrimaryKey;

/**
 * 登录用户，也是数据库 User 表的一行
 */
public class User {
    /**
     * Carries PrimaryKey, which the database layer reads as the key. update(Object) and
     * delete(Object) locate the row by this value, and it is the one column mapped as not
     * nullable.
     */
    @PrimaryKey
    private String id;
    private String token;
    private String name;
    private String password;
    private String realName;
    private String className;
    private String schoolName;
    private String email;
    private String mobile;
    private String mobilePhoneCode;
    private String mobilePhoneCountry;
    private String avatar;
    /**
     * Stored as integer 1 or 0 and read back as true for any non-zero value; a NULL column leaves
     * it false.
     */
    private boolean active;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobilePhoneCode() {
        return mobilePhoneCode;
    }

    public void setMobilePhoneCode(String mobilePhoneCode) {
        this.mobilePhoneCode = mobilePhoneCode;
    }

    public String getMobilePhoneCountry() {
        return mobilePhoneCountry;
    }

    public void setMobilePhoneCountry(String mobilePhoneCountry) {
        this.mobilePhoneCountry = mobilePhoneCountry;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
