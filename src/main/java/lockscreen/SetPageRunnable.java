/*
 * Moves the lock-screen pager to page 1 without animation when run.
 */
package lockscreen;

class SetPageRunnable implements Runnable
{
    final LockScreenActivity activity;
    
    SetPageRunnable(final LockScreenActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void run() {
        this.activity.pager.setCurrentItem(1, false);
    }
}
