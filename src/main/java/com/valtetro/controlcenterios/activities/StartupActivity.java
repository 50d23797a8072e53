/*
 * Entry screen that decides where a launch goes. Without an internet connection it forwards
 * straight to SplashActivity. With one, it stores the INTERNET permission string in PrefsManager
 * and starts EntryActivity as a new task. resumeCount makes the second onResume, which follows the
 * activity's return to the foreground, forward to SplashActivity and finish. The other public
 * methods set up banner or interstitial splash flows through PrefsManager keys and an
 * InterstitialAdHolder, which resumeInter can show once.
 */
package com.valtetro.controlcenterios.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.service.InternetConnection;
import com.adprovider.adx.service.activity.LoadingAdActivity;
import com.wqcpwc.adx.service.activity.EntryActivity;
import com.wqcpwc.adx.service.activity.PermissionAdActivity;
import com.wqcpwc.adx.service.activity.SplashAdActivity;
import com.wqcpwc.adx.service.activity.SplashInterstitialActivity;

import generator.AdConfig;
import generator.AdRequestFactory;
import generator.InterstitialAdHolder;
import generator.InterstitialLoader;
import generator.lib.InterstitialAdListener;
import generator.lib.MiscUtils;
import generator.lib.PrefsManager;

public class StartupActivity extends Activity {

    /**
     * Set only by initInter; resumeInter does nothing while it is null.
     */
    InterstitialAdHolder adsManager;
    /**
     * The first resume comes right after onCreate, so a count of 2 means the user has come back to
     * this screen.
     */
    int resumeCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!InternetConnection.checkConnection(getApplicationContext())){
            // goToMainScreen also finishes this activity.
            goToMainScreen();
        }
        else {
            initNoAds();
        }

    }

    public void requestUsageAccess(){
        if(!MiscUtils.hasUsageStatsPermission(StartupActivity.this)
                && !MiscUtils.hasUsageStatsPermission(this)) {
            // open settings to ask for usage access
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK
                    |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
            intent.addFlags(flags);
            StartupActivity.this.startActivity(intent);
        }
    }

    public void goToMainScreen() {
        Intent intent = new Intent(StartupActivity.this, SplashActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so SplashActivity becomes its only
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        StartupActivity.this.startActivity(intent);
        finish();

    }

    public void initBanner() {
        String bannerId = "YOUR_BANNER_AD_UNIT_ID", interstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID";


        int logoResource = R.drawable.splash_logo;
        int bannerResource = R.drawable.splash_banner;

        AdConfig config = new AdConfig();
        config.bannerId = bannerId;
        config.interstitialId = interstitialId;
        config.logoRes = logoResource;
        config.bannerRes = bannerResource;
        config.permissions = new String[]{};
        config.alwaysShowAd = true;

        // Each config value is stored under its own splashad_ key before a splash activity is
        // started.
        PrefsManager.getInstance(StartupActivity.this)
                .putString("splashad_banner_id", config.bannerId);
        PrefsManager.getInstance(StartupActivity.this)
                .putInt("splashad_logo", config.logoRes);
        PrefsManager.getInstance(StartupActivity.this)
                .putInt("splashad_banner", config.bannerRes);
        PrefsManager.getInstance(StartupActivity.this)
                .putInt("splashad_banner_hide_percent", 0);
        PrefsManager.getInstance(StartupActivity.this)
                .putBoolean("splashad_alway_show_ad", config.alwaysShowAd);
        String[] permissions = config.permissions;

        // An empty permission list defaults to INTERNET alone.
        if(permissions.length == 0) {
            permissions = new String[] {
                    Manifest.permission.INTERNET,
            };
        }
        // Permissions are joined with single spaces and trimmed, e.g. {A, B} becomes "A B".
        String permissionsStr = "";
        for(String permission : permissions) {
            permissionsStr += " " + permission;
        }
        PrefsManager.getInstance(StartupActivity.this)
                .putString("splashad_permissions", permissionsStr.trim());

        final Intent intent;
        // A non-empty interstitial id is stored and selects the interstitial splash; otherwise the
        // plain splash ad screen starts.
        if(!MiscUtils.isNullOrEmpty(config.interstitialId)) {
            PrefsManager.getInstance(StartupActivity.this)
                    .putString("splash_interstitial_ad_id", config.interstitialId);
            intent = new Intent(StartupActivity.this, SplashInterstitialActivity.class);
        } else {
            intent = new Intent(StartupActivity.this, SplashAdActivity.class);
        }
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK
                |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        intent.addFlags(flags);
        StartupActivity.this.startActivity(intent);
    }

    public void initInter() {
        adsManager = new InterstitialAdHolder();
        InterstitialAdHolder holder = adsManager;
        String description = StartupActivity.this.getString(R.string.app_name);
        holder.enabled = true;
        holder.activity = StartupActivity.this;
        PrefsManager.getInstance(StartupActivity.this)
                .putString("splash_main_color", "#333333");
        PrefsManager.getInstance(StartupActivity.this)
                .putString("splash_main_description", description);
        if (!MiscUtils.isNullOrEmpty("YOUR_INTERSTITIAL_AD_UNIT_ID")) {
            // The interstitial starts loading before LoadingAdActivity is shown, and its listener
            // is given the holder.
            holder.interstitial = new InterstitialLoader(holder.activity);
            holder.interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            holder.interstitial.setAdListener(new InterstitialAdListener(holder));
            holder.interstitial.loadAd(new AdRequestFactory().build());
            startActivity(new Intent(StartupActivity.this, LoadingAdActivity.class));
        }
    }

    public void initNoAds() {

        String[] permissions = new String[] {
            Manifest.permission.INTERNET
        };
        Context context = getApplicationContext();
        String permissionsStr = "";
        for(String permission : permissions) {
            permissionsStr += " " + permission;
        }
        PrefsManager.getInstance(context)
                .putString("splashad_permissions", permissionsStr.trim());

        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required for
        // startActivity to succeed.
        Intent intent = new Intent(context, EntryActivity.class);

        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK
                |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        intent.addFlags(flags);
        context.startActivity(intent);
    }
    @Override
    public void onResume() {
        super.onResume();
        resumeCount++;
        // Equality, not >=, so only the second resume redirects.
        if(resumeCount == 2)
        {
            goToMainScreen();
        }
    }

    public void resumeInter(){
        if(adsManager != null) {
            boolean interstitialReady = adsManager.interstitial != null
                    && adsManager.interstitial.isLoaded();

            // shown is set before show(), so each holder shows its interstitial at most once.
            // Without usage-stats access, PermissionAdActivity starts instead and the ad stays
            // unshown for a later call.
            if(adsManager.enabled && !adsManager.shown && interstitialReady) {
                if (MiscUtils.hasUsageStatsPermission(adsManager.activity)) {
                    adsManager.shown = true;
                    adsManager.interstitial.show();
                } else{
                    Intent intent = new Intent(adsManager.activity,
                            PermissionAdActivity.class);
                    adsManager.activity.startActivity(intent);
                }
            }
        }
    }
}
