/*
 * Runs a floating overlay window that the user can drag around the screen, and handles its taps,
 * long presses and snapping to an edge. dispatchTouchEvent records where a gesture starts and arms
 * a delayed message on LongPressHandler. Once the finger passes an 8 dp threshold, it hands the
 * position derived from the touch to MoveAnimator, whose frames write layoutParams and push them
 * through windowManager. layoutParams, screenBounds and dragBounds are shared state: updateLayout
 * recomputes the bounds from display metrics, applyStyle and setWindowSize size and place the
 * window, and snapToEdge with moveTo clamp a final position into dragBounds. Window y counts up
 * from the bottom edge because the gravity is BOTTOM | LEFT.
 */
package app.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valtetro.controlcenterios.R;

import utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DraggableFloatView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {

    /**
     * 1.5 times the system long-press timeout, so a 500 ms timeout gives 750 ms before
     * LongPressHandler fires.
     */
    private static final int LONG_PRESS_DELAY = (int) (ViewConfiguration.getLongPressTimeout() * 1.5f);
    ImageView settingButton;
    float scale = 1.0f;
    /** Resting opacity set by applyStyle; HideRunnable puts the window back to it. */
    float visibleAlpha = 1.0f;
    public final WindowManager windowManager;
    /**
     * setWindowSize, updateLayout, moveTo and MoveAnimator all write x and y here and then call
     * updateViewLayout, so the last writer decides where the window sits.
     */
    public final WindowManager.LayoutParams layoutParams;
    private final MoveAnimator animationHandler;
    private final LongPressHandler longPressHandler;
    /**
     * MoveAnimator clamps drag targets to the wider screenBounds, and moveTo clamps snap targets
     * to dragBounds. Both stay empty until updateLayout first runs.
     */
    private final Rect screenBounds, dragBounds;
    /**
     * Handler() binds to the looper of the constructing thread, as do the two Handler subclasses,
     * so the view must be built on a looper thread.
     */
    private Handler handler;
    private View.OnTouchListener touchListener;
    private OnMoveAcceptedListener moveAcceptedListener;
    private OnLongPressListener longPressListener;
    private float shape;
    private int anchorX;
    private int anchorY;
    /**
     * Placement chosen by applyStyle (see setWindowSize for the three values) and read again by
     * updateLayout whenever the bounds are recomputed.
     */
    private int positionMode;
    /**
     * rawX and rawY hold the latest screen coordinates seen by dispatchTouchEvent. downRawX and
     * downRawY hold where the gesture began, and moveTo resets them to 0.
     */
    private float rawX, rawY, downRawX, downRawY;
    /**
     * moved is set once the drag threshold is crossed or a long press fires, and it suppresses the
     * click on release. moveNotified limits onMoveAccepted to one call per gesture.
     */
    private boolean moved, moveNotified, longPressed, draggable;
    /**
     * Gap kept between the window and the screen edge. applyStyle can make it negative, which
     * places the window partly past the edge.
     */
    private int overMargin;
    private final TimeInterpolator interpolator;
    /**
     * Side that snapToEdge chose last: 2 for left or right, 3 or 4 for the vertical extremes of
     * dragBounds. moveTo reads it to pick the axis to animate, and directions 1 and 2 leave the
     * previous value in place.
     */
    private int edgeSide;
    /**
     * 0 snaps to the nearest side, 1 to the left, 2 to the right, and any other value keeps the
     * window where it was dropped.
     */
    private int moveDirection;
    private final int statusBarHeight;
    ValueAnimator animator;
    /**
     * Finger position inside the view at ACTION_DOWN, subtracted so the same point of the window
     * stays under the finger while dragging.
     */
    private float touchOffsetX, touchOffsetY;
    /**
     * Down time of the current gesture. Events that carry a different down time are swallowed
     * without moving or clicking.
     */
    private long downTime;
    private Context context;
    private List<Rect> exclusionRects = new ArrayList<>();
    private final DisplayMetrics metrics;
    private Runnable hideRunnable;
    private Dialog popup;

    public DraggableFloatView(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Default size from the bar dimensions, replaced later by applyStyle.
        layoutParams.width = (int) getResources().getDimension(R.dimen.floating_bar_length);
        layoutParams.height = (int) getResources().getDimension(R.dimen.floating_bar_thickness);

        if (DisplayUtils.isAtLeastOreo()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }
        // FLAG_LAYOUT_NO_LIMITS lets the window sit partly off screen, FLAG_NOT_TOUCH_MODAL passes
        // touches outside it to the windows behind, and FLAG_NOT_FOCUSABLE keeps key input away
        // from it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Bottom-left gravity makes x count from the left edge and y count up from the bottom
        // edge, which getYByTouch and the bounds rely on.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

        animationHandler = new MoveAnimator(this);
        longPressHandler = new LongPressHandler(this);
        interpolator = new LinearInterpolator();
        moveDirection = 0;
        screenBounds = new Rect();
        dragBounds = new Rect();

        // Get the height of the status bar
        Resources resources = context.getResources();
        // Looks up the platform status bar dimension by name. If it is missing, the height stays 0
        // and updateLayout reserves no space for a status bar.
        int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        if (statusBarHeightId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
        } else {
            statusBarHeight = 0;
        }

        handler = new Handler();
        hideRunnable = new HideRunnable(this);

        // Registered for the first pre-draw only, because onPreDraw removes it again.
        getViewTreeObserver().addOnPreDrawListener(this);
        setScale(1.0f);
    }

    /**
     * Window x that keeps the touch offset under the finger: rawX 500 with touchOffsetX 40 gives x
     * 460.
     */
    private int getXByTouch() {
        return (int) (rawX - touchOffsetX);
    }

    /**
     * Converts the finger's screen y, which counts from the top, into the window y, which counts
     * from the bottom. With heightPixels 2000, rawY 1500, touchOffsetY 20 and a view height of 60,
     * y is 2000 - (1480 + 60) = 460.
     */
    private int getYByTouch() {
        return (int) (metrics.heightPixels - (rawY - touchOffsetY + getHeight()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        rawX = event.getRawX();
        rawY = event.getRawY();

        int action = event.getAction();

        // A new gesture resets every flag for the gesture and re-arms the long press, dropping any
        // message left over from an earlier press.
        if (action == MotionEvent.ACTION_DOWN) {
            downRawX = rawX;
            downRawY = rawY;
            touchOffsetX = event.getX();
            touchOffsetY = event.getY();
            moved = false;
            moveNotified = false;
            longPressed = false;
            longPressHandler.removeMessages(0);
            longPressHandler.sendEmptyMessageDelayed(0, LONG_PRESS_DELAY);
            downTime = event.getDownTime();
        } else if (action == MotionEvent.ACTION_MOVE) {

            // longPressed is set only through setIsLongPressed. While it is true, moves are
            // swallowed and the window stays put.
            if (longPressed) {
                return true;
            }

            // A drag in progress cancels any pending long press.
            if (moved) {
                longPressed = false;
                longPressHandler.removeMessages(0);
            }

            // A move from another gesture is ignored.
            if (downTime != event.getDownTime()) {
                return true;
            }

            // 8 dp in pixels: at density 2.75 this is 22 px, and crossing it on either axis starts
            // the drag.
            float moveThreshold = metrics.density * 8;
            if (moved || Math.abs(rawX - downRawX) >= moveThreshold || Math.abs(rawY - downRawY) >= moveThreshold) {
                moved = true;
                // moveAcceptedListener is called without a null check, so it must be set before
                // the first drag.
                if (!moveNotified) {
                    moveAcceptedListener.onMoveAccepted(event);
                    moveNotified = true;
                }
                // Only updates the target; MoveAnimator's frames move the window toward it.
                animationHandler.setTarget(getXByTouch(), getYByTouch());
            } else {
                // Below the threshold the move is consumed and never reaches touchListener.
                return true;
            }

        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Copied before clearing so that the click check below still sees whether this gesture
            // was a long press.
            boolean longPressed = this.longPressed;
            this.longPressed = false;
            longPressHandler.removeMessages(0);
            if (downTime != event.getDownTime()) {
                return true;
            }
            // The view consumes every event without calling super, so children never get touches;
            // a tap clicks the view and then each child in turn.
            if (!moved && !longPressed) {
                performClick();
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    getChildAt(i).performClick();
                }
            }
        }

        // touchListener sees only the events that got past the early returns above.
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }

        // Always true, so the whole gesture stays with this view.
        return true;
    }

    float getShape() {
        return shape;
    }

    int getState() {
        // MoveAnimator mode: 0 follows the drag target, 1 centres on a point, and 2 (set by hide)
        // runs no frame.
        return animationHandler.getMode();
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return this.layoutParams;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change refreshes metrics and bounds on the assumption that the status
        // bar is showing.
        updateLayout(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the update listeners keeps a running animator from pushing layouts for a view
        // that is no longer attached.
        if (this.animator != null) {
            this.animator.removeAllUpdateListeners();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Refreshed on every draw so the exclusion rect follows the window as it moves.
        updateGestureExclusion();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            updateGestureExclusion();
        }
    }

    @Override
    public boolean onPreDraw() {
        // Runs once and unregisters; returning true lets that frame draw.
        getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The measured size changed, so the bounds that depend on width and height are recomputed.
        updateLayout(false);
    }

    void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setIsLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }

    public void setPopup(Dialog popup) {
        this.popup = popup;
    }

    void setMoveDirection(int direction) {
        // Any anchor other than Integer.MIN_VALUE forces direction 5, which snapToEdge treats as
        // staying in place. The anchor fields start at 0, so setAnchor must run first or the
        // direction is always forced.
        if (this.anchorX != Integer.MIN_VALUE || this.anchorY != Integer.MIN_VALUE) {
            this.moveDirection = 5;
            return;
        }

        this.moveDirection = direction;
    }

    public void setOnLongPressListener(OnLongPressListener l) {
        this.longPressListener = l;
    }

    public void setOnMoveAcceptedListener(OnMoveAcceptedListener l) {
        this.moveAcceptedListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.touchListener = l;
    }

    void setOverMargin(int px) {
        overMargin = px;
    }

    public void setPosition(int position) {
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScale(float scale) {
        // Up to KitKat the children are scaled one by one; later versions scale the whole view.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    public void setSettingButtonBackground(Drawable backgroundDrawable) {
        settingButton.setBackground(backgroundDrawable);
    }

    void setShape(float shape) {
        this.shape = shape;
    }

    @Override
    public void setVisibility(int visibility) {

        // Hiding also ends a drag in progress: a moved window is put at its snap position without
        // animation, and pending long-press and move messages are dropped.
        if (visibility != View.VISIBLE) {

            cancelLongPress();
            setScale(1.0f);
            if (moved) {
                snapToEdge(false);
            }

            animationHandler.removeMessages(MoveAnimator.MOVE_MESSAGE);
            longPressHandler.removeMessages(0);
        }
        super.setVisibility(visibility);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            setScale(1.0f);
            try {
                // addView throws if the view is already attached and removeView throws if it is
                // not; both failures are logged and ignored.
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each time the bar is shown, the auto-hide timer starts over.
            scheduleAutoHide();
        } else {
            setScale(1.0f);
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mode 0 places the window at bottom centre, its length along the width. Mode 1 is left-centre
     * and mode 2 is right-centre, their length along the height. In mode 0, widthPixels 1080 with
     * a length of 200 gives x = 440.
     */
    private void setWindowSize(int length, int thickness) {
        if (positionMode == 0) {

            layoutParams.width = length;
            layoutParams.height = thickness;
            layoutParams.x = (metrics.widthPixels - length) / 2;
            // y counts up from the bottom, so overMargin is the gap below the bar.
            layoutParams.y = overMargin;
        } else if (positionMode == 1) {

            layoutParams.width = thickness;
            layoutParams.height = length;
            layoutParams.x = overMargin;
            layoutParams.y = (metrics.heightPixels - length) / 2;

        } else if (positionMode == 2) {

            layoutParams.width = thickness;
            layoutParams.height = length;
            // On a 1080 px wide screen with thickness 40 and overMargin 10, x is 1080 - 40 - 10 =
            // 1030.
            layoutParams.x = metrics.widthPixels - thickness - overMargin;
            layoutParams.y = (metrics.heightPixels - length) / 2;
        }
    }

    private void cancelMoveAnimation() {
        // Only a started animator is cancelled and dropped; one that never started stays
        // referenced.
        if (this.animator != null && this.animator.isStarted()) {
            this.animator.cancel();
            this.animator = null;
        }
    }

    private void updateGestureExclusion() {
        Log.e("ControlCenter_FV", "updateGestureExclusion");
        // System gesture exclusion exists only from Android Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        // The list is reused, so it is cleared to hold only the current rect.
        exclusionRects.clear();

        Rect r = new Rect();
        // The view's visible area in screen coordinates becomes the single excluded rect.
        getGlobalVisibleRect(r);
        this.exclusionRects.add(r);

        DisplayUtils.setGestureExclusionRects(this, this.exclusionRects);
    }

    /**
     * fullScreen true keeps the status bar height inside the drag area. screenBounds lets the
     * drag target run one view size past each side and two heights on the top side of the rect.
     */
    public void updateLayout(boolean fullScreen) {
        Log.e("TEST", "updateViewLayout");
        cancelMoveAnimation();

        int lastHeight = this.metrics.heightPixels;
        int lastWidth = this.metrics.widthPixels;

        int originalPosX = dragBounds.width();
        int originalPosY = dragBounds.height();

        // Reads display metrics again, picking up the new width and height after a rotation.
        windowManager.getDefaultDisplay().getMetrics(this.metrics);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Read the current screen width/height
        int screenWidth = this.metrics.widthPixels;
        int screenHeight = this.metrics.heightPixels;

        screenBounds.set(-width, -height * 2, screenWidth + width, screenHeight + height);
        if (fullScreen) {
            // With a 1080 x 2340 screen, a 200 x 60 view, overMargin 20 and a 63 px status bar,
            // dragBounds is left -20, right 900, top 0 and bottom 2217, or 2280 when fullScreen.
            dragBounds.set(-overMargin, 0, screenWidth - width + overMargin, screenHeight - height);
        } else {
            dragBounds.set(-overMargin, 0, screenWidth - width + overMargin, screenHeight - statusBarHeight - height);
        }

        // Re-centres with the measured size rather than the styled length and thickness that
        // setWindowSize used.
        if (positionMode == 0) {

            layoutParams.x = (screenWidth - width) / 2;
            layoutParams.y = overMargin;
        } else if (positionMode == 1) {

            layoutParams.x = overMargin;
            layoutParams.y = (screenHeight - height) / 2;

        } else if (positionMode == 2) {

            layoutParams.x = screenWidth - width - overMargin;
            layoutParams.y = (screenHeight - height) / 2;
        }

        // Exceptions from updateViewLayout are dropped here without logging.
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Picks a resting point from the position derived from the touch, according to moveDirection,
     * and hands it to moveTo.
     */
    private void snapToEdge(boolean immediate) {
        int currentX = getXByTouch();
        int currentY = getYByTouch();

        Log.d("TEST", "t: " + dragBounds.top + " b: " + dragBounds.bottom);
        int edge;

        if (moveDirection == 0) {
            // Edge sides: 3 = bottom, 4 = top, 2 = left or right
            if (currentY > dragBounds.bottom - layoutParams.height) {
                edgeSide = 3;
                edge = dragBounds.bottom;
            } else if (currentY < layoutParams.height) {
                edgeSide = 4;
                edge = dragBounds.top;
            } else if (currentX > (metrics.widthPixels - getWidth()) / 2) {
                edgeSide = 2;
                edge = dragBounds.right;
            } else {
                edgeSide = 2;
                edge = dragBounds.left;
            }
            // Side snaps keep y and replace x; the other two cases keep x and replace y.
            moveTo(currentX, currentY, edgeSide == 2 ? edge : currentX, edgeSide == 2 ? currentY : edge, immediate);
            return;
            // Snap to the left
        } else if (moveDirection == 1) {
            edge = dragBounds.left;
            // Snap to the right
        } else if (moveDirection == 2) {
            edge = dragBounds.right;
            // Stay in the last touched location
        } else {
            moveTo(currentX, currentY, currentX, currentY, immediate);
            return;
        }

        moveTo(currentX, currentY, edge, currentY, immediate);
    }

    private void moveTo(int currentX, int currentY, int edgeX, int edgeY, boolean immediate) {
        Log.d("TEST", "Move: + " + edgeSide + " Cur: " + currentX + " " + currentY + " Goal: " + edgeX + " " + edgeY);
        // Targets are clamped into dragBounds, so a target x of -300 with dragBounds.left -20 ends
        // at -20.
        edgeX = Math.min(Math.max(dragBounds.left, edgeX), dragBounds.right);
        edgeY = Math.min(Math.max(dragBounds.top, edgeY), dragBounds.bottom);

        if (immediate) {

            // Only one axis animates. The fixed axis is written straight into layoutParams, and
            // the other runs from the current value to the target in 100 ms on a linear curve.
            if (edgeSide != 3 && edgeSide != 4) {
                layoutParams.y = edgeY;
                this.animator = ValueAnimator.ofInt(currentX, edgeX);
                this.animator.addUpdateListener(new MoveXUpdateListener(this));
            } else {
                layoutParams.x = edgeX;
                this.animator = ValueAnimator.ofInt(currentY, edgeY);
                this.animator.addUpdateListener(new MoveYUpdateListener(this));
            }

            this.animator.setDuration(100L);
            this.animator.setInterpolator(this.interpolator);
            this.animator.start();
            this.animator.addListener(new MoveAnimatorListener(this));
        } else {

            // Without animation, the window is updated only when the position actually changes.
            if (layoutParams.x != edgeX || layoutParams.y != edgeY) {
                layoutParams.x = edgeX;
                layoutParams.y = edgeY;
                windowManager.updateViewLayout(this, layoutParams);
            }
        }

        // Clears the gesture state so the next touch starts fresh and getXByTouch reads rawX with
        // no offset until the next ACTION_DOWN.
        touchOffsetX = 0;
        touchOffsetY = 0;
        downRawX = 0;
        downRawY = 0;
        moved = false;
    }

    void hide() {
        // Mode 2 matches neither branch of MoveAnimator.handleMessage, so the next frame message
        // posts no follow-up and the frame loop stops.
        animationHandler.setMode(2);
        setVisibility(View.GONE);
    }

    void setAnchor(int anchorX, int anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void scheduleAutoHide() {
        // Removing first means repeated calls leave a single pending hide, due 500 ms after the
        // latest call.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 500);
    }

    public void applyStyle(int widthPercent, int heightPercent, int marginPercent, final int alpha, final int location) {

        // alpha is a percentage, so 80 gives 0.8. heightPercent and widthPercent also scale their
        // dimensions as percentages.
        layoutParams.alpha = alpha / 100f;
        visibleAlpha = layoutParams.alpha;
        // With a 40 px thickness dimension and heightPercent 150, buttonSize is 60, and the
        // container adds the padding on both sides.
        int buttonSize = (int) (getResources().getDimension(R.dimen.floating_bar_thickness) * (heightPercent / 100f));
        int containerSize = buttonSize + DisplayUtils.dpToPx(context, context.getResources().getInteger(R.integer.floating_bar_padding) * 2);

        int barLength = (int) (getResources().getDimension(R.dimen.floating_bar_length) * (widthPercent / 100f));
        // overMargin starts negative, so the window's padding sits past the screen edge; the margin
        // (marginPercent, a percentage of the bar length) moves the bar in from the edge.
        overMargin = -DisplayUtils.dpToPx(context, context.getResources().getInteger(R.integer.floating_bar_padding))
                + (int) (getResources().getDimension(R.dimen.floating_bar_length) * (marginPercent / 100f));

        // positionMode must be set before setWindowSize, which reads it. For example, a padding of
        // 8 px, a bar length of 300 px and marginPercent 10 give overMargin -8 + 30 = 22.
        positionMode = location;

        setWindowSize(barLength, containerSize);

        // Fails and logs if the view is not attached yet; layoutParams keep the new values for a
        // later addView.
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once per gesture, with the move event that first crossed the drag threshold.
     */
    public interface OnMoveAcceptedListener {
        void onMoveAccepted(MotionEvent motionEvent);
    }

    /**
     * Called when a press is held past LONG_PRESS_DELAY without being released or turned into a
     * drag.
     */
    public interface OnLongPressListener {
        void onLongPress(DraggableFloatView floatView);
    }

    /**
     * Holds the view weakly so a pending message does not keep a discarded view alive; if the view
     * is gone, the queue is cleared.
     */
    static class LongPressHandler extends Handler {

        private WeakReference<DraggableFloatView> viewRef;

        LongPressHandler(DraggableFloatView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            DraggableFloatView view = viewRef.get();
            if (view == null) {
                removeMessages(0);
                return;
            }

            // Setting moved stops the later release from counting as a tap. longPressListener has
            // no null check and must be set.
            view.moved = true;
            view.longPressListener.onLongPress(view);
        }
    }

    /**
     * Frame loop driven by Handler messages: each message moves the window one step along
     * easeCurve over 300 ms and, while the mode is 0 or 1, posts the next frame 17 ms later.
     */
    static class MoveAnimator extends Handler {

        private static final int MOVE_MESSAGE = 1;
        private final WeakReference<DraggableFloatView> viewRef;
        /**
         * Set by setMode when the mode changes, so the next frame restarts the 300 ms curve from
         * the window's current position.
         */
        private boolean restartPending;
        private long startTime;
        private float startX;
        private float startY;
        private float targetX;
        private float targetY;
        private float centerX;
        private float centerY;
        private int fromMode = 0;
        private int mode = 0;

        MoveAnimator(DraggableFloatView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Maps time 0 to 1 onto distance 0 to 1 with an overshoot. The sine part rises from 0 to
         * about 1.1 near t 0.39 and is about 1.098 at t 0.4, where the quadratic part also starts
         * near 1.098 and eases back to exactly 1 at t 1.
         */
        private static float easeCurve(float time) {
            if (time <= 0.4) {
                // Curve up
                return (float) (0.55 * Math.sin(8.0564 * time - Math.PI / 2) + 0.55);
            } else {
                // Curve down
                return (float) (4 * Math.pow(0.417 * time - 0.341, 2) - 4 * Math.pow(0.417 - 0.341, 2) + 1.0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            DraggableFloatView view = viewRef.get();
            if (view == null) {
                removeMessages(MOVE_MESSAGE);
                return;
            }

            // msg.what carries the mode the frame was posted for; arg1 is 1 for a first frame and
            // 2 for each follow-up.
            int mode = msg.what;
            int frame = msg.arg1;

            WindowManager.LayoutParams layoutParams = view.layoutParams;
            WindowManager windowManager = view.windowManager;

            // A first frame with no pending restart sets startTime to 0, which puts timeDiff far
            // above 1 and sends the window straight to the target. A mode change instead restarts
            // timing from now.
            if (restartPending || frame == 1) {
                startTime = restartPending ? SystemClock.uptimeMillis() : 0;
                startX = layoutParams.x;
                startY = layoutParams.y;
                fromMode = mode;
                restartPending = false;
            }

            long currentTime = SystemClock.uptimeMillis();

            // Elapsed fraction of 300 ms, capped at 1, so 150 ms gives 0.5.
            float timeDiff = (currentTime - startTime) / 300f;
            float timePercent = Math.min(timeDiff, 1.0f);

            if (this.mode == 0) {
                float ease = easeCurve(timePercent);
                // With screenBounds.right at 1280, a target x of 1500 is held at 1280.
                int clampedTargetX = Math.min(Math.max(view.screenBounds.left, (int) targetX), view.screenBounds.right);
                int clampedTargetY = Math.min(Math.max(view.screenBounds.top, (int) targetY), view.screenBounds.bottom);
                // With startX 100, a target of 500 and ease 0.5, x becomes 300.
                layoutParams.x = (int) (startX + ease * (clampedTargetX - startX));
                layoutParams.y = (int) (startY + ease * (clampedTargetY - startY));
                try {
                    windowManager.updateViewLayout(view, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Schedules the next frame, about 60 per second; the loop keeps posting frames at
                // the target after timePercent reaches 1.
                sendMessageAtTime(newMessage(mode, 2), SystemClock.uptimeMillis() + 17);
            } else if (this.mode == 1) {

                float ease = easeCurve(timePercent);
                // Mode 1 centres the window on centerX and centerY by subtracting half its size on
                // each axis.
                float centerY = this.centerY - view.getHeight() / 2;
                layoutParams.x = (int) (startX + ease * (this.centerX - view.getWidth() / 2 - startX));
                layoutParams.y = (int) (startY + ease * (centerY - startY));
                try {
                    windowManager.updateViewLayout(view, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendMessageAtTime(newMessage(mode, 2), SystemClock.uptimeMillis() + 17);
            }
        }

        private static Message newMessage(int what, int arg1) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            return message;
        }

        void setTarget(float x, float y) {
            targetX = x;
            targetY = y;
        }

        void setMode(int mode) {
            if (this.mode != mode) {
                restartPending = true;
            }
            this.mode = mode;
        }

        int getMode() {
            return mode;
        }
    }
}
