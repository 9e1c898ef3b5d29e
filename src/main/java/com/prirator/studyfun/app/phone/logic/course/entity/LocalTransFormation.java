/*
 * Picasso transformation that returns the bitmap unchanged and, as a side effect, saves it as a
 * PNG named by filename in the "pic" external files directory. LocalDownloader later finds that
 * file when a URI's itemId matches the name.
 */
package com.prirator.studyfun.app.phone.logic.course.entity;

import android.graphics.Bitmap;

import com.prirator.studyfun.app.phone.StudyfunApp;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalTransFormation implements Transformation {

    public String filename;

    public LocalTransFormation(String filename) {
        this.filename = filename;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        File file = new File(StudyfunApp.current().getExternalFilesDir("pic").getAbsolutePath());
        if(!file.exists()){
            file.mkdir();
        }
        try {
            file = new File(StudyfunApp.current().getExternalFilesDir("pic").getAbsolutePath(),filename);
            FileOutputStream fout = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 90 has no effect on the output.
                source.compress(Bitmap.CompressFormat.PNG, 90, fout);
                fout.flush();
            } finally {
                fout.close();
            }
        } catch (IOException e) {
            // A failed write is only printed; the source bitmap is still returned, so display
            // continues without a saved copy.
            e.printStackTrace();
        }
        return source;
    }

    @Override
    public String key() {
        return null;
    }

}
