/*
 * A TextView that applies the medium sans-serif typeface from DisplayUtils in every constructor,
 * so views inflated from XML and views created in code look the same.
 */
package com.valtetro.controlcenterios.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import utils.DisplayUtils;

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
        // This runs after the super constructor has applied the XML attributes, so it replaces any
        // typeface or fontFamily set in the layout.
        setTypeface(DisplayUtils.loadSelectedTypeface(getContext()));
    }
}
