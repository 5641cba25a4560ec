package org.valravel.deepmeditation;

public final class R {
  private R() {}

  public static final class anim {
    public static int bottom_down = 0x7f01000c;

    public static int bottom_up = 0x7f01000d;

    public static int fade_in_anim = 0x7f01001e;

    public static int fade_in_slide_up = 0x7f01001f;

    public static int fade_out_anim = 0x7f010020;

    public static int fade_out_slide_down = 0x7f010021;

    public static int no_change_anim = 0x7f010032;

    private anim() {}
  }

  public static final class array {
    public static int com_google_android_gms_fonts_certs = 0x7f030000;

    public static int com_google_android_gms_fonts_certs_dev = 0x7f030001;

    public static int com_google_android_gms_fonts_certs_prod = 0x7f030002;

    public static int preloaded_fonts = 0x7f030004;

    private array() {}
  }

  public static final class attr {
    public static int backgroundColorGradientEnd = 0x7f040057;

    public static int backgroundColorGradientStart = 0x7f040058;

    public static int backgroundColorPrimary = 0x7f040059;

    public static int backgroundColorSecondary = 0x7f04005a;

    public static int dividerColor = 0x7f0401eb;

    public static int highlightColor = 0x7f0402ca;

    public static int highlightColorAlpha05 = 0x7f0402cb;

    public static int highlightColorAlpha10 = 0x7f0402cc;

    public static int highlightColorAlpha30 = 0x7f0402cd;

    public static int highlightColorAlpha60 = 0x7f0402ce;

    public static int highlightColorAlpha90 = 0x7f0402cf;

    public static int textColorPrimary = 0x7f0405f8;

    public static int textColorSecondary = 0x7f0405fa;

    private attr() {}
  }

  public static final class color {
    public static int auroraBackgroundPrimary = 0x7f06001d;

    public static int auroraBackgroundSecondary = 0x7f06001e;

    public static int auroraGradientEnd = 0x7f06001f;

    public static int auroraGradientStart = 0x7f060020;

    public static int auroraHighlight = 0x7f060021;

    public static int auroraStatusBar = 0x7f060022;

    public static int beachBackgroundPrimary = 0x7f060027;

    public static int beachBackgroundSecondary = 0x7f060028;

    public static int beachGradientEnd = 0x7f060029;

    public static int beachGradientStart = 0x7f06002a;

    public static int beachHighlight = 0x7f06002b;

    public static int beachStatusBar = 0x7f06002c;

    public static int cascadesBackgroundPrimary = 0x7f06003f;

    public static int cascadesBackgroundSecondary = 0x7f060040;

    public static int cascadesGradientEnd = 0x7f060041;

    public static int cascadesGradientStart = 0x7f060042;

    public static int cascadesHighlight = 0x7f060043;

    public static int cascadesStatusBar = 0x7f060044;

    public static int dark = 0x7f060061;

    public static int defaultBackgroundPrimary = 0x7f060063;

    public static int defaultBackgroundSecondary = 0x7f060064;

    public static int defaultGradientEnd = 0x7f060065;

    public static int defaultGradientStart = 0x7f060066;

    public static int defaultHighlight = 0x7f060067;

    public static int defaultStatusBar = 0x7f060068;

    public static int fireplaceBackgroundPrimary = 0x7f06009c;

    public static int fireplaceBackgroundSecondary = 0x7f06009d;

    public static int fireplaceGradientEnd = 0x7f06009e;

    public static int fireplaceGradientStart = 0x7f06009f;

    public static int fireplaceHighlight = 0x7f0600a0;

    public static int fireplaceStatusBar = 0x7f0600a1;

    public static int green = 0x7f0600a4;

    public static int heavyRainBackgroundPrimary = 0x7f0600a5;

    public static int heavyRainBackgroundSecondary = 0x7f0600a6;

    public static int heavyRainGradientEnd = 0x7f0600a7;

    public static int heavyRainGradientStart = 0x7f0600a8;

    public static int heavyRainHighlight = 0x7f0600a9;

    public static int heavyRainStatusBar = 0x7f0600aa;

    public static int ic_launcher_background = 0x7f0600ad;

    public static int lakeBledBackgroundPrimary = 0x7f0600ae;

    public static int lakeBledBackgroundSecondary = 0x7f0600af;

    public static int lakeBledGradientEnd = 0x7f0600b0;

    public static int lakeBledGradientStart = 0x7f0600b1;

    public static int lakeBledHighlight = 0x7f0600b2;

    public static int lakeBledStatusBar = 0x7f0600b3;

    public static int light = 0x7f0600b4;

    public static int lightRainBackgroundPrimary = 0x7f0600b6;

    public static int lightRainBackgroundSecondary = 0x7f0600b7;

    public static int lightRainGradientEnd = 0x7f0600b8;

    public static int lightRainGradientStart = 0x7f0600b9;

    public static int lightRainHighlight = 0x7f0600ba;

    public static int lightRainStatusBar = 0x7f0600bb;

    public static int oceansBackgroundPrimary = 0x7f060407;

    public static int oceansBackgroundSecondary = 0x7f060408;

    public static int oceansGradientEnd = 0x7f060409;

    public static int oceansGradientStart = 0x7f06040a;

    public static int oceansHighlight = 0x7f06040b;

    public static int oceansStatusBar = 0x7f06040c;

    public static int premium = 0x7f06040e;

    public static int primary = 0x7f06040f;

    public static int red = 0x7f060418;

    public static int sleepBackgroundPrimary = 0x7f06041f;

    public static int sleepBackgroundSecondary = 0x7f060420;

    public static int sleepGradientEnd = 0x7f060421;

    public static int sleepGradientStart = 0x7f060422;

    public static int sleepHighlight = 0x7f060423;

    public static int sleepStatusBar = 0x7f060424;

    public static int snowdoniaBackgroundPrimary = 0x7f060425;

    public static int snowdoniaBackgroundSecondary = 0x7f060426;

    public static int snowdoniaGradientEnd = 0x7f060427;

    public static int snowdoniaGradientStart = 0x7f060428;

    public static int snowdoniaHighlight = 0x7f060429;

    public static int snowdoniaStatusBar = 0x7f06042a;

    public static int springFieldsBackgroundPrimary = 0x7f06042b;

    public static int springFieldsBackgroundSecondary = 0x7f06042c;

    public static int springFieldsGradientEnd = 0x7f06042d;

    public static int springFieldsGradientStart = 0x7f06042e;

    public static int springFieldsHighlight = 0x7f06042f;

    public static int springFieldsStatusBar = 0x7f060430;

    public static int streamBackgroundPrimary = 0x7f060431;

    public static int streamBackgroundSecondary = 0x7f060432;

    public static int streamGradientEnd = 0x7f060433;

    public static int streamGradientStart = 0x7f060434;

    public static int streamHighlight = 0x7f060435;

    public static int streamStatusBar = 0x7f060436;

    public static int trust_green = 0x7f060448;

    private color() {}
  }

  public static final class drawable {
    public static int animals_icon = 0x7f080087;

    public static int baby_icon = 0x7f08008a;

    public static int baseline_account_circle_black_48dp = 0x7f08008b;

    public static int beginner_icon = 0x7f08008c;

    public static int billing_icon = 0x7f08008d;

    public static int blank_journal_icon = 0x7f08008e;

    public static int brainwave_icon = 0x7f08008f;

    public static int button_circle_primary = 0x7f080098;

    public static int button_circle_white = 0x7f080099;

    public static int button_primary_light = 0x7f08009a;

    public static int button_rounded_premium = 0x7f08009b;

    public static int button_rounded_premium_select = 0x7f08009c;

    public static int button_rounded_premium_unselect = 0x7f08009d;

    public static int button_rounded_primary = 0x7f08009e;

    public static int button_rounded_primary_select = 0x7f08009f;

    public static int button_rounded_primary_unselect = 0x7f0800a0;

    public static int button_rounded_white = 0x7f0800a1;

    public static int button_rounded_white_select = 0x7f0800a2;

    public static int button_rounded_white_unselect = 0x7f0800a3;

    public static int category_background = 0x7f0800a4;

    public static int circle_background = 0x7f0800a5;

    public static int circle_dark = 0x7f0800a6;

    public static int circle_grey10 = 0x7f0800a7;

    public static int circle_grey30 = 0x7f0800a8;

    public static int circle_light = 0x7f0800a9;

    public static int circle_light_selected = 0x7f0800aa;

    public static int circle_pause_icon = 0x7f0800ab;

    public static int circle_play_icon = 0x7f0800ac;

    public static int circle_premium = 0x7f0800ad;

    public static int circle_primary = 0x7f0800ae;

    public static int circle_primary_gradient = 0x7f0800af;

    public static int circle_secondary_text = 0x7f0800b0;

    public static int city_icon = 0x7f0800b1;

    public static int classics_icon = 0x7f0800b2;

    public static int close_background = 0x7f0800b3;

    public static int close_background_dark = 0x7f0800b4;

    public static int close_background_select = 0x7f0800b5;

    public static int close_background_unselect = 0x7f0800b6;

    public static int clouds_overlay = 0x7f0800b7;

    public static int community_avatar_1 = 0x7f0800e7;

    public static int community_avatar_2 = 0x7f0800e8;

    public static int community_avatar_3 = 0x7f0800e9;

    public static int confidence_icon = 0x7f0800ea;

    public static int content_type_background = 0x7f0800eb;

    public static int content_type_background_selected = 0x7f0800ec;

    public static int course_progress_drawable = 0x7f0800ed;

    public static int course_progress_drawable_background = 0x7f0800ee;

    public static int course_progress_drawable_progress = 0x7f0800ef;

    public static int courses_icon = 0x7f0800f0;

    public static int dark_circle = 0x7f0800f1;

    public static int dark_pill = 0x7f0800f2;

    public static int darkbackgradientback = 0x7f0800f3;

    public static int darkbackgradientback_horizontal = 0x7f0800f4;

    public static int darkbackgradientback_reverse = 0x7f0800f5;

    public static int deepmeditate_white = 0x7f0800f7;

    public static int delete = 0x7f0800f8;

    public static int delete_icon = 0x7f0800f9;

    public static int download = 0x7f080101;

    public static int downloads_icon = 0x7f080102;

    public static int dropdown_background = 0x7f080103;

    public static int dropdown_background_dark = 0x7f080104;

    public static int edittext_background = 0x7f080105;

    public static int edittext_background_disabled = 0x7f080106;

    public static int edittext_background_focused = 0x7f080107;

    public static int edittext_background_normal = 0x7f080108;

    public static int emoji_angry = 0x7f080109;

    public static int emoji_neutral = 0x7f08010a;

    public static int emoji_satisfied = 0x7f08010b;

    public static int emoji_unhappy = 0x7f08010c;

    public static int emoji_veryhappy = 0x7f08010d;

    public static int emotions_icon = 0x7f08010e;

    public static int emptyplaceholder_xml = 0x7f08010f;

    public static int evening_icon = 0x7f080110;

    public static int exercise_icon = 0x7f080111;

    public static int facebook_icon = 0x7f080164;

    public static int facebook_sign_in_button = 0x7f080165;

    public static int family_icon = 0x7f080166;

    public static int fantasy_icon = 0x7f080167;

    public static int favorites_icon = 0x7f080168;

    public static int finances_icon = 0x7f080169;

    public static int focus_icon = 0x7f08016a;

    public static int food_icon = 0x7f08016b;

    public static int friends_icon = 0x7f08016c;

    public static int google_sign_in_button = 0x7f08016d;

    public static int gradient_breathing = 0x7f080170;

    public static int gradient_chart = 0x7f080171;

    public static int gradient_sleep_theme = 0x7f080172;

    public static int gradient_theme = 0x7f080173;

    public static int gradient_theme_2 = 0x7f080174;

    public static int graph = 0x7f080175;

    public static int grey_text_background = 0x7f080176;

    public static int grey_text_background_selected = 0x7f080177;

    public static int grey_text_background_unselected = 0x7f080178;

    public static int happinessicon = 0x7f080179;

    public static int healing_icon = 0x7f08017a;

    public static int health_icon = 0x7f08017b;

    public static int heltapp_white = 0x7f08017c;

    public static int history_activity_circle = 0x7f08017d;

    public static int history_activity_indicator = 0x7f08017e;

    public static int history_selected_indicator = 0x7f08017f;

    public static int history_today_indicator = 0x7f080180;

    public static int hobbies_icon = 0x7f080181;

    public static int horizontal_dotted_line = 0x7f080182;

