/*
 * Maps layout names to int identifiers through public static final fields, with the same split as
 * the drawable table: inline literals are compile-time constants, and the blank finals are filled
 * in once by the static block at class initialization. Values run consecutively from 2131492864 to
 * 2131492891 in declaration order, then continue in sparser groups up to 2131492996.
 */
package app.res;

public final class LayoutRes {

    /**
     * Blank final assigned 2131492864 in the static block; it starts the run that
     * abc_action_bar_up_container continues inline at 2131492865.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view = 2131492870;
    public static final int abc_activity_chooser_view_list_item = 2131492871;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip;
    /**
     * custom_dialog jumps to 2131492915, so no field here holds 2131492892 to 2131492914.
     */
    public static final int custom_dialog = 2131492915;
    public static final int notification_action = 2131492985;
    public static final int notification_action_tombstone = 2131492986;
    public static final int notification_template_custom_big = 2131492987;
    public static final int notification_template_icon_group = 2131492988;
    public static final int notification_template_part_chronometer = 2131492989;
    public static final int notification_template_part_time = 2131492990;
    /**
     * 2131492991 is skipped after notification_template_part_time (2131492990), so the
     * select_dialog group starts at 2131492992.
     */
    public static final int select_dialog_item_material = 2131492992;
    public static final int select_dialog_multichoice_material = 2131492993;
    public static final int select_dialog_singlechoice_material = 2131492994;
    /**
     * The one blank final outside the leading abc_ run; the static block gives it 2131492996,
     * skipping 2131492995 after select_dialog_singlechoice_material.
     */
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Assigns each blank final above exactly once, in declaration order, and the compiler
        // rejects a missing or repeated assignment. These values are read from the class at run
        // time rather than copied into callers' compiled code.
        abc_action_bar_title_item = 2131492864;
        abc_action_menu_item_layout = 2131492866;
        abc_action_menu_layout = 2131492867;
        abc_action_mode_close_item_material = 2131492869;
        abc_cascading_menu_item_layout = 2131492875;
        abc_dialog_title_material = 2131492876;
        abc_expanded_menu_layout = 2131492877;
        abc_list_menu_item_checkbox = 2131492878;
        abc_list_menu_item_icon = 2131492879;
        abc_list_menu_item_layout = 2131492880;
        abc_list_menu_item_radio = 2131492881;
        abc_popup_menu_header_item_layout = 2131492882;
        abc_popup_menu_item_layout = 2131492883;
        abc_screen_simple = 2131492885;
        abc_screen_simple_overlay_action_mode = 2131492886;
        abc_screen_toolbar = 2131492887;
        abc_search_dropdown_item_icons_2line = 2131492888;
        abc_search_view = 2131492889;
        abc_tooltip = 2131492891;
        support_simple_spinner_dropdown_item = 2131492996;
    }
}
