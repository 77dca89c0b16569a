package com.taldedex.view;

import android.graphics.Bitmap;

/**
 * Implementations return a bitmap derived from the source; key() names the transformation.
 */
public interface Transformation {
  /**
   * Returns the transformed image.
   *
   * @param source original bitmap
   * @return transformed bitmap
   */
  Bitmap transform(Bitmap source);

  /**
   * Returns a key for the transformation.
   */
  String key();
}
