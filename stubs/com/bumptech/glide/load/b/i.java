// Stand-in for the image loader's disk cache strategy; nothing is cached, the value is only held.
package com.bumptech.glide.load.b;

public enum i {
  b
}
