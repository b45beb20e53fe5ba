/*
 * Holds integer identifiers for named drawable assets as compile-time constants, one public static
 * final int per name, so that callers can refer to an asset by name rather than by its number. The
 * class has no methods and no mutable state; callers read the fields directly and pass the numbers
 * on wherever an identifier is expected. Every value shares the upper bits 0x7f07, and values rise
 * strictly from the first field to the last, so no two names share a number.
 */
package d.c.a.c;

/**
 * Being final, the class cannot be subclassed. Every field is a static final int set from a
 * literal, so the compiler copies each value into the code that reads it; a changed number here
 * reaches a caller only once that caller is recompiled too.
 */
public final class DrawableIds {
  /**
   * In decimal this is 2131165191: 0x7f070000 is 2131165184, plus 7. That decimal form is what
   * appears when such a value is printed with Integer.toString or string concatenation.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070007;

  public static final int abc_action_bar_item_background_material = 0x7f070008;

  public static final int abc_btn_borderless_material = 0x7f070009;

  public static final int abc_btn_check_material = 0x7f07000a;

  /**
   * A name that extends another name, as here with the _anim suffix, is a separate constant with
   * its own number. Here it is 0x0b, exactly one above the 0x0a of the shorter name just before
   * it.
   */
  public static final int abc_btn_check_material_anim = 0x7f07000b;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000c;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000d;

  public static final int abc_btn_colored_material = 0x7f07000e;

  public static final int abc_btn_default_mtrl_shape = 0x7f07000f;

  public static final int abc_btn_radio_material = 0x7f070010;

  public static final int abc_btn_radio_material_anim = 0x7f070011;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070012;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070013;

  /**
   * Numbering runs on without a break from 0x07 up to this field's 0x14 and on to 0x45 further
   * down. Inside such a run, each field is one above the field declared before it.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070014;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070015;

  public static final int abc_cab_background_internal_bg = 0x7f070016;

  public static final int abc_cab_background_top_material = 0x7f070017;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070018;

  public static final int abc_control_background_material = 0x7f070019;

  public static final int abc_dialog_material_background = 0x7f07001a;

  public static final int abc_edit_text_material = 0x7f07001b;

  public static final int abc_ic_ab_back_material = 0x7f07001c;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001d;

  public static final int abc_ic_clear_material = 0x7f07001e;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001f;

  public static final int abc_ic_go_search_api_material = 0x7f070020;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070021;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070022;

  public static final int abc_ic_menu_overflow_material = 0x7f070023;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070024;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070025;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070026;

  public static final int abc_ic_search_api_material = 0x7f070027;

  public static final int abc_ic_voice_search_api_material = 0x7f070028;

  public static final int abc_item_background_holo_dark = 0x7f070029;

  public static final int abc_item_background_holo_light = 0x7f07002a;

  public static final int abc_list_divider_material = 0x7f07002b;

  public static final int abc_list_divider_mtrl_alpha = 0x7f07002c;

  public static final int abc_list_focused_holo = 0x7f07002d;

  public static final int abc_list_longpressed_holo = 0x7f07002e;

  public static final int abc_list_pressed_holo_dark = 0x7f07002f;

  public static final int abc_list_pressed_holo_light = 0x7f070030;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070031;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f070032;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f070033;

  public static final int abc_list_selector_disabled_holo_light = 0x7f070034;

  public static final int abc_list_selector_holo_dark = 0x7f070035;

  public static final int abc_list_selector_holo_light = 0x7f070036;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070037;

  public static final int abc_popup_background_mtrl_mult = 0x7f070038;

  public static final int abc_ratingbar_indicator_material = 0x7f070039;

  public static final int abc_ratingbar_material = 0x7f07003a;

  public static final int abc_ratingbar_small_material = 0x7f07003b;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003c;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003d;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003e;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003f;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070040;

  public static final int abc_seekbar_thumb_material = 0x7f070041;

  public static final int abc_seekbar_tick_mark_material = 0x7f070042;

  public static final int abc_seekbar_track_material = 0x7f070043;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f070044;

  public static final int abc_spinner_textfield_background_material = 0x7f070045;

  /**
   * The low bits jump from 0x45 to 0x48 here. No field in this class holds 0x46 or 0x47, so an
   * identifier cannot be derived by adding an offset to a neighbouring field's value.
   */
  public static final int abc_switch_thumb_material = 0x7f070048;

  public static final int abc_switch_track_mtrl_alpha = 0x7f070049;

  public static final int abc_tab_indicator_material = 0x7f07004a;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004b;

  public static final int abc_text_cursor_material = 0x7f07004c;

