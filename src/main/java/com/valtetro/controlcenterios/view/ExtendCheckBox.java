/*
 * Check box that shows one of two tinted icons as its button, chosen by its checked state. Each
 * constructor loads and tints both icons after the superclass has finished. setChecked swaps the
 * icon before passing the state on, so the shown icon matches every later state change.
 */
package com.valtetro.controlcenterios.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.valtetro.controlcenterios.R;

public class ExtendCheckBox extends CheckBox {

    private Drawable checkedDrawable, uncheckedDrawable;

    public ExtendCheckBox(Context context) {
        super(context);
        applyDrawables(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDrawables(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDrawables(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtendCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyDrawables(context);
    }

    private void applyDrawables(Context context) {

        checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_selected);
        uncheckedDrawable = ContextCompat.getDrawable(context,
                R.drawable.ic_unselected);

        // SRC_ATOP recolours the icon's opaque pixels with the colour and keeps its transparent
        // ones.
        checkedDrawable.setColorFilter(getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP);
        uncheckedDrawable.setColorFilter(getResources().getColor(R.color.gray_text),
                PorterDuff.Mode.SRC_ATOP);
        setButtonDrawable(checkedDrawable);
        // Keeps the checked state read from the layout and shows its drawable, replacing the
        // checked drawable set just above when unchecked.
        setChecked(isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        // If this runs before applyDrawables has assigned the fields, they are still null and no
        // icon is set; the call at the end of applyDrawables then sets the right one.
        if (checked) {
            setButtonDrawable(checkedDrawable);
        } else {
            setButtonDrawable(uncheckedDrawable);
        }
        super.setChecked(checked);
    }
}
