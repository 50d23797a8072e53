/*
 * Image view that, on each image-level change, sets the background of its grandparent: a
 * transparent grey circle at level 0 and the tile-on background otherwise.
 */
package com.valtetro.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valtetro.controlcenterios.R;

public class ImageViewRote extends ImageView {
    public ImageViewRote(Context context) {
        super(context);
    }

    public ImageViewRote(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRote(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewRote(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // Needs two View ancestors. A missing parent or grandparent, or one that is not a View,
        // makes this throw.
        if (level == 0) {
            ((View)getParent().getParent()).setBackgroundResource(R.drawable.back_circle_transprent_gray);
        }
        else {
            ((View)getParent().getParent()).setBackgroundResource(R.drawable.bg_tile_on);
        }
    }
}
