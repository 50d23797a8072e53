/*
 * Holds drawable resource ids for notification backgrounds and one test vector as literal
 * integers. They are valid only while they match the ids assigned in the app's compiled resources;
 * if those resources change, these constants no longer point at the same drawables.
 */
package drawables;

public final class DrawableIds {
    public static final int notification_action_background = 2131231001;
    public static final int notification_bg = 2131231002;
    public static final int notification_bg_low = 2131231003;
    public static final int notification_bg_low_normal = 2131231004;
    public static final int notification_bg_low_pressed = 2131231005;
    public static final int notification_bg_normal = 2131231006;
    public static final int notification_bg_normal_pressed = 2131231007;
    public static final int notification_icon_background = 2131231009;
    public static final int notification_template_icon_bg = 2131231010;
    public static final int notification_template_icon_low_bg = 2131231011;
    public static final int notification_tile_bg = 2131231012;
    public static final int notify_panel_notification_icon_bg = 2131231013;

    public static final int abc_vector_test = 2131230821;
}
