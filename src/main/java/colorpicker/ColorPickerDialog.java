/*
 * Dialog built around a HoloColorPicker wheel. onCreate loads the layout, links the
 * saturation/value bar and shows the starting colour. onClick closes the dialog and, for OK only,
 * reports the wheel's current colour to the listener.
 */
package colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.valtetro.controlcenterios.R;

/**
 * Colour wheel (HoloColorPicker) with a saturation/value bar, opened on a given colour. "OK" hands
 * the picked colour to the listener once; "Cancel" closes without a change.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {
    private final int initialColor;
    private final ColorPicker.OnColorSelectedListener listener;
    private ColorPicker picker;

    public ColorPickerDialog(Context context, int initialColor, ColorPicker.OnColorSelectedListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because the platform rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_color_picker);
        picker = findViewById(R.id.color_picker);
        picker.addSVBar(findViewById(R.id.color_svbar));
        picker.setColor(initialColor);
        // The old half of the centre keeps the starting colour, so it can be compared with the new
        // pick.
        picker.setOldCenterColor(initialColor);
        findViewById(R.id.color_ok_button).setOnClickListener(this);
        findViewById(R.id.color_cancel_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog. Only the OK id reaches the listener, with the colour the
        // wheel holds at the moment of the tap.
        dismiss();
        if (v.getId() == R.id.color_ok_button) {
            listener.onColorSelected(picker.getColor());
        }
    }
}
