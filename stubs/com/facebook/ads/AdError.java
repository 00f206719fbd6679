// Stand-in for the Audience Network error given to onError; no ad is ever served here.
package com.facebook.ads;

public class AdError {
}
