/*
 * A TextView that applies the regular sans-serif typeface from DisplayUtils in every constructor,
 * so views inflated from XML and views created in code look the same.
 */
package com.valtetro.controlcenterios.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import utils.DisplayUtils;

/**
 * TextView in Roboto Regular, the platform's "sans-serif" family.
 */
public class TvRobotoRegular extends TextView {

    public TvRobotoRegular(Context context) {
        super(context);
        init();
    }

    public TvRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvRobotoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This runs after the super constructor has applied the XML attributes, so it replaces any
        // typeface or fontFamily set in the layout.
        setTypeface(DisplayUtils.loadRegularTypeface(getContext()));
    }
}
