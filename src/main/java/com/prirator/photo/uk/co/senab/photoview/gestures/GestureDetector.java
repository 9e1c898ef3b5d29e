/*
 * Contract for a detector that consumes touch events, reports active scaling and notifies a
 * listener.
 */
package com.prirator.photo.uk.co.senab.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

}
