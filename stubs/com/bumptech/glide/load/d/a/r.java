// Stand-in for the image loader's BitmapDrawable resource, made from a Bitmap resource.
package com.bumptech.glide.load.d.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class r extends com.bumptech.glide.load.b.u<BitmapDrawable> {

  private r(Resources resources, Bitmap bitmap) {
    super(new BitmapDrawable(resources, bitmap));
  }

  public static r a(Resources resources, com.bumptech.glide.load.b.u<Bitmap> bitmapResource) {
    return bitmapResource == null ? null : new r(resources, bitmapResource.d());
  }
}
