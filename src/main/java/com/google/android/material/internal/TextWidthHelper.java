/*
 * Measures text with its own anti-aliased TextPaint and caches the width until something marks it
 * stale. setTextAppearance applies a TextAppearance to the paint and passes fontCallback along, so
 * a font that loads later also marks the width stale. It then notifies the delegate. The delegate
 * is held weakly, and every notification first checks that it is still alive.
 * updateTextPaintDrawState applies the current appearance's draw state to the paint again.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Caches the measured text width. textWidthDirty marks the cache stale, and textWidth holds the
 * last width.
 */
public class TextWidthHelper {
    private float textWidth;
    private TextAppearance textAppearance;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One callback instance serves the helper for its whole life and is passed on every appearance
     * update.
     */
    private final TextAppearanceFontCallback fontCallback = new TextWidthFontCallback(this);
    /**
     * This starts as true, so the first getTextWidth call always measures.
     */
    boolean textWidthDirty = true;
    /**
     * Held weakly, so every get() may return null. It starts out empty.
     */
    WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

    public interface TextDrawableDelegate {
        int[] getState();

        boolean onStateChange(int[] state);

        void onTextSizeChange();
    }

    public TextWidthHelper(TextDrawableDelegate callback) {
        setDelegate(callback);
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    public void setDelegate(TextDrawableDelegate callback) {
        // The reference is replaced, so the previous delegate is no longer notified.
        this.delegate = new WeakReference<>(callback);
    }

    public void setTextWidthDirty(boolean dirty) {
        this.textWidthDirty = dirty;
    }

    /**
     * While textWidthDirty is false, the cached width is returned and text is ignored. A caller that
     * changes the text must call setTextWidthDirty(true) first.
     */
    public float getTextWidth(String text) {
        if (!this.textWidthDirty) {
            return this.textWidth;
        }
        // After measuring, the flag is cleared. Later calls return this width until
        // setTextWidthDirty(true), setTextAppearance or a font callback sets the flag again.
        this.textWidth = calculateTextWidth(text);
        this.textWidthDirty = false;
        return this.textWidth;
    }

    private float calculateTextWidth(CharSequence charSequence) {
        // A null text measures as 0.
        if (charSequence == null) {
            return 0.0f;
        }
        // measureText over the full length gives the advance width in pixels for the paint's
        // current typeface and size.
        return this.textPaint.measureText(charSequence, 0, charSequence.length());
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public void setTextAppearance(TextAppearance appearance, Context context) {
        // Passing the same appearance again does nothing. Passing null keeps the old paint
        // settings but still notifies the callback.
        if (this.textAppearance != appearance) {
            this.textAppearance = appearance;
            if (appearance != null) {
                appearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                TextDrawableDelegate stateCallback = this.delegate.get();
                if (stateCallback != null) {
                    // The drawable state is copied onto the paint between the two apply steps, so
                    // the second step sees the current state.
                    this.textPaint.drawableState = stateCallback.getState();
                }
                appearance.updateDrawState(context, this.textPaint, this.fontCallback);
                // The measure step can change the typeface and size, so the cached width is stale.
                this.textWidthDirty = true;
            }
            // The delegate is read again because it may have been collected by now. It first hears
            // of the size change, then gets its own current state back through onStateChange.
            TextDrawableDelegate callback = this.delegate.get();
            if (callback != null) {
                callback.onTextSizeChange();
                callback.onStateChange(callback.getState());
            }
        }
    }

    /**
     * An appearance must already have been set through setTextAppearance(appearance, context).
     */
    public void updateTextPaintDrawState(Context context) {
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }
}
