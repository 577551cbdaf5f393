package sdk.core;

/**
 * Integer ids keyed by string resource names. As static final int constants they are inlined into
 * the code that reads them, so changing a value here means rebuilding those callers too.
 */
public final class StringIds {
  public static final int abc_action_bar_home_description = 2131820544;
  public static final int abc_action_bar_up_description = 2131820545;
  public static final int abc_action_menu_overflow_description = 2131820546;
  public static final int abc_action_mode_done = 2131820547;
  public static final int abc_activity_chooser_view_see_all = 2131820548;
  public static final int abc_activitychooserview_choose_application = 2131820549;
  public static final int abc_capital_off = 2131820550;
  public static final int abc_capital_on = 2131820551;
  public static final int abc_menu_alt_shortcut_label = 2131820552;
  public static final int abc_menu_ctrl_shortcut_label = 2131820553;
  public static final int abc_menu_delete_shortcut_label = 2131820554;
  public static final int abc_menu_enter_shortcut_label = 2131820555;
  public static final int abc_menu_function_shortcut_label = 2131820556;
  public static final int abc_menu_meta_shortcut_label = 2131820557;
  public static final int abc_menu_shift_shortcut_label = 2131820558;
  public static final int abc_menu_space_shortcut_label = 2131820559;
  public static final int abc_menu_sym_shortcut_label = 2131820560;
  public static final int abc_prepend_shortcut_label = 2131820561;
  public static final int abc_search_hint = 2131820562;
  public static final int abc_searchview_description_clear = 2131820563;
  public static final int abc_searchview_description_query = 2131820564;
  public static final int abc_searchview_description_search = 2131820565;
  public static final int abc_searchview_description_submit = 2131820566;
  public static final int abc_searchview_description_voice = 2131820567;
  public static final int abc_shareactionprovider_share_with = 2131820568;
  public static final int abc_shareactionprovider_share_with_application = 2131820569;
  public static final int abc_toolbar_collapse_description = 2131820570;
  /**
   * The jump from the previous id is real. These ids are not a dense range, so never derive one
   * from another by arithmetic.
   */
  public static final int app_directory_name = 2131820579;
  public static final int app_name = 2131820580;
  public static final int common_google_play_services_enable_button = 2131820603;
  public static final int common_google_play_services_enable_text = 2131820604;
  public static final int common_google_play_services_enable_title = 2131820605;
  public static final int common_google_play_services_install_button = 2131820606;
  public static final int common_google_play_services_install_text = 2131820607;
  public static final int common_google_play_services_install_title = 2131820608;
  public static final int common_google_play_services_notification_channel_name = 2131820609;
  public static final int common_google_play_services_notification_ticker = 2131820610;
  public static final int common_google_play_services_unknown_issue = 2131820611;
  public static final int common_google_play_services_unsupported_text = 2131820612;
  public static final int common_google_play_services_update_button = 2131820613;
  public static final int common_google_play_services_update_text = 2131820614;
  public static final int common_google_play_services_update_title = 2131820615;
  public static final int common_google_play_services_updating_text = 2131820616;
  public static final int common_google_play_services_wear_update_text = 2131820617;
  public static final int common_open_on_phone = 2131820618;
  public static final int common_signin_button_text = 2131820619;
  public static final int common_signin_button_text_long = 2131820620;
  /**
   * Another gap in the sequence, so look each id up by name rather than by position.
   */
  public static final int search_menu_title = 2131820856;
  public static final int status_bar_notification_info_overflow = 2131820913;
}
