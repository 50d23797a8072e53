/*
 * Image view that sets its parent's background from its image level: a transparent grey circle at
 * level 0 and the tile-on background otherwise.
 */
package com.valtetro.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valtetro.controlcenterios.R;

public class ImageViewSlient extends ImageView {
    public ImageViewSlient(Context context) {
        super(context);
    }

    public ImageViewSlient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewSlient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewSlient(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // Any nonzero level, including a negative one, counts as on; the parent must be a non-null
        // View.
        if (level == 0) {
            ((View)getParent()).setBackgroundResource(R.drawable.back_circle_transprent_gray);
        }
        else {
            ((View)getParent()).setBackgroundResource(R.drawable.bg_tile_on);
        }
    }
}
