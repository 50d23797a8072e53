/*
 * Image view whose height follows its measured width at a 1050:600 ratio.
 */
package com.valtetro.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CCImageView extends ImageView {

    public CCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer math truncates: width 1050 gives 600, 700 gives 400, and 100 gives 57.
        int height = width * 600 / 1050;
        setMeasuredDimension(width, height);
    }
}
