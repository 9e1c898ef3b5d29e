/*
 * Expands a view by animating its bottom margin, and its LinearLayout parent's bottom margin, from
 * 0 up to the view's measured height. The parent is laid out again on every frame. The view must
 * be measured before this object is built; otherwise the height is 0 and nothing moves.
 */
package com.prirator.studyfun.app.phone.logic.course.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends  Animation{
    private int mEndHeight;
    private LinearLayout.LayoutParams mLayoutParams;
    private View mAnimatedView;
    private  View parent;
    private LinearLayout.LayoutParams  mParentLayoutParams;


    public ExpandAnimation( View view, ViewGroup parent) {


        mAnimatedView = view;
        this.parent=parent;
        // Both the view and its parent must carry LinearLayout.LayoutParams, or these casts throw
        // ClassCastException.
        mLayoutParams = ((LinearLayout.LayoutParams) view.getLayoutParams());
        mParentLayoutParams = ((LinearLayout.LayoutParams) parent.getLayoutParams());
        // The measured height is the distance the animation expands by.
        mEndHeight = mAnimatedView.getMeasuredHeight();

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
       // At interpolatedTime 1 the margins reach the full measured height.
       if(interpolatedTime<=1){
           // 通过底部外边距实现展开位移
           mLayoutParams.bottomMargin = (int)(mEndHeight*interpolatedTime);
           // The parent's margin grows by the same amount so the container opens along with the
           // child. For example, a height of 200 at interpolatedTime 0.5 gives both margins 100.
           mParentLayoutParams.bottomMargin = (int)(mEndHeight*interpolatedTime);
           // One layout request on the parent applies both margin changes in the same pass.
           parent.requestLayout();
       }
    }
}
