/*
 * Linear layout made square by its width: children are measured as usual, then the measured height
 * is replaced by the measured width.
 */
package com.valtetro.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayoutWidth extends LinearLayout {
    public SquareLinearLayoutWidth(Context context) {
        super(context);
    }

    public SquareLinearLayoutWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayoutWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLinearLayoutWidth(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A layout measured 300 wide and 120 high becomes 300 by 300. Children keep the sizes
        // measured for the original height and are not measured again to fit.
        setMeasuredDimension(width, width);
    }
}
