/*
 * Plain Gallery subclass whose only constructor takes an attribute set, so instances come from
 * layout inflation.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class PicGallery extends Gallery {
    public PicGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
