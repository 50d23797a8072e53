/*
 * Font-load callback for TextWidthHelper: when a font that loads later arrives or fails, it marks
 * the helper's cached width stale and tells the weakly held delegate that the text size changed.
 */
package com.google.android.material.internal;

import android.graphics.Typeface;

class TextWidthFontCallback extends com.google.android.material.resources.TextAppearanceFontCallback {
    final TextWidthHelper helper;

    TextWidthFontCallback(TextWidthHelper helper) {
        this.helper = helper;
    }

    @Override // TextAppearanceFontCallback
    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        // When fontResolvedSynchronously is true, nothing is invalidated and no callback fires.
        if (fontResolvedSynchronously) {
            return;
        }
        // The typeface changed after the width was measured, so the next getTextWidth call has to
        // measure again.
        this.helper.textWidthDirty = true;
        TextWidthHelper.TextDrawableDelegate callback = this.helper.delegate.get();
        if (callback != null) {
            callback.onTextSizeChange();
        }
    }

    @Override // TextAppearanceFontCallback
    public void onFontRetrievalFailed(int reason) {
        // Marks the cached width stale, then notifies the callback if it is still alive.
        this.helper.textWidthDirty = true;
        TextWidthHelper.TextDrawableDelegate callback = this.helper.delegate.get();
        if (callback != null) {
            callback.onTextSizeChange();
        }
    }
}
