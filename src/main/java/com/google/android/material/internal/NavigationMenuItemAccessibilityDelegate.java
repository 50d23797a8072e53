/*
 * Accessibility delegate for a navigation menu item view that reports the item's checkable flag in
 * its node info.
 */
package com.google.android.material.internal;

import android.view.View;

class NavigationMenuItemAccessibilityDelegate extends androidx.core.view.AccessibilityDelegateCompat {
    /**
     * The flag is read from the view each time node info is built, so later changes to checkable
     * are picked up.
     */
    final NavigationMenuItemView itemView;

    NavigationMenuItemAccessibilityDelegate(NavigationMenuItemView navigationMenuItemView) {
        this.itemView = navigationMenuItemView;
    }

    @Override // AccessibilityDelegateCompat
    public void onInitializeAccessibilityNodeInfo(View view, androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        // Runs after super, so the default node info is filled in before checkable is added.
        info.setCheckable(this.itemView.checkable);
    }
}
