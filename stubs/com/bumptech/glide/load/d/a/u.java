// Stand-in for the image loader's rounded corners transformation: holds the corner radius in pixels.
package com.bumptech.glide.load.d.a;

public class u {
  public final int radius;

  public u(int radius) {
    this.radius = radius;
  }
}
