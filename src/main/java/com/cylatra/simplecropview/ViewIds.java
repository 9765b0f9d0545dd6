/*
 * Holds int constants named after view ids; MyCropView passes five of them (cropImageView,
 * buttonTmp, btnCancel, buttonRotateLeft and buttonRotateRight) to findViewById. The names are in
 * ascending ASCII order and the values rise strictly with them, so each value is unique within the
 * class. Being static final ints with literal values, they are inlined by javac into each reader,
 * so a changed value only takes effect in recompiled classes.
 */
package com.cylatra.simplecropview;

public final class ViewIds {
    /**
     * These 33 constants run consecutively from 2131165243 to 2131165275, ordered by name as text
     * rather than by number: _10 follows _1, and _2 (2131165256) comes right after _19
     * (2131165255). The value is therefore not a base plus the name's suffix.
     */
    public static final int accessibility_action_clickable_span = 2131165243;
    public static final int accessibility_custom_action_0 = 2131165244;
    public static final int accessibility_custom_action_1 = 2131165245;
    public static final int accessibility_custom_action_10 = 2131165246;
    public static final int accessibility_custom_action_11 = 2131165247;
    public static final int accessibility_custom_action_12 = 2131165248;
    public static final int accessibility_custom_action_13 = 2131165249;
    public static final int accessibility_custom_action_14 = 2131165250;
    public static final int accessibility_custom_action_15 = 2131165251;
    public static final int accessibility_custom_action_16 = 2131165252;
    public static final int accessibility_custom_action_17 = 2131165253;
    public static final int accessibility_custom_action_18 = 2131165254;
    public static final int accessibility_custom_action_19 = 2131165255;
    public static final int accessibility_custom_action_2 = 2131165256;
    public static final int accessibility_custom_action_20 = 2131165257;
    public static final int accessibility_custom_action_21 = 2131165258;
    public static final int accessibility_custom_action_22 = 2131165259;
    public static final int accessibility_custom_action_23 = 2131165260;
    public static final int accessibility_custom_action_24 = 2131165261;
    public static final int accessibility_custom_action_25 = 2131165262;
    public static final int accessibility_custom_action_26 = 2131165263;
    public static final int accessibility_custom_action_27 = 2131165264;
    public static final int accessibility_custom_action_28 = 2131165265;
    public static final int accessibility_custom_action_29 = 2131165266;
    public static final int accessibility_custom_action_3 = 2131165267;
    public static final int accessibility_custom_action_30 = 2131165268;
    public static final int accessibility_custom_action_31 = 2131165269;
    public static final int accessibility_custom_action_4 = 2131165270;
    public static final int accessibility_custom_action_5 = 2131165271;
    public static final int accessibility_custom_action_6 = 2131165272;
    public static final int accessibility_custom_action_7 = 2131165273;
    public static final int accessibility_custom_action_8 = 2131165274;
    public static final int accessibility_custom_action_9 = 2131165275;
    /**
     * No constant has the value 2131165276; the action_ names then run consecutively from
     * 2131165277 up to add at 2131165296.
     */
    public static final int action_bar = 2131165277;
    public static final int action_bar_activity_content = 2131165278;
    public static final int action_bar_container = 2131165279;
    public static final int action_bar_root = 2131165280;
    public static final int action_bar_spinner = 2131165281;
    public static final int action_bar_subtitle = 2131165282;
    public static final int action_bar_title = 2131165283;
    public static final int action_container = 2131165284;
    public static final int action_context_bar = 2131165285;
    public static final int action_divider = 2131165286;
    public static final int action_image = 2131165287;
    public static final int action_menu_divider = 2131165288;
    public static final int action_menu_presenter = 2131165289;
    public static final int action_mode_bar = 2131165290;
    public static final int action_mode_bar_stub = 2131165291;
    public static final int action_mode_close_button = 2131165292;
    public static final int action_text = 2131165293;
    public static final int actions = 2131165294;
    public static final int activity_chooser_view_content = 2131165295;
    public static final int add = 2131165296;
    /**
     * The step from 2131165296 to 2131165299 is the first of many gaps, so no id can be worked out
     * by adding an offset to a neighbour.
     */
    public static final int alertTitle = 2131165299;
    public static final int async = 2131165304;
    public static final int blocking = 2131165309;
    public static final int bottom = 2131165310;
    /**
     * MyCropView binds this to the button that calls finish without cropping.
     */
    public static final int btnCancel = 2131165318;
    public static final int buttonPanel = 2131165320;
    /**
     * The two rotate ids are adjacent values, 2131165321 and 2131165322; MyCropView passes
     * ROTATE_M90D for the left one and ROTATE_90D for the right.
     */
    public static final int buttonRotateLeft = 2131165321;
    public static final int buttonRotateRight = 2131165322;
    /**
     * MyCropView binds this to its cropButton, whose click passes sourceUri and cropCallback to
     * cropView.a.
     */
    public static final int buttonTmp = 2131165324;
    public static final int checkbox = 2131165334;
    public static final int checked = 2131165335;
    public static final int chronometer = 2131165336;
    public static final int circle = 2131165337;
    public static final int circle_square = 2131165338;
    public static final int content = 2131165353;
    public static final int contentPanel = 2131165354;
    /**
     * MyCropView assigns this lookup to a CropImageView field, so the view with this id must be of
     * that type, or the assignment throws ClassCastException.
     */
    public static final int cropImageView = 2131165355;
    public static final int custom = 2131165366;
    public static final int customPanel = 2131165367;
    public static final int decor_content_parent = 2131165369;
    public static final int default_activity_button = 2131165370;
    public static final int dialog_button = 2131165372;
    public static final int edit_query = 2131165378;
    public static final int end = 2131165382;
    public static final int expand_activities_button = 2131165387;
    public static final int expanded_menu = 2131165388;
    public static final int fit_image = 2131165392;
    public static final int forever = 2131165394;
    public static final int free = 2131165395;
    public static final int gone = 2131165396;
    public static final int group_divider = 2131165397;
    public static final int home = 2131165402;
    public static final int icon = 2131165405;
    public static final int icon_group = 2131165406;
    public static final int image = 2131165409;
    public static final int info = 2131165418;
    public static final int invisible = 2131165420;
    public static final int italic = 2131165421;
    public static final int layout_root = 2131165431;
    public static final int left = 2131165432;
    public static final int line1 = 2131165434;
    public static final int line3 = 2131165435;
    /**
     * In ASCII, 'M' (77) sorts before '_' (95), so listMode precedes list_item. The same rule
     * places titleDividerNoCustom before title_template, and text2 ('2' is 50) before
     * textSpacerNoButtons. A new constant must follow this order to keep the values rising.
     */
    public static final int listMode = 2131165436;
    public static final int list_item = 2131165437;
    public static final int message = 2131165460;
    public static final int multiply = 2131165464;
    public static final int none = 2131165467;
    public static final int normal = 2131165468;
    public static final int not_show = 2131165469;
    public static final int notification_background = 2131165471;
    public static final int notification_main_column = 2131165472;
    public static final int notification_main_column_container = 2131165473;
    public static final int off = 2131165474;
    public static final int on = 2131165475;
    public static final int packed = 2131165477;
    public static final int parent = 2131165479;
    public static final int parentPanel = 2131165480;
    public static final int percent = 2131165484;
    public static final int progress_circular = 2131165492;
    public static final int progress_horizontal = 2131165493;
    public static final int radio = 2131165496;
    public static final int ratio_16_9 = 2131165498;
    public static final int ratio_3_4 = 2131165499;
    public static final int ratio_4_3 = 2131165500;
    public static final int ratio_9_16 = 2131165501;
    public static final int right = 2131165503;
    public static final int right_icon = 2131165504;
    public static final int right_side = 2131165505;
    /**
     * The values jump from 2131165505 to 2131165528 here.
     */
    public static final int screen = 2131165528;
    public static final int scrollIndicatorDown = 2131165529;
    public static final int scrollIndicatorUp = 2131165530;
    public static final int scrollView = 2131165531;
    public static final int search_badge = 2131165532;
    public static final int search_bar = 2131165533;
    public static final int search_button = 2131165534;
    public static final int search_close_btn = 2131165535;
    public static final int search_edit_frame = 2131165536;
    public static final int search_go_btn = 2131165537;
    public static final int search_mag_icon = 2131165538;
    public static final int search_plate = 2131165539;
    public static final int search_src_text = 2131165540;
    public static final int search_voice_btn = 2131165541;
    public static final int select_dialog_listview = 2131165542;
    public static final int shortcut = 2131165543;
    public static final int show_always = 2131165547;
    public static final int show_on_touch = 2131165548;
    public static final int spacer = 2131165550;
    public static final int split_action_bar = 2131165551;
    public static final int spread = 2131165552;
    public static final int spread_inside = 2131165553;
    public static final int square = 2131165554;
    public static final int src_atop = 2131165555;
    public static final int src_in = 2131165556;
    public static final int src_over = 2131165557;
    public static final int start = 2131165559;
    public static final int submenuarrow = 2131165562;
    public static final int submit_area = 2131165564;
    public static final int tabMode = 2131165565;
    /**
     * The eight tag_ constants run consecutively from 2131165566 to 2131165573.
     */
    public static final int tag_accessibility_actions = 2131165566;
    public static final int tag_accessibility_clickable_spans = 2131165567;
    public static final int tag_accessibility_heading = 2131165568;
    public static final int tag_accessibility_pane_title = 2131165569;
    public static final int tag_screen_reader_focusable = 2131165570;
    public static final int tag_transition_group = 2131165571;
    public static final int tag_unhandled_key_event_manager = 2131165572;
    public static final int tag_unhandled_key_listeners = 2131165573;
    public static final int text = 2131165574;
    public static final int text2 = 2131165575;
    public static final int textSpacerNoButtons = 2131165578;
    public static final int textSpacerNoTitle = 2131165579;
    public static final int time = 2131165582;
    public static final int title = 2131165584;
    public static final int titleDividerNoCustom = 2131165585;
    public static final int title_template = 2131165586;
    public static final int top = 2131165587;
    public static final int topPanel = 2131165588;
    /**
     * The jump from 2131165588 to 2131165646 is the widest gap in the class.
     */
    public static final int unchecked = 2131165646;
    public static final int uniform = 2131165647;
    public static final int up = 2131165649;
    public static final int wrap = 2131165660;
    /**
     * The largest value in the class, 2131165661.
     */
    public static final int wrap_content = 2131165661;
}
