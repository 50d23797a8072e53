/*
 * A dialog whose content is built in onCreate, so it is filled when it is first shown. It reads
 * the versionName of this app's own package into the version text, and its close button dismisses
 * it.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtetro.controlcenterios.R;

/**
 * About popup of the settings screen: the app name and the installed version.
 */
public class OptionsDialog extends Dialog implements View.OnClickListener {
    public OptionsDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options);
        // Stays empty if the package lookup fails, so the text then shows the format with an empty
        // version.
        String version = "";
        try {
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.options_version_text)).setText(getContext().getString(R.string.options_version, version));
        findViewById(R.id.options_close_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, so any click here means close.
        dismiss();
    }
}
