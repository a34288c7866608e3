package com.zaldaria.crm.util;

import static org.junit.Assert.assertArrayEquals;

import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picked logo picture is fitted into the screen before it is clipped. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	@Test
	public void aPictureLargerThanTheScreenFitsInsideIt() {
		DisplayMetrics screen = new DisplayMetrics();
		screen.widthPixels = 1080;
		screen.heightPixels = 1920;
		// Taller than wide, but past the screen's width by more than past its height.
		assertArrayEquals(new int[] { 1081, 1441 }, ImageUtils.computeFitSize(screen, 1500, 2000));
	}
}
