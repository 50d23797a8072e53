package com.valtetro.controlcenterios.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtetro.controlcenterios.service.ControlCenterService;

/**
 * No UI. With the overlay access it sends the start action with "is_show_icon" true to the
 * service; either way it then closes.
 */
public class NotificationShowIconActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent serviceIntent = new Intent(this, ControlCenterService.class);
        serviceIntent.setAction("com.valtetro.controlcenterios.action.startforeground");
        serviceIntent.putExtra("is_show_icon", true);

        if (!MainActivity.hasOverlayPermission(this)) {
            this.finish();
            return;
        }
        startService(serviceIntent);
        this.finish();        
    }
}
