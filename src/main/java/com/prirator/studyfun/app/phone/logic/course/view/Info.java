/*
 * Plain holder for an item ID and its material type, both public and initially null.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

public class Info {

    public String id = null;// 条目的ID（素材ID）

    public String contentType = null;// 素材类型

}
