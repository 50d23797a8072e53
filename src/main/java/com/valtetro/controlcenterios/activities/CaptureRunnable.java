/*
 * Runnable that, when run, calls startCapture on the ScreenCaptureActivity passed to its
 * constructor.
 */
package com.valtetro.controlcenterios.activities;

class CaptureRunnable implements Runnable {
    final ScreenCaptureActivity captureActivity;

    CaptureRunnable(ScreenCaptureActivity activity) {
        captureActivity = activity;
    }

    @Override
    public void run() {
        captureActivity.startCapture();
    }
}
