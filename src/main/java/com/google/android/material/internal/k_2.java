package com.google.android.material.internal;

import android.graphics.Typeface;

class k_2 extends com.google.android.material.resources.TextAppearanceFontCallback {
    final l_2 a;

    k_2(l_2 helper) {
        this.a = helper;
    }

    @Override // TextAppearanceFontCallback
    public void onFontRetrieved(Typeface typeface, boolean z) {
        // When z is true, nothing is invalidated and no callback fires.
        if (z) {
            return;
        }
        this.a.d = true;
        l_2.a_2 callback = this.a.e.get();
        if (callback != null) {
            callback.a();
        }
    }

    @Override // TextAppearanceFontCallback
    public void onFontRetrievalFailed(int i) {
        // Marks the cached width stale, then notifies the callback if it is still alive.
        this.a.d = true;
        l_2.a_2 callback = this.a.e.get();
        if (callback != null) {
            callback.a();
        }
    }
}
