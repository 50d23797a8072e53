/*
 * Lazily builds one shared object that creates and holds the device controllers used by the
 * control center. Each controller is bound to the Context passed on the first getInstance call.
 * Later calls return the same object and ignore their Context argument. The constructor creates
 * each controller once. The wallpaper capture object is made only where DisplayUtils reports
 * support, and no getter exposes it or systemServices.
 */
package app.controlcenter.device;

import android.content.Context;

import utils.DisplayUtils;

/*
Application specific controller to manage devices and resources like Bluetooth, WiFi, Screen Brightness, Torch/Flashlight, etc.
 */
public class ControllerRegistry {
    /**
     * Static, so the registry and the Context it stores live as long as this class stays loaded.
     */
    private static ControllerRegistry instance;

    private Context context;
    private AppLauncher appLauncher;

    private LocationController location;
    private ScreenController screen;
    private TorchManager torch;
    private WifiToggle wifi;
    private RotationSettings rotation;
    private VolumeReader volumeReader;
    private VolumeController volumeController;
    private AirplaneModeController airplane;
    private BluetoothController bluetooth;
    private RingerController ringer;
    private WallpaperCapture wallpaperCapture;
    private SystemServices systemServices;

    /*
    Instantiate controllers
     */
    private ControllerRegistry(Context context) {
        this.context = context;
        appLauncher = new AppLauncher(context);
        location = new LocationController(context);
        volumeReader = new VolumeReader(context);
        wifi = new WifiToggle(context);

        bluetooth = new BluetoothController(context);
        airplane = new AirplaneModeController(context);
        rotation = new RotationSettings(context);
        systemServices = new SystemServices(context);

        // TorchManager picks its camera2 or legacy torch backend here, once per registry.
        torch = new TorchManager(context);
        screen = new ScreenController(context);
        volumeController = new VolumeController(context);
        ringer = new RingerController(context);

        // wallpaperCapture stays null where DisplayUtils.isWallpaperCaptureSupported() is false.
        if (DisplayUtils.isWallpaperCaptureSupported()) {
            wallpaperCapture = WallpaperCapture.getInstance(context);
        }
    }

    public static ControllerRegistry getInstance(Context context) {

        // Check-then-create with no locking; the registry is built by the first call that finds it
        // null.
        if (instance == null) {
            instance = new ControllerRegistry(context);
        }

        return instance;
    }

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

    public RotationSettings getRotation() {
        return rotation;
    }

    public VolumeReader getVolumeReader() {
        return volumeReader;
    }

    public VolumeController getVolumeController() {
        return volumeController;
    }

    public WifiToggle getWifi() {
        return wifi;
    }
}
