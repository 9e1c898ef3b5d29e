package com.prirator.studyfun.app.phone.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 3-D flip of the view about its vertical (or, with rotateX, horizontal) centre line, from
 * fromDegrees to toDegrees, pushed depthZ away along z (towards the end when reverse, else towards
 * the start). It repeats until cleared and reports every frame's interpolated time to listener.
 */
public class MyAnimation extends Animation {

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	public InterpolatedTimeListener listener;

	private final float fromDegrees;
	private final float toDegrees;
	private final float depthZ;
	private final boolean reverse;
	private final boolean rotateX;
	private float centerX;
	private float centerY;
	private Camera camera;

	public MyAnimation(float fromDegrees, float toDegrees, float depthZ, boolean reverse, boolean rotateX) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.depthZ = depthZ;
		this.reverse = reverse;
		this.rotateX = rotateX;
		setRepeatCount(INFINITE);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Pivot at the view centre; a 200 by 100 view turns about (100, 50).
		centerX = width / 2f;
		centerY = height / 2f;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// Linear in time: from 0 to 180 degrees, time 0.25 gives 45.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		// With reverse, z runs from 0 up to depthZ; otherwise it runs from depthZ down to 0. At
		// time 0.5 both give depthZ / 2.
		camera.translate(0f, 0f, reverse ? depthZ * interpolatedTime : depthZ * (1f - interpolatedTime));
		if (rotateX) {
			camera.rotateX(degrees);
		} else {
			camera.rotateY(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin before the camera matrix and back after makes the view
		// turn about its centre, not its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
