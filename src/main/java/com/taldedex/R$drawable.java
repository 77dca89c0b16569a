package com.taldedex;

/**
 * Drawable IDs, with type byte 0x02. Entries are numbered alphabetically from 0x0000. Adding any
 * drawable renumbers every drawable whose name sorts after it, so never store these values
 * persistently or compare them across builds.
 */
public final class R$drawable {
  public static final int action_bar=0x7f020000;
  public static final int actionbar_add_icon=0x7f020001;
  public static final int actionbar_bg_selector=0x7f020002;
  public static final int actionbar_item_normal=0x7f020003;
  public static final int actionbar_item_pressed=0x7f020004;
  public static final int actionbar_location_icon=0x7f020005;
  public static final int actionbar_more_icon=0x7f020006;
  public static final int actionbar_search_icon=0x7f020007;
  public static final int actionbar_setting_icon=0x7f020008;
  public static final int activity_purple=0x7f020009;
  public static final int add=0x7f02000a;
  public static final int alert=0x7f02000b;
  /**
   * animation_geocode_1 through animation_geocode_8 are frames 0x0e to 0x15. A frame loop that
   * steps through the IDs by adding one depends on no other name sorting between them.
   */
  public static final int animation_circle_red=0x7f02000c;
  public static final int animation_geocode=0x7f02000d;
  public static final int animation_geocode_1=0x7f02000e;
  public static final int animation_geocode_2=0x7f02000f;
  public static final int animation_geocode_3=0x7f020010;
  public static final int animation_geocode_4=0x7f020011;
  public static final int animation_geocode_5=0x7f020012;
  public static final int animation_geocode_6=0x7f020013;
  public static final int animation_geocode_7=0x7f020014;
  public static final int animation_geocode_8=0x7f020015;
  public static final int anonyity=0x7f020016;
  public static final int app_icon_bg=0x7f020017;
  public static final int app_selector=0x7f020018;
  public static final int auth_follow_cb_chd=0x7f020019;
  public static final int auth_follow_cb_unc=0x7f02001a;
  public static final int auth_title_back=0x7f02001b;
  public static final int background_black=0x7f02001c;
  public static final int bg_activity_blank=0x7f02001d;
  public static final int bg_green_corner=0x7f02001e;
  public static final int bg_grey=0x7f02001f;
  public static final int bg_group_blank=0x7f020020;
  public static final int bg_quan_blank=0x7f020021;
  public static final int bg_settings=0x7f020022;
  public static final int bg_start_app=0x7f020023;
  public static final int bg_white=0x7f020024;
  public static final int bg_white_corner=0x7f020025;
  public static final int bg_white_small_corner=0x7f020026;
  public static final int border_both_white=0x7f020027;
  public static final int border_bottom_white=0x7f020028;
  public static final int border_rounder_corner=0x7f020029;
  public static final int border_top_white=0x7f02002a;
  /**
   * The btn_ entries come in triples: a selector followed by its _pressed and _released states. A
   * state drawable referenced from the selector must keep its matching name.
   */
  public static final int btn_back_nor=0x7f02002b;
  public static final int btn_cancel_back=0x7f02002c;
  public static final int btn_disabled=0x7f02002d;
  public static final int btn_info=0x7f02002e;
  public static final int btn_info_pressed=0x7f02002f;
  public static final int btn_info_released=0x7f020030;
  public static final int btn_negative=0x7f020031;
  public static final int btn_negative_pressed=0x7f020032;
  public static final int btn_negative_released=0x7f020033;
  public static final int btn_ok=0x7f020034;
  public static final int btn_ok_pressed=0x7f020035;
  public static final int btn_ok_released=0x7f020036;
  public static final int btn_positive=0x7f020037;
  public static final int btn_positive_pressed=0x7f020038;
  public static final int btn_positive_released=0x7f020039;
  public static final int btn_red=0x7f02003a;
  public static final int btn_red_pressed=0x7f02003b;
  public static final int btn_red_released=0x7f02003c;
  public static final int btn_yellow=0x7f02003d;
  public static final int btn_yellow_pressed=0x7f02003e;
  public static final int btn_yellow_released=0x7f02003f;
  public static final int bubble=0x7f020040;
  public static final int check_box=0x7f020041;
  public static final int checkbox_icon=0x7f020042;
  public static final int checkbox_style=0x7f020043;
  public static final int checked=0x7f020044;
  public static final int content_right_arrow=0x7f020045;
  public static final int content_right_arrow_grey=0x7f020046;
  public static final int create_group_update_avatar=0x7f020047;
  /**
   * The ptr indicator drawables, flip and rotate, are the defaults for the pull-to-refresh view.
   * Other code may select between them by name through the ptrAnimationStyle attribute.
   */
  public static final int default_ptr_flip=0x7f020048;
  public static final int default_ptr_rotate=0x7f020049;
  public static final int detail=0x7f02004a;
  public static final int donate_explanation=0x7f02004b;
  public static final int down_dark=0x7f02004c;
  public static final int down_light=0x7f02004d;
  public static final int edittext_back=0x7f02004e;
  /**
   * event1 to event5 and h_event, h_event2 to h_event5 are separate numbered sets. Note that
   * h_event has no 1 suffix, so index-based lookups must handle the first item differently.
   */
  public static final int event=0x7f02004f;
  public static final int event1=0x7f020050;
  public static final int event2=0x7f020051;
  public static final int event3=0x7f020052;
  public static final int event4=0x7f020053;
  public static final int event5=0x7f020054;
  public static final int event_cell_cost_type=0x7f020055;
  public static final int event_cell_start_time=0x7f020056;
  public static final int event_enter_time=0x7f020057;
  public static final int event_on=0x7f020058;
  public static final int focused_application_background=0x7f020059;
  public static final int food_rating_bar_full=0x7f02005a;
  public static final int gender_female=0x7f02005b;
  public static final int gender_male=0x7f02005c;
  public static final int gray_point=0x7f02005d;
  public static final int group=0x7f02005e;
  public static final int group_cell_activity=0x7f02005f;
  public static final int group_cell_address=0x7f020060;
  public static final int group_cell_peo=0x7f020061;
  public static final int group_img=0x7f020062;
  public static final int group_on=0x7f020063;
  public static final int h_event=0x7f020064;
  public static final int h_event2=0x7f020065;
  public static final int h_event3=0x7f020066;
  public static final int h_event4=0x7f020067;
  public static final int h_event5=0x7f020068;
  public static final int ic_add_member_blue=0x7f020069;
  public static final int ic_all_blank=0x7f02006a;
  public static final int ic_all_false=0x7f02006b;
  public static final int ic_btn_search=0x7f02006c;
  public static final int ic_comment=0x7f02006d;
  public static final int ic_content_edit=0x7f02006e;
  public static final int ic_delete=0x7f02006f;
  public static final int ic_go=0x7f020070;
  public static final int ic_head_back=0x7f020071;
  public static final int ic_head_edit=0x7f020072;
  public static final int ic_head_setting=0x7f020073;
  public static final int ic_head_share=0x7f020074;
  public static final int ic_header_setting=0x7f020075;
  public static final int ic_input_add=0x7f020076;
  public static final int ic_inquire=0x7f020077;
  public static final int ic_intro=0x7f020078;
  /**
   * ic_launcher is typically referenced from the manifest as the app icon. Renaming it breaks that
   * reference at build time, not at runtime.
   */
  public static final int ic_launcher=0x7f020079;
  public static final int ic_media_pause=0x7f02007a;
  public static final int ic_media_play=0x7f02007b;
  public static final int ic_menu_archive=0x7f02007c;
  public static final int ic_menu_close_clear_cancel_32=0x7f02007d;
  public static final int ic_menu_less_32=0x7f02007e;
  public static final int ic_menu_more_32=0x7f02007f;
  public static final int ic_menu_play_clip=0x7f020080;
  public static final int ic_menu_record=0x7f020081;
  public static final int ic_menu_save=0x7f020082;
  public static final int ic_menu_send=0x7f020083;
  public static final int ic_menu_sort_by_size=0x7f020084;
  public static final int ic_menu_stop=0x7f020085;
  public static final int ic_message_event=0x7f020086;
  public static final int ic_message_event_default=0x7f020087;
  public static final int ic_message_group=0x7f020088;
  public static final int ic_message_group_default=0x7f020089;
  public static final int ic_message_quan_default=0x7f02008a;
  public static final int ic_message_sanjiao=0x7f02008b;
  public static final int ic_message_system=0x7f02008c;
  public static final int ic_message_topic=0x7f02008d;
  public static final int ic_quan_add_picture=0x7f02008e;
  public static final int ic_quan_photo_pic=0x7f02008f;
  public static final int ic_reply=0x7f020090;
  public static final int ic_search_category_default=0x7f020091;
  public static final int ic_zan=0x7f020092;
  public static final int ic_zan_blue=0x7f020093;
  public static final int icon=0x7f020094;
  public static final int img_cancel=0x7f020095;
  public static final int indicator_arrow=0x7f020096;
  public static final int indicator_bg_bottom=0x7f020097;
  public static final int indicator_bg_top=0x7f020098;
  public static final int input_icon=0x7f020099;
  /**
   * The four loading ball drawables are contiguous, 0x9a to 0x9d, and sort by color name.
   */
  public static final int loading_blue_ball=0x7f02009a;
  public static final int loading_green_ball=0x7f02009b;
  public static final int loading_red_ball=0x7f02009c;
  public static final int loading_yellow_ball=0x7f02009d;
  public static final int logcat_status_icon=0x7f02009e;
  public static final int logo_qq=0x7f02009f;
  public static final int logo_qzone=0x7f0200a0;
  public static final int logo_renren=0x7f0200a1;
  public static final int logo_sinaweibo=0x7f0200a2;
  public static final int logo_wechat=0x7f0200a3;
  public static final int logo_wechatmoments=0x7f0200a4;
  public static final int manage=0x7f0200a5;
  public static final int message=0x7f0200a6;
  public static final int message_on=0x7f0200a7;
  public static final int my=0x7f0200a8;
  public static final int my_on=0x7f0200a9;
  public static final int node_grey=0x7f0200aa;
  public static final int node_white=0x7f0200ab;
  public static final int ofm_setting_icon=0x7f0200ac;
  public static final int other=0x7f0200ad;
  public static final int partial_select_image_cropped=0x7f0200ae;
  public static final int photo_delete=0x7f0200af;
  public static final int pressed_application_background=0x7f0200b0;
  public static final int radio_icon=0x7f0200b1;
  /**
   * rating_no and rating_yes are the empty and filled states layered by ratingbar_drawable. Remove
   * neither while the rating bar still uses them.
   */
  public static final int rating_no=0x7f0200b2;
  public static final int rating_yes=0x7f0200b3;
  public static final int ratingbar_drawable=0x7f0200b4;
  public static final int record_badge_smaller=0x7f0200b5;
  public static final int remind_circle=0x7f0200b6;
  public static final int select_icon=0x7f0200b7;
  public static final int select_no_icon=0x7f0200b8;
  public static final int select_yes_icon=0x7f0200b9;
  public static final int send_sms=0x7f0200ba;
  public static final int setting_icon=0x7f0200bb;
  public static final int shape_create_form_gridview=0x7f0200bc;
  public static final int shape_dotted_line=0x7f0200bd;
  /**
   * The shape_event_ and shape_inquiry_ entries pair each normal shape with a _pressed variant
   * used by a state selector.
   */
  public static final int shape_event_center=0x7f0200be;
  public static final int shape_event_center_pressed=0x7f0200bf;
  public static final int shape_event_left=0x7f0200c0;
  public static final int shape_event_left_pressed=0x7f0200c1;
  public static final int shape_event_right=0x7f0200c2;
  public static final int shape_event_right_pressed=0x7f0200c3;
  public static final int shape_inquiry_left=0x7f0200c4;
  public static final int shape_inquiry_left_pressed=0x7f0200c5;
  public static final int shape_inquiry_right=0x7f0200c6;
  public static final int shape_inquiry_right_pressed=0x7f0200c7;
  public static final int share_vp_back=0x7f0200c8;
  public static final int skyblue_actionbar_back_btn=0x7f0200c9;
  public static final int skyblue_actionbar_ok_btn=0x7f0200ca;
  public static final int skyblue_editpage_bg=0x7f0200cb;
  public static final int skyblue_editpage_close=0x7f0200cc;
  public static final int skyblue_editpage_divider=0x7f0200cd;
  public static final int skyblue_editpage_image_bg=0x7f0200ce;
  public static final int skyblue_editpage_image_remove=0x7f0200cf;
  /**
   * The skyblue_ and ssdk_ entries belong to the share screens. Their names are looked up by that
   * component, so keep them unchanged even when the drawables look unused.
   */
  public static final int skyblue_platform_checked=0x7f0200d0;
  public static final int skyblue_platform_checked_disabled=0x7f0200d1;
  public static final int skyblue_platform_list_item=0x7f0200d2;
  public static final int skyblue_platform_list_item_selected=0x7f0200d3;
  public static final int skyblue_platform_list_selector=0x7f0200d4;
  public static final int splash_icon=0x7f0200d5;
  public static final int ssdk_auth_title_back=0x7f0200d6;
  public static final int ssdk_back_arr=0x7f0200d7;
  public static final int ssdk_oks_ptr_ptr=0x7f0200d8;
  public static final int ssdk_oks_shake_to_share_back=0x7f0200d9;
  public static final int ssdk_title_div=0x7f0200da;
  public static final int style_rounded_edit_text=0x7f0200db;
  public static final int tab_background=0x7f0200dc;
  public static final int tag_btn_color=0x7f0200dd;
  public static final int textarea_bg=0x7f0200de;
  public static final int textarea_icon=0x7f0200df;
  public static final int title_back=0x7f0200e0;
  public static final int title_shadow=0x7f0200e1;
  public static final int top_border=0x7f0200e2;
  public static final int trash_icon=0x7f0200e3;
  public static final int uncheck=0x7f0200e4;
  public static final int up=0x7f0200e5;
  public static final int user_event=0x7f0200e6;
  public static final int user_group=0x7f0200e7;
  public static final int user_no_img=0x7f0200e8;
  public static final int user_price=0x7f0200e9;
  public static final int verify=0x7f0200ea;
  public static final int white_grey_selector=0x7f0200eb;
  public static final int white_point=0x7f0200ec;
  public static final int widget_explanation=0x7f0200ed;
  public static final int yiqi_toast_bg=0x7f0200ee;
}
