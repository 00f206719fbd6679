// Stand-in for the image loader's resource holder: wraps one decoded object.
package com.bumptech.glide.load.b;

public class u<T> {
  private final T value;

  public u(T value) {
    this.value = value;
  }

  public T d() {
    return value;
  }
}
