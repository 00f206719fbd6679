/*
 * Converts a decoded Bitmap resource into a BitmapDrawable resource by wrapping it, together with
 * the Resources given at construction, through LazyBitmapDrawableResource.obtain.
 */
package com.bumptech.glide.load.resource.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  private final Resources resources;

  public BitmapDrawableTranscoder(@NonNull Resources resources) {
    // A null Resources fails here, at construction, rather than later inside transcode.
    this.resources = Preconditions.checkNotNull(resources);
  }

  @Override
  @Nullable
  public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull com.bumptech.glide.load.Options options) {
    // The options play no part; each call wraps the given bitmap resource with the same Resources.
    return LazyBitmapDrawableResource.obtain(resources, toTranscode);
  }
}
