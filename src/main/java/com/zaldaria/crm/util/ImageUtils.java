/*
 * Resizes bitmaps and works out a size that fits an image on the screen while keeping its aspect
 * ratio. computeFitSize shrinks by the fraction of the side that overflows the screen, and
 * scaleBitmap stretches a bitmap to an exact width and height.
 */
package com.zaldaria.crm.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

public final class ImageUtils {

  public static Bitmap scaleBitmap(Bitmap srcBitmap, int dstWidth, int dstHeight) {
    int width = srcBitmap.getWidth();
    int height = srcBitmap.getHeight();
    Matrix matrix = new Matrix();
    // Each axis gets its own factor, so a target size with a different aspect ratio distorts the
    // image.
    matrix.postScale((float) dstWidth / (float) width, (float) dstHeight / (float) height);// 长和宽放大缩小的比例
    return Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
  }

  public static int[] computeFitSize(DisplayMetrics metrics, int srcWidth, int srcHeight) {
    int dstWidth;
    int dstHeight;

    int screenWidth = metrics.widthPixels;// 获得屏幕的宽度
    int screenHeight = metrics.heightPixels;// 获得屏幕的高度

    if (srcWidth > screenWidth && srcHeight <= screenHeight) {
      dstWidth = screenWidth;
      // The height shrinks by the same fraction the width overflows: a 2160x1000 image on a
      // 1080x1920 screen gives scale 0.5 and height 500.
      double scale = (double) (srcWidth - screenWidth) / srcWidth;
      dstHeight = srcHeight - (int) Math.round(scale * srcHeight);
    } else if (srcWidth <= screenWidth && srcHeight > screenHeight) {
      dstHeight = screenHeight;
      double scale = (double) (srcHeight - screenHeight) / srcHeight;
      dstWidth = srcWidth - (int) Math.round(scale * srcWidth);
    } else if (srcWidth > screenWidth && srcHeight > screenHeight) {
      // When both sides exceed the screen, the side that exceeds it by the larger ratio is fitted;
      // equal ratios are fitted by height.
      if (srcWidth * screenHeight > srcHeight * screenWidth) {
        dstWidth = screenWidth;
        double scale = (double) (srcWidth - screenWidth) / srcWidth;
        dstHeight = srcHeight - (int) Math.round(scale * srcHeight);
      } else if (srcWidth * screenHeight < srcHeight * screenWidth) {
        dstHeight = screenHeight;
        double scale = (double) (srcHeight - screenHeight) / srcHeight;
        dstWidth = srcWidth - (int) Math.round(scale * srcWidth);
      } else {
        dstHeight = screenHeight;
        double scale = (double) (srcHeight - screenHeight) / srcHeight;
        dstWidth = srcWidth - (int) Math.round(scale * srcWidth);
      }
    } else {
      // An image that already fits is left at its own size and is never enlarged.
      dstWidth = srcWidth;
      dstHeight = srcHeight;
    }

    // Both sides come back one pixel larger than computed, width first, so 1080x500 is returned as
    // {1081, 501}.
    return new int[] { ++dstWidth, ++dstHeight };
  }
}
