// Stand-in for the image loader's transcoder: turns a resource of Z into a resource of R.
package com.bumptech.glide.load.d.f;

import com.bumptech.glide.load.b.u;

public interface e<Z, R> {

  u<R> a(u<Z> toTranscode, com.bumptech.glide.load.i options);
}
