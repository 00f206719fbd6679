package com.obvotra.Professionfkmgchart.utl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose measured size comes only from the parent's constraints.
 */
public class Exhbitvideo extends VideoView {

    public Exhbitvideo(Context context) {
        super(context);
    }

    public Exhbitvideo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public Exhbitvideo(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Stretch to the full size given by the parent instead of keeping the video's aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super still runs VideoView's measuring, then its result is replaced. An UNSPECIFIED spec
        // gives 0 here.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
