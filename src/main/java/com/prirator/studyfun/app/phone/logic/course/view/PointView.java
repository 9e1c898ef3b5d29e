/*
 * Draws a row of page-indicator dots and highlights the dot at the current index. The dot count
 * and spacing start from the pv_total and pv_spacing XML attributes. setPointNum changes the count
 * and setCurrentPoint moves the highlight. onMeasure sizes the row from the checked dot's width,
 * and onDraw places the dots left to right from x = 0.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prirator.studyfun.app.phone.R;

public class PointView extends View {
    private final float mSpaceBetweenPoints;
    private int mPointNum;
    private final Drawable mPointChecked, mPointNormal;
    private final int mDialWidth;

    private final Context mContext;
    /**
     * Index of the highlighted dot. A value outside 0 to mPointNum-1 leaves every dot drawn as
     * normal.
     */
    private int current = 0;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    public PointView(Context context) {
        this(context, null);
    }

    public PointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mPointChecked = mContext.getResources().getDrawable(
                R.drawable.ic_home_banner_point_cur);
        mPointNormal = mContext.getResources().getDrawable(
                R.drawable.ic_home_banner_point);

        // The checked dot's width sets the slot width, the step between dots and the view height,
        // whatever the normal dot's size.
        mDialWidth = mPointChecked.getIntrinsicWidth();

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.PointView);
        // The spacing and the dot count both default to 0.
        mSpaceBetweenPoints = typedArray.getDimension(R.styleable.PointView_pv_spacing, 0);
        mPointNum = typedArray.getInteger(R.styleable.PointView_pv_total, 0);
        typedArray.recycle();
         // The filter turns on anti-aliasing and bitmap filtering for every dot drawn in onDraw.
         paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
                 Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);// 抗锯齿
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // n dots plus n-1 gaps. For example, 5 dots of 20px with 10px spacing give 5*20 + 10*4 =
        // 140px, cast to int.
        int width = (int) (mDialWidth * mPointNum + mSpaceBetweenPoints
                * (mPointNum - 1));
        // resolveSize applies the parent's EXACTLY or AT_MOST limits to the wanted width, and the
        // height wanted is one dot's width.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(mDialWidth, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0, y = 0;
        // With no dots nothing is drawn, not even the draw filter.
        if (mPointNum == 0)
            return;
        canvas.setDrawFilter(paintFlagsDrawFilter); // 抗锯齿
        for (int i = 0; i < mPointNum; i++) {
            if (i == current) {
                drawPoint(canvas, mPointChecked, x, y);
            } else {
                drawPoint(canvas, mPointNormal, x, y);
            }
            // Each step is the spacing plus the checked dot's width, truncated to int after
            // adding. Each dot's own bounds still come from its intrinsic size.
            x = (int) (x + (mSpaceBetweenPoints + mDialWidth));
        }
    }

    private void drawPoint(Canvas canvas, Drawable point, int x, int y) {
        // save and restore keep the canvas state around each dot.
        canvas.save();
        int w = point.getIntrinsicWidth();
        int h = point.getIntrinsicHeight();
        point.setBounds(x, y, x + w, y + h);
        point.draw(canvas);
        canvas.restore();
    }

    public void setPointNum(int pointNum) {
        this.mPointNum = pointNum;
        // requestLayout measures the view again for the new count; invalidate then redraws it.
        requestLayout();
        invalidate();
    }

    /**
     * Only redraws, because the current index does not affect the measured size.
     */
    public void setCurrentPoint(int current) {
        this.current = current;
        invalidate();
    }

}
