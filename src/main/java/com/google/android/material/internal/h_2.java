package com.google.android.material.internal;

import android.view.View;

class h_2 extends androidx.core.view.AccessibilityDelegateCompat {
    final NavigationMenuItemView d;

    h_2(NavigationMenuItemView navigationMenuItemView) {
        this.d = navigationMenuItemView;
    }

    @Override // AccessibilityDelegateCompat
    public void onInitializeAccessibilityNodeInfo(View view, androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        // Runs after super, so the default node info is filled in before checkable is added.
        info.setCheckable(this.d.checkable);
    }
}
