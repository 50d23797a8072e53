/*
 * Touch listener for a row's drag handle. On a finger-down event it passes its stored view holder
 * to the adapter's dragHelper through onItemClear. It then returns false, so the touch is not
 * consumed and the handle's other touch handling still runs.
 */
package adapters;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MotionEventCompat;

class DragTouchListener implements View.OnTouchListener {
    final ControlCenterAdapter adapter;
    final RecyclerView.ViewHolder holder;

    DragTouchListener(ControlCenterAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            adapter.dragHelper.onItemClear(holder);
        }

        return false;
    }
}
