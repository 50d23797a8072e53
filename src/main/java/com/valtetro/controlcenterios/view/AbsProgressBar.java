/*
 * Keeps an integer progress within 0..max and turns it into a drawable level, so a clip drawable
 * shows the matching share of the bar. The constructor reads padding, size limits, drawable, max
 * and progress from the layout. Every later change to max or progress goes through a clamp and
 * then refreshProgress, which sets the level, calls the onProgressRefresh hook and invalidates.
 * The getters, setters and onDraw all synchronize on the view, so a draw never runs in the middle
 * of a setter.
 */
package com.valtetro.controlcenterios.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.valtetro.controlcenterios.R;

/**
 * Progress bar base for the vertical seek bars: holds progress and max, and draws the progress
 * drawable (a vertical clip that fills from the bottom) inside the padding.
 */
public class AbsProgressBar extends View {

    /**
     * Copied once in the constructor, so onDraw offsets by the layout's padding even if setPadding
     * is called later.
     */
    protected int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * Size limits in pixels from the layout; this class stores them but never measures with them
     * itself.
     */
    protected int minWidth, maxWidth, minHeight, maxHeight;
    /**
     * Cached parent; it stays null until the view is attached to a window.
     */
    protected ViewParent viewParent;

    private Drawable progressDrawable;
    private int progress;
    /**
     * Never negative; progress is always kept within 0..max.
     */
    private int max;

    public AbsProgressBar(Context context) {
        this(context, null);
    }

    public AbsProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Padding comes from the layout only; it is not changed later.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        // defStyle is passed as the default-style attribute, with no default style resource.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AbsProgressBar, defStyle, 0);
        // Same size defaults as the framework ProgressBar.
        minWidth = array.getDimensionPixelSize(R.styleable.AbsProgressBar_android_minWidth, 24);
        maxWidth = array.getDimensionPixelSize(R.styleable.AbsProgressBar_android_maxWidth, 48);
        minHeight = array.getDimensionPixelSize(R.styleable.AbsProgressBar_android_minHeight, 24);
        maxHeight = array.getDimensionPixelSize(R.styleable.AbsProgressBar_android_maxHeight, 48);
        setProgressDrawable(array.getDrawable(R.styleable.AbsProgressBar_android_progressDrawable));
        // The drawable is set first so the level reaches it. max must be set before progress
        // because max starts at 0, and setting progress first would clamp it to 0. With the
        // defaults, setMax(100) then setProgress(0) give scale 0 and level 0.
        setMax(array.getInt(R.styleable.AbsProgressBar_android_max, 100));
        // This calls onProgressRefresh during construction, before a subclass constructor body
        // runs, so an override sees its own fields still unset.
        setProgress(array.getInt(R.styleable.AbsProgressBar_android_progress, 0));
        // The TypedArray goes back to the pool and must not be read after this.
        array.recycle();
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    /**
     * Returns the same object as getProgressDrawable, since there is only one drawable.
     */
    public Drawable getCurrentDrawable() {
        return progressDrawable;
    }

    private void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        if (drawable != null) {
            // The callback lets the drawable ask this view to redraw, and verifyDrawable accepts
            // that request.
            drawable.setCallback(this);
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0, and the max > 0 guard in refreshProgress then gives scale 0.
        if (max < 0) {
            max = 0;
        }
        this.max = max;
        // Lowering max pulls progress down with it. For example, progress 80 with a new max of 50
        // becomes 50.
        if (progress > max) {
            progress = max;
        }
        // A change of max is always reported with fromUser false.
        refreshProgress(false);
    }

    /**
     * Set from code: the bar and thumb move, but onProgressRefresh reports fromUser false.
     */
    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps to 0..max, stores the value and refreshes the drawable and the subclass hook.
     */
    synchronized void setProgress(int progress, boolean fromUser) {
        // This method is package-private so same-package subclasses can pass fromUser true. With
        // max 100, -5 becomes 0 and 120 becomes 100.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        refreshProgress(fromUser);
    }

    private void refreshProgress(boolean fromUser) {
        // Example: progress 30 with max 200 gives scale 0.15 and level 1500 out of 10000. Max 0
        // gives scale 0, so nothing is divided by zero.
        float scale = max > 0 ? (float) progress / (float) max : 0;
        if (progressDrawable != null) {
            // A clip drawable shows level / 10000 of itself.
            progressDrawable.setLevel((int) (scale * 10000));
        }
        // The hook runs even when progress did not change and when no drawable is set.
        onProgressRefresh(scale, fromUser);
        invalidate();
    }

    /**
     * Hook called after every progress change with progress / max.
     */
    void onProgressRefresh(float scale, boolean fromUser) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stored for subclasses, because getParent only returns the parent once the view is
        // attached.
        viewParent = getParent();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Passes the view's states, such as pressed or focused, to a state-list drawable so it can
        // change its look.
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidations requested by the progress drawable would be ignored.
        return who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable != null) {
            canvas.save();
            // Shifts the canvas by the left and top padding so the drawable's bounds are relative
            // to the content area. The save and restore keep the shift off anything drawn later.
            canvas.translate(paddingLeft, paddingTop);
            progressDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
