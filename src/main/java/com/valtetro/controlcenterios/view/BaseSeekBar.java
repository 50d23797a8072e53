/*
 * A vertical slider: progress runs from zero at the bottom of the padded area to max at its top,
 * and a thumb drawable is placed by that fraction. Touch, key and size events all end in
 * setProgress or positionThumb, and onProgressRefresh, which overrides the superclass hook, moves
 * the thumb vertically while keeping the horizontal bounds that onSizeChanged chose. Touch
 * positions snap down to multiples of ten. Each touch-down queues a message that fires the
 * long-press listener after the system long-press delay, unless later movement past an 8 dp slop,
 * release or cancel removes it first. Subclasses hook in through onStartTrackingTouch,
 * onStopTrackingTouch and onKeyProgressChanged.
 */
package com.valtetro.controlcenterios.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.valtetro.controlcenterios.R;

import utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class BaseSeekBar extends AbsProgressBar {
    /**
     * Delay between a touch-down and the long-press message; multiplying by 1.0 leaves the system
     * value unchanged.
     */
    private static final int longPressTimeout = (int) (ViewConfiguration.getLongPressTimeout() * 1.0F);
    /**
     * Fraction of full opacity given to the progress drawable while disabled; read from the theme,
     * with 0.5 as the default.
     */
    private float disabledAlpha;

    public BaseSeekBar(Context context) {
        super(context);
    }

    // 拖动时禁止父View拦截touch事件
    private void disallowParentIntercept() {
        ViewParent parent = viewParent;
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            // Enabled shows the drawable opaque; disabled scales its alpha, so 0.5 gives (int)
            // 127.5 = 127.
            progressDrawable.setAlpha(isEnabled() ? 255 : (int) (disabledAlpha * 255));
        }

        // Only a stateful thumb receives the view's state, so its pressed or disabled look follows
        // setPressed and setEnabled.
        if (thumb != null && thumb.isStateful()) {
            thumb.setState(getDrawableState());
        }
    }

    /**
     * Empty hook, called after each key step that changed progress; subclasses override it.
     */
    void onKeyProgressChanged() {
    }

    public int getKeyProgressIncrement() {
        return keyProgressIncrement;
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (thumb != null) {
            // save and restore keep the translation from shifting anything drawn after the thumb.
            canvas.save();

            // Thumb bounds are relative to the padded content. Shifting up by thumbOffset lets the
            // thumb overhang the ends of the track, and the default half-height offset centres it
            // on the track end at 0 and at max.
            canvas.translate(paddingLeft,
                    paddingTop - thumbOffset);

            thumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Down lowers and up raises progress by keyProgressIncrement, but only while progress is
        // not already at 0 or at max. At a bound the key is handed to super instead of being
        // consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                final int progress = getProgress();
                if (progress > 0) {
                    setProgress(progress - keyProgressIncrement, true);
                    onKeyProgressChanged();
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                final int progress = getProgress();
                if (progress < getMax()) {
                    setProgress(progress + keyProgressIncrement, true);
                    onKeyProgressChanged();
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawable();

        int dw = 0;
        int dh = 0;

        // Width is the drawable's intrinsic width clamped to minWidth..maxWidth, then widened to
        // the thumb: a drawable of 4, min 2, max 48 and thumb 24 gives 24. Height ignores the
        // thumb. With no drawable, only the padding is requested.
        final int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        if (d != null) {

            int drawableWidth = d.getIntrinsicWidth();
            dw = Math.max(minWidth, Math.min(maxWidth, drawableWidth));
            dw = Math.max(thumbWidth, dw);

            int drawableHeight = d.getIntrinsicHeight();
            dh = Math.max(minHeight, Math.min(maxHeight, drawableHeight));
        }
        dw += paddingLeft + paddingRight;
        dh += paddingTop + paddingBottom;

        // resolveSize lets an exact or at-most parent spec override the wanted size.
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Drawable progressDrawable = getCurrentDrawable();

        Drawable thumb = this.thumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();

        // The track is never wider than maxWidth, even when the content area is wider.
        int trackWidth = Math.min(maxWidth,
                w - paddingRight - paddingLeft);

        int max = getMax();
        // Fraction of max already reached; it is 0 when max is 0, which avoids dividing by zero.
        float scale = max > 0 ? (float) getProgress() / (float) max : 0;

        // A thumb wider than the track is shifted left by half the excess, and the progress
        // drawable is inset by that amount on both sides.
        if (thumbWidth > trackWidth) {
            int gapForCenteringTrack = (thumbWidth - trackWidth) / 2;

            if (thumb != null) {
                positionThumb(h, thumb, scale, gapForCenteringTrack * -1);
            }
            if (progressDrawable != null) {
                progressDrawable.setBounds(gapForCenteringTrack, 0,
                        w - paddingRight - paddingLeft - gapForCenteringTrack,
                        h - paddingBottom - paddingTop);
            }
        } else {
            if (progressDrawable != null) {
                progressDrawable.setBounds(0, 0, w - paddingRight - paddingLeft,
                        h - paddingBottom - paddingTop);
            }
            // Otherwise the thumb is centred on the track: with content 40 px, maxWidth 48 and
            // thumb 24, the gap is (40 - 24) / 2 = 8, so the thumb spans 8..32.
            int gapForCenteringTrack = (trackWidth - thumbWidth) / 2;
            if (thumb != null) {
                positionThumb(h, thumb, scale, gapForCenteringTrack);
            }
        }
    }

    /**
     * Turns a touch into progress counted from the bottom. y is flipped so that 0 is the bottom
     * edge; touches inside the bottom padding give 0, and touches inside the top padding give max.
     */
    private void moveThumbTo(MotionEvent event) {
        final int height = getHeight();
        final int range = height - paddingTop - paddingBottom;
        final int y = height - (int) event.getY();

        float base = 0;
        float progress;
        if (y < paddingBottom) {
            progress = 0.0f;
        } else if (y > height - paddingTop) {

            progress = 1.0f;
        } else {
            // touchOffset is added in progress units, and only for touches between the paddings.
            base = touchOffset;
            // For example, height 200 with padding 10 and 10 and a touch at 110 gives y = 90,
            // offset 80 and progress 80 / 180 ≈ 0.444.
            float offset = y - paddingBottom;
            progress = (offset / (float) range);
        }
        // Snap to multiples of 10
        final int refreshedProgress = (int) ((base + progress * getMax()) / 10) * 10;

        // With max 100 and touchOffset 0 that is 44.4, then /10 = 4.44, cut to 4, giving 40. At
        // the top, a max of 95 gives 9.5, cut to 9, giving 90, so max itself is reached only when
        // it is a multiple of ten.
        setProgress(refreshedProgress, true);
    }

    float touchOffset;
    private int keyProgressIncrement = 1;
    private boolean dragging;
    /**
     * Set once the finger passes the slop or a long press fires; from the next move on, the
     * pending long press is removed.
     */
    private boolean moved;
    boolean touchEnabled = true;
    private BaseSeekBar.OnLongPressListener longPressListener;
    private LongPressHandler longPressHandler;
    private float touchRawX;
    private float touchRawY;
    private float downX;
    private float downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is disabled or touchEnabled is cleared, the event is left unconsumed.
        if (!touchEnabled || !isEnabled()) {
            return false;
        }

        // Raw screen coordinates are used for the slop test, so they do not depend on the view's
        // own position during the gesture.
        touchRawX = event.getRawX();
        touchRawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                moveThumbTo(event);

                downX = touchRawX;
                downY = touchRawY;
                moved = false;
                dragging = false;
                // Any long press left from an earlier gesture is dropped before a new one is timed
                // from this down.
                longPressHandler.removeMessages(0);
                longPressHandler.sendEmptyMessageDelayed(0, longPressTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumbTo(event);

                // Called on every move, so a scrolling parent cannot take over the drag.
                disallowParentIntercept();

                // Checked before the slop test, so the move that first crosses the slop only sets
                // moved; the pending long press is removed on the move after it.
                if (moved) {
                    dragging = false;
                    longPressHandler.removeMessages(0);
                }

                // The slop is 8 dp converted to pixels for this display.
                float touchSlop = DisplayUtils.dpToPx(getContext(), 8);
                if (moved
                        || Math.abs(touchRawX - downX) >= touchSlop || Math
                        .abs(touchRawY - downY) >= touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                moveThumbTo(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                dragging = false;
                longPressHandler.removeMessages(0);
                break;

            // Unlike UP, cancel does not move the thumb to the last event, so progress stays where
            // the last move left it.
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);

                invalidate();
                dragging = false;
                longPressHandler.removeMessages(0);
                break;
        }
        // Every action is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setKeyProgressIncrement(int increment) {
        // A negative step is stored as its absolute value. Zero is stored as is, and setMax later
        // replaces it.
        if (increment < 0)
            increment = -increment;
        keyProgressIncrement = increment;
    }

    @Override
    public synchronized void setMax(int max) {
        // super.setMax runs first, so the checks below read the new max.
        super.setMax(max);
        // The zero test also keeps the division from throwing. Steps finer than max/20 are
        // coarsened: max 100 with step 1 gives 100 > 20, so the step becomes round(5) = 5; max 30
        // gives round(1.5) = 2.
        if (keyProgressIncrement == 0
                || getMax() / keyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1,
                    Math.round((float) getMax() / 20)));
        }
    }

    public void setOnLongPressListener(BaseSeekBar.OnLongPressListener listener) {
        longPressListener = listener;
    }

    public void setThumb(Drawable thumb) {
        // The callback routes the thumb's invalidations to this view, and verifyDrawable accepts
        // them. A new thumb resets thumbOffset to half its height, while a null thumb keeps the
        // old offset. The thumb's bounds are set later, by onSizeChanged or onProgressRefresh.
        if (thumb != null) {
            thumb.setCallback(this);
            thumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        this.thumb = thumb;
        invalidate();
    }

    public void setThumbOffset(int thumbOffset) {
        this.thumbOffset = thumbOffset;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the thumb lets its invalidation and animation callbacks redraw this view.
        return who == thumb || super.verifyDrawable(who);
    }

    private void positionThumb(int h, Drawable thumb, float scale, int offset) {
        // Only the y-value of the thumb depends on the scale; with
        // Integer.MIN_VALUE the current left and right bounds are kept
        int available = h - paddingTop - paddingBottom;
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();

        // The top runs from 0 at scale 1 to available - thumbHeight + 2*thumbOffset at scale 0.
        // With available 180, height 20 and offset 10, scale 0 gives 180; after onDraw shifts it
        // up by 10, the thumb spans 170..190, centred on the bottom of the content.
        int thumbTop = (int) ((1 - scale) * (available - thumbHeight + 2 * thumbOffset));

        int left = 0;
        int right = 0;
        if (offset == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            left = oldBounds.left;
            right = oldBounds.right;
        } else {
            left = offset;
            right = left + thumbWidth;
        }

        thumb.setBounds(left, thumbTop, right, thumbTop + thumbHeight);
    }

    /**
     * Drawn over the progress drawable in onDraw. When it is null, no thumb is measured, placed or
     * drawn.
     */
    private Drawable thumb;
    /**
     * Pixels the thumb is drawn above its computed top; this defaults to half the thumb height.
     */
    private int thumbOffset;

    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The handler is built on the constructing thread, and that thread's looper runs its
        // long-press messages.
        longPressHandler = new LongPressHandler(this);

        // Thumb from SeekBar attrs
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SeekBar,
                defStyle, 0);
        // setThumb runs first so a missing offset keeps half the thumb height.
        setThumb(array.getDrawable(R.styleable.SeekBar_android_thumb));
        setThumbOffset(array.getDimensionPixelOffset(R.styleable.SeekBar_android_thumbOffset,
                getThumbOffset()));
        array.recycle();
        // Disabled alpha from Theme attrs
        array = context.obtainStyledAttributes(attrs, R.styleable.Theme, 0, 0);
        disabledAlpha = array.getFloat(R.styleable.Theme_android_disabledAlpha, 0.5f);
        array.recycle();

    }

    /**
     * Called from the handler's message once the long-press delay has passed after a touch-down
     * with no movement cancelling it.
     */
    public interface OnLongPressListener {
        public void onLongPress(BaseSeekBar v);
    }

    /**
     * Empty hook, run on touch-down before the thumb moves.
     */
    void onStartTrackingTouch() {
    }

    void onStopTrackingTouch() {

        // Integer division rounds down to a multiple of ten, so 47 becomes 40.
        final int aligned = (getProgress() / 10) * 10;
        setProgress(aligned);

        refreshDrawableState();

        System.out.println(getProgress());
    }

    /**
     * Static, and holding only a weak reference, so a queued message does not keep the seek bar
     * reachable. If the seek bar has been collected, its pending messages are simply dropped.
     */
    static class LongPressHandler extends Handler {
        private WeakReference<BaseSeekBar> owner;

        LongPressHandler(BaseSeekBar owner) {
            this.owner = new WeakReference<BaseSeekBar>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseSeekBar seekBar = owner.get();
            if (seekBar == null) {
                removeMessages(0);
            } else {
                // A long press counts as movement, so later moves take the moved branch in
                // onTouchEvent.
                seekBar.moved = true;
                seekBar.dragging = false;
                if (seekBar.longPressListener != null) {
                    seekBar.longPressListener.onLongPress(seekBar);
                }
            }
        }
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable thumb = this.thumb;
        if (thumb != null) {
            // Keep the thumb's left and right, move it vertically
            positionThumb(getHeight(), thumb, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }
}
