// Stand-in for the image loader's argument check: returns its argument, failing on null.
package com.bumptech.glide.h;

public class i {

  public static <T> T a(T value) {
    if (value == null) {
      throw new NullPointerException("Argument must not be null");
    }
    return value;
  }
}