    public static int horizontal_navigation_premium = 0x7f080183;

    public static int horizontal_navigation_selected = 0x7f080184;

    public static int ic_add_white_24dp = 0x7f080185;

    public static int ic_arrow_back_black_48dp = 0x7f080187;

    public static int ic_baseline_access_time_24 = 0x7f080189;

    public static int ic_baseline_account_balance_wallet_24 = 0x7f08018a;

    public static int ic_baseline_account_circle_24 = 0x7f08018b;

    public static int ic_baseline_add_a_photo_24 = 0x7f08018c;

    public static int ic_baseline_add_circle_24 = 0x7f08018d;

    public static int ic_baseline_add_to_home_screen_24 = 0x7f08018e;

    public static int ic_baseline_alternate_email_24 = 0x7f08018f;

    public static int ic_baseline_arrow_back_24 = 0x7f080190;

    public static int ic_baseline_arrow_forward_24 = 0x7f080191;

    public static int ic_baseline_bar_chart_24 = 0x7f080192;

    public static int ic_baseline_bug_report_24 = 0x7f080193;

    public static int ic_baseline_calendar_today_24 = 0x7f080194;

    public static int ic_baseline_cancel_24 = 0x7f080195;

    public static int ic_baseline_cancel_presentation_24 = 0x7f080196;

    public static int ic_baseline_card_giftcard_24 = 0x7f080197;

    public static int ic_baseline_chat_bubble_outline_24 = 0x7f080198;

    public static int ic_baseline_close_24 = 0x7f080199;

    public static int ic_baseline_drag_handle_24 = 0x7f08019a;

    public static int ic_baseline_fast_forward_24 = 0x7f08019b;

    public static int ic_baseline_fast_rewind_24 = 0x7f08019c;

    public static int ic_baseline_favorite_red_24 = 0x7f08019d;

    public static int ic_baseline_forward_10_24 = 0x7f08019e;

    public static int ic_baseline_headphones_24 = 0x7f08019f;

    public static int ic_baseline_help_center_24 = 0x7f0801a0;

    public static int ic_baseline_info_24 = 0x7f0801a1;

    public static int ic_baseline_lightbulb_24 = 0x7f0801a2;

    public static int ic_baseline_menu_24 = 0x7f0801a3;

    public static int ic_baseline_payment_24 = 0x7f0801a4;

    public static int ic_baseline_price_change_24 = 0x7f0801a5;

    public static int ic_baseline_public_24 = 0x7f0801a6;

    public static int ic_baseline_record_voice_over_24 = 0x7f0801a7;

    public static int ic_baseline_refresh_24 = 0x7f0801a8;

    public static int ic_baseline_remove_24 = 0x7f0801a9;

    public static int ic_baseline_repeat_24 = 0x7f0801aa;

    public static int ic_baseline_replay_10_24 = 0x7f0801ab;

    public static int ic_baseline_restore_24 = 0x7f0801ac;

    public static int ic_baseline_restore_page_24 = 0x7f0801ad;

    public static int ic_baseline_scene_24dp = 0x7f0801ae;

    public static int ic_baseline_search_24 = 0x7f0801af;

    public static int ic_baseline_sentiment_very_satisfied_24 = 0x7f0801b0;

    public static int ic_baseline_share_24 = 0x7f0801b1;

    public static int ic_baseline_star_24 = 0x7f0801b2;

    public static int ic_baseline_star_outline_24 = 0x7f0801b3;

    public static int ic_baseline_support_24 = 0x7f0801b4;

    public static int ic_baseline_timelapse_24 = 0x7f0801b5;

    public static int ic_baseline_timeline_24 = 0x7f0801b6;

    public static int ic_breathe = 0x7f0801b7;

    public static int ic_calendar_icon = 0x7f0801b8;

    public static int ic_check_black_24dp = 0x7f0801bf;

    public static int ic_check_white_24dp = 0x7f0801c0;

    public static int ic_checkin_icon = 0x7f0801c1;

    public static int ic_checkmark_empty = 0x7f0801c2;

    public static int ic_checkmark_filled = 0x7f0801c3;

    public static int ic_chevron_left_white_24dp = 0x7f0801c4;

    public static int ic_chevron_right_dark_24dp = 0x7f0801c5;

    public static int ic_chime_icon = 0x7f0801c6;

    public static int ic_close_black_48dp = 0x7f0801c9;

    public static int ic_community_empty = 0x7f0801ca;

    public static int ic_community_filled = 0x7f0801cb;

    public static int ic_daily_meditate = 0x7f0801cc;

    public static int ic_dark_mode_icon = 0x7f0801cd;

    public static int ic_delete = 0x7f0801ce;

    public static int ic_delete_black_48dp = 0x7f0801cf;

    public static int ic_delete_sweep_black_48dp = 0x7f0801d0;

    public static int ic_done_primary_48dp = 0x7f0801d1;

    public static int ic_download = 0x7f0801d2;

    public static int ic_error_icon = 0x7f0801d3;

    public static int ic_facebook = 0x7f0801d6;

    public static int ic_facebookicon = 0x7f0801d7;

    public static int ic_favorite_border_48dp = 0x7f0801d8;

    public static int ic_favorite_border_white_48dp = 0x7f0801d9;

    public static int ic_format_quote_black_24dp = 0x7f0801da;

    public static int ic_forward = 0x7f0801db;

    public static int ic_google_fit = 0x7f0801dc;

    public static int ic_home_empty = 0x7f0801dd;

    public static int ic_home_filled = 0x7f0801de;

    public static int ic_icon_no_repeat = 0x7f0801df;

    public static int ic_icon_pause = 0x7f0801e0;

    public static int ic_icon_play = 0x7f0801e1;

    public static int ic_icon_repeat = 0x7f0801e2;

    public static int ic_instagram = 0x7f0801e3;

    public static int ic_instagramicon = 0x7f0801e4;

    public static int ic_journal = 0x7f0801e5;

    public static int ic_journal_empty = 0x7f0801e6;

    public static int ic_journal_filled = 0x7f0801e7;

    public static int ic_keyboard_arrow_down_black_24dp = 0x7f0801e8;

    public static int ic_keyboard_arrow_up_black_24dp = 0x7f0801e9;

    public static int ic_landscape = 0x7f0801eb;

    public static int ic_lock_open_black_24dp = 0x7f0801ec;

    public static int ic_lock_outline_black_24dp = 0x7f0801ed;

    public static int ic_meditate_empty = 0x7f0801f1;

    public static int ic_meditate_filled = 0x7f0801f2;

    public static int ic_microphone = 0x7f0801f3;

    public static int ic_mode_edit_black_48dp = 0x7f0801f4;

    public static int ic_more_vert_black_24dp = 0x7f0801f5;

    public static int ic_music_empty = 0x7f0801fb;

    public static int ic_music_filled = 0x7f0801fc;

    public static int ic_next = 0x7f0801fd;

    public static int ic_notification = 0x7f0801fe;

    public static int ic_notification_center = 0x7f0801ff;

    public static int ic_person = 0x7f080200;

    public static int ic_pill = 0x7f080201;

    public static int ic_play_arrow_white_48dp = 0x7f080202;

    public static int ic_previous = 0x7f080203;

    public static int ic_puzzled_icon = 0x7f080204;

    public static int ic_quote = 0x7f080205;

    public static int ic_recently_played = 0x7f080206;

    public static int ic_request_feature_icon = 0x7f080207;

    public static int ic_rewind = 0x7f080208;

    public static int ic_settings_black_48dp = 0x7f08020a;

    public static int ic_shuffle_black_24dp = 0x7f08020b;

    public static int ic_sleep_empty = 0x7f08020c;

    public static int ic_sleep_filled = 0x7f08020d;

    public static int ic_stat_onesignal_default = 0x7f08020e;

    public static int ic_statistics = 0x7f08020f;

    public static int ic_stats_icon = 0x7f080210;

    public static int ic_stream_icon = 0x7f080211;

    public static int ic_theme = 0x7f080212;

    public static int ic_timer_black_48dp = 0x7f080213;

    public static int ic_tune_black_24dp = 0x7f080214;

    public static int ic_twitter = 0x7f080215;

    public static int ic_twittericon = 0x7f080216;

    public static int ic_undraw_imagination_re_i0xi = 0x7f080217;

    public static int ic_undraw_meditation_re_gll0 = 0x7f080218;

    public static int ic_undraw_nature_m5ll = 0x7f080219;

    public static int ic_undraw_personal_information_re_vw8a = 0x7f08021a;

    public static int ic_undraw_spread_love_r9jb = 0x7f08021b;

    public static int ic_user_empty = 0x7f08021c;

    public static int ic_volume_mute = 0x7f08021d;

    public static int ic_volume_up_black_24dp = 0x7f08021e;

    public static int ic_whatshot_white_48dp = 0x7f08021f;

    public static int icon_app = 0x7f080220;

    public static int icon_app_small = 0x7f080221;

    public static int icon_breathe = 0x7f080222;

    public static int icon_check = 0x7f080223;

    public static int icon_close_96 = 0x7f080224;

    public static int icon_pause_96 = 0x7f080225;

    public static int icon_play_96 = 0x7f080226;

    public static int icon_repeat_once = 0x7f080227;

    public static int icon_streaming = 0x7f080228;

    public static int infinite = 0x7f080229;

    public static int insights_icon = 0x7f08022a;

    public static int instagram_icon = 0x7f08022b;

    public static int invitefriend_icon = 0x7f08022c;

    public static int journey = 0x7f08022d;

    public static int kids_icon = 0x7f08022e;

    public static int leaf_overlay = 0x7f080230;

    public static int line_chart = 0x7f080231;

    public static int livewell_icon = 0x7f080232;

    public static int location_icon = 0x7f080233;

    public static int logo_home = 0x7f080234;

    public static int logo_notification = 0x7f080235;

    public static int logo_primary = 0x7f080236;

    public static int lounge_icon = 0x7f080237;

    public static int love_you = 0x7f080238;

    public static int meditation_icon = 0x7f080289;

    public static int melody_icon = 0x7f08028a;

    public static int moon_filled = 0x7f080295;

    public static int morning_icon = 0x7f080296;

    public static int mystery_icon = 0x7f0802bd;

    public static int nature_icon = 0x7f0802be;

    public static int news_icon = 0x7f0802c0;

    public static int notification_icon = 0x7f0802ca;

    public static int nudge_bubble = 0x7f0802d1;

    public static int ob_ic_air = 0x7f0802d2;

    public static int ob_ic_all_inclusive = 0x7f0802d3;

    public static int ob_ic_arrow_back = 0x7f0802d4;

    public static int ob_ic_battery_1_bar = 0x7f0802d5;

    public static int ob_ic_bedtime = 0x7f0802d6;

    public static int ob_ic_blur_on = 0x7f0802d7;

    public static int ob_ic_calendar_month = 0x7f0802d8;

    public static int ob_ic_calendar_view_week = 0x7f0802d9;

    public static int ob_ic_check = 0x7f0802da;

    public static int ob_ic_cyclone = 0x7f0802db;

    public static int ob_ic_ecg_heart = 0x7f0802dc;

    public static int ob_ic_edit_note = 0x7f0802dd;

    public static int ob_ic_favorite = 0x7f0802de;

    public static int ob_ic_forest = 0x7f0802df;

    public static int ob_ic_format_quote = 0x7f0802e0;

    public static int ob_ic_graphic_eq = 0x7f0802e1;

    public static int ob_ic_heart_broken = 0x7f0802e2;

    public static int ob_ic_history = 0x7f0802e3;

    public static int ob_ic_king_bed = 0x7f0802e4;

    public static int ob_ic_local_fire_department = 0x7f0802e5;

    public static int ob_ic_music_note = 0x7f0802e6;

    public static int ob_ic_nights_stay = 0x7f0802e7;

    public static int ob_ic_partly_cloudy_night = 0x7f0802e8;

    public static int ob_ic_pause = 0x7f0802e9;

    public static int ob_ic_play_arrow = 0x7f0802ea;

    public static int ob_ic_psychology = 0x7f0802eb;

    public static int ob_ic_rainy = 0x7f0802ec;

    public static int ob_ic_schedule = 0x7f0802ed;

    public static int ob_ic_self_improvement = 0x7f0802ee;

    public static int ob_ic_sentiment_satisfied = 0x7f0802ef;

    public static int ob_ic_spa = 0x7f0802f0;

    public static int ob_ic_stacks = 0x7f0802f1;

