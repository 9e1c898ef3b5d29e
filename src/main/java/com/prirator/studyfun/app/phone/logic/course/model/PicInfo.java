/*
 * Plain holder grouping a list position, content type, bitmap, target ImageView, download URL and
 * RsId as public mutable fields.
 */
package com.prirator.studyfun.app.phone.logic.course.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class PicInfo {

    public int position;
    public String contentType;
    public Bitmap bitmap;
    public ImageView iv;
    public String downloadurl;
    public String RsId;
   
}
