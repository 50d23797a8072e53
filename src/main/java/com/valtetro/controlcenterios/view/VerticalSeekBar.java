/*
 * BaseSeekBar that reports progress changes and the start and end of touches to one listener.
 * Every constructor ends in the three-argument base constructor, which reads the thumb and builds
 * the long-press handler.
 */
package com.valtetro.controlcenterios.view;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends BaseSeekBar {

    public interface OnSeekBarChangeListener {

        void onProgressChanged(VerticalSeekBar seekBar, int progress,
                               boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    private VerticalSeekBar.OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        // seekBarStyle is passed as the default style attribute, so the theme's seek bar style can
        // supply the thumb and its offset.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        // super runs first, so the thumb has already moved when the listener reads getProgress.
        super.onProgressRefresh(scale, fromUser);

        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    void onStartTrackingTouch() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    @Override
    void onStopTrackingTouch() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    public void setOnSeekBarChangeListener(VerticalSeekBar.OnSeekBarChangeListener listener) {
        // Only one listener is kept: a new one replaces the old, and null stops notifications.
        this.listener = listener;
    }
}