    public static int ob_ic_sunny = 0x7f0802f2;

    public static int ob_ic_water_drop = 0x7f0802f3;

    public static int ob_ic_waves = 0x7f0802f4;

    public static int ob_ic_wb_twilight = 0x7f0802f5;

    public static int ob_ic_work = 0x7f0802f6;

    public static int other_icon = 0x7f0802f7;

    public static int phone_usage = 0x7f0802f8;

    public static int pill_premium = 0x7f0802f9;

    public static int pill_primary = 0x7f0802fa;

    public static int play = 0x7f0802fb;

    public static int play_black = 0x7f0802fc;

    public static int play_white = 0x7f0802fe;

    public static int player_thumb = 0x7f0802ff;

    public static int post_type_background = 0x7f080301;

    public static int premium_text_background = 0x7f080303;

    public static int primary_background = 0x7f080304;

    public static int primary_text_background = 0x7f080305;

    public static int primary_translucent_text_background = 0x7f080306;

    public static int privacy_background = 0x7f080307;

    public static int profile_icon = 0x7f080308;

    public static int profilerounded_dark = 0x7f080309;

    public static int progress_drawable = 0x7f08030a;

    public static int progress_drawable_background = 0x7f08030b;

    public static int progress_drawable_green = 0x7f08030c;

    public static int progress_drawable_mixer_progress = 0x7f08030d;

    public static int progress_drawable_player = 0x7f08030e;

    public static int progress_drawable_player_background = 0x7f08030f;

    public static int progress_drawable_player_progress = 0x7f080310;

    public static int progress_drawable_player_progress_secondary = 0x7f080311;

    public static int progress_drawable_progress = 0x7f080312;

    public static int progress_drawable_timer = 0x7f080313;

    public static int progress_drawable_timer_background = 0x7f080314;

    public static int progress_drawable_timer_progress = 0x7f080315;

    public static int progress_thumb_mixer = 0x7f080316;

    public static int progress_thumb_timer = 0x7f080317;

    public static int question_mark = 0x7f080318;

    public static int quote_icon = 0x7f080319;

    public static int radio_rectangle_rounded = 0x7f08031a;

    public static int radio_rectangle_rounded_border_premium = 0x7f08031b;

    public static int radio_rectangle_rounded_border_selected = 0x7f08031c;

    public static int radio_rectangle_rounded_primary = 0x7f08031d;

    public static int radio_rectangle_rounded_primary_selected = 0x7f08031e;

    public static int radio_rectangle_rounded_selected_premium = 0x7f08031f;

    public static int rating_icon = 0x7f080320;

    public static int rectangle_grey30 = 0x7f080321;

    public static int rectangle_primary = 0x7f080322;

    public static int rectangle_round_premium = 0x7f080323;

    public static int rectangle_rounded_border_divider = 0x7f080324;

    public static int rectangle_rounded_border_divider_2 = 0x7f080325;

    public static int rectangle_rounded_border_text_primary = 0x7f080326;

    public static int rectangle_rounded_dark = 0x7f080327;

    public static int rectangle_rounded_light = 0x7f080328;

    public static int rectangle_rounded_light_border = 0x7f080329;

    public static int rectangle_rounded_premium_selected = 0x7f08032a;

    public static int relationships_icon = 0x7f08032b;

    public static int requestfeature_icon = 0x7f08032c;

    public static int reveal_crop = 0x7f08032d;

    public static int reveal_crop_invert = 0x7f08032e;

    public static int rounded_top_rectangle = 0x7f080330;

    public static int rural_icon = 0x7f080331;

    public static int scene_progress = 0x7f080332;

    public static int scene_thumb = 0x7f080333;

    public static int school_icon = 0x7f080334;

    public static int scifi_icon = 0x7f080335;

    public static int self_talk_icon = 0x7f080336;

    public static int settings_icon = 0x7f080337;

    public static int shortstories_icon = 0x7f080338;

    public static int sleep_icon = 0x7f080339;

    public static int social_type_background = 0x7f08033a;

    public static int social_type_background_selected = 0x7f08033b;

    public static int spa_icon = 0x7f08033c;

    public static int spiritual_icon = 0x7f08033d;

    public static int spooky_icon = 0x7f08033e;

    public static int stats_background = 0x7f08033f;

    public static int stats_indicator_circle = 0x7f080340;

    public static int stopicon = 0x7f080341;

    public static int streaknotification = 0x7f080342;

    public static int stress_icon = 0x7f080343;

    public static int support_icon = 0x7f080348;

    public static int target = 0x7f080349;

    public static int template_item_overlay = 0x7f08034a;

    public static int timeline_circle_filled = 0x7f080351;

    public static int timeline_circle_filled_done = 0x7f080352;

    public static int timeline_circle_hollow = 0x7f080353;

    public static int timeline_icon = 0x7f080354;

    public static int timeline_line = 0x7f080355;

    public static int timer_icon = 0x7f080356;

    public static int timer_thumb = 0x7f080357;

    public static int translucent_ambien_rounded_rectangle = 0x7f08035a;

    public static int translucent_text_background = 0x7f08035b;

    public static int travel_icon = 0x7f08035c;

    public static int twitter_icon = 0x7f08035d;

    public static int water_icon = 0x7f08035e;

    public static int white_text_background = 0x7f08035f;

    public static int white_text_background_selected = 0x7f080360;

    public static int white_text_background_unselected = 0x7f080361;

    public static int whitecircle = 0x7f080362;

    public static int whitenoise = 0x7f080363;

    public static int whitering = 0x7f080364;

    public static int widget_background = 0x7f080365;

    public static int widget_preview = 0x7f080366;

    public static int widget_quote_preview = 0x7f080367;

    public static int work_icon = 0x7f080368;

    public static int xml_checkmark_filled = 0x7f080369;

    public static int xml_close = 0x7f08036a;

    public static int dissatisfied = 0x7f080f01;

    public static int meditatehollow = 0x7f080f02;

    public static int neutral = 0x7f080f03;

    public static int satisfied = 0x7f080f04;

    public static int verydissatisfied = 0x7f080f05;

    public static int verysatisfied = 0x7f080f06;

    private drawable() {}
  }

  public static final class font {
    public static int cormorant_garamond_semibold = 0x7f090000;

    public static int nunito = 0x7f090001;

    public static int nunito_bold = 0x7f090002;

    public static int nunito_semibold = 0x7f090003;

    public static int open_sans = 0x7f090004;

    public static int open_sans_bold = 0x7f090005;

    public static int open_sans_semibold = 0x7f090006;

    private font() {}
  }

  public static final class id {
    public static int accountLabelHolder = 0x7f0a0032;

    public static int achievementBlock = 0x7f0a0033;

    public static int achievementCompleteButton = 0x7f0a0034;

    public static int achievementIV = 0x7f0a0035;

    public static int achievementSlide = 0x7f0a0036;

    public static int achievementSubtitle = 0x7f0a0037;

    public static int achievementTitle = 0x7f0a0038;

    public static int activeLabel = 0x7f0a0050;

    public static int add = 0x7f0a0052;

    public static int addMinutes = 0x7f0a0053;

    public static int addMoodInfo = 0x7f0a0054;

    public static int addMoodTitle = 0x7f0a0055;

    public static int addNote = 0x7f0a0056;

    public static int addNoteSpinner = 0x7f0a0057;

    public static int affiliateCard = 0x7f0a005b;

    public static int afternoonHolder = 0x7f0a005c;

    public static int afternoonScrollView = 0x7f0a005d;

    public static int afternoonSeeMore = 0x7f0a005e;

    public static int alternativeAudioHolder = 0x7f0a0065;

    public static int alternativeAudioImage = 0x7f0a0066;

    public static int alternativeAudioSubtitle = 0x7f0a0067;

    public static int alternativeAudioTitle = 0x7f0a0068;

    public static int alternativeAudiosHolder = 0x7f0a0069;

    public static int alternativeAudiosSubheader = 0x7f0a006a;

    public static int anchor = 0x7f0a006c;

    public static int animation_view = 0x7f0a0070;

    public static int answer_question = 0x7f0a0071;

    public static int articleCard = 0x7f0a0078;

    public static int articleHero = 0x7f0a0079;

    public static int articleSeenIndicator = 0x7f0a007a;

    public static int articleTitle = 0x7f0a007b;

    public static int articlesRecyclerView = 0x7f0a007c;

    public static int attachSelfie = 0x7f0a007f;

    public static int author = 0x7f0a0083;

    public static int authorHolder = 0x7f0a0084;

    public static int background = 0x7f0a008f;

    public static int backgroundGradient = 0x7f0a0090;

    public static int badge1 = 0x7f0a0091;

    public static int badge2 = 0x7f0a0092;

    public static int badge3 = 0x7f0a0093;

    public static int badge4 = 0x7f0a0094;

    public static int badge5 = 0x7f0a0095;

    public static int badge6 = 0x7f0a0096;

    public static int badge7 = 0x7f0a0097;

    public static int badge8 = 0x7f0a0098;

    public static int badge9 = 0x7f0a0099;

    public static int badgeImage = 0x7f0a009a;

    public static int badgeSubtitle = 0x7f0a009b;

    public static int badgeTitle = 0x7f0a009c;

    public static int badgesHolder = 0x7f0a009d;

    public static int badgesHolder2 = 0x7f0a009e;

    public static int badgesHolder3 = 0x7f0a009f;

    public static int basicUserCopy = 0x7f0a00a2;

    public static int basicUserSubCopy = 0x7f0a00a3;

    public static int bedtimeHolder = 0x7f0a00a4;

    public static int bedtimeReminderSwitch = 0x7f0a00a5;

    public static int bedtimeReminderSwitchHolder = 0x7f0a00a6;

    public static int bedtimeReminderTimeHolder = 0x7f0a00a7;

    public static int bedtimeTv = 0x7f0a00a8;

    public static int benefit_icon = 0x7f0a00ac;

    public static int benefit_text = 0x7f0a00ad;

    public static int blockAfternoon = 0x7f0a00af;

    public static int blockEvening = 0x7f0a00b0;

    public static int blockMorning = 0x7f0a00b1;

    public static int blockRecentlyPlayed = 0x7f0a00b2;

    public static int bottomPadding = 0x7f0a00b6;

    public static int breathe = 0x7f0a00bd;

    public static int breatheIV = 0x7f0a00be;

    public static int breatheTV = 0x7f0a00bf;

    public static int breatheVoiceIcon = 0x7f0a00c0;

    public static int breatheVoicePreferenceHolder = 0x7f0a00c1;

    public static int breatheVoiceSwitch = 0x7f0a00c2;

    public static int breathing_reminder_option_1_times = 0x7f0a00c3;

    public static int breathing_reminder_option_2_times = 0x7f0a00c4;

    public static int breathing_reminder_option_3_times = 0x7f0a00c5;

    public static int breathing_reminder_option_4_times = 0x7f0a00c6;

    public static int breathing_reminder_option_5_times = 0x7f0a00c7;

    public static int breathing_reminder_option_6_times = 0x7f0a00c8;

    public static int breathing_reminder_option_7_times = 0x7f0a00c9;

    public static int breathing_reminder_option_8_times = 0x7f0a00ca;

    public static int buttonHolders = 0x7f0a00d1;

    public static int calendarDivider = 0x7f0a00d4;

    public static int calendarView = 0x7f0a00d5;

    public static int cancelDownloadButton = 0x7f0a00d7;

    public static int cancelIcon = 0x7f0a00d8;

    public static int cancelPlanSpinner = 0x7f0a00d9;

    public static int cancelSubscription = 0x7f0a00da;

    public static int card = 0x7f0a00dd;

    public static int card1 = 0x7f0a00de;

    public static int card1Background = 0x7f0a00df;

    public static int card1BackgroundCover = 0x7f0a00e0;

    public static int card1Content = 0x7f0a00e1;

    public static int card1Emoji = 0x7f0a00e2;

    public static int card1Lock = 0x7f0a00e3;

    public static int card1New = 0x7f0a00e4;

    public static int card1Title = 0x7f0a00e5;

    public static int card1Type = 0x7f0a00e6;

    public static int card1back = 0x7f0a00e7;

    public static int card1duration = 0x7f0a00e8;

    public static int card1gradient = 0x7f0a00e9;

    public static int card1lock = 0x7f0a00ea;

    public static int card1subtype = 0x7f0a00eb;

    public static int card1title = 0x7f0a00ec;

    public static int card2 = 0x7f0a00ed;

    public static int card2New = 0x7f0a00ee;

