/*
 * Floating record menu driven by one touch listener. A press restores full opacity and cancels any
 * pending dim, and a move drags the window. A release either snaps a drag to the nearer side or
 * turns a tap into a call on MenuItemListener. Drags and long presses are known only through
 * onMoveAccepted and onLongPress, registered with the superclass, which set flags read on release.
 * In RECORDING, a release or a state change posts hideTask after HIDE_DELAY.
 */
package com.valtetro.controlcenterios.screenrecording.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valtetro.controlcenterios.R;

import app.ui.DraggableFloatView;
import recording.RecordingState;

/**
 * The recorder's floating menu: a DraggableFloatView that routes a tap on the record button or on
 * the quit controls to its MenuItemListener, can be dragged and then snaps to the nearer side, and
 * dims to dimmedAlpha while a recording runs.
 */
public class FloatingMenuView extends DraggableFloatView implements View.OnTouchListener,
        DraggableFloatView.OnMoveAcceptedListener, DraggableFloatView.OnLongPressListener {

    public interface MenuItemListener {
        void onQuitClicked(FloatingMenuView overlay);

        void onRecordClicked(FloatingMenuView overlay);
    }

    /** The window alpha while the menu is dimmed during a recording. */
    float dimmedAlpha = 0.5f;
    /**
     * Milliseconds: the menu dims 2 s after a release or a switch to RECORDING, and a snap lasts
     * 200 ms.
     */
    private static final long HIDE_DELAY = 2000L;
    private static final long SNAP_DURATION = 200L;

    private MenuItemListener itemListener;
    private RecordingState recordingState = RecordingState.STOPPED;
    /**
     * The handler is created on the constructing thread's looper, and hideTask is posted and
     * removed only through it.
     */
    private final Handler handler = new Handler();
    private final Runnable hideTask = new HideViewTask(this);
    /**
     * Both flags are reset on every ACTION_DOWN, so the previous gesture never affects the next.
     */
    private boolean dragging, longPressed;
    /**
     * These hold the window and pointer positions at ACTION_DOWN, and each move is measured from
     * them rather than from the last move.
     */
    private int downX, downY;
    private float downRawX, downRawY;

    public FloatingMenuView(Context context) {
        super(context);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setOnTouchListener(this);
        setOnMoveAcceptedListener(this);
        setOnLongPressListener(this);
    }

    public void setOnItemClickListener(MenuItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * While recording the menu dims after a short delay; otherwise it stays fully visible.
     */
    public void setRecordingState(RecordingState state) {
        this.recordingState = state;
        if (state == RecordingState.RECORDING) {
            scheduleHide();
        } else {
            handler.removeCallbacks(hideTask);
            setWindowAlpha(1.0f);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                longPressed = false;
                downX = layoutParams.x;
                downY = layoutParams.y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // A touch cancels a pending dim and shows the menu fully; the release schedules
                // the dim again while recording.
                handler.removeCallbacks(hideTask);
                setWindowAlpha(1.0f);
                break;
            case MotionEvent.ACTION_MOVE:
                // The gravity is BOTTOM|LEFT, so y grows upward while rawY grows downward.
                layoutParams.x = downX + (int) (event.getRawX() - downRawX);
                // For example, with the window at x 100, y 300 and the finger moving 30 right and
                // 40 down, x becomes 130 and y becomes 260.
                layoutParams.y = downY - (int) (event.getRawY() - downRawY);
                updateWindow();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    snapToSide();
                } else if (!longPressed && event.getAction() == MotionEvent.ACTION_UP) {
                    // getX and getY are relative to this view, the same frame into which isInside
                    // converts its items.
                    dispatchItemClick(event.getX(), event.getY());
                }
                if (recordingState == RecordingState.RECORDING) {
                    scheduleHide();
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onMoveAccepted(MotionEvent motionEvent) {
        dragging = true;
    }

    /** A long press is not a tap: the release after it does not click a menu item. */
    @Override
    public void onLongPress(DraggableFloatView floatView) {
        longPressed = true;
    }

    private void dispatchItemClick(float x, float y) {
        if (itemListener == null) {
            return;
        }
        // The record button is tested first, so it wins where it overlaps controlLayout, and a tap
        // on neither does nothing.
        if (isInside(findViewById(R.id.recordButton), x, y)) {
            itemListener.onRecordClicked(this);
        } else if (isInside(findViewById(R.id.controlLayout), x, y)) {
            itemListener.onQuitClicked(this);
        }
    }

    private boolean isInside(View item, float x, float y) {
        // A missing item, or one that is not shown, never matches.
        if (item == null || !item.isShown()) {
            return false;
        }
        Rect bounds = new Rect();
        item.getDrawingRect(bounds);
        // This converts the item's own rect into this view's coordinates through its parents.
        offsetDescendantRectToMyCoords(item, bounds);
        return bounds.contains((int) x, (int) y);
    }

    /**
     * Moves the menu to the nearer left or right edge and back inside the screen height.
     */
    private void snapToSide() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Taking the max with 0 keeps the limits non-negative when the menu is larger than the
        // screen.
        int maxX = Math.max(0, metrics.widthPixels - getWidth());
        int maxY = Math.max(0, metrics.heightPixels - getHeight());
        // The menu's centre is compared with the screen's. On a 1080-pixel screen with a 100-pixel
        // menu, x 400 (centre 450) goes to 0, while x 600 (centre 650) goes to 980.
        int targetX = layoutParams.x + getWidth() / 2 < metrics.widthPixels / 2 ? 0 : maxX;
        // y is clamped into 0..maxY, so a y of -20 becomes 0.
        int targetY = Math.min(Math.max(layoutParams.y, 0), maxY);

        ValueAnimator horizontal = ValueAnimator.ofInt(layoutParams.x, targetX);
        horizontal.addUpdateListener(new HorizontalAnimationListener(this));
        horizontal.setDuration(SNAP_DURATION);
        horizontal.start();
        // The horizontal animation always runs, even when x is already at its target; the vertical
        // one runs only when y must change.
        if (targetY != layoutParams.y) {
            ValueAnimator vertical = ValueAnimator.ofInt(layoutParams.y, targetY);
            vertical.addUpdateListener(new VerticalAnimationListener(this));
            vertical.setDuration(SNAP_DURATION);
            vertical.start();
        }
    }

    private void scheduleHide() {
        // Removing the task first restarts the delay instead of queuing a second dim.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, HIDE_DELAY);
    }

    private void setWindowAlpha(float alpha) {
        layoutParams.alpha = alpha;
        updateWindow();
    }

    private void updateWindow() {
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (IllegalArgumentException e) {
            // not attached to the window manager (yet)
        }
    }
}
