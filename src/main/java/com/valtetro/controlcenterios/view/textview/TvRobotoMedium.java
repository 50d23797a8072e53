package com.valtetro.controlcenterios.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Roboto Medium, the platform's "sans-serif-medium" family.
 */
public class TvRobotoMedium extends TextView {

    public TvRobotoMedium(Context context) {
        super(context);
        init();
    }

    public TvRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvRobotoMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
