/*
 * Linear layout made square by its height: children are measured as usual, then the measured width
 * is replaced by the measured height.
 */
package com.valtetro.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayoutHeight extends LinearLayout {
    public SquareLinearLayoutHeight(Context context) {
        super(context);
    }

    public SquareLinearLayoutHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayoutHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLinearLayoutHeight(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // A layout measured 300 wide and 120 high becomes 120 by 120. Children keep the sizes
        // measured for the original width and are not measured again to fit.
        setMeasuredDimension(height, height);
    }
}
