/*
 * An AlertDialog that listens to both of its own buttons; only the positive button acts, by
 * finishing the activity passed in.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valtetro.controlcenterios.R;

/**
 * Asks before leaving the background screen without applying the picked image. "Yes" closes the
 * screen; "No" stays on it.
 */
public class ExitConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * Kept separately because Dialog.getContext() returns a themed wrapper, not the activity
     * itself.
     */
    private final Activity activity;

    public ExitConfirmDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setTitle(R.string.exit_confirm_title);
        setMessage(activity.getString(R.string.exit_confirm_message));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.yes), this);
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.no), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button needs no branch, because an AlertDialog button closes the dialog
        // after its listener runs.
        if (which == BUTTON_POSITIVE) {
            activity.finish();
        }
    }
}
