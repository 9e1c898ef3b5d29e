package com.prirator.common;

import android.graphics.BitmapFactory;

/**
 * Picks a sample size for decoding a bitmap within size limits.
 */
public class BitmapOptionUtils {

	/**
	 * Returns a power of two (or a multiple of 8 for large values) such that the decoded image has
	 * its shorter side no smaller than about minSideLength and no more than maxNumOfPixels pixels.
	 * -1 for either limit means no limit. options must hold the bounds (outWidth, outHeight).
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Up to 8, round up to the next power of two, e.g. 3 becomes 4 and 5 becomes 8.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Above 8, round up to a multiple of 8, e.g. 13 becomes 16 and 17 becomes 24.
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Smallest factor that meets the pixel limit, e.g. 4000x3000 with a 1,000,000 limit gives
		// ceil(sqrt(12)) = 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
