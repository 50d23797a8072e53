package app.controlcenter.device;

import android.content.Context;

import utils.DisplayUtils;

/*
Application specific controller to manage devices and resources like Bluetooth, WiFi, Screen Brightness, Torch/Flashlight, etc.
 */
public class ControllerRegistry {
    /**
     * A single instance, created on the first getInstance call.
     */
    private static ControllerRegistry instance;

    private Context context;
    private AppLauncher appLauncher;

    private LocationController location;
    private ScreenController screen;
    private TorchManager torch;
    private WifiToggle music;
    private RotationSettings timer;
    private VolumeReader hotspot;
    private VolumeController dataUsage;
    private AirplaneModeController airplane;
    private BluetoothController bluetooth;
    private RingerController ringer;
    private WallpaperCapture nfc;
    private SystemServices systemServices;

    /*
    Instantiate controllers
     */
    private ControllerRegistry(Context context) {
        this.context = context;
        appLauncher = new AppLauncher(context);
        location = new LocationController(context);
        hotspot = new VolumeReader(context);
        music = new WifiToggle(context);

        bluetooth = new BluetoothController(context);
        airplane = new AirplaneModeController(context);
        timer = new RotationSettings(context);
        systemServices = new SystemServices(context);

        torch = new TorchManager(context);
        screen = new ScreenController(context);
        dataUsage = new VolumeController(context);
        ringer = new RingerController(context);

        // nfc stays null where DisplayUtils.isWallpaperCaptureSupported() is false.
        if (DisplayUtils.isWallpaperCaptureSupported()) {
            nfc = WallpaperCapture.getInstance(context);
        }
    }

    /**
     * Every controller keeps the context of the first call for as long as the static instance
     * lives; the contexts of later calls are ignored.
     */
    public static ControllerRegistry getInstance(Context context) {

        if (instance == null) {
            instance = new ControllerRegistry(context);
        }

        return instance;
    }

    /**
     * Getters return the instances built in the constructor; none is replaced later.
     */
    public AirplaneModeController getAirplane() {
        return airplane;
    }

    public BluetoothController getBluetooth() {
        return bluetooth;
    }

    public ScreenController getScreen() {
        return screen;
    }

    public RingerController getRinger() {
        return ringer;
    }

    public TorchManager getTorch() {
        return torch;
    }

    public AppLauncher getAppLauncher() {
        return appLauncher;
    }

    public LocationController getLocation() {
        return location;
    }

    public RotationSettings getTimer() {
        return timer;
    }

    public VolumeReader getHotspot() {
        return hotspot;
    }

    public VolumeController getDataUsage() {
        return dataUsage;
    }

    public WifiToggle getMusic() {
        return music;
    }
}
