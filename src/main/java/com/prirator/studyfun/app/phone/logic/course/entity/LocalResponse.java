/*
 * Picasso response that keeps the constructor arguments, but whose getBitmap always returns null.
 */
package com.prirator.studyfun.app.phone.logic.course.entity;

import android.graphics.Bitmap;

import com.squareup.picasso.Downloader;

public class LocalResponse extends Downloader.Response {

    public LocalResponse(Bitmap bitmap, boolean cached, long size) {
        super(bitmap, cached, size);
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    } 

}
