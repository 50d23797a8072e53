package com.google.android.material.internal;

import android.graphics.Typeface;

class TextWidthFontCallback extends com.google.android.material.resources.TextAppearanceFontCallback {
    final TextWidthHelper a;

    TextWidthFontCallback(TextWidthHelper helper) {
        this.a = helper;
    }

    @Override // TextAppearanceFontCallback
    public void onFontRetrieved(Typeface typeface, boolean z) {
        // When z is true, nothing is invalidated and no callback fires.
        if (z) {
            return;
        }
        this.a.d = true;
        TextWidthHelper.a_2 callback = this.a.e.get();
        if (callback != null) {
            callback.a();
        }
    }

    @Override // TextAppearanceFontCallback
    public void onFontRetrievalFailed(int i) {
        // Marks the cached width stale, then notifies the callback if it is still alive.
        this.a.d = true;
        TextWidthHelper.a_2 callback = this.a.e.get();
        if (callback != null) {
            callback.a();
        }
    }
}
