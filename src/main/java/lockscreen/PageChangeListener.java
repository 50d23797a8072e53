/*
 * Finishes the lock screen when the pager lands on page 0; the scroll and state callbacks do
 * nothing.
 */
package lockscreen;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener
{
    final LockScreenActivity activity;
    boolean scrolled;
    
    PageChangeListener(final LockScreenActivity activity) {
        super();
        this.activity = activity;
        this.scrolled = false;
    }
    
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }
    
    // Closes the screen when called with 0.
    @Override
    public void onPageSelected(final int position) {
        // Fires whether page 0 is reached by a swipe or by code, since both change the selected
        // page.
        if (position == 0) {
            this.activity.closeScreen();
        }
    }
    
    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
