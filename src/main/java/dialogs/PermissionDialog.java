/*
 * A two-button explanation dialog built in onCreate. Both buttons dismiss it, and the allow button
 * then calls requestOverlayPermission on the context it was given.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.activities.MainActivity;

/**
 * Explains why the control center needs overlay and write-settings access. "Allow" opens the
 * system screens again through the settings screen, which checks the result.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be a MainActivity for the allow button to work, because onClick casts it.
     */
    private final Context context;

    public PermissionDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        findViewById(R.id.permission_allow_button).setOnClickListener(this);
        findViewById(R.id.permission_cancel_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // dismiss runs first, so the dialog is already gone when the permission screens open.
        if (v.getId() == R.id.permission_allow_button) {
            ((MainActivity) context).requestOverlayPermission();
        }
    }
}
