/*
 * Lock-screen activity shown over the keyguard with a two-page ViewPager: page 0 holds a main
 * view, and page 1 a battery view with clock, date, level, temperature, voltage and shimmer
 * effects. onCreate inflates both pages, wires the battery-page views, and registers
 * BatteryReceiver for battery and time broadcasts. Battery updates refresh the texts and pick the
 * running shimmer; time broadcasts refresh the clock. The pager opens on page 1 through a posted
 * SetPageRunnable, and both reaching page 0 and tapping unlock finish the activity.
 */
package lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.controlcenter.SharedPreferenceHelper;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.view.textview.TvRobotoMedium;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LockScreenActivity extends FragmentActivity implements View.OnClickListener{


    ViewPager pager;

    private View mainPage;
    private View batteryPage;

    int currentState = 0;

    @Override
    public void onClick(View view) {
        // Only the unlock id reacts; clicks on any other view are ignored.
        switch (view.getId()) {
            case R.id.unlock:
                closeScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Serves the two page views the activity inflated once, instead of creating views per
     * position, so both must exist before the pager first populates at layout.
     */
    public class LockPagerAdapter extends PagerAdapter {

        Activity activity;
        public LockPagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every position other than 0 yields the battery page; with getCount at 2, only 1
            // reaches it.
            switch (position) {
                case 0:
                    container.addView(mainPage);
                    return mainPage;

                case 1:
                default:
                    container.addView(batteryPage);
                    return batteryPage;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            if (object == mainPage)
                return 0;
            else if (object == batteryPage)
                return 1;
            // The value -1 equals POSITION_UNCHANGED; the two known pages report their fixed
            // positions.
            return -1;
        }

        // Removes the page view from the pager.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key, because instantiateItem returns the view it added.
            return view == object;
        }

    }


    /**
     * Reads every view from batteryPage, so it must run after that page is inflated. It also
     * creates batteryReceiver, which onCreate registers afterwards.
     */
    private void initMainViews() {
        dateText = batteryPage.findViewById(R.id.date_text);
        timeText = batteryPage.findViewById(R.id.clock_text);
        levelText = batteryPage.findViewById(R.id.battery_level_text);
        temperatureText = batteryPage.findViewById(R.id.temperature_text);
        voltageText = batteryPage.findViewById(R.id.voltage_text);

        batteryPage.findViewById(R.id.unlock).setOnClickListener(this);

        createBatteryReceiver();
        LinearLayout mainLayout = batteryPage.findViewById(R.id.main_layout);

        // ScreenSizeListener removes itself on its first call, so this fires once.
        levelText.getViewTreeObserver().addOnGlobalLayoutListener(new ScreenSizeListener(this));

        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(this);
        boolean isPremium = helper.getBoolean("is_premium", false);

    }

    private void initShimmerViews() {
        ShimmerFrameLayout shimmerContainer = batteryPage.findViewById(R.id.shimmer_view_container);
        // This container shimmer starts unconditionally; the three numbered shimmers are switched
        // later by battery status.
        shimmerContainer.startShimmer();

        shimmerFirst = batteryPage.findViewById(R.id.shimmer_first);
        shimmerSecond = batteryPage.findViewById(R.id.shimmer_second);
        shimmerThird = batteryPage.findViewById(R.id.shimmer_third);

        infoText1 = batteryPage.findViewById(R.id.info_text_1);
        infoText2 = batteryPage.findViewById(R.id.info_text_2);
        infoText3 = batteryPage.findViewById(R.id.info_text_3);
    }

    BatteryReceiver batteryReceiver;

    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The level is shown as the raw EXTRA_LEVEL value plus a percent sign, without
                // dividing by EXTRA_SCALE.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                levelText.setText(level + "%");

                // EXTRA_TEMPERATURE is in tenths of a degree Celsius; integer division drops the
                // fraction, e.g. 287 becomes 28.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                // EXTRA_VOLTAGE is in millivolts, e.g. 4123 becomes 4.123 and shows as 4.12V; a
                // missing extra shows 5.00V. String.format uses the default locale, so the
                // separator may be a comma.
                float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000) / 1000f;

                temperatureText.setText(temperature + "°C");
                voltageText.setText(String.format("%.2fV", voltage));

                updateBattery(level, intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
            }
            else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // ACTION_TIME_TICK arrives once a minute and only to receivers registered in code,
                // as this one is.
                updateClock();
            }
        }
    }

    public void createBatteryReceiver() {
        batteryReceiver = new BatteryReceiver();
    }

    private TvRobotoMedium dateText;
    private TextView timeText;

    private ShimmerFrameLayout shimmerFirst, shimmerSecond, shimmerThird;
    private TextView infoText1, infoText2, infoText3;
    private TextView temperatureText, voltageText;
    TextView levelText;

    /**
     * Time uses a 24-hour HH:mm form; the date shows the abbreviated weekday, the day number and
     * the full month name in the default locale.
     */
    public void updateClock() {
        Calendar calendar = Calendar.getInstance();
        String timeFormat = "HH:mm";
        String timeString = DateFormat.format(timeFormat, calendar.getTime()).toString();
        timeText.setText(timeString);

        String dateFormat = "EEE, d MMMM";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String dateString = sdf.format(calendar.getTime());
        dateText.setText(dateString);
    }

    public void closeScreen() {
        finish();
    }


    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Lets this window appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.lockscreen_container);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pager = findViewById(R.id.pager);
        LockPagerAdapter adapter = new LockPagerAdapter(this);
        pager.setAdapter(adapter);

        // Posted so the switch to the battery page happens after layout and without animation.
        pager.post(new SetPageRunnable(this));

        // Inflated with no parent, so the pager adds them itself and root layout params in the XML
        // are not applied.
        mainPage = inflater.inflate(R.layout.lockscreen_main_view, null);
        batteryPage = inflater.inflate(R.layout.lockscreen_battery_view, null);

        initMainViews();

        initShimmerViews();

        // Added before the posted page switch runs; selecting page 1 does not close, only page 0
        // does.
        pager.addOnPageChangeListener(new PageChangeListener(this));

        // Fills the clock now, because the receiver only updates it on the next time broadcast.
        updateClock();

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentfilter.addAction(Intent.ACTION_TIME_TICK);
        intentfilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentfilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
        // right away and the battery texts fill without waiting.
        registerReceiver(batteryReceiver, intentfilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; any such exception is
        // ignored here.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateBattery(int level, int status) {
        onEffectStateChange(level, status);
    }

    private void onEffectStateChange(int level, int status) {
        // While charging, one shimmer is started by level and the others are stopped. Below 80 it
        // is the first, 80–94 the second, and 95 and up the third.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            setDimmed(true);

            if (level < 80) {
                shimmerFirst.startShimmer();
                shimmerSecond.stopShimmer();
                shimmerThird.stopShimmer();
            } else if (level < 95) {
                shimmerFirst.stopShimmer();
                shimmerSecond.startShimmer();
                shimmerThird.stopShimmer();
            } else {
                shimmerFirst.stopShimmer();
                shimmerSecond.stopShimmer();
                shimmerThird.startShimmer();
            }
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            // Full status keeps the info texts at full opacity while every shimmer stops.
            setDimmed(true);

            shimmerFirst.stopShimmer();
            shimmerSecond.stopShimmer();
            shimmerThird.stopShimmer();
        } else {
            // Any other status, such as discharging or unknown, sets the texts to 0.7 opacity and
            // stops all shimmers.
            setDimmed(false);
            shimmerFirst.stopShimmer();
            shimmerSecond.stopShimmer();
            shimmerThird.stopShimmer();
        }
    }

    /**
     * true sets all three info texts to opacity 1.0, false to 0.7.
     */
    private void setDimmed(boolean dimmed) {
        if (dimmed) {
            infoText1.setAlpha(1.0f);
            infoText2.setAlpha(1.0f);
            infoText3.setAlpha(1.0f);
        } else {
            infoText1.setAlpha(0.7f);
            infoText2.setAlpha(0.7f);
            infoText3.setAlpha(0.7f);
        }
    }

}
