// Stand-in for the image loader's request options: round crop, rounded corners, error drawable; cache and priority values are only held.
package com.bumptech.glide.f;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.b.i;
import com.bumptech.glide.load.d.a.u;

public class e extends com.bumptech.glide.load.i {
  public boolean circleCrop;
  public u corners;
  public int errorId;
  private i strategy;
  private boolean skipMemoryCache;
  private g_2 priority;

  public static e a() {
    e options = new e();
    options.circleCrop = true;
    return options;
  }

  public static e a(u corners) {
    return new e().b(corners);
  }

  public static e a(i strategy) {
    return new e().b(strategy);
  }

  public e b(u corners) {
    this.corners = corners;
    return this;
  }

  public e b(i strategy) {
    this.strategy = strategy;
    return this;
  }

  public e b(boolean skipMemoryCache) {
    this.skipMemoryCache = skipMemoryCache;
    return this;
  }

  public e a(int errorId) {
    this.errorId = errorId;
    return this;
  }

  public e a(g_2 priority) {
    this.priority = priority;
    return this;
  }
}
