/*
 * Before the normal image draw, clips drawing to a rounded rectangle the size of the view, unless
 * the used flag is set.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips a loaded picture to rounded corners; setUsed(true) shows a local icon as it
 * is.
 */
public class RoundCornerImageView extends ImageView {
    private boolean used;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsed(boolean used) {
        this.used = used;
        // Redraws at once so the clipping change shows without waiting for a new image.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!used) {
            // The radius is 8 dp in pixels; at density 2.0 it is 16 px, used for both corner axes.
            float radius = 8 * getResources().getDisplayMetrics().density;
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
