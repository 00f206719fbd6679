// Stand-in for the image loader's load priority; loads run at once, the value is only held.
package com.bumptech.glide;

public enum g_2 {
  HIGH
}