    public static int card2back = 0x7f0a00ef;

    public static int card2duration = 0x7f0a00f0;

    public static int card2gradient = 0x7f0a00f1;

    public static int card2lock = 0x7f0a00f2;

    public static int card2subtype = 0x7f0a00f3;

    public static int card2title = 0x7f0a00f4;

    public static int categoriesHeader = 0x7f0a00f6;

    public static int categoryChevron = 0x7f0a00f7;

    public static int categoryIcon = 0x7f0a00f8;

    public static int categoryPack = 0x7f0a00f9;

    public static int categoryTitle = 0x7f0a00fa;

    public static int centerTV = 0x7f0a00fe;

    public static int checkInButton = 0x7f0a0104;

    public static int chimeIcon = 0x7f0a0107;

    public static int chimePreferenceHolder = 0x7f0a0108;

    public static int chimeSwitch = 0x7f0a0109;

    public static int circularProgressAchievement = 0x7f0a010c;

    public static int clocking = 0x7f0a0110;

    public static int clockingSeekbar = 0x7f0a0111;

    public static int close = 0x7f0a0113;

    public static int closeSuccessButton = 0x7f0a0114;

    public static int communityStats = 0x7f0a0127;

    public static int communitySubheader = 0x7f0a0128;

    public static int completeButton = 0x7f0a0129;

    public static int completeOnboarding = 0x7f0a012a;

    public static int completedIcon = 0x7f0a012b;

    public static int completionHolder = 0x7f0a012c;

    public static int congratulationsSlide = 0x7f0a0130;

    public static int congratulationsSubtitle = 0x7f0a0131;

    public static int congratulationsTitle = 0x7f0a0132;

    public static int contentBlock = 0x7f0a0137;

    public static int contentRecyclerView = 0x7f0a0139;

    public static int contentTime = 0x7f0a013a;

    public static int content_frame = 0x7f0a013b;

    public static int contentsHolder = 0x7f0a013c;

    public static int countStat = 0x7f0a0143;

    public static int count_mins_timeframe = 0x7f0a0144;

    public static int count_mins_timeframe_change = 0x7f0a0145;

    public static int courseHolder = 0x7f0a0148;

    public static int courseImage = 0x7f0a0149;

    public static int courseProgress = 0x7f0a014a;

    public static int courseProgressHolder = 0x7f0a014b;

    public static int courseProgressTV = 0x7f0a014c;

    public static int courseSubheader = 0x7f0a014d;

    public static int courseTitle = 0x7f0a014e;

    public static int courseType = 0x7f0a014f;

    public static int createAccountButton = 0x7f0a0151;

    public static int createAccountText = 0x7f0a0152;

    public static int currentBreathingVisual = 0x7f0a0153;

    public static int currentMonth = 0x7f0a0154;

    public static int currentPlanHolder = 0x7f0a0155;

    public static int dailyBreathingHolder = 0x7f0a015c;

    public static int dailyCheckInContent = 0x7f0a015d;

    public static int dailyCheckInDotIV = 0x7f0a015e;

    public static int dailyCheckInLock = 0x7f0a015f;

    public static int dailyCheckInTitle = 0x7f0a0160;

    public static int dailyGoalHolder = 0x7f0a0161;

    public static int dailyMeditationBackground = 0x7f0a0162;

    public static int dailyMeditationBackgroundCover = 0x7f0a0163;

    public static int dailyMeditationCard = 0x7f0a0164;

    public static int dailyMeditationContent = 0x7f0a0165;

    public static int dailyMeditationDotIV = 0x7f0a0166;

    public static int dailyMeditationSubtitle = 0x7f0a0167;

    public static int dailyMeditationTitle = 0x7f0a0168;

    public static int dailyQuoteBackground = 0x7f0a0169;

    public static int dailyQuoteBackgroundCover = 0x7f0a016a;

    public static int dailyQuoteCard = 0x7f0a016b;

    public static int dailyQuoteContent = 0x7f0a016c;

    public static int dailyQuoteDotIV = 0x7f0a016d;

    public static int dailyQuoteLock = 0x7f0a016e;

    public static int dailyQuoteSubtitle = 0x7f0a016f;

    public static int dailyQuoteTitle = 0x7f0a0170;

    public static int dailybreathfreqholder = 0x7f0a0171;

    public static int dailybreathfreqholdertitle = 0x7f0a0172;

    public static int dailybreathsholder = 0x7f0a0173;

    public static int dailybreathsswitch = 0x7f0a0174;

    public static int dailybreathstitle = 0x7f0a0175;

    public static int dailymeditation1holder = 0x7f0a0176;

    public static int dailymeditation1holderCard = 0x7f0a0177;

    public static int dailymeditation1switch = 0x7f0a0178;

    public static int dailymeditation1timeholder = 0x7f0a0179;

    public static int dailymeditation1timetitle = 0x7f0a017a;

    public static int dailymeditation1title = 0x7f0a017b;

    public static int dailymeditation2holder = 0x7f0a017c;

    public static int dailymeditation2holderCard = 0x7f0a017d;

    public static int dailymeditation2switch = 0x7f0a017e;

    public static int dailymeditation2timeholder = 0x7f0a017f;

    public static int dailymeditation2timetitle = 0x7f0a0180;

    public static int dailymeditation2title = 0x7f0a0181;

    public static int dailymomentsfreqholder = 0x7f0a0182;

    public static int dailymomentsfreqholdertitle = 0x7f0a0183;

    public static int dailymomentsholder = 0x7f0a0184;

    public static int dailymomentsholderCard = 0x7f0a0185;

    public static int dailymomentsswitch = 0x7f0a0186;

    public static int dailymomentstitle = 0x7f0a0187;

    public static int darkModeIcon = 0x7f0a0189;

    public static int darkModePreferenceHolder = 0x7f0a018a;

    public static int darkModeValue = 0x7f0a018b;

    public static int date = 0x7f0a018c;

    public static int dateButton = 0x7f0a018d;

    public static int dateHolder = 0x7f0a018e;

    public static int dateIcon = 0x7f0a018f;

    public static int dateTV = 0x7f0a0190;

    public static int dateValue = 0x7f0a0191;

    public static int defaultButtons = 0x7f0a0196;

    public static int defaultScreen = 0x7f0a0197;

    public static int defaultmusicText = 0x7f0a0199;

    public static int delete = 0x7f0a019a;

    public static int deleteAccountButton = 0x7f0a019b;

    public static int deleteAccountTxt = 0x7f0a019c;

    public static int deleteContentHolder = 0x7f0a019d;

    public static int deleteContentIcon = 0x7f0a019e;

    public static int describeMoodHolder = 0x7f0a01a1;

    public static int describeMoodTitle = 0x7f0a01a2;

    public static int detailDescriptionHolder = 0x7f0a01a8;

    public static int detailDescriptionTitle = 0x7f0a01a9;

    public static int disclaimer2 = 0x7f0a01b3;

    public static int divider = 0x7f0a01b6;

    public static int download = 0x7f0a01b8;

    public static int downloadIcon = 0x7f0a01b9;

    public static int downloadInformation = 0x7f0a01ba;

    public static int downloadProgress = 0x7f0a01bb;

    public static int downloadScreen = 0x7f0a01bc;

    public static int downloadTitle = 0x7f0a01bd;

    public static int duration = 0x7f0a01c7;

    public static int durationHeading = 0x7f0a01c8;

    public static int durationMinutesET = 0x7f0a01c9;

    public static int durationStat = 0x7f0a01ca;

    public static int durationTV = 0x7f0a01cb;

    public static int edit = 0x7f0a01d1;

    public static int emailDirect = 0x7f0a01d6;

    public static int emailET = 0x7f0a01d7;

    public static int emailInfo = 0x7f0a01d8;

    public static int emailLabel = 0x7f0a01d9;

    public static int emailLayout = 0x7f0a01da;

    public static int emailTitle = 0x7f0a01db;

    public static int emotion1 = 0x7f0a01dd;

    public static int emotion2 = 0x7f0a01de;

    public static int emotion3 = 0x7f0a01df;

    public static int emotion4 = 0x7f0a01e0;

    public static int emotion5 = 0x7f0a01e1;

    public static int emotionsLabelImages = 0x7f0a01e2;

    public static int emptyPlaceholder = 0x7f0a01e3;

    public static int emptyPlaceholderIV = 0x7f0a01e4;

    public static int emptyPlaceholderTV = 0x7f0a01e5;

    public static int empty_placeholder = 0x7f0a01e6;

    public static int escapeRecyclerView = 0x7f0a01f3;

    public static int eveningHolder = 0x7f0a01f4;

    public static int eveningScrollView = 0x7f0a01f5;

    public static int eveningSeeMore = 0x7f0a01f6;

    public static int exerciseBubble = 0x7f0a01f7;

    public static int expand = 0x7f0a022d;

    public static int expiredLabel = 0x7f0a0230;

    public static int expiryDateHolder = 0x7f0a0231;

    public static int facebook_button = 0x7f0a0232;

    public static int facebook_button_official = 0x7f0a0233;

    public static int facebooklogo = 0x7f0a0234;

    public static int familyBubble = 0x7f0a0237;

    public static int favorite = 0x7f0a0238;

    public static int favoriteSpinner = 0x7f0a0239;

    public static int feedContentImage = 0x7f0a023a;

    public static int feedItem = 0x7f0a023b;

    public static int feedLocation = 0x7f0a023c;

    public static int feedProfileImage = 0x7f0a023d;

    public static int feedText = 0x7f0a023e;

    public static int feedTextHolder = 0x7f0a023f;

    public static int feedbackButtonHolders = 0x7f0a0240;

    public static int feedbackRequest = 0x7f0a0241;

    public static int feedbackRequestButtonAccept = 0x7f0a0242;

    public static int feedbackRequestButtonNever = 0x7f0a0243;

    public static int feedbackRequestImage = 0x7f0a0244;

    public static int feedbackRequestInfo = 0x7f0a0245;

    public static int feedbackRequestTitle = 0x7f0a0246;

    public static int filter1 = 0x7f0a024b;

    public static int filter2 = 0x7f0a024c;

    public static int filter3 = 0x7f0a024d;

    public static int filter4 = 0x7f0a024e;

    public static int filterName = 0x7f0a024f;

    public static int filterNavigator = 0x7f0a0250;

    public static int filters = 0x7f0a0251;

    public static int financesBubble = 0x7f0a0252;

    public static int firstItemPadding = 0x7f0a0253;

    public static int foodBubble = 0x7f0a025f;

    public static int forward = 0x7f0a0261;

    public static int freeLabelTV = 0x7f0a0263;

    public static int freehandButton = 0x7f0a0265;

    public static int friendsBubble = 0x7f0a0266;

    public static int fullMusic = 0x7f0a0268;

    public static int googleFitHolder = 0x7f0a0272;

    public static int googleFitIcon = 0x7f0a0273;

    public static int googleFitSwitch = 0x7f0a0274;

    public static int google_button = 0x7f0a0275;

    public static int googlelogo = 0x7f0a0276;

    public static int guided_change_timeframe = 0x7f0a027c;

    public static int guided_timeframe = 0x7f0a027d;

    public static int header = 0x7f0a0280;

    public static int headerView = 0x7f0a0281;

    public static int healthBubble = 0x7f0a0283;

    public static int hero = 0x7f0a0284;

    public static int heroCard = 0x7f0a0285;

    public static int heroGradient = 0x7f0a0286;

    public static int heroIV = 0x7f0a0287;

    public static int heroImage = 0x7f0a0288;

    public static int heroImageHolder = 0x7f0a0289;

    public static int historyCard = 0x7f0a028d;

    public static int historyCardBackground = 0x7f0a028e;

    public static int historyCardDuration = 0x7f0a028f;

    public static int historyCardSubtitle = 0x7f0a0290;

    public static int historyCardTitle = 0x7f0a0291;

    public static int historyCardType = 0x7f0a0292;

    public static int historyItemView = 0x7f0a0293;

    public static int historyRecyclerview = 0x7f0a0294;

    public static int historyTime = 0x7f0a0295;

    public static int hobbiesBubble = 0x7f0a0296;

    public static int holderLay = 0x7f0a0297;

    public static int horizontalScrollView = 0x7f0a029c;

    public static int horizontalScrollViewExplore = 0x7f0a029d;

    public static int iconAchievement = 0x7f0a02a0;

    public static int idET = 0x7f0a02a4;

    public static int idLabel = 0x7f0a02a5;

    public static int inHouseButtonActive = 0x7f0a02ab;

