// Stand-in for the image loader's options holder that a transcoder receives.
package com.bumptech.glide.load;

public class i {
}
