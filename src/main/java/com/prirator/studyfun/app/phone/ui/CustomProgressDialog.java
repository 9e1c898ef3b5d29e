/*
 * Shows a modal loading indicator whose image steps through four drawables while an animation
 * plays. The dialog registers itself as the animation's interpolated-time listener. On each tick
 * past the cycle's midpoint it advances the frame once, and the animation's repeat callback
 * re-arms that step.
 */
package com.prirator.studyfun.app.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.prirator.studyfun.app.phone.R;

public class CustomProgressDialog extends Dialog implements MyAnimation.InterpolatedTimeListener {
	private ImageView imgLoading;
	/**
	 * Starts at 1 to match loading1, the frame set in onCreate.
	 */
	private int frameIndex = 0x01;
	/**
	 * Gate that allows one frame change per animation cycle. It is cleared after a change and set
	 * again on repeat.
	 */
	private boolean enableRefresh = true;
	public CustomProgressDialog(Context context) {
		super(context,R.style.loading_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progressdialog);
		imgLoading = (ImageView) findViewById(R.id.img_loadingmsg);
		imgLoading.setBackgroundResource(R.drawable.loading1);

		// The dialog receives time updates through the listener field set below, not by polling.
		MyAnimation loadingAnima = new MyAnimation(90f, 180f, 100f, false, false);
		loadingAnima.setDuration(500);
		loadingAnima.setFillAfter(true);
		loadingAnima.listener = this;
		loadingAnima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Each repeat starts a new cycle, so the next tick past the midpoint may change
				// the frame again.
				enableRefresh = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		imgLoading.startAnimation(loadingAnima);
	}

	public static CustomProgressDialog createDialog(Context context){
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		return dialog;
	}

	@Override
	public void interpolatedTime(float interpolatedTime) {
		// switch to the next frame once per animation cycle, past its midpoint
		if(enableRefresh && interpolatedTime >= 0.5f){
			// Trace from the start value 1: successive cycles give 2, 3 and then 4, which shows
			// loading4 and resets to 0. The next increment gives 1, so the frames loop 1, 2, 3, 4,
			// 1.
			frameIndex++;
			if (frameIndex == 0x01) {
				imgLoading.setBackgroundResource(R.drawable.loading1);
			} else if (frameIndex == 0x02) {
				imgLoading.setBackgroundResource(R.drawable.loading2);
			} else if (frameIndex == 0x03) {
				imgLoading.setBackgroundResource(R.drawable.loading3);
			} else if (frameIndex == 0x04) {
				imgLoading.setBackgroundResource(R.drawable.loading4);
				// Resetting to 0 rather than 1 lets the following increment land on 1 and show
				// loading1.
				frameIndex = 0;
			}
			enableRefresh = false;
		}
	}
}