    public static int inHouseButtonInactive = 0x7f0a02ac;

    public static int inHouseCancel = 0x7f0a02ad;

    public static int inHouseLayouts = 0x7f0a02ae;

    public static int inHouseSlideBox = 0x7f0a02af;

    public static int infoButton = 0x7f0a02b4;

    public static int infoButtonText = 0x7f0a02b5;

    public static int infoImage = 0x7f0a02b6;

    public static int infoSubtitle = 0x7f0a02b7;

    public static int instruction = 0x7f0a02b9;

    public static int instructionsHolder = 0x7f0a02ba;

    public static int instructionsHolderCard = 0x7f0a02bb;

    public static int instructionsSubheader = 0x7f0a02bc;

    public static int item = 0x7f0a02c1;

    public static int itemCheck = 0x7f0a02c2;

    public static int itemDivider = 0x7f0a02c3;

    public static int itemIcon = 0x7f0a02c4;

    public static int itemLoading = 0x7f0a02c5;

    public static int itemName = 0x7f0a02c6;

    public static int item_1 = 0x7f0a02c7;

    public static int item_1_background = 0x7f0a02c8;

    public static int item_1_checkmark = 0x7f0a02c9;

    public static int item_1_duration = 0x7f0a02ca;

    public static int item_1_gradient = 0x7f0a02cb;

    public static int item_1_icon = 0x7f0a02cc;

    public static int item_1_lock = 0x7f0a02cd;

    public static int item_1_name = 0x7f0a02ce;

    public static int item_1_new = 0x7f0a02cf;

    public static int item_1_subname = 0x7f0a02d0;

    public static int item_1_type = 0x7f0a02d1;

    public static int item_2 = 0x7f0a02d2;

    public static int item_2_background = 0x7f0a02d3;

    public static int item_2_checkmark = 0x7f0a02d4;

    public static int item_2_duration = 0x7f0a02d5;

    public static int item_2_gradient = 0x7f0a02d6;

    public static int item_2_icon = 0x7f0a02d7;

    public static int item_2_lock = 0x7f0a02d8;

    public static int item_2_name = 0x7f0a02d9;

    public static int item_2_new = 0x7f0a02da;

    public static int item_2_subname = 0x7f0a02db;

    public static int itemsHolder = 0x7f0a02dd;

    public static int journalBlock = 0x7f0a02de;

    public static int journalText = 0x7f0a02df;

    public static int journalTime = 0x7f0a02e0;

    public static int journalTitle = 0x7f0a02e1;

    public static int lastItemPadding = 0x7f0a02e7;

    public static int levelLabel = 0x7f0a02ed;

    public static int levelPhoto = 0x7f0a02ee;

    public static int levelProgress = 0x7f0a02ef;

    public static int levelProgressHolder = 0x7f0a02f0;

    public static int levelSubtitle = 0x7f0a02f1;

    public static int levelTitle = 0x7f0a02f2;

    public static int levelsInfo = 0x7f0a02f3;

    public static int levelsTabs = 0x7f0a02f4;

    public static int list1 = 0x7f0a02f9;

    public static int list1Header = 0x7f0a02fa;

    public static int list1Recyclerview = 0x7f0a02fb;

    public static int list1SeeMore = 0x7f0a02fc;

    public static int list1Shuffle = 0x7f0a02fd;

    public static int list1Subheader = 0x7f0a02fe;

    public static int listChevron = 0x7f0a02ff;

    public static int listIcon = 0x7f0a0300;

    public static int listItem = 0x7f0a0301;

    public static int listSubtitle = 0x7f0a0304;

    public static int listTitle = 0x7f0a0305;

    public static int listen = 0x7f0a0307;

    public static int listenIV = 0x7f0a0308;

    public static int listenTV = 0x7f0a0309;

    public static int loadingLayout = 0x7f0a030a;

    public static int loadingLayoutInfo = 0x7f0a030b;

    public static int loadingLayoutProgress = 0x7f0a030c;

    public static int loadingProgress = 0x7f0a030d;

    public static int locationBubble = 0x7f0a0310;

    public static int logo = 0x7f0a0311;

    public static int logoutButton = 0x7f0a0312;

    public static int logoutTxt = 0x7f0a0313;

    public static int manageLayout = 0x7f0a0317;

    public static int masthead = 0x7f0a031a;

    public static int mastheadInner = 0x7f0a031b;

    public static int maxBreathingVisual = 0x7f0a0333;

    public static int meditation1CurrentPosTV = 0x7f0a0335;

    public static int meditation1InvertPosTV = 0x7f0a0336;

    public static int meditationBadges = 0x7f0a0337;

    public static int meditationComponentHolder = 0x7f0a0338;

    public static int meditationGongIcon = 0x7f0a0339;

    public static int meditationGongPreferenceHolder = 0x7f0a033a;

    public static int meditationGongValue = 0x7f0a033b;

    public static int meditationMusicDurationIcon = 0x7f0a033c;

    public static int meditationMusicDurationPreferenceHolder = 0x7f0a033d;

    public static int meditationMusicDurationValue = 0x7f0a033e;

    public static int meditationMusicIcon = 0x7f0a033f;

    public static int meditationMusicPreferenceHolder = 0x7f0a0340;

    public static int meditationMusicSwitch = 0x7f0a0341;

    public static int menuButton = 0x7f0a0343;

    public static int menuButtonTitle = 0x7f0a0344;

    public static int menuIcon = 0x7f0a0345;

    public static int messageET = 0x7f0a0347;

    public static int messageLabel = 0x7f0a0348;

    public static int metaHolder = 0x7f0a034a;

    public static int minBreathingVisual = 0x7f0a034c;

    public static int minutesHeading = 0x7f0a034e;

    public static int minutesTimeframeTabs = 0x7f0a034f;

    public static int missedHeading = 0x7f0a0350;

    public static int moments_reminder_option_1_times = 0x7f0a0351;

    public static int moments_reminder_option_2_times = 0x7f0a0352;

    public static int moments_reminder_option_3_times = 0x7f0a0353;

    public static int moments_reminder_option_4_times = 0x7f0a0354;

    public static int moments_reminder_option_5_times = 0x7f0a0355;

    public static int monthNavigator = 0x7f0a0356;

    public static int moodBlock = 0x7f0a035d;

    public static int moodCard = 0x7f0a035e;

    public static int moodCurrentIV = 0x7f0a035f;

    public static int moodCurrentTV = 0x7f0a0360;

    public static int moodCurrentTitle = 0x7f0a0361;

    public static int moodDescription1 = 0x7f0a0362;

    public static int moodDescription2 = 0x7f0a0363;

    public static int moodDescription3 = 0x7f0a0364;

    public static int moodDescription4 = 0x7f0a0365;

    public static int moodDescription5 = 0x7f0a0366;

    public static int moodDescription6 = 0x7f0a0367;

    public static int moodDescription7 = 0x7f0a0368;

    public static int moodDescription8 = 0x7f0a0369;

    public static int moodHolder = 0x7f0a036a;

    public static int moodIcon = 0x7f0a036b;

    public static int moodPastIV = 0x7f0a036c;

    public static int moodPastTV = 0x7f0a036d;

    public static int moodPastTitle = 0x7f0a036e;

    public static int moodQuestion = 0x7f0a036f;

    public static int moodTime = 0x7f0a0370;

    public static int moodTimeframeTabs = 0x7f0a0371;

    public static int moodTitle = 0x7f0a0372;

    public static int moodValue = 0x7f0a0373;

    public static int moodsCompare = 0x7f0a0374;

    public static int morningHolder = 0x7f0a0375;

    public static int morningScrollView = 0x7f0a0376;

    public static int morningSeeMore = 0x7f0a0377;

    public static int motivationET = 0x7f0a0379;

    public static int motivationLabel = 0x7f0a037a;

    public static int music = 0x7f0a0396;

    public static int musicHolder = 0x7f0a0397;

    public static int musicIV = 0x7f0a0398;

    public static int musicImage = 0x7f0a0399;

    public static int musicSubheader = 0x7f0a039a;

    public static int musicTV = 0x7f0a039b;

    public static int musicTitle = 0x7f0a039c;

    public static int musicType = 0x7f0a039d;

    public static int muteMusic = 0x7f0a039e;

    public static int my_recycler_view = 0x7f0a039f;

    public static int nameET = 0x7f0a03a0;

    public static int nameInfo = 0x7f0a03a1;

    public static int nameLabel = 0x7f0a03a2;

    public static int nameLayout = 0x7f0a03a3;

    public static int nameTitle = 0x7f0a03a4;

    public static int nav_billing = 0x7f0a03a5;

    public static int nav_downloads = 0x7f0a03a6;

    public static int nav_facebook = 0x7f0a03a7;

    public static int nav_favorites = 0x7f0a03a8;

    public static int nav_feature_request = 0x7f0a03a9;

    public static int nav_instagram = 0x7f0a03aa;

    public static int nav_journal = 0x7f0a03ab;

    public static int nav_problem = 0x7f0a03ac;

    public static int nav_settings = 0x7f0a03ad;

    public static int nav_social = 0x7f0a03ae;

    public static int nav_statistics = 0x7f0a03af;

    public static int nav_support = 0x7f0a03b0;

    public static int nav_twitter = 0x7f0a03b1;

    public static int navigation = 0x7f0a03b2;

    public static int navigationBlock = 0x7f0a03b3;

    public static int navigationBox = 0x7f0a03b4;

    public static int navigationBoxHolder = 0x7f0a03b5;

    public static int navigationDrawer = 0x7f0a03b6;

    public static int navigationPlacer = 0x7f0a03b7;

    public static int navigationView = 0x7f0a03b8;

    public static int newsBubble = 0x7f0a03c7;

    public static int next = 0x7f0a03c8;

    public static int nextButton = 0x7f0a03c9;

    public static int nextButtonTxt = 0x7f0a03ca;

    public static int next_month = 0x7f0a03cb;

    public static int noHistoryPlaceholder = 0x7f0a03cc;

    public static int nonPremiumLabel = 0x7f0a03d0;

    public static int noteET = 0x7f0a03d5;

    public static int noteHeader = 0x7f0a03d6;

    public static int notificationsHolder = 0x7f0a03da;

    public static int notificationsIcon = 0x7f0a03db;

    public static int numberPicker = 0x7f0a03dc;

    public static int obRevealAnimator = 0x7f0a03dd;

    public static int orHolder = 0x7f0a03f7;

    public static int otherBubble = 0x7f0a03f8;

    public static int overallClockingCircularProgressBar = 0x7f0a03f9;

    public static int overallClockingCircularProgressBarSmaller = 0x7f0a03fa;

    public static int overlayScreen = 0x7f0a03fe;

    public static int pageLoadingError = 0x7f0a0402;

    public static int pageLoadingSpinner = 0x7f0a0403;

    public static int paywallRetry = 0x7f0a040c;

    public static int paywallRetryButton = 0x7f0a040d;

    public static int paywallRetryLabel = 0x7f0a040e;

    public static int paywallRetryMessage = 0x7f0a040f;

    public static int paywallRetryTitle = 0x7f0a0410;

    public static int pinET = 0x7f0a0414;

    public static int pinInfo = 0x7f0a0415;

    public static int pinLabel = 0x7f0a0416;

    public static int pinLayout = 0x7f0a0417;

    public static int pinTitle = 0x7f0a0418;

    public static int playButton = 0x7f0a0419;

    public static int playButtonIcon = 0x7f0a041a;

    public static int playButtonSpinner = 0x7f0a041b;

    public static int playback = 0x7f0a041c;

    public static int playbackIcon = 0x7f0a041d;

    public static int playerBlock = 0x7f0a041e;

    public static int playerBox = 0x7f0a041f;

    public static int playerBoxPause = 0x7f0a0420;

    public static int playerBoxProgressBar = 0x7f0a0421;

    public static int playerBoxSpinner = 0x7f0a0422;

    public static int playerBoxStop = 0x7f0a0423;

    public static int playerBoxSubtitle = 0x7f0a0424;

    public static int playerBoxTitle = 0x7f0a0425;

    public static int playerControls = 0x7f0a0426;

    public static int playerScreen = 0x7f0a0427;

    public static int playerView = 0x7f0a0428;

    public static int preferStream = 0x7f0a042c;

    public static int preferredLabel = 0x7f0a0430;

    public static int premiumLabel = 0x7f0a0431;

    public static int previewAuthor = 0x7f0a0433;

    public static int previewAuthorHolder = 0x7f0a0434;

