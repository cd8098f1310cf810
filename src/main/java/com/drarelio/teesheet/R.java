package com.drarelio.teesheet;

// Resource IDs for the app's drawables, launcher icon and UI strings.
public final class R {

    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131099675;
        public static int ic_launcher_fg = 2131099676;
        public static int ic_launcher_mono = 2131099677;
        public static int ic_notification = 2131099678;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;

        private mipmap() {
        }
    }

    public static final class string {
        // ── App shell & navigation ───────────────────────────────────────────
        public static int app_name = 2131492869;
        public static int tab_settings = 2131493388;
        public static int tab_sheet = 2131493389;
        public static int tab_requests = 2131493387;
        public static int menu_pin = 2131493096;
        public static int menu_counter = 2131493093;
        public static int menu_language = 2131493095;
        public static int menu_desk = 2131493094;

        // ── Sign-in (in settings) ────────────────────────────────────────────
        public static int signin_title = 2131493374;
        public static int signin_username = 2131493375;
        public static int signin_password = 2131493372;
        public static int signin_device = 2131493369;
        public static int signin_go = 2131493371;
        public static int signin_failed = 2131493370;

        // ── Login ────────────────────────────────────────────────────────────
        public static int login_all_filled = 2131493020;
        public static int login_bad = 2131493021;
        public static int login_code_hint = 2131493022;
        public static int login_go = 2131493023;
        public static int login_password = 2131493024;
        public static int login_title = 2131493025;
        public static int login_username = 2131493026;

        // ── Explainer (first time: PIN or counter) ───────────────────────────
        public static int explain_pin_title = 2131492982;
        public static int explain_pin_body = 2131492981;
        public static int explain_counter_title = 2131492978;
        public static int explain_counter_body = 2131492977;
        public static int explain_go = 2131492980;
        public static int explain_dont_show = 2131492979;

        // ── The tee grid & the schedule data ─────────────────────────────────
        public static int book_title = 2131492871;
        public static int book_tagline = 2131492870;
        public static int connect_title = 2131492935;
        public static int connect_hint = 2131492932;
        public static int connect_go = 2131492931;
        public static int connect_scan = 2131492933;
        public static int connect_checking = 2131492929;
        public static int connect_scan_failed = 2131492934;
        public static int connect_failed = 2131492930;
        public static int my_bookings = 2131493100;
        public static int my_title = 2131493117;
        public static int my_hello = 2131493108;
        public static int my_intro = 2131493109;
        public static int my_email_label = 2131493107;
        public static int my_code_label = 2131493104;
        public static int my_send_code = 2131493114;
        public static int my_code_sent = 2131493105;
        public static int my_signin = 2131493115;
        public static int my_signout = 2131493116;
        public static int my_no_bookings = 2131493111;
        public static int my_line_unknown = 2131493110;
        public static int my_book_another = 2131493098;
        public static int my_book_now = 2131493099;
        public static int my_resend = 2131493113;
        public static int my_cancel_sure = 2131493103;
        public static int my_cancel = 2131493101;
        public static int my_unsub_title = 2131493122;
        public static int my_unsub_done = 2131493118;
        public static int my_unsub_done_body = 2131493119;
        public static int my_unsub_stale = 2131493120;
        public static int my_unsub_stale_body = 2131493121;
        public static int my_consent = 2131493106;
        public static int my_pay_deposit = 2131493112;
        public static int my_cancel_late = 2131493102;
        public static int my_bad_code = 2131493097;
        public static int grid_no_slots = 2131492990;
        public static int grid_no_slots_hint = 2131492991;
        public static int grid_time = 2131492994;
        public static int grid_tee = 2131492993;
        public static int grid_none = 2131492992;
        public static int grid_legend = 2131492989;
        public static int js_moving = 2131493017;
        public static int day_refresh = 2131492963;
        public static int day_show_date = 2131492967;
        public static int day_offline = 2131492958;
        public static int day_empty = 2131492950;
        public static int update_needed = 2131493395;
        public static int state_open = 2131493383;
        public static int state_held = 2131493380;
        public static int state_blocked = 2131493377;
        public static int state_booked = 2131493378;
        public static int pencil_title = 2131493205;
        public static int pencil_waiting = 2131493206;
        public static int lease_other = 2131493019;

        // ── Day-sheet: navigation, regenerate, rates, offline ────────────────
        public static int day_previous = 2131492959;
        public static int day_next = 2131492957;
        public static int day_today = 2131492970;
        public static int day_change_day = 2131492948;
        public static int day_regenerate = 2131492965;
        public static int day_regen_hint = 2131492964;
        public static int day_as_of = 2131492946;
        public static int day_rates_weekend = 2131492961;
        public static int day_rates_holiday = 2131492960;
        public static int day_go = 2131492952;
        public static int day_weekend = 2131492972;
        public static int day_holiday = 2131492954;
        public static int day_weekday = 2131492971;
        public static int day_sign_out = 2131492968;
        public static int day_seats_booked = 2131492966;
        public static int day_held_n = 2131492953;
        public static int day_all_courses = 2131492945;
        public static int day_blocked_n = 2131492947;
        public static int day_course = 2131492949;
        public static int day_from = 2131492951;
        public static int day_to = 2131492969;
        public static int day_move_pick = 2131492955;
        public static int day_move_stop = 2131492956;
        public static int day_rebuild = 2131492962;
        public static int action_cancel = 2131492864;
        public static int cell_tap_to_book = 2131492904;

        // ── Players ──────────────────────────────────────────────────────────
        public static int players_title = 2131493232;
        public static int players_search = 2131493226;
        public static int players_search_ph = 2131493227;
        public static int players_export = 2131493218;
        public static int players_none = 2131493224;
        public static int players_back = 2131493207;
        public static int players_total = 2131493233;
        public static int players_total_word = 2131493234;
        public static int players_consented_word = 2131493214;
        public static int players_truncated = 2131493235;
        public static int players_consent_yes = 2131493213;
        public static int players_consent_no = 2131493211;
        public static int players_consent_only = 2131493212;
        public static int players_consent = 2131493210;
        public static int players_email = 2131493217;
        public static int players_phone = 2131493225;
        public static int players_name = 2131493221;
        public static int players_visits = 2131493236;
        public static int players_spend = 2131493229;
        public static int players_since = 2131493228;
        public static int players_date = 2131493216;
        public static int players_time = 2131493231;
        public static int players_bookings = 2131493208;
        public static int players_code = 2131493209;
        public static int players_last_visit = 2131493219;
        public static int players_contact = 2131493215;
        public static int players_state = 2131493230;
        public static int players_no_bookings = 2131493222;
        public static int players_no_name = 2131493223;
        public static int players_line_linked = 2131493220;

        // ── Slot panel ───────────────────────────────────────────────────────
        public static int panel_status = 2131493188;
        public static int panel_reference = 2131493185;
        public static int panel_name = 2131493167;
        public static int panel_email = 2131493156;
        public static int panel_phone = 2131493178;
        public static int panel_type = 2131493190;
        public static int panel_extras = 2131493157;
        public static int panel_total = 2131493189;
        public static int panel_notes = 2131493175;
        public static int toast_generic = 2131493391;
        public static int toast_offline = 2131493392;
        public static int panel_none = 2131493170;
        public static int panel_none_hint = 2131493171;
        public static int panel_not_found = 2131493172;
        public static int panel_not_found_hint = 2131493173;
        public static int panel_not_found_tail = 2131493174;
        public static int panel_new_booking = 2131493168;
        public static int panel_join_hint_tail = 2131493162;
        public static int panel_held_notice = 2131493158;
        public static int panel_held_until = 2131493161;
        public static int panel_held_shortly = 2131493159;
        public static int panel_held_tail = 2131493160;
        public static int panel_booked_for = 2131493141;
        public static int panel_close = 2131493146;
        public static int panel_cancel_why = 2131493145;
        public static int panel_cancel_this = 2131493144;
        public static int panel_cancel_go = 2131493143;
        public static int panel_reason = 2131493184;
        public static int panel_block_why = 2131493140;
        public static int panel_block_reason_none = 2131493139;
        public static int panel_block_off = 2131493138;
        public static int panel_block_go = 2131493137;
        public static int panel_unblock = 2131493191;
        public static int panel_undo_why = 2131493194;
        public static int panel_undo_this = 2131493193;
        public static int panel_undo_go = 2131493192;
        public static int panel_no_show = 2131493169;
        public static int panel_deposit_received = 2131493154;
        public static int panel_deposit = 2131493149;
        public static int panel_deposit_pending = 2131493153;
        public static int panel_deposit_mark = 2131493151;
        public static int panel_deposit_overdue = 2131493152;
        public static int panel_deposit_clear = 2131493150;
        public static int panel_agency = 2131493136;
        public static int panel_call = 2131493142;
        public static int panel_counter_name = 2131493147;
        public static int panel_details = 2131493155;
        public static int panel_player = 2131493179;
        public static int panel_player_name = 2131493180;
        public static int panel_players = 2131493182;
        public static int panel_player_types = 2131493181;
        public static int panel_seats_open = 2131493187;
        public static int panel_seat_open = 2131493186;
        public static int panel_add_players = 2131493135;
        public static int panel_party_of = 2131493177;
        public static int panel_of = 2131493176;
        public static int panel_readonly = 2131493183;

        // ── The booking desk sheet ───────────────────────────────────────────
        public static int panel_more_actions = 2131493164;
        public static int desk_update = 2131492975;
        public static int panel_mark_played = 2131493163;
        public static int panel_create = 2131493148;
        public static int panel_waive = 2131493195;

        // Booking create form
        public static int create_n_players = 2131492940;
        public static int create_add_player = 2131492937;
        public static int create_add_note = 2131492936;
        public static int create_member_no = 2131492939;
        public static int create_remove_player = 2131492944;
        public static int create_extras_sum = 2131492938;
        public static int create_party_seats = 2131492942;
        public static int create_name_optional = 2131492941;
        public static int create_phone_optional = 2131492943;

        // ── Booking channels ─────────────────────────────────────────────────
        public static int channel_agency = 2131492905;
        public static int channel_desk = 2131492906;
        public static int channel_direct = 2131492907;
        public static int channel_online = 2131492908;

        // ── Payment ──────────────────────────────────────────────────────────
        public static int pay_title = 2131493202;
        public static int pay_booking = 2131493196;
        public static int pay_due = 2131493198;
        public static int pay_scan = 2131493201;
        public static int pay_direct = 2131493197;
        public static int pay_received = 2131493200;
        public static int pay_nothing = 2131493199;

        // ── PIN gate ─────────────────────────────────────────────────────────
        public static int pencil_dismiss = 2131493203;
        public static int pencil_refused = 2131493204;

        // ── The read-only agenda ─────────────────────────────────────────────
        public static int agenda_title = 2131492865;

        // ── Booking status chips ─────────────────────────────────────────────
        public static int bstate_confirmed = 2131492873;
        public static int bstate_paid_hold = 2131492877;
        public static int bstate_requested = 2131492879;
        public static int bstate_offered = 2131492876;
        public static int bstate_played = 2131492878;
        public static int bstate_no_show = 2131492875;
        public static int bstate_cancelled = 2131492872;
        public static int bstate_draft = 2131492874;

        // ── Campaigns ────────────────────────────────────────────────────────
        public static int camp_title = 2131492900;
        public static int camp_intro = 2131492893;
        public static int camp_channels = 2131492891;
        public static int camp_history = 2131492892;
        public static int camp_none = 2131492894;
        public static int camp_subject = 2131492899;
        public static int camp_body = 2131492887;
        public static int camp_body_ph = 2131492888;
        public static int camp_reach_email = 2131492895;
        public static int camp_reach_line = 2131492896;
        public static int camp_by = 2131492889;
        public static int camp_when = 2131492901;
        public static int camp_reached = 2131492897;
        public static int camp_channel_email = 2131492890;
        public static int camp_send = 2131492898;

        // ── Settings ─────────────────────────────────────────────────────────
        public static int settings_title = 2131493280;
        public static int settings_tablet = 2131493279;
        public static int settings_code = 2131493250;
        public static int settings_device = 2131493251;
        public static int settings_person = 2131493268;
        public static int settings_not_yours = 2131493265;
        public static int settings_form = 2131493258;
        public static int settings_role = 2131493275;
        public static int settings_forget = 2131493255;
        public static int settings_privacy = 2131493271;
        public static int settings_about = 2131493244;
        public static int settings_forget_ask = 2131493256;
        public static int settings_forget_go = 2131493257;
        public static int settings_sign_out_ask = 2131493277;
        public static int settings_price = 2131493270;
        public static int settings_remove = 2131493272;
        public static int settings_add_extra = 2131493245;
        public static int settings_hint = 2131493259;
        public static int settings_club = 2131493249;
        public static int settings_name_en = 2131493263;
        public static int settings_name_th = 2131493264;
        public static int settings_address = 2131493246;
        public static int settings_play = 2131493269;
        public static int settings_advance_days = 2131493247;
        public static int settings_min_advance = 2131493262;
        public static int settings_cancel_free = 2131493248;
        public static int settings_max_players = 2131493261;
        public static int settings_stock = 2131493278;
        public static int settings_penalty = 2131493266;
        public static int settings_required = 2131493274;
        public static int settings_extras = 2131493253;
        public static int settings_require_email = 2131493273;
        public static int settings_hold_minutes = 2131493260;
        public static int settings_extras_hint = 2131493254;
        public static int settings_per_item = 2131493267;
        public static int settings_unlimited = 2131493281;
        public static int settings_save = 2131493276;
        public static int settings_explain = 2131493252;

        // ── Moves & seats ────────────────────────────────────────────────────
        public static int panel_move = 2131493165;
        public static int panel_move_short = 2131493166;
        public static int seat_open = 2131493240;
        public static int seats_of = 2131493241;
        public static int seats_open_n = 2131493242;

        // ── The desk's own sign-in ───────────────────────────────────────────
        public static int signin_desk = 2131493368;
        public static int signin_switch = 2131493373;

        // ── The inbox tab ────────────────────────────────────────────────────
        public static int inbox_title = 2131493011;
        public static int inbox_empty = 2131492999;
        public static int inbox_any_time = 2131492996;
        public static int inbox_code = 2131492997;
        public static int inbox_dates_from = 2131492998;
        public static int inbox_everything = 2131493000;
        public static int inbox_from = 2131493001;
        public static int inbox_to = 2131493012;
        public static int inbox_open = 2131493002;
        public static int inbox_party = 2131493003;
        public static int inbox_received = 2131493005;
        public static int inbox_show = 2131493009;
        public static int inbox_state = 2131493010;
        public static int inbox_waiting = 2131493014;
        public static int inbox_wanted = 2131493015;

        // ── Navigation ───────────────────────────────────────────────────────
        public static int nav_sign_in = 2131493129;
        public static int nav_skip = 2131493131;
        public static int nav_sign_out = 2131493130;
        public static int nav_setup = 2131493127;
        public static int nav_campaigns = 2131493123;
        public static int nav_inbox = 2131493124;
        public static int nav_players = 2131493125;
        public static int nav_settings = 2131493126;

        // ── Language override ────────────────────────────────────────────────
        public static int lang_system = 2131493018;

        public static int now_label = 2131493134;

        // ── First-run guided setup ───────────────────────────────────────────
        public static int nav_sheet = 2131493128;
        public static int setup_title = 2131493364;
        public static int setup_intro = 2131493317;
        public static int setup_todo = 2131493365;
        public static int setup_done = 2131493300;
        public static int setup_ok = 2131493338;
        public static int setup_attention = 2131493283;
        // channel checks
        public static int setup_check_banner = 2131493287;
        public static int setup_check_line = 2131493289;
        public static int setup_check_mail = 2131493290;
        public static int setup_check_sheet = 2131493291;
        public static int setup_check_base_url = 2131493288;
        public static int setup_base_url = 2131493284;
        public static int setup_base_url_missing = 2131493285;
        public static int setup_channels = 2131493286;
        public static int setup_club = 2131493292;
        public static int setup_identity = 2131493315;
        public static int setup_identity_hint = 2131493316;
        public static int setup_live = 2131493323;
        public static int setup_mode = 2131493333;
        public static int setup_contact = 2131493293;
        public static int setup_tz_currency = 2131493366;
        public static int setup_thb_only = 2131493357;
        public static int setup_tier_crm = 2131493358;
        public static int setup_tier_crm_hint = 2131493359;
        public static int setup_tier_registry = 2131493362;
        public static int setup_tier_registry_hint = 2131493363;
        public static int setup_tier_off = 2131493360;
        public static int setup_tier_off_hint = 2131493361;
        public static int setup_save_connect = 2131493352;
        public static int setup_save = 2131493351;
        public static int setup_policies = 2131493348;
        public static int setup_policies_hint = 2131493349;
        public static int setup_pay_none = 2131493343;
        public static int setup_pay_none_hint = 2131493344;
        public static int setup_pay_full = 2131493341;
        public static int setup_pay_full_hint = 2131493342;
        public static int setup_pay_deposit = 2131493339;
        public static int setup_pay_deposit_hint = 2131493340;
        public static int setup_courses = 2131493296;
        public static int setup_course = 2131493294;
        public static int setup_course_hint = 2131493295;
        public static int setup_tee_times_to = 2131493356;
        public static int setup_player_types = 2131493347;
        public static int setup_flights = 2131493303;
        public static int setup_flights_buyout = 2131493304;
        public static int setup_flights_buyout_hint = 2131493305;
        public static int setup_flights_whole = 2131493309;
        public static int setup_flights_whole_hint = 2131493310;
        public static int setup_flights_open = 2131493307;
        public static int setup_flights_open_hint = 2131493308;
        public static int setup_flights_hint = 2131493306;
        public static int setup_line_token = 2131493322;
        public static int setup_line_secret = 2131493321;
        public static int setup_line_hint = 2131493319;
        public static int setup_line_connected = 2131493318;
        public static int setup_line_not_connected = 2131493320;
        public static int setup_mail_from = 2131493326;
        public static int setup_mail_custom = 2131493324;
        public static int setup_mail_custom_hint = 2131493325;
        public static int setup_webhooks_active = 2131493367;
        public static int setup_notify = 2131493335;
        public static int setup_notify_hint = 2131493336;
        public static int setup_notify_to = 2131493337;
        public static int setup_rehearsal = 2131493350;
        public static int setup_golive = 2131493311;
        public static int setup_golive_hint = 2131493312;
        public static int setup_staff = 2131493354;
        public static int setup_staff_hint = 2131493355;
        public static int setup_facebook_hint = 2131493302;
        public static int setup_hosted_page = 2131493314;
        public static int setup_hosted_hint = 2131493313;
        public static int setup_embed = 2131493301;
        public static int setup_sheet = 2131493353;
        public static int setup_no_sheet = 2131493334;
        public static int cell_hold_ends = 2131492902;
        public static int cell_party_of = 2131492903;
        // inbox: digest time and row actions
        public static int setup_digest_time = 2131493299;
        public static int inbox_pick = 2131493004;
        public static int inbox_refresh = 2131493006;
        public static int inbox_round = 2131493007;
        public static int inbox_seconds = 2131493008;
        public static int inbox_updating = 2131493013;

        // ── Setup: payments & mail ───────────────────────────────────────────
        public static int setup_payments = 2131493346;
        public static int setup_pay_within = 2131493345;
        public static int setup_deposit_pct = 2131493297;
        public static int setup_deposit_per_player = 2131493298;
        public static int setup_mail_verify_save = 2131493332;
        public static int setup_mail_use_platform = 2131493330;
        public static int setup_mail_host = 2131493327;
        public static int setup_mail_user = 2131493331;
        public static int setup_mail_password = 2131493328;
        public static int setup_mail_port = 2131493329;
        public static int setup_accounts = 2131493282;

        // ── Google services configuration ────────────────────────────────────
        public static int gcm_defaultSenderId = 2131492984;
        public static int google_api_key = 2131492985;
        public static int google_app_id = 2131492986;
        public static int google_crash_reporting_api_key = 2131492987;
        public static int google_storage_bucket = 2131492988;
        public static int project_id = 2131493237;

        private string() {
        }
    }
}
