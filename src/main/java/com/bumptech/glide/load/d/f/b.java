package com.bumptech.glide.load.d.f;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.h.i;
import com.bumptech.glide.load.b.u;
import com.bumptech.glide.load.d.a.r;

public class b implements e<Bitmap, BitmapDrawable> {
  private final Resources resources;

  public b(@NonNull Resources resources) {
    this.resources = i.a(resources);
  }

  @Override
  @Nullable
  public u<BitmapDrawable> a(@NonNull u<Bitmap> toTranscode, @NonNull com.bumptech.glide.load.i options) {
    // The options argument is never read. The result depends only on the stored resources and the
    // incoming bitmap resource, and may be null.
    return r.a(resources, toTranscode);
  }
}
