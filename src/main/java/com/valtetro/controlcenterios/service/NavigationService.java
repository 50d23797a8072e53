package com.valtetro.controlcenterios.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class NavigationService extends AccessibilityService {
    public static NavigationService instance;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) { }

    @Override
    public void onInterrupt() { }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // instance stays null until the system connects this accessibility service, and is
        // cleared when the service is destroyed.
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
