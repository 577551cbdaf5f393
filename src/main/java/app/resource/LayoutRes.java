/*
 * Holds int identifiers for layout names in the same way: declared values are compile-time
 * constants, and the rest are blank finals assigned in the static block, all in one rising
 * sequence.
 */
package app.resource;

public final class LayoutRes {
    /**
     * A blank final assigned 2131492864 in the static block, the lowest value here; the inline
     * abc_action_bar_up_container at 2131492865 follows it.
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
    /**
     * The run is unbroken from 2131492864 up to abc_tooltip at 2131492891 in the static block;
     * after that, custom_dialog jumps to 2131492909.
     */
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip;
    public static final int custom_dialog = 2131492909;
    /**
     * Pairs such as notification_action and notification_action_tombstone take adjacent values,
     * 2131492979 and 2131492980, but the notification fields as a whole skip numbers, for example
     * from 2131492980 to 2131492987.
     */
    public static final int notification_action = 2131492979;
    public static final int notification_action_tombstone = 2131492980;
    public static final int notification_template_custom_big = 2131492987;
    public static final int notification_template_icon_group = 2131492988;
    public static final int notification_template_part_chronometer = 2131492992;
    public static final int notification_template_part_time = 2131492993;
    public static final int select_dialog_item_material = 2131492995;
    public static final int select_dialog_multichoice_material = 2131492996;
    public static final int select_dialog_singlechoice_material = 2131492997;
    /**
     * Declared last but given 2131493000 in the static block, the highest value in the class,
     * three above select_dialog_singlechoice_material at 2131492997.
     */
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Each blank final above must be assigned exactly once in this block, or the class does
        // not compile. These values are not constant expressions, so they cannot serve as switch
        // case labels.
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
        support_simple_spinner_dropdown_item = 2131493000;
    }
}
