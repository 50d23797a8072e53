/*
 * Image view that swaps its own background with its image level: the auto-brightness-off
 * background at level 0 and the blue circle at any other level.
 */
package com.valtetro.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valtetro.controlcenterios.R;

public class ImageViewAutoBrightness extends ImageView {

    public ImageViewAutoBrightness(Context context) {
        super(context);
    }

    public ImageViewAutoBrightness(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewAutoBrightness(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewAutoBrightness(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        if (level == 0) {
            // Unlike the sibling views, this changes only itself, so it works with no parent at
            // all.
            setBackgroundResource(R.drawable.bg_auto_brightness_off);
        }
        else {
            setBackgroundResource(R.drawable.back_circle_blue);
        }
    }
}