  /**
   * Another jump, from 0x4c to 0x50, leaves 0x4d through 0x4f unnamed in this class.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070050;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f070051;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070052;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070053;

  public static final int abc_textfield_search_material = 0x7f070054;

  public static final int abc_vector_test = 0x7f070055;

  /**
   * The sequence resumes at 0x66 after 0x55, a step of 17.
   */
  public static final int avd_hide_password = 0x7f070066;

  public static final int avd_show_password = 0x7f070067;

  /**
   * As constant expressions, these fields may serve as case labels in a switch over an int
   * identifier. Two such labels could clash only if their values matched, which the strictly
   * rising sequence rules out.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0700ae;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0700af;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0700b0;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0700b1;

  /**
   * The sequence steps from 0xb1 to 0xbb, a difference of 10.
   */
  public static final int btn_radio_off_mtrl = 0x7f0700bb;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0700bc;

  public static final int btn_radio_on_mtrl = 0x7f0700bd;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0700be;

  /**
   * After 0xbe the sequence resumes at 0xe7, a step of 41.
   */
  public static final int design_fab_background = 0x7f0700e7;

  public static final int design_ic_visibility = 0x7f0700e8;

  public static final int design_ic_visibility_off = 0x7f0700e9;

  public static final int design_password_eye = 0x7f0700ea;

  public static final int design_snackbar_background = 0x7f0700eb;

  /**
   * The step from 0xeb to 0x105 is 26, and the next two fields are each 11 above the one before
   * them.
   */
  public static final int ic_clock_black_24dp = 0x7f070105;

  public static final int ic_keyboard_black_24dp = 0x7f070110;

  public static final int ic_mtrl_checked_circle = 0x7f07011b;

  public static final int ic_mtrl_chip_checked_black = 0x7f07011c;

  public static final int ic_mtrl_chip_checked_circle = 0x7f07011d;

  public static final int ic_mtrl_chip_close_circle = 0x7f07011e;

  /**
   * The step from 0x11e to 0x15e is 64. From here the values run one apart through 0x167.
   */
  public static final int material_cursor_drawable = 0x7f07015e;

  public static final int material_ic_calendar_black_24dp = 0x7f07015f;

  public static final int material_ic_clear_black_24dp = 0x7f070160;

  public static final int material_ic_edit_black_24dp = 0x7f070161;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f070162;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f070163;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f070164;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f070165;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f070166;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f070167;

  /**
   * After 0x167 the sequence resumes at 0x16d. From this field through
   * notify_panel_notification_icon_bg, 23 fields take consecutive values ending at 0x183.
   */
  public static final int mtrl_dialog_background = 0x7f07016d;

  public static final int mtrl_dropdown_arrow = 0x7f07016e;

  public static final int mtrl_ic_arrow_drop_down = 0x7f07016f;

  public static final int mtrl_ic_arrow_drop_up = 0x7f070170;

  public static final int mtrl_ic_cancel = 0x7f070171;

  public static final int mtrl_ic_error = 0x7f070172;

  public static final int mtrl_navigation_bar_item_background = 0x7f070173;

  public static final int mtrl_popupmenu_background = 0x7f070174;

  public static final int mtrl_popupmenu_background_dark = 0x7f070175;

  public static final int mtrl_tabs_default_indicator = 0x7f070176;

  /**
   * Values keep rising as names advance in order, so this field's 0x177 falls between the 0x176
   * above and the 0x178 below.
   */
  public static final int navigation_empty_icon = 0x7f070177;

  public static final int notification_action_background = 0x7f070178;

  public static final int notification_bg = 0x7f070179;

  public static final int notification_bg_low = 0x7f07017a;

  public static final int notification_bg_low_normal = 0x7f07017b;

  public static final int notification_bg_low_pressed = 0x7f07017c;

  public static final int notification_bg_normal = 0x7f07017d;

  public static final int notification_bg_normal_pressed = 0x7f07017e;

  public static final int notification_icon_background = 0x7f07017f;

  public static final int notification_template_icon_bg = 0x7f070180;

  public static final int notification_template_icon_low_bg = 0x7f070181;

  public static final int notification_tile_bg = 0x7f070182;

  public static final int notify_panel_notification_icon_bg = 0x7f070183;

  /**
   * A step of 30 from 0x183 to 0x1a1 precedes this field.
   */
  public static final int test_custom_background = 0x7f0701a1;

  /**
   * The value skips from 0x1a1 to 0x1a4, leaving 0x1a2 and 0x1a3 unnamed in this class.
   */
  public static final int tooltip_frame_dark = 0x7f0701a4;

  /**
   * This last field carries the highest value in the class, 0x7f0701a5. In decimal that is
   * 2131165605: 2131165184 plus 0x1a5, which is 421.
   */
  public static final int tooltip_frame_light = 0x7f0701a5;
}