    public static int previewBackground = 0x7f0a0435;

    public static int previewCard = 0x7f0a0436;

    public static int previewClose = 0x7f0a0437;

    public static int previewGradient = 0x7f0a0438;

    public static int previewLogo = 0x7f0a0439;

    public static int previewQuote = 0x7f0a043a;

    public static int previewScreen = 0x7f0a043b;

    public static int previewSlide = 0x7f0a043c;

    public static int previewStatMinutes = 0x7f0a043d;

    public static int previewStatSessions = 0x7f0a043e;

    public static int previewStatStreak = 0x7f0a043f;

    public static int previewStats = 0x7f0a0440;

    public static int previewText = 0x7f0a0441;

    public static int previous = 0x7f0a0442;

    public static int previousButton = 0x7f0a0443;

    public static int previous_month = 0x7f0a0444;

    public static int priceHolder = 0x7f0a0445;

    public static int priceSubtitle = 0x7f0a0446;

    public static int priceTitle = 0x7f0a0447;

    public static int primaryProgressBar1 = 0x7f0a0449;

    public static int primaryProgressBar2 = 0x7f0a044a;

    public static int primaryText0 = 0x7f0a044b;

    public static int primaryText1 = 0x7f0a044c;

    public static int primaryText2 = 0x7f0a044d;

    public static int primaryTextHolder0 = 0x7f0a044e;

    public static int primaryTextHolder1 = 0x7f0a044f;

    public static int primaryTextHolder2 = 0x7f0a0450;

    public static int privacy = 0x7f0a0451;

    public static int privacyHolder = 0x7f0a0452;

    public static int profileBlock = 0x7f0a0455;

    public static int profileCover = 0x7f0a0456;

    public static int profileCreate = 0x7f0a0457;

    public static int profileCreateImage = 0x7f0a0458;

    public static int profileCreateText = 0x7f0a0459;

    public static int profileCreateTitle = 0x7f0a045a;

    public static int profileDetails = 0x7f0a045b;

    public static int profileEdit = 0x7f0a045c;

    public static int profilePhoto = 0x7f0a045d;

    public static int profilePicture = 0x7f0a045e;

    public static int profileRecyclerView = 0x7f0a045f;

    public static int profileStatistics = 0x7f0a0460;

    public static int profileSubtitle = 0x7f0a0461;

    public static int profileTitle = 0x7f0a0462;

    public static int profileView = 0x7f0a0463;

    public static int progressBar = 0x7f0a0464;

    public static int publicStats = 0x7f0a0469;

    public static int publicStatsImage1 = 0x7f0a046a;

    public static int publicStatsImage2 = 0x7f0a046b;

    public static int publicStatsImage3 = 0x7f0a046c;

    public static int publicStatsImages = 0x7f0a046d;

    public static int publicStatsText = 0x7f0a046e;

    public static int publicThought1 = 0x7f0a046f;

    public static int publicThought2 = 0x7f0a0470;

    public static int publicThought3 = 0x7f0a0471;

    public static int publicThoughts = 0x7f0a0472;

    public static int publicThoughtsImage1 = 0x7f0a0473;

    public static int publicThoughtsImage2 = 0x7f0a0474;

    public static int publicThoughtsImage3 = 0x7f0a0475;

    public static int publicThoughtsSubtitle1 = 0x7f0a0476;

    public static int publicThoughtsSubtitle2 = 0x7f0a0477;

    public static int publicThoughtsSubtitle3 = 0x7f0a0478;

    public static int publicThoughtsTitle1 = 0x7f0a0479;

    public static int publicThoughtsTitle2 = 0x7f0a047a;

    public static int publicThoughtsTitle3 = 0x7f0a047b;

    public static int purchaseDate = 0x7f0a047c;

    public static int purchaseDateHolder = 0x7f0a047d;

    public static int purchaseDateTitle = 0x7f0a047e;

    public static int purchaseExpiry = 0x7f0a047f;

    public static int purchaseExpiryTitle = 0x7f0a0480;

    public static int purchaseLocation = 0x7f0a0481;

    public static int purchaseLocationHolder = 0x7f0a0482;

    public static int purchaseLocationTitle = 0x7f0a0483;

    public static int questionHolder = 0x7f0a0485;

    public static int quote = 0x7f0a0486;

    public static int quoteBackground = 0x7f0a0487;

    public static int quoteGradient = 0x7f0a0488;

    public static int quoteScreen = 0x7f0a0489;

    public static int r1i1 = 0x7f0a048a;

    public static int r1i1dot = 0x7f0a048b;

    public static int r1i1sb = 0x7f0a048c;

    public static int r1i2 = 0x7f0a048d;

    public static int r1i2dot = 0x7f0a048e;

    public static int r1i2sb = 0x7f0a048f;

    public static int r1i3 = 0x7f0a0490;

    public static int r1i3dot = 0x7f0a0491;

    public static int r1i3sb = 0x7f0a0492;

    public static int r1i4 = 0x7f0a0493;

    public static int r1i4dot = 0x7f0a0494;

    public static int r1i4sb = 0x7f0a0495;

    public static int r1i5 = 0x7f0a0496;

    public static int r1i5dot = 0x7f0a0497;

    public static int r1i5sb = 0x7f0a0498;

    public static int r1i6 = 0x7f0a0499;

    public static int r1i6dot = 0x7f0a049a;

    public static int r1i6sb = 0x7f0a049b;

    public static int r1i7 = 0x7f0a049c;

    public static int r1i7dot = 0x7f0a049d;

    public static int r1i7sb = 0x7f0a049e;

    public static int r2i1 = 0x7f0a049f;

    public static int r2i1dot = 0x7f0a04a0;

    public static int r2i1sb = 0x7f0a04a1;

    public static int r2i2 = 0x7f0a04a2;

    public static int r2i2dot = 0x7f0a04a3;

    public static int r2i2sb = 0x7f0a04a4;

    public static int r2i3 = 0x7f0a04a5;

    public static int r2i3dot = 0x7f0a04a6;

    public static int r2i3sb = 0x7f0a04a7;

    public static int r2i4 = 0x7f0a04a8;

    public static int r2i4dot = 0x7f0a04a9;

    public static int r2i4sb = 0x7f0a04aa;

    public static int r2i5 = 0x7f0a04ab;

    public static int r2i5dot = 0x7f0a04ac;

    public static int r2i5sb = 0x7f0a04ad;

    public static int r2i6 = 0x7f0a04ae;

    public static int r2i6dot = 0x7f0a04af;

    public static int r2i6sb = 0x7f0a04b0;

    public static int r2i7 = 0x7f0a04b1;

    public static int r2i7dot = 0x7f0a04b2;

    public static int r2i7sb = 0x7f0a04b3;

    public static int r3i1 = 0x7f0a04b4;

    public static int r3i1dot = 0x7f0a04b5;

    public static int r3i1sb = 0x7f0a04b6;

    public static int r3i2 = 0x7f0a04b7;

    public static int r3i2dot = 0x7f0a04b8;

    public static int r3i2sb = 0x7f0a04b9;

    public static int r3i3 = 0x7f0a04ba;

    public static int r3i3dot = 0x7f0a04bb;

    public static int r3i3sb = 0x7f0a04bc;

    public static int r3i4 = 0x7f0a04bd;

    public static int r3i4dot = 0x7f0a04be;

    public static int r3i4sb = 0x7f0a04bf;

    public static int r3i5 = 0x7f0a04c0;

    public static int r3i5dot = 0x7f0a04c1;

    public static int r3i5sb = 0x7f0a04c2;

    public static int r3i6 = 0x7f0a04c3;

    public static int r3i6dot = 0x7f0a04c4;

    public static int r3i6sb = 0x7f0a04c5;

    public static int r3i7 = 0x7f0a04c6;

    public static int r3i7dot = 0x7f0a04c7;

    public static int r3i7sb = 0x7f0a04c8;

    public static int r4i1 = 0x7f0a04c9;

    public static int r4i1dot = 0x7f0a04ca;

    public static int r4i1sb = 0x7f0a04cb;

    public static int r4i2 = 0x7f0a04cc;

    public static int r4i2dot = 0x7f0a04cd;

    public static int r4i2sb = 0x7f0a04ce;

    public static int r4i3 = 0x7f0a04cf;

    public static int r4i3dot = 0x7f0a04d0;

    public static int r4i3sb = 0x7f0a04d1;

    public static int r4i4 = 0x7f0a04d2;

    public static int r4i4dot = 0x7f0a04d3;

    public static int r4i4sb = 0x7f0a04d4;

    public static int r4i5 = 0x7f0a04d5;

    public static int r4i5dot = 0x7f0a04d6;

    public static int r4i5sb = 0x7f0a04d7;

    public static int r4i6 = 0x7f0a04d8;

    public static int r4i6dot = 0x7f0a04d9;

    public static int r4i6sb = 0x7f0a04da;

    public static int r4i7 = 0x7f0a04db;

    public static int r4i7dot = 0x7f0a04dc;

    public static int r4i7sb = 0x7f0a04dd;

    public static int r5i1 = 0x7f0a04de;

    public static int r5i1dot = 0x7f0a04df;

    public static int r5i1sb = 0x7f0a04e0;

    public static int r5i2 = 0x7f0a04e1;

    public static int r5i2dot = 0x7f0a04e2;

    public static int r5i2sb = 0x7f0a04e3;

    public static int r5i3 = 0x7f0a04e4;

    public static int r5i3dot = 0x7f0a04e5;

    public static int r5i3sb = 0x7f0a04e6;

    public static int r5i4 = 0x7f0a04e7;

    public static int r5i4dot = 0x7f0a04e8;

    public static int r5i4sb = 0x7f0a04e9;

    public static int r5i5 = 0x7f0a04ea;

    public static int r5i5dot = 0x7f0a04eb;

    public static int r5i5sb = 0x7f0a04ec;

    public static int r5i6 = 0x7f0a04ed;

    public static int r5i6dot = 0x7f0a04ee;

    public static int r5i6sb = 0x7f0a04ef;

    public static int r5i7 = 0x7f0a04f0;

    public static int r5i7dot = 0x7f0a04f1;

    public static int r5i7sb = 0x7f0a04f2;

    public static int r6i1 = 0x7f0a04f3;

    public static int r6i1dot = 0x7f0a04f4;

    public static int r6i1sb = 0x7f0a04f5;

    public static int r6i2 = 0x7f0a04f6;

    public static int r6i2dot = 0x7f0a04f7;

    public static int r6i2sb = 0x7f0a04f8;

    public static int r6i3 = 0x7f0a04f9;

    public static int r6i3dot = 0x7f0a04fa;

    public static int r6i3sb = 0x7f0a04fb;

    public static int r6i4 = 0x7f0a04fc;

    public static int r6i4dot = 0x7f0a04fd;

    public static int r6i4sb = 0x7f0a04fe;

    public static int r6i5 = 0x7f0a04ff;

    public static int r6i5dot = 0x7f0a0500;

    public static int r6i5sb = 0x7f0a0501;

    public static int r6i6 = 0x7f0a0502;

    public static int r6i6dot = 0x7f0a0503;

    public static int r6i6sb = 0x7f0a0504;

    public static int r6i7 = 0x7f0a0505;

    public static int r6i7dot = 0x7f0a0506;

    public static int r6i7sb = 0x7f0a0507;

    public static int ratingButtonHolders = 0x7f0a0509;

    public static int ratingRequest = 0x7f0a050a;

    public static int recentlyPlayedHolder = 0x7f0a050e;

    public static int recentlyPlayedScrollView = 0x7f0a050f;

    public static int recentlyPlayedSeeMore = 0x7f0a0510;

    public static int recycleViewViewPager = 0x7f0a0512;

    public static int relationshipBubble = 0x7f0a0514;

    public static int requestBlock = 0x7f0a0516;

    public static int requestBlockDivider = 0x7f0a0517;

    public static int requestBlockImage = 0x7f0a0518;

    public static int requestBlockSubtitle = 0x7f0a0519;

    public static int requestBlockTitle = 0x7f0a051a;

    public static int requestButton = 0x7f0a051b;

    public static int requestButtonText = 0x7f0a051c;

    public static int restoreIcon = 0x7f0a051e;

    public static int restorePurchases = 0x7f0a051f;

    public static int restorePurchasesProgress = 0x7f0a0520;

    public static int reviewRequestButtonAccept = 0x7f0a0525;

    public static int reviewRequestButtonNever = 0x7f0a0526;

    public static int reviewRequestImage = 0x7f0a0527;

