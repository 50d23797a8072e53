/*
 * A rating prompt that sets up its layout and shows itself from the constructor, so callers only
 * construct it. Both buttons close it; the rate button also records the flag in AppPreferences and
 * opens the store listing for this app's package. When it is built from a non-activity context,
 * the window type becomes an overlay type so it can appear over other apps.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.valtetro.controlcenterios.R;

import app.controlcenter.AppPreferences;

/**
 * Asks the user to rate the app and shows itself on creation. Rating opens the store page and
 * stores "is_rate", after which the panel no longer asks. It is also created by the panel's
 * service, where it is shown as an overlay window.
 */
public class FeedbackDialog extends Dialog implements View.OnClickListener {
    private final Context context;

    public FeedbackDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.context = context;
        setContentView(R.layout.dialog_feedback);
        findViewById(R.id.feedback_rate_button).setOnClickListener(this);
        findViewById(R.id.feedback_later_button).setOnClickListener(this);
        // A Service has no activity window to attach the dialog to.
        if (!(context instanceof Activity)) {
            // From Oreo, TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE for overlay windows. Both
            // types need the draw-over-other-apps permission.
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
        // This must come after setType, because the window type has to be set before the window is
        // added.
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.feedback_rate_button) {
            // The flag is stored before the store page opens, so it holds even if the user leaves
            // the store at once.
            AppPreferences.getInstance(context).setBoolean("is_rate", true);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            // Needed because the context may be a service, which cannot start an activity without
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
