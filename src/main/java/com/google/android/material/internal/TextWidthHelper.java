package com.google.android.material.internal;

import android.content.Context;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Caches the measured text width. d marks the cache stale, and c holds the last width.
 */
public class TextWidthHelper {
    private float c;
    private TextAppearance f;
    private final TextPaint a = new TextPaint(1);
    private final TextAppearanceFontCallback b = new TextWidthFontCallback(this);
    boolean d = true;
    /**
     * Held weakly, so every get() may return null. It starts out empty.
     */
    WeakReference<a_2> e = new WeakReference<>(null);

    public interface a_2 {
        int[] getState();

        boolean onStateChange(int[] iArr);

        void a();
    }

    public TextWidthHelper(a_2 callback) {
        a(callback);
    }

    public TextPaint b() {
        return this.a;
    }

    public void a(a_2 callback) {
        this.e = new WeakReference<>(callback);
    }

    public void a(boolean z) {
        this.d = z;
    }

    /**
     * While d is false, the cached width is returned and str is ignored. A caller that changes the
     * text must call a(true) first.
     */
    public float a(String str) {
        if (!this.d) {
            return this.c;
        }
        this.c = a((CharSequence) str);
        this.d = false;
        return this.c;
    }

    private float a(CharSequence charSequence) {
        // A null text measures as 0.
        if (charSequence == null) {
            return 0.0f;
        }
        return this.a.measureText(charSequence, 0, charSequence.length());
    }

    public TextAppearance a() {
        return this.f;
    }

    public void a(TextAppearance appearance, Context context) {
        // Passing the same appearance again does nothing. Passing null keeps the old paint
        // settings but still notifies the callback.
        if (this.f != appearance) {
            this.f = appearance;
            if (appearance != null) {
                appearance.updateMeasureState(context, this.a, this.b);
                a_2 stateCallback = this.e.get();
                if (stateCallback != null) {
                    // The drawable state is copied onto the paint between the two apply steps, so
                    // the second step sees the current state.
                    this.a.drawableState = stateCallback.getState();
                }
                appearance.updateDrawState(context, this.a, this.b);
                this.d = true;
            }
            a_2 callback = this.e.get();
            if (callback != null) {
                callback.a();
                callback.onStateChange(callback.getState());
            }
        }
    }

    /**
     * An appearance must already have been set through a(appearance, context).
     */
    public void a(Context context) {
        this.f.updateDrawState(context, this.a, this.b);
    }
}