    public static int reviewRequestInfo = 0x7f0a0528;

    public static int reviewRequestTitle = 0x7f0a0529;

    public static int rewind = 0x7f0a052a;

    public static int saveChangesButton = 0x7f0a0533;

    public static int saveChangesSpinner = 0x7f0a0534;

    public static int sceneButton = 0x7f0a0539;

    public static int sceneHolder = 0x7f0a053a;

    public static int sceneIcon = 0x7f0a053b;

    public static int scenePreferenceHolder = 0x7f0a053c;

    public static int sceneVolumeIcon = 0x7f0a053d;

    public static int sceneVolumeSeekbar = 0x7f0a053e;

    public static int sceneVolumeTitle = 0x7f0a053f;

    public static int schoolBubble = 0x7f0a0540;

    public static int scrollGradient = 0x7f0a0543;

    public static int scrollView = 0x7f0a0546;

    public static int scrollViewBreathe = 0x7f0a0547;

    public static int scrollViewContent = 0x7f0a0548;

    public static int scrollViewCourse = 0x7f0a0549;

    public static int scrollViewReflection = 0x7f0a054a;

    public static int search = 0x7f0a054c;

    public static int searchBox = 0x7f0a054d;

    public static int searchButton = 0x7f0a054e;

    public static int secondaryText0 = 0x7f0a055a;

    public static int secondaryText1 = 0x7f0a055b;

    public static int secondaryText2 = 0x7f0a055c;

    public static int seekBar = 0x7f0a055d;

    public static int selectDate = 0x7f0a0560;

    public static int selectDateTV = 0x7f0a0561;

    public static int selectedMoodIcon = 0x7f0a0564;

    public static int selfStats = 0x7f0a0566;

    public static int selfStatsImage = 0x7f0a0567;

    public static int selftalkBubble = 0x7f0a0568;

    public static int sendButton = 0x7f0a0569;

    public static int sendSpinner = 0x7f0a056a;

    public static int sessionsStat = 0x7f0a056b;

    public static int share = 0x7f0a056c;

    public static int shareButton = 0x7f0a056d;

    public static int shareButtonFinal = 0x7f0a056e;

    public static int shuffleButton = 0x7f0a0575;

    public static int shuffleText = 0x7f0a0576;

    public static int sign_in_dm = 0x7f0a0577;

    public static int similarHolder = 0x7f0a0578;

    public static int similarSubheader = 0x7f0a0579;

    public static int skipIntroButton = 0x7f0a057c;

    public static int sleep = 0x7f0a057e;

    public static int sleepBubble = 0x7f0a057f;

    public static int sleepIV = 0x7f0a0580;

    public static int sleepTV = 0x7f0a0581;

    public static int slideLogin = 0x7f0a0583;

    public static int slideSummary = 0x7f0a0584;

    public static int smallheaderCalendar = 0x7f0a0586;

    public static int smallheaderDangerZone = 0x7f0a0587;

    public static int smallheaderMinutes = 0x7f0a0588;

    public static int smallheaderMood = 0x7f0a0589;

    public static int smallheaderStats = 0x7f0a058a;

    public static int sound1 = 0x7f0a0590;

    public static int sound2 = 0x7f0a0591;

    public static int sound3 = 0x7f0a0592;

    public static int sound4 = 0x7f0a0593;

    public static int soundDownload1 = 0x7f0a0594;

    public static int soundDownload2 = 0x7f0a0595;

    public static int soundDownload3 = 0x7f0a0596;

    public static int soundDownload4 = 0x7f0a0597;

    public static int soundImage1 = 0x7f0a0598;

    public static int soundImage2 = 0x7f0a0599;

    public static int soundImage3 = 0x7f0a059a;

    public static int soundImage4 = 0x7f0a059b;

    public static int soundLock1 = 0x7f0a059c;

    public static int soundLock2 = 0x7f0a059d;

    public static int soundLock3 = 0x7f0a059e;

    public static int soundLock4 = 0x7f0a059f;

    public static int soundTitle1 = 0x7f0a05a0;

    public static int soundTitle2 = 0x7f0a05a1;

    public static int soundTitle3 = 0x7f0a05a2;

    public static int soundTitle4 = 0x7f0a05a3;

    public static int spacer = 0x7f0a05a5;

    public static int spiritualityBubble = 0x7f0a05a9;

    public static int splashContent = 0x7f0a05aa;

    public static int startingBreathingVisual = 0x7f0a05ba;

    public static int stat1 = 0x7f0a05bb;

    public static int stat2 = 0x7f0a05bc;

    public static int stat3 = 0x7f0a05bd;

    public static int stat4 = 0x7f0a05be;

    public static int statementHolder = 0x7f0a05c0;

    public static int stats1 = 0x7f0a05c3;

    public static int stats2 = 0x7f0a05c4;

    public static int statsLayout = 0x7f0a05c5;

    public static int statsView = 0x7f0a05c6;

    public static int stepsHolder = 0x7f0a05c8;

    public static int stepsHolderCard = 0x7f0a05c9;

    public static int stepsSubheader = 0x7f0a05ca;

    public static int stop = 0x7f0a05cb;

    public static int streakBadges = 0x7f0a05cc;

    public static int streakBadgesHolder = 0x7f0a05cd;

    public static int streakBadgesHolder2 = 0x7f0a05ce;

    public static int streakBadgesHolder3 = 0x7f0a05cf;

    public static int streakChange = 0x7f0a05d0;

    public static int streakLongestStat = 0x7f0a05d1;

    public static int streakStat = 0x7f0a05d2;

    public static int streak_badge1 = 0x7f0a05d3;

    public static int streak_badge2 = 0x7f0a05d4;

    public static int streak_badge3 = 0x7f0a05d5;

    public static int streak_badge4 = 0x7f0a05d6;

    public static int streak_badge5 = 0x7f0a05d7;

    public static int streak_badge6 = 0x7f0a05d8;

    public static int streak_badge7 = 0x7f0a05d9;

    public static int streak_badge8 = 0x7f0a05da;

    public static int streak_badge9 = 0x7f0a05db;

    public static int streaksaverholder = 0x7f0a05dc;

    public static int streaksaverholderCard = 0x7f0a05dd;

    public static int streaksaverswitch = 0x7f0a05de;

    public static int streaksavertitle = 0x7f0a05df;

    public static int streamPreferenceHolder = 0x7f0a05e0;

    public static int streamPreferenceIcon = 0x7f0a05e1;

    public static int streamPreferenceSwitch = 0x7f0a05e2;

    public static int subcenterTV = 0x7f0a05e4;

    public static int subjectET = 0x7f0a05e5;

    public static int subjectLabel = 0x7f0a05e6;

    public static int subscriptionContainer = 0x7f0a05ea;

    public static int subscriptionName = 0x7f0a05eb;

    public static int subscriptionsHolder = 0x7f0a05ec;

    public static int subtitleLogin = 0x7f0a05ed;

    public static int subtitleTV = 0x7f0a05ee;

    public static int subtitle_completion = 0x7f0a05ef;

    public static int subtitle_question = 0x7f0a05f0;

    public static int subtitle_statement = 0x7f0a05f1;

    public static int successHolder = 0x7f0a05f2;

    public static int successImage = 0x7f0a05f3;

    public static int successTitle = 0x7f0a05f4;

    public static int suggestion1 = 0x7f0a05f5;

    public static int suggestion2 = 0x7f0a05f6;

    public static int suggestion3 = 0x7f0a05f7;

    public static int suggestion4 = 0x7f0a05f8;

    public static int suggestion5 = 0x7f0a05f9;

    public static int suggestions = 0x7f0a05fa;

    public static int summarySlide = 0x7f0a05fb;

    public static int summaryTitle = 0x7f0a05fc;

    public static int summaryTv = 0x7f0a05fd;

    public static int summaryView = 0x7f0a05fe;

    public static int surveyButtonHolders = 0x7f0a0601;

    public static int surveyRequest = 0x7f0a0603;

    public static int surveyRequestImage = 0x7f0a0604;

    public static int surveyRequestInfo = 0x7f0a0605;

    public static int surveyRequestTitle = 0x7f0a0606;

    public static int surveyStar1 = 0x7f0a0607;

    public static int surveyStar2 = 0x7f0a0608;

    public static int surveyStar3 = 0x7f0a0609;

    public static int surveyStar4 = 0x7f0a060a;

    public static int surveyStar5 = 0x7f0a060b;

    public static int switch_notifications = 0x7f0a060d;

    public static int syncWithGoogle = 0x7f0a060e;

    public static int syncingProgress = 0x7f0a060f;

    public static int tabs = 0x7f0a0611;

    public static int tag = 0x7f0a0612;

    public static int tagsHolder = 0x7f0a0622;

    public static int tagsHolderScroll = 0x7f0a0623;

    public static int tagsSubheader = 0x7f0a0624;

    public static int text = 0x7f0a0625;

    public static int thoughtsET = 0x7f0a0637;

    public static int timelineContent = 0x7f0a0639;

    public static int timelineDot = 0x7f0a063a;

    public static int timelineDotAchievement = 0x7f0a063b;

    public static int timelineDotIV = 0x7f0a063c;

    public static int timelineDotIVAchievement = 0x7f0a063d;

    public static int timelineDotIVJournal = 0x7f0a063e;

    public static int timelineDotIVMood = 0x7f0a063f;

    public static int timelineDotJournal = 0x7f0a0640;

    public static int timelineDotMood = 0x7f0a0641;

    public static int timelineDots = 0x7f0a0642;

    public static int timelineDotsHolderMorning = 0x7f0a0643;

    public static int timelineDotsMorning1 = 0x7f0a0644;

    public static int timelineDotsMorning1IV = 0x7f0a0645;

    public static int timerButton = 0x7f0a0646;

    public static int title0 = 0x7f0a0648;

    public static int titleAfternoon = 0x7f0a0649;

    public static int titleET = 0x7f0a064b;

    public static int titleEvening = 0x7f0a064c;

    public static int titleLogin = 0x7f0a064d;

    public static int titleMorning = 0x7f0a064e;

    public static int titleRecentlyPlayed = 0x7f0a064f;

    public static int titleTV = 0x7f0a0650;

    public static int titleToday = 0x7f0a0651;

    public static int title_completion = 0x7f0a0652;

    public static int title_question = 0x7f0a0653;

    public static int title_statement = 0x7f0a0654;

    public static int today = 0x7f0a0659;

    public static int todayChange = 0x7f0a065a;

    public static int todayIV = 0x7f0a065b;

    public static int todayStat = 0x7f0a065c;

    public static int todayTV = 0x7f0a065d;

    public static int toggleFavorites = 0x7f0a065f;

    public static int toggleFavoritesNo = 0x7f0a0660;

    public static int toggleFavoritesTitle = 0x7f0a0661;

    public static int toggleFavoritesYes = 0x7f0a0662;

    public static int topPadding = 0x7f0a0664;

    public static int tosHolder = 0x7f0a0668;

    public static int totalHeader = 0x7f0a0669;

    public static int totalMins = 0x7f0a066a;

    public static int totalMinutesHolder = 0x7f0a066b;

    public static int totalMinutesStats = 0x7f0a066c;

    public static int toucher = 0x7f0a066e;

    public static int trial_notification_breaths = 0x7f0a0679;

    public static int trial_notification_moments = 0x7f0a067a;

    public static int tutorialHolder = 0x7f0a067d;

    public static int tutorialText = 0x7f0a067e;

    public static int tutorialTitle = 0x7f0a067f;

    public static int type = 0x7f0a0680;

    public static int unguided_change_timeframe = 0x7f0a0682;

    public static int unguided_timeframe = 0x7f0a0683;

    public static int unlockButton = 0x7f0a0687;

    public static int upgradeButton = 0x7f0a0689;

    public static int upgradeIcon = 0x7f0a068a;

    public static int viewsTV = 0x7f0a069a;

    public static int volumeHolder = 0x7f0a069d;

    public static int volumeSeekbar = 0x7f0a069e;

    public static int weekDates = 0x7f0a06a0;

    public static int weekHolder = 0x7f0a06a1;

    public static int weekLabels = 0x7f0a06a2;

    public static int weeklyMoodChart = 0x7f0a06a3;

    public static int weeklyMoodChartLabel1 = 0x7f0a06a4;

    public static int weeklyMoodChartLabel2 = 0x7f0a06a5;

    public static int weeklyMoodChartLabel3 = 0x7f0a06a6;

