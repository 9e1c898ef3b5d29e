/*
 * Serves images to Picasso from disk first, falling back to a network download. If external
 * storage is mounted and the URI has an itemId query parameter, a file of that name in the "pic"
 * external files directory is decoded and returned as a cached response. LocalTransFormation
 * writes its PNG copies into the same directory. When no file decodes, the request goes to the
 * OkHttp download in the parent class.
 */
package com.prirator.studyfun.app.phone.logic.course.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.prirator.studyfun.app.phone.StudyfunApp;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LocalDownloader extends OkHttpDownloader {

    private Bitmap cachedBitmap;

    public LocalDownloader(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    @Override
    public Response load(Uri uri, boolean localCacheOnly) throws IOException {
        // A missing itemId gives null here, and the local lookup is then skipped.
        String queryParameter = uri.getQueryParameter("itemId");
        // When storage is not mounted this branch does nothing, so the request goes straight to
        // the network load.
        if(!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){
//            sd卡不存在
        }else if(queryParameter != null){
            // Creates the "pic" directory if it is absent, before the file inside it is looked up.
            File file = new File(StudyfunApp.current().getExternalFilesDir("pic").getAbsolutePath());
            if(!file.exists()){
                file.mkdir();
            }
            file = new File(StudyfunApp.current().getExternalFilesDir("pic").getAbsolutePath(),queryParameter);
            Bitmap bitmap = decodeFile(file);
            if(bitmap!=null){
                // Returning here skips the network entirely; the size reported is the bitmap's
                // in-memory byte count, not the file length.
                return  new Response(bitmap,true,bitmap.getByteCount());
            }
        }

        try {
            // Any exception from changing the parameter-name set is printed and ignored, so the
            // network load below still runs.
            uri.getQueryParameterNames().remove("itemId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.load(uri, localCacheOnly);
    }



    /**
     * Decodes the file at full size (inSampleSize 1) in RGB_565, which uses 2 bytes per pixel, so
     * a 1000x800 image takes about 1.6 MB. A missing or unreadable file raises an IOException that
     * is printed, and null is returned, so load falls back to the network.
     */
    private Bitmap decodeFile(File f1) {
        Bitmap bitmap = null;
         try {
        BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inSampleSize = 1;  
        // Gives the decoder a 100 KB scratch buffer.
        options.inTempStorage = new byte[100 * 1024];  
        options.inPurgeable = true;  
        options.inInputShareable = true;  
        options.inPreferredConfig = Bitmap.Config.RGB_565;   
        options.inJustDecodeBounds = false;  
        FileInputStream in = new FileInputStream(f1);
        bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
     } catch (IOException e) {
         e.printStackTrace();
     }  
       return bitmap;
    }



}
