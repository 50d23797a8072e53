/*
 * Image view that sets its parent's background from its image level: a white circle at level 0 and
 * a transparent white circle otherwise.
 */
package com.valtetro.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valtetro.controlcenterios.R;

public class ImageViewSync extends ImageView {
    public ImageViewSync(Context context) {
        super(context);
    }

    public ImageViewSync(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewSync(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewSync(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // super.setImageLevel runs first, so the image already has its new level when the parent's
        // background changes. The parent must be a non-null View.
        if (level == 0) {
            ((View)getParent()).setBackgroundResource(R.drawable.back_circle_white);
        }
        else {
            ((View)getParent()).setBackgroundResource(R.drawable.back_circle_transprent_white);
        }
    }
}
