package com.prirator.studyfun.app.phone.logic.course.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Grows a view by raising the bottom margin of both it and its parent, both of which must have
 * LinearLayout params, or the constructor throws ClassCastException.
 */
public class ExpandAnimation extends  Animation{
    private int mEndHeight;
    private LinearLayout.LayoutParams mLayoutParams;
    private View mAnimatedView;
    private  View parent;
    private LinearLayout.LayoutParams  mParentLayoutParams;


    public ExpandAnimation( View view, ViewGroup parent) {


        mAnimatedView = view;
        this.parent=parent;
        mLayoutParams = ((LinearLayout.LayoutParams) view.getLayoutParams());
        mParentLayoutParams = ((LinearLayout.LayoutParams) parent.getLayoutParams());
        // The measured height is stored but never read; the animation always works from a fixed
        // 600px instead.
        mEndHeight = mAnimatedView.getMeasuredHeight();

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
       // At interpolatedTime 1 nothing is set, so the margins stay at the last value below 600,
       // e.g. 594 at 0.99.
       if(interpolatedTime<1){
           // 通过底部外边距实现展开位移
           mLayoutParams.bottomMargin = (int)(600*interpolatedTime);
           mParentLayoutParams.bottomMargin = (int)(600*interpolatedTime);
           parent.requestLayout();
       }
    }
}
