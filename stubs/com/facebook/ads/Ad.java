// Stand-in for the Audience Network ad handed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
