package com.google.android.material.internal;

import android.graphics.Typeface;

class k_2 extends Ua.h_2 {
    final l_2 a;

    k_2(l_2 helper) {
        this.a = helper;
    }

    @Override // Ua.h_2
    public void a(Typeface typeface, boolean z) {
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

    @Override // Ua.h_2
    public void a(int i) {
        // Marks the cached width stale, then notifies the callback if it is still alive.
        this.a.d = true;
        l_2.a_2 callback = this.a.e.get();
        if (callback != null) {
            callback.a();
        }
    }
}