    public static int weeklyMoodChartLabel4 = 0x7f0a06a7;

    public static int weeklyMoodChartLabel5 = 0x7f0a06a8;

    public static int weeklyMoodChartLabel6 = 0x7f0a06a9;

    public static int weeklyMoodChartLabel7 = 0x7f0a06aa;

    public static int weeklyMoodChartLabels = 0x7f0a06ab;

    public static int weeklyMoodIndicator1 = 0x7f0a06ac;

    public static int weeklyMoodIndicator2 = 0x7f0a06ad;

    public static int weeklyMoodIndicator3 = 0x7f0a06ae;

    public static int weeklyMoodIndicator4 = 0x7f0a06af;

    public static int weeklyMoodIndicator5 = 0x7f0a06b0;

    public static int weeklyMoodIndicator6 = 0x7f0a06b1;

    public static int weeklyMoodIndicator7 = 0x7f0a06b2;

    public static int weeklyMoodIndicators = 0x7f0a06b3;

    public static int weeklyMoodProgress1 = 0x7f0a06b4;

    public static int weeklyMoodProgress1Holder = 0x7f0a06b5;

    public static int weeklyMoodProgress2 = 0x7f0a06b6;

    public static int weeklyMoodProgress2Holder = 0x7f0a06b7;

    public static int weeklyMoodProgress3 = 0x7f0a06b8;

    public static int weeklyMoodProgress3Holder = 0x7f0a06b9;

    public static int weeklyMoodProgress4 = 0x7f0a06ba;

    public static int weeklyMoodProgress4Holder = 0x7f0a06bb;

    public static int weeklyMoodProgress5 = 0x7f0a06bc;

    public static int weeklyMoodProgress5Holder = 0x7f0a06bd;

    public static int weeklyMoodProgress6 = 0x7f0a06be;

    public static int weeklyMoodProgress6Holder = 0x7f0a06bf;

    public static int weeklyMoodProgress7 = 0x7f0a06c0;

    public static int weeklyMoodProgress7Holder = 0x7f0a06c1;

    public static int weeklyProgressChart = 0x7f0a06c2;

    public static int weeklyProgressChartBackground = 0x7f0a06c3;

    public static int weeklyProgressChartLabel1 = 0x7f0a06c4;

    public static int weeklyProgressChartLabel2 = 0x7f0a06c5;

    public static int weeklyProgressChartLabel3 = 0x7f0a06c6;

    public static int weeklyProgressChartLabel4 = 0x7f0a06c7;

    public static int weeklyProgressChartLabel5 = 0x7f0a06c8;

    public static int weeklyProgressChartLabel6 = 0x7f0a06c9;

    public static int weeklyProgressChartLabel7 = 0x7f0a06ca;

    public static int weeklyProgressChartLabels = 0x7f0a06cb;

    public static int weeklyProgressChartYAxis = 0x7f0a06cc;

    public static int weeklyProgressChartYAxis1 = 0x7f0a06cd;

    public static int weeklyProgressChartYAxis2 = 0x7f0a06ce;

    public static int weeklyProgressChartYAxis3 = 0x7f0a06cf;

    public static int weeklyProgressChartYAxis4 = 0x7f0a06d0;

    public static int widget_logo_back = 0x7f0a06d4;

    public static int widget_play = 0x7f0a06d5;

    public static int widget_quote_author = 0x7f0a06d6;

    public static int widget_quote_text = 0x7f0a06d7;

    public static int widget_subtitle = 0x7f0a06d8;

    public static int widget_title = 0x7f0a06d9;

    public static int workBubble = 0x7f0a06dd;

    public static int writerIcon = 0x7f0a06e1;

    public static int writerName = 0x7f0a06e2;

    public static int youTubePlayerView = 0x7f0a06e5;

    public static int back = 0x7f0a0f01;

    public static int datetime = 0x7f0a0f02;

    public static int indicator = 0x7f0a0f03;

    public static int info = 0x7f0a02b3;

    public static int letterBody = 0x7f0a0f05;

    public static int letterImage = 0x7f0a0f06;

    public static int letterSubtitle = 0x7f0a0f07;

    public static int letterTitle = 0x7f0a0f08;

    public static int mood = 0x7f0a0f09;

    public static int subtitle = 0x7f0a0f0a;

    public static int thoughts = 0x7f0a0f0b;

    public static int title = 0x7f0a0647;

    private id() {}
  }

  public static final class layout {
    public static int activity_article_info = 0x7f0d001c;

    public static int activity_article_list = 0x7f0d001d;

    public static int activity_audio_player = 0x7f0d001e;

    public static int activity_breathing_info = 0x7f0d0020;

    public static int activity_breathing_player = 0x7f0d0021;

    public static int activity_check_in = 0x7f0d0022;

    public static int activity_content_list = 0x7f0d0024;

    public static int activity_download_content = 0x7f0d0025;

    public static int activity_history = 0x7f0d0026;

    public static int activity_journal_entry_info = 0x7f0d0027;

    public static int activity_journal_freehand = 0x7f0d0028;

    public static int activity_journal_info = 0x7f0d0029;

    public static int activity_journal_player = 0x7f0d002a;

    public static int activity_level_info = 0x7f0d002b;

    public static int activity_levels = 0x7f0d002c;

    public static int activity_main = 0x7f0d002e;

    public static int activity_meditation_complete = 0x7f0d002f;

    public static int activity_meditation_course_info = 0x7f0d0030;

    public static int activity_meditation_info = 0x7f0d0031;

    public static int activity_notifications = 0x7f0d0032;

    public static int activity_paywall_default = 0x7f0d0033;

    public static int activity_paywall_success = 0x7f0d0034;

    public static int activity_profile = 0x7f0d0036;

    public static int activity_profile_create = 0x7f0d0037;

    public static int activity_profile_edit = 0x7f0d0038;

    public static int activity_profile_subscription = 0x7f0d0039;

    public static int activity_rateus = 0x7f0d003a;

    public static int activity_scene_settings = 0x7f0d003b;

    public static int activity_search = 0x7f0d003c;

    public static int activity_settings = 0x7f0d003d;

    public static int activity_splash = 0x7f0d003e;

    public static int activity_statistics = 0x7f0d003f;

    public static int activity_statistics_new = 0x7f0d0040;

    public static int activity_story_info = 0x7f0d0041;

    public static int activity_support = 0x7f0d0042;

    public static int activity_timer = 0x7f0d0043;

    public static int activity_wisdom = 0x7f0d0044;

    public static int activity_youtube = 0x7f0d0045;

    public static int dialog_number_picker = 0x7f0d0060;

    public static int fragment_breathe = 0x7f0d006d;

    public static int fragment_community = 0x7f0d006e;

    public static int fragment_journal = 0x7f0d006f;

    public static int fragment_meditate = 0x7f0d0070;

    public static int fragment_music = 0x7f0d0071;

    public static int fragment_sleep = 0x7f0d0072;

    public static int fragment_today = 0x7f0d0073;

    public static int template_album_dual = 0x7f0d00e0;

    public static int template_alternate_audio = 0x7f0d00e1;

    public static int template_article = 0x7f0d00e2;

    public static int template_categories = 0x7f0d00e3;

    public static int template_community_feed = 0x7f0d00e4;

    public static int template_content_list = 0x7f0d00e5;

    public static int template_content_list_meditate = 0x7f0d00e6;

    public static int template_entries = 0x7f0d00e7;

    public static int template_history = 0x7f0d00e8;

    public static int template_instructions = 0x7f0d00e9;

    public static int template_item_course = 0x7f0d00ea;

    public static int template_item_dual = 0x7f0d00eb;

    public static int template_item_dual_filters = 0x7f0d00ec;

    public static int template_item_dual_similar = 0x7f0d00ed;

    public static int template_item_single = 0x7f0d00ee;

    public static int template_item_vanilla = 0x7f0d00ef;

    public static int template_month = 0x7f0d00f0;

    public static int template_pack = 0x7f0d00f1;

    public static int template_paywall_benefit = 0x7f0d00f2;

    public static int template_paywall_product = 0x7f0d00f3;

    public static int template_paywall_product_single = 0x7f0d00f4;

    public static int template_profile_achievements = 0x7f0d00f5;

    public static int template_profile_activity = 0x7f0d00f6;

    public static int template_profile_statistics = 0x7f0d00f7;

    public static int template_recyclerview = 0x7f0d00f8;

    public static int template_sounds = 0x7f0d00f9;

    public static int template_steps = 0x7f0d00fa;

    public static int template_subscription = 0x7f0d00fb;

    public static int template_tag = 0x7f0d00fc;

    public static int template_textview = 0x7f0d00fd;

    public static int tutorial_mid_bottom = 0x7f0d0106;

    public static int tutorial_mid_top = 0x7f0d0107;

    public static int tutorial_mid_top_dark = 0x7f0d0108;

    public static int widget_daily_meditation = 0x7f0d0109;

    public static int widget_daily_quote = 0x7f0d010a;

    public static int activity_journal_entry = 0x7f0d0f01;

    public static int activity_letter = 0x7f0d0f02;

    public static int activity_license = 0x7f0d0f03;

    private layout() {}
  }

  public static final class menu {
    public static int breathing_reminder_options = 0x7f0f0000;

    public static int moments_reminder_options = 0x7f0f0002;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f100000;

    public static int ic_launcher_background = 0x7f100001;

    public static int ic_launcher_foreground = 0x7f100002;

    public static int ic_launcher_round = 0x7f100003;

    private mipmap() {}
  }

  public static final class raw {
    public static int animation_confetti = 0x7f120000;

    public static int animation_download = 0x7f120001;

    public static int animation_infinity = 0x7f120002;

    public static int app_intro = 0x7f120003;

    public static int breathe_in = 0x7f120005;

    public static int breathe_in_mouth = 0x7f120006;

    public static int breathe_in_nose = 0x7f120007;

    public static int breathe_out = 0x7f120008;

    public static int breathe_out_mouth = 0x7f120009;

    public static int breathe_out_nose = 0x7f12000a;

    public static int db_init_content = 0x7f12000d;

    public static int default_escape_sound = 0x7f12000e;

    public static int default_escape_video = 0x7f12000f;

    public static int exhale = 0x7f120010;

    public static int gamelan_gong = 0x7f120013;

    public static int gentle_chime = 0x7f120014;

    public static int hold = 0x7f120015;

    public static int hold_for_bit = 0x7f120016;

    public static int inhale = 0x7f120017;

    public static int meditation_bell = 0x7f120018;

    public static int night_scene = 0x7f120019;

    public static int subtle_gong = 0x7f12001a;

    public static int tibetan_bell = 0x7f12001b;

    public static int zen_bell = 0x7f12001c;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 0x7f13001c;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f130034;

    public static int com_google_firebase_crashlytics_version_control_info = 0x7f130035;

    public static int default_web_client_id = 0x7f130066;

    public static int facebook_app_id = 0x7f1300a1;

    public static int facebook_client_token = 0x7f1300a2;

    public static int fb_login_protocol_scheme = 0x7f1300a6;

    public static int firebase_database_url = 0x7f1300a8;

    public static int gcm_defaultSenderId = 0x7f1300a9;

    public static int google_api_key = 0x7f1300aa;

    public static int google_app_id = 0x7f1300ab;

    public static int google_crash_reporting_api_key = 0x7f1300ac;

    public static int google_storage_bucket = 0x7f1300ad;

    public static int project_id = 0x7f130132;

    public static int request_review = 0x7f130133;

    public static int server_client_id = 0x7f130138;

    public static int terms_info = 0x7f130183;

    private string() {}
  }

  public static final class style {
    public static int Aurora = 0x7f14000b;

    public static int Beach = 0x7f14012d;

    public static int Cascades = 0x7f140131;

    public static int DefaultTheme = 0x7f140132;

    public static int Fireplace = 0x7f140153;

    public static int HeavyRain = 0x7f140154;

    public static int LakeBled = 0x7f140155;

    public static int LightRain = 0x7f140156;

    public static int Oceans = 0x7f14018b;

    public static int SleepTheme = 0x7f140254;

    public static int Snowdonia = 0x7f140255;

    public static int SpringFields = 0x7f140256;

    public static int Stream = 0x7f140257;

    public static int TabTextAppearance = 0x7f140258;

    public static int TranslucentTheme = 0x7f140459;

    public static int YouTubeTheme = 0x7f140652;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f160002;

    public static int widget_daily_meditation = 0x7f160009;

    public static int widget_daily_quote = 0x7f16000a;

    private xml() {}
  }
}
