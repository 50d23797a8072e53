package app.ui;

/**
 * Owner of the overlay windows that OverlayManager is built for (ControlCenterService). The
 * manager calls nothing on it.
 */
public interface ControlCenterListener {
}
