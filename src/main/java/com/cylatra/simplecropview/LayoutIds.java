/*
 * Holds int constants named after layouts; of these, the shown code uses only crop_view, passing
 * it to setContentView in MyCropView. The names are in ascending ASCII order and the values rise
 * strictly with them, so no two constants share a value. As static final ints with literal values,
 * they are compile-time constants that javac copies into each class that reads them, so changing a
 * value means recompiling its users.
 */
package com.cylatra.simplecropview;

public final class LayoutIds {
    /**
     * The 28 abc_ constants run consecutively from 2131361809 to 2131361836.
     */
    public static final int abc_action_bar_title_item = 2131361809;
    public static final int abc_action_bar_up_container = 2131361810;
    public static final int abc_action_menu_item_layout = 2131361811;
    public static final int abc_action_menu_layout = 2131361812;
    public static final int abc_action_mode_bar = 2131361813;
    public static final int abc_action_mode_close_item_material = 2131361814;
    public static final int abc_activity_chooser_view = 2131361815;
    public static final int abc_activity_chooser_view_list_item = 2131361816;
    public static final int abc_alert_dialog_button_bar_material = 2131361817;
    public static final int abc_alert_dialog_material = 2131361818;
    public static final int abc_alert_dialog_title_material = 2131361819;
    public static final int abc_cascading_menu_item_layout = 2131361820;
    public static final int abc_dialog_title_material = 2131361821;
    public static final int abc_expanded_menu_layout = 2131361822;
    public static final int abc_list_menu_item_checkbox = 2131361823;
    public static final int abc_list_menu_item_icon = 2131361824;
    public static final int abc_list_menu_item_layout = 2131361825;
    public static final int abc_list_menu_item_radio = 2131361826;
    public static final int abc_popup_menu_header_item_layout = 2131361827;
    public static final int abc_popup_menu_item_layout = 2131361828;
    public static final int abc_screen_content_include = 2131361829;
    public static final int abc_screen_simple = 2131361830;
    public static final int abc_screen_simple_overlay_action_mode = 2131361831;
    public static final int abc_screen_toolbar = 2131361832;
    public static final int abc_search_dropdown_item_icons_2line = 2131361833;
    public static final int abc_search_view = 2131361834;
    public static final int abc_select_dialog_material = 2131361835;
    public static final int abc_tooltip = 2131361836;
    /**
     * The value jumps from 2131361836 to 2131361844 here, and later values have gaps too, so no id
     * can be worked out by adding an offset to another.
     */
    public static final int crop_view = 2131361844;
    public static final int custom_dialog = 2131361845;
    /**
     * The notification_ constants come in consecutive pairs (2131361855–56, 63–64, 68–69)
     * separated by gaps.
     */
    public static final int notification_action = 2131361855;
    public static final int notification_action_tombstone = 2131361856;
    public static final int notification_template_custom_big = 2131361863;
    public static final int notification_template_icon_group = 2131361864;
    public static final int notification_template_part_chronometer = 2131361868;
    public static final int notification_template_part_time = 2131361869;
    public static final int select_dialog_item_material = 2131361870;
    public static final int select_dialog_multichoice_material = 2131361871;
    public static final int select_dialog_singlechoice_material = 2131361872;
    public static final int support_simple_spinner_dropdown_item = 2131361874;
}
