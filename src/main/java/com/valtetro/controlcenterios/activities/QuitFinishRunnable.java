/*
 * Runnable that finishes the QuitActivity given to its constructor when it runs.
 */
package com.valtetro.controlcenterios.activities;

class QuitFinishRunnable implements Runnable {
    final QuitActivity quitActivity;

    QuitFinishRunnable(QuitActivity activity) {
        quitActivity = activity;
    }

    @Override
    public void run() {
        quitActivity.finish();
    }
}
