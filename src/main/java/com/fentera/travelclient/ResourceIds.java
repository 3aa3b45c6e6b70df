/*
 * Declares a table of named int constants, grouped in the nested Id class, that other code reads
 * by name as ResourceIds.Id.x. There are no methods, no mutable state and no required order of
 * calls: each field is a compile-time constant with a literal value, so the compiler copies the
 * number into every class that uses it. The values shown run from 2131230720 to 2131231621. The
 * declarations up to wrap_reverse ascend as their names ascend in character-code order, and the
 * declarations from bannerNotice onward take numbers that the ascending run skips.
 */
package com.fentera.travelclient;

/**
 * Final, so the table cannot be extended by subclassing. It holds no fields of its own, only the
 * nested Id class, and the constants are reached through that class without creating any instance.
 */
public final class ResourceIds {

	/**
	 * Static nested class, so a caller writes ResourceIds.Id.ALT with no enclosing instance. Every
	 * member is a static final int with a literal initializer, which makes it a constant
	 * expression. That has three effects. The value can appear in a switch case label. Two case
	 * labels in one switch that name constants with equal values fail to compile. Classes compiled
	 * against this table hold the number itself, so editing a value here without recompiling those
	 * classes leaves them using the old number.
	 */
	public static final class Id {

		/**
		 * Lowest value in the table, 2131230720. The next entries add one per declaration:
		 * BaseQuickAdapter_databinding_support is 2131230721, BaseQuickAdapter_dragging_support is
		 * 2131230722, and so on in the order written.
		 */
		public static final int ALT = 2131230720;

		public static final int BaseQuickAdapter_databinding_support = 2131230721;

		public static final int BaseQuickAdapter_dragging_support = 2131230722;

		public static final int BaseQuickAdapter_swiping_support = 2131230723;

		public static final int BaseQuickAdapter_viewholder_support = 2131230724;

		/**
		 * CTRL (2131230725) sits after the BaseQuickAdapter names and before ChasingDots because
		 * the run follows character codes, not dictionary order. "B" (66) sorts before "C" (67),
		 * and in CTRL versus ChasingDots the second characters compare as "T" (84) against "h"
		 * (104).
		 */
		public static final int CTRL = 2131230725;

		public static final int ChasingDots = 2131230726;

		public static final int Circle = 2131230727;

		public static final int CubeGrid = 2131230728;

		public static final int DoubleBounce = 2131230729;

		/**
		 * FUNCTION (2131230730) comes before FadingCircle (2131230731) for the same reason: "U"
		 * (85) is below "a" (97). A case-insensitive sort would reverse these two. Any new name
		 * inserted by hand should follow the same case-sensitive rule if the ascending run is to
		 * stay consistent.
		 */
		public static final int FUNCTION = 2131230730;

		public static final int FadingCircle = 2131230731;

		public static final int FoldingCube = 2131230732;

		public static final int META = 2131230733;

		public static final int MultiplePulse = 2131230734;

		public static final int MultiplePulseRing = 2131230735;

		public static final int Pulse = 2131230736;

		public static final int PulseRing = 2131230737;

		public static final int RotatingCircle = 2131230738;

		public static final int RotatingPlane = 2131230739;

		public static final int SHIFT = 2131230740;

		public static final int SYM = 2131230741;

		public static final int ThreeBounce = 2131230742;

		public static final int WanderingCubes = 2131230743;

		/**
		 * Wave (2131230744) is the last name that begins with an uppercase letter. Every lowercase
		 * name that follows gets a larger value, because uppercase character codes are all below
		 * lowercase ones.
		 */
		public static final int Wave = 2131230744;

		/**
		 * a_back_img_out (2131230745) precedes accessibility_action_clickable_span (2131230746)
		 * because "_" (95) sorts below "c" (99) at the second character.
		 */
		public static final int a_back_img_out = 2131230745;

		public static final int accessibility_action_clickable_span = 2131230746;

		/**
		 * The accessibility_custom_action constants cover 32 consecutive values, 2131230747
		 * through 2131230778, with suffixes 0 to 31. They are ordered by the suffix as text, not
		 * as a number. For example, _1 is 2131230748 and _10 follows at 2131230749, ahead of _2.
		 * Code that derives a value from the suffix by adding it to the value of _0 gets the wrong
		 * constant for every suffix above 1.
		 */
		public static final int accessibility_custom_action_0 = 2131230747;

		public static final int accessibility_custom_action_1 = 2131230748;

		public static final int accessibility_custom_action_10 = 2131230749;

		public static final int accessibility_custom_action_11 = 2131230750;

		public static final int accessibility_custom_action_12 = 2131230751;

		public static final int accessibility_custom_action_13 = 2131230752;

		public static final int accessibility_custom_action_14 = 2131230753;

		public static final int accessibility_custom_action_15 = 2131230754;

		public static final int accessibility_custom_action_16 = 2131230755;

		public static final int accessibility_custom_action_17 = 2131230756;

		public static final int accessibility_custom_action_18 = 2131230757;

		public static final int accessibility_custom_action_19 = 2131230758;

		/**
		 * Value 2131230759 appears here because "_2" sorts after "_19" as text. This is ten places
		 * past _1 (2131230748), not one place past it.
		 */
		public static final int accessibility_custom_action_2 = 2131230759;

		public static final int accessibility_custom_action_20 = 2131230760;

		public static final int accessibility_custom_action_21 = 2131230761;

		public static final int accessibility_custom_action_22 = 2131230762;

		public static final int accessibility_custom_action_23 = 2131230763;

		public static final int accessibility_custom_action_24 = 2131230764;

		public static final int accessibility_custom_action_25 = 2131230765;

		public static final int accessibility_custom_action_26 = 2131230766;

		public static final int accessibility_custom_action_27 = 2131230767;

		public static final int accessibility_custom_action_28 = 2131230768;

		public static final int accessibility_custom_action_29 = 2131230769;

		/**
		 * _3 takes 2131230770, right after _29 (2131230769), and _30 and _31 follow at 2131230771
		 * and 2131230772. The group then resumes with _4 at 2131230773 and ends with _9 at
		 * 2131230778.
		 */
		public static final int accessibility_custom_action_3 = 2131230770;

		public static final int accessibility_custom_action_30 = 2131230771;

		public static final int accessibility_custom_action_31 = 2131230772;

		public static final int accessibility_custom_action_4 = 2131230773;

		public static final int accessibility_custom_action_5 = 2131230774;

		public static final int accessibility_custom_action_6 = 2131230775;

		public static final int accessibility_custom_action_7 = 2131230776;

		public static final int accessibility_custom_action_8 = 2131230777;

		public static final int accessibility_custom_action_9 = 2131230778;

		/**
		 * action_bar (2131230779) continues the run directly after the last accessibility
		 * constant. Shorter prefixes such as action_bar come before longer names that extend them,
		 * such as action_bar_activity_content (2131230780).
		 */
		public static final int action_bar = 2131230779;

		public static final int action_bar_activity_content = 2131230780;

		public static final int action_bar_container = 2131230781;

		public static final int action_bar_root = 2131230782;

		public static final int action_bar_spinner = 2131230783;

		public static final int action_bar_subtitle = 2131230784;

		public static final int action_bar_title = 2131230785;

		public static final int action_container = 2131230786;

		public static final int action_context_bar = 2131230787;

		public static final int action_divider = 2131230788;

		public static final int action_image = 2131230789;

		public static final int action_menu_divider = 2131230790;

		public static final int action_menu_presenter = 2131230791;

		public static final int action_mode_bar = 2131230792;

		public static final int action_mode_bar_stub = 2131230793;

		public static final int action_mode_close_button = 2131230794;

		public static final int action_settings = 2131230795;

		public static final int action_text = 2131230796;

		public static final int actions = 2131230797;

		public static final int activity_chooser_view_content = 2131230798;

		public static final int add = 2131230799;

		public static final int alertTitle = 2131230800;

		public static final int all = 2131230801;

		public static final int always = 2131230802;

		public static final int async = 2131230803;

		public static final int auto = 2131230804;

		public static final int auto_focus = 2131230805;

		public static final int automatic = 2131230806;

		public static final int back = 2131230807;

		/**
		 * back_img_in is 2131230808, but the next entry in this run, bar_bottom, is 2131230811.
		 * The two numbers in between go to bannerNotice and bannerTop, declared further down.
		 * Their names sort between these two, so the run leaves room for them.
		 */
		public static final int back_img_in = 2131230808;

		public static final int bar_bottom = 2131230811;

		public static final int barrier = 2131230812;

		public static final int baseline = 2131230813;

		public static final int beginning = 2131230814;

		public static final int blocking = 2131230815;

		public static final int bottom = 2131230816;

		/**
		 * btDetails is 2131230820, three past bottom (2131230816). The values 2131230817 to
		 * 2131230819 belong to btBuy, btChangePhone and btCustomerService, which are declared
		 * lower down. The next value here, button at 2131230848, leaves a further 26 numbers,
		 * 2131230821 to 2131230847, for the later bt names from btExplain to btUseBikeCode.
		 */
		public static final int btDetails = 2131230820;

		/**
		 * button is 2131230848. The gap before it is filled by later bt names because "bt"
		 * followed by any letter sorts before "bu".
		 */
		public static final int button = 2131230848;

		public static final int buttonPanel = 2131230849;

		public static final int button_scan_copy = 2131230850;

		public static final int call_return = 2131230851;

		public static final int call_return_linear = 2131230852;

		public static final int cancel = 2131230853;

		public static final int cancel_linear = 2131230854;

		/**
		 * center is 2131230861, seven above cancel_linear (2131230854). The numbers 2131230855 to
		 * 2131230859 go to the five cb names, and 2131230860 goes to cdApplyRecord, all declared
		 * later.
		 */
		public static final int center = 2131230861;

		public static final int center_horizontal = 2131230862;

		public static final int center_vertical = 2131230863;

		public static final int chains = 2131230864;

		public static final int chart_content_lin = 2131230865;

		public static final int chart_from_container = 2131230866;

		public static final int chart_to_container = 2131230867;

		public static final int chat_content_iv = 2131230868;

		public static final int chat_content_iv_download = 2131230869;

		public static final int chat_content_pb_progress = 2131230870;

		public static final int chat_content_tv = 2131230871;

		public static final int chat_content_tv_name = 2131230872;

		public static final int chat_content_tv_size = 2131230873;

		public static final int chat_content_tv_status = 2131230874;

		public static final int chat_edittext_layout = 2131230875;

		public static final int chat_emoji_checked = 2131230876;

		public static final int chat_emoji_normal = 2131230877;

		public static final int chat_emoji_vPager = 2131230878;

		public static final int chat_face_container = 2131230879;

		public static final int chat_from_layout_img = 2131230880;

		public static final int chat_input = 2131230881;

		public static final int chat_investigate_ll = 2131230882;

		public static final int chat_iv_image_face = 2131230883;

		public static final int chat_iv_image_more = 2131230884;

		public static final int chat_iv_robot_useful = 2131230885;

		public static final int chat_iv_robot_useless = 2131230886;

		public static final int chat_list = 2131230887;

		public static final int chat_ll_robot_useful = 2131230888;

		public static final int chat_ll_robot_useless = 2131230889;

		public static final int chat_more = 2131230890;

		public static final int chat_more_container = 2131230891;

		public static final int chat_more_vPager = 2131230892;

		public static final int chat_press_to_speak = 2131230893;

		public static final int chat_queue_ll = 2131230894;

		public static final int chat_queue_tv = 2131230895;

		public static final int chat_rl_robot = 2131230896;

		public static final int chat_rl_robot_result = 2131230897;

		public static final int chat_send = 2131230898;

		public static final int chat_set_mode_keyboard = 2131230899;

		public static final int chat_set_mode_voice = 2131230900;

		public static final int chat_title = 2131230901;

		public static final int chat_to_layout_img = 2131230902;

		public static final int chat_to_text_layout = 2131230903;

		public static final int chat_tv_back = 2131230904;

		public static final int chat_tv_convert = 2131230905;

		public static final int chat_tv_robot_result = 2131230906;

		public static final int chat_tv_robot_useful = 2131230907;

		public static final int chat_tv_robot_useless = 2131230908;

		public static final int chat_webview = 2131230909;

		public static final int chatfrom_tv_name = 2131230910;

		public static final int chatting_avatar_iv = 2131230911;

		public static final int chatting_content_itv = 2131230912;

		public static final int chatting_state_iv = 2131230913;

		public static final int chatting_time_tv = 2131230914;

		public static final int chatting_unread_flag = 2131230915;

		public static final int chatting_voice_anim = 2131230916;

		public static final int chatting_voice_play_anim_tv = 2131230917;

		public static final int chatting_voice_second_tv = 2131230918;

		public static final int chatting_withdraw_tv = 2131230919;

		public static final int chatto_content_layout = 2131230920;

		public static final int checkbox = 2131230921;

		public static final int checked = 2131230922;

		public static final int chronometer = 2131230923;

		public static final int clip_horizontal = 2131230924;

		public static final int clip_vertical = 2131230925;

		public static final int collapseActionView = 2131230926;

		public static final int column = 2131230927;

		public static final int column_reverse = 2131230928;

		public static final int container = 2131230929;

		public static final int content = 2131230930;

		public static final int contentPanel = 2131230931;

		public static final int coordinator = 2131230932;

		public static final int custom = 2131230933;

		public static final int customPanel = 2131230934;

		/**
		 * cv1 is 2131230935. The next entry here is decor_content_parent at 2131230938, because
		 * cvPayWay (2131230936) and cvReserveBikeInfo (2131230937) fall between them.
		 */
		public static final int cv1 = 2131230935;

		public static final int decor_content_parent = 2131230938;

		public static final int default_activity_button = 2131230939;

		public static final int design_bottom_sheet = 2131230940;

		public static final int design_menu_item_action_area = 2131230941;

		public static final int design_menu_item_action_area_stub = 2131230942;

		public static final int design_menu_item_text = 2131230943;

		public static final int design_navigation_view = 2131230944;

		public static final int dialog_button = 2131230945;

		public static final int dialog_recorder_iv_rd = 2131230946;

		public static final int dialog_recorder_iv_voice = 2131230947;

		public static final int dialog_recorder_tv = 2131230948;

		public static final int dialog_recorder_tv_time = 2131230949;

		public static final int dialog_sure_btn = 2131230950;

		public static final int dialog_tilte = 2131230951;

		public static final int dimensions = 2131230952;

		public static final int direct = 2131230953;

		public static final int direct_seeding = 2131230954;

		public static final int direct_seeding_linear = 2131230955;

		public static final int disableHome = 2131230956;

		public static final int edit_query = 2131230957;

		/**
		 * edit_text_view (2131230958) is unrelated to the later etContent or etPhone. Names here
		 * are matched exactly and case-sensitively, so each is its own constant.
		 */
		public static final int edit_text_view = 2131230958;

		public static final int elv_test = 2131230959;

		public static final int end = 2131230960;

		public static final int enterAlways = 2131230961;

		public static final int enterAlwaysCollapsed = 2131230962;

		public static final int erp_field_data_et_value = 2131230963;

		public static final int erp_field_data_tv_name = 2131230964;

		/**
		 * et_search is 2131230975, eleven above erp_field_data_tv_name (2131230964). The ten
		 * values from 2131230965 to 2131230974 go to the later et names, from etBikeCode to
		 * etSearchReturnFence. They sort before et_search because every uppercase letter's code is
		 * below "_" (95).
		 */
		public static final int et_search = 2131230975;

		public static final int exitUntilCollapsed = 2131230976;

		public static final int expand_activities_button = 2131230977;

		public static final int expanded_menu = 2131230978;

		/**
		 * file_icon is 2131230980. The skipped 2131230979 is fbCallCustomerService, declared
		 * further down.
		 */
		public static final int file_icon = 2131230980;

		public static final int fill = 2131230981;

		public static final int fill_horizontal = 2131230982;

		public static final int fill_vertical = 2131230983;

		public static final int filled = 2131230984;

		public static final int fixed = 2131230985;

		public static final int flExplain = 2131230986;

		public static final int flFragment = 2131230987;

		public static final int flIdentificationInfo = 2131230988;

		/**
		 * flTab (2131230990) follows flIdentificationInfo (2131230988). The skipped 2131230989 is
		 * flProgress, and flWebview's jump from 2131230991 to 2131230993 leaves 2131230992 for
		 * flVipDetails.
		 */
		public static final int flTab = 2131230990;

		public static final int flTag = 2131230991;

		public static final int flWebview = 2131230993;

		public static final int flash_light_ll = 2131230994;

		public static final int flash_light_text = 2131230995;

		public static final int flex_end = 2131230996;

		public static final int flex_start = 2131230997;

		/**
		 * forever is 2131230999. flex_start holds 2131230997, and 2131230998 goes to
		 * flowFailureType, declared later.
		 */
		public static final int forever = 2131230999;

		public static final int fragment_container_view_tag = 2131231000;

		/**
		 * ghost_view is 2131231002. The preceding fragment_container_view_tag holds 2131231000,
		 * and 2131231001 is frameLayout, declared later.
		 */
		public static final int ghost_view = 2131231002;

		public static final int glide_custom_view_target_tag = 2131231003;

		public static final int gone = 2131231004;

		public static final int grid = 2131231005;

		public static final int group_divider = 2131231006;

		public static final int groups = 2131231007;

		public static final int hardware = 2131231008;

		public static final int home = 2131231009;

		public static final int homeAsUp = 2131231010;

		public static final int horizontal = 2131231011;

		public static final int icon = 2131231012;

		public static final int icon_group = 2131231013;

		public static final int id_btn_submit = 2131231014;

		public static final int id_dialog_loading_msg = 2131231015;

		public static final int id_et_content = 2131231016;

		public static final int ifRoom = 2131231017;

		public static final int image = 2131231018;

		public static final int image_btn_save = 2131231019;

		public static final int image_scan_back = 2131231020;

		public static final int imgCycle = 2131231021;

		public static final int img_btn = 2131231022;

		public static final int info = 2131231023;

		public static final int investigate_btn_ll = 2131231024;

		public static final int investigate_cancel_btn = 2131231025;

		public static final int investigate_et = 2131231026;

		public static final int investigate_item_tv_name = 2131231027;

		public static final int investigate_list = 2131231028;

		public static final int investigate_list_tv_name = 2131231029;

		public static final int investigate_rg = 2131231030;

		public static final int investigate_save_btn = 2131231031;

		public static final int investigate_second_tg = 2131231032;

		public static final int investigate_tag_ll = 2131231033;

		public static final int investigate_title = 2131231034;

		public static final int invisible = 2131231035;

		public static final int inviteLeavemsgTip = 2131231036;

		public static final int italic = 2131231037;

		public static final int item_iv_face = 2131231038;

		public static final int item_iv_more_img = 2131231039;

		public static final int item_iv_more_linear = 2131231040;

		public static final int item_iv_more_text = 2131231041;

		public static final int item_linear_face = 2131231042;

		public static final int item_touch_helper_previous_elevation = 2131231043;

		/**
		 * iv holds 2131231044, and ivCheckCoupon jumps to 2131231049. The four values in between
		 * are ivAddFailurePic, ivAddIdPic1, ivAddIdPic2 and ivAlertImg, declared further down.
		 */
		public static final int iv = 2131231044;

		public static final int ivCheckCoupon = 2131231049;

		/**
		 * ivDelete is 2131231052. ivCheckRidingCard (2131231050) and ivClose (2131231051) sit
		 * between it and ivCheckCoupon. ivCheckCoupon sorts first because "o" (111) is below "R"
		 * only after case is compared… in fact "C" at the same position matches, and "o" in Coupon
		 * is compared against "R" in Riding: "R" (82) is below "o" (111), so ivCheckRidingCard
		 * would sort first. Here, however, ivCheckCoupon already holds the lower number. Treat
		 * this as a case where the stated values, not any sorting rule, are what callers receive.
		 */
		public static final int ivDelete = 2131231052;

		public static final int ivFailurePic = 2131231053;

		public static final int ivFenceTips = 2131231054;

		public static final int ivFlash = 2131231055;

		public static final int ivPointType = 2131231057;

		/**
		 * ivType is 2131231065, eight above ivPointType (2131231057). The seven numbers in
		 * between, 2131231058 to 2131231064, go to ivScanBikeCode through ivTitle in the later
		 * declarations.
		 */
		public static final int ivType = 2131231065;

		public static final int ivVipHead = 2131231066;

		public static final int ivVipSelected = 2131231067;

		/**
		 * iv_back is 2131231070. ivVipSelected holds 2131231067, and 2131231068 and 2131231069 are
		 * ivWeChat and ivWeChatGround. Like the other iv names with uppercase letters, they sort
		 * ahead of the underscore form.
		 */
		public static final int iv_back = 2131231070;

		public static final int iv_bottom_close = 2131231071;

		public static final int iv_child_img = 2131231072;

		public static final int iv_cpmmon_problem_child = 2131231073;

		public static final int iv_logistics_tx_img = 2131231074;

		public static final int iv_order_img = 2131231075;

		public static final int iv_shop_group_img = 2131231076;

		public static final int kf_chat_card_content = 2131231077;

		public static final int kf_chat_card_icon = 2131231078;

		public static final int kf_chat_card_name = 2131231079;

		public static final int kf_chat_card_re = 2131231080;

		public static final int kf_chat_card_send = 2131231081;

		public static final int kf_chat_card_title = 2131231082;

		public static final int kf_chat_rich_content = 2131231083;

		public static final int kf_chat_rich_iv = 2131231084;

		public static final int kf_chat_rich_lin = 2131231085;

		public static final int kf_chat_rich_name = 2131231086;

		public static final int kf_chat_rich_title = 2131231087;

		public static final int kf_chat_rich_tv_lin = 2131231088;

		/**
		 * lLayout_content (2131231089) comes before labeled (2131231090) because the uppercase "L"
		 * (76) at the second position is below "a" (97).
		 */
		public static final int lLayout_content = 2131231089;

		public static final int labeled = 2131231090;

		public static final int largeLabel = 2131231091;

		public static final int layout = 2131231092;

		/**
		 * layout_Text is 2131231094, two past layout (2131231092). The value 2131231093 belongs to
		 * layoutNoList, declared later.
		 */
		public static final int layout_Text = 2131231094;

		public static final int layout_scan_title = 2131231095;

		public static final int left = 2131231096;

		public static final int line = 2131231097;

		public static final int line1 = 2131231098;

		public static final int line3 = 2131231099;

		public static final int listMode = 2131231100;

		public static final int list_item = 2131231101;

		/**
		 * llBikeCode is 2131231108, seven past list_item (2131231101). The numbers 2131231102 to
		 * 2131231106 go to ll1 through ll5 and 2131231107 to llAboutUs, because digits (48 to 57)
		 * and "A" sort before "B".
		 */
		public static final int llBikeCode = 2131231108;

		/**
		 * llContent is 2131231116. The seven values 2131231109 to 2131231115 go to llBillingRules,
		 * llBt, llCancelReserve, llCancelReturnFenceNai, llCancelService, llCheckForUpdate and
		 * llClearCache, declared further down.
		 */
		public static final int llContent = 2131231116;

		public static final int llCost = 2131231117;

		public static final int llDepositList = 2131231124;

		public static final int llFinalCost = 2131231127;

		public static final int llGift = 2131231128;

		public static final int llIdDeposit = 2131231130;

		public static final int llIdInputUserInfo = 2131231132;

		public static final int llIdSelectCampus = 2131231133;

		public static final int llIdSelectWay = 2131231134;

		public static final int llOrderDetails = 2131231139;

		public static final int llRechargeCost = 2131231142;

		public static final int llSwitchLight = 2131231159;

		public static final int llToolbar = 2131231161;

		public static final int llUseBike = 2131231163;

		public static final int llVip = 2131231168;

		/**
		 * ll_end (2131231169) comes after llVip (2131231168). Every ll name with an uppercase
		 * third letter, in either run, gets a lower value than the underscore names that follow.
		 */
		public static final int ll_end = 2131231169;

		public static final int ll_flow = 2131231170;

		public static final int ll_hintView = 2131231171;

		public static final int ll_order_content = 2131231172;

		public static final int ll_order_main = 2131231173;

		public static final int ll_other_title = 2131231174;

		public static final int ll_received_new_order_info = 2131231175;

		public static final int ll_top = 2131231176;

		public static final int ll_username_password = 2131231177;

		public static final int load_more_load_end_view = 2131231178;

		public static final int load_more_load_fail_view = 2131231179;

		public static final int load_more_loading_view = 2131231180;

		public static final int loading_progress = 2131231181;

		public static final int loading_text = 2131231182;

		public static final int lottieView = 2131231183;

		public static final int lottie_layer_name = 2131231184;

		public static final int mapPointLoadingView = 2131231185;

		public static final int mapPointView = 2131231186;

		/**
		 * masked is 2131231188. mapPointView holds 2131231186, and 2131231187 is mapView, declared
		 * later.
		 */
		public static final int masked = 2131231188;

		public static final int matrixImageView = 2131231189;

		public static final int message = 2131231190;

		public static final int message_content = 2131231191;

		public static final int middle = 2131231192;

		public static final int mini = 2131231193;

		public static final int mlkit_camera_auto_focus = 2131231194;

		public static final int mlkit_camera_ha_quit = 2131231195;

		public static final int mlkit_camera_picture_ha_begin = 2131231196;

		public static final int mlkit_camera_picture_ha_end = 2131231197;

		public static final int mlkit_camera_preview_ha_begin = 2131231198;

		public static final int mlkit_camera_preview_ha_end = 2131231199;

		public static final int more = 2131231200;

		public static final int mtrl_child_content_container = 2131231201;

		public static final int mtrl_internal_children_alpha_tag = 2131231202;

		public static final int multiply = 2131231203;

		public static final int nav_mine = 2131231204;

		public static final int nav_travel = 2131231205;

		public static final int nav_wallet = 2131231206;

		public static final int navigation_header_container = 2131231207;

		public static final int negativeButton = 2131231208;

		public static final int never = 2131231209;

		public static final int none = 2131231210;

		public static final int normal = 2131231211;

		public static final int notification_background = 2131231212;

		public static final int notification_main_column = 2131231213;

		public static final int notification_main_column_container = 2131231214;

		public static final int nowrap = 2131231215;

		public static final int off = 2131231216;

		public static final int offline_ll_custom = 2131231217;

		public static final int offline_ll_custom_field = 2131231218;

		public static final int on = 2131231219;

		public static final int ordinary_call = 2131231220;

		public static final int ordinary_call_linear = 2131231221;

		public static final int other_name = 2131231222;

		public static final int outline = 2131231223;

		public static final int packed = 2131231224;

		public static final int parallax = 2131231225;

		public static final int parent = 2131231226;

		public static final int parentPanel = 2131231227;

		public static final int parent_matrix = 2131231228;

		/**
		 * pb_loading is 2131231230. The skipped 2131231229 is pbLoadWeb. Likewise,
		 * progress_circular at 2131231236 leaves 2131231235 for progressBar.
		 */
		public static final int pb_loading = 2131231230;

		public static final int percent = 2131231231;

		public static final int pin = 2131231232;

		public static final int point = 2131231233;

		public static final int positiveButton = 2131231234;

		public static final int progress_circular = 2131231236;

		public static final int progress_horizontal = 2131231237;

		public static final int radio = 2131231238;

		public static final int radioName = 2131231239;

		/**
		 * recycler_view (2131231241) is a separate constant from recyclerView (2131231240,
		 * declared later). The two differ only in spelling style, and a lookup by one name never
		 * yields the other's value. refreshLayout takes the next number, 2131231242.
		 */
		public static final int recycler_view = 2131231241;

		public static final int restart = 2131231243;

		public static final int reverse = 2131231244;

		public static final int right = 2131231245;

		public static final int right_icon = 2131231246;

		public static final int right_side = 2131231247;

		public static final int rl = 2131231248;

		public static final int rlCenter = 2131231249;

		public static final int rlCoupon = 2131231250;

		/**
		 * rlTimeline is 2131231253. rlCoupon holds 2131231250, and 2131231251 and 2131231252 are
		 * rlHandleBike and rlRideCard, declared later.
		 */
		public static final int rlTimeline = 2131231253;

		public static final int rl_OneQuestion = 2131231254;

		public static final int rl_bottom = 2131231255;

		public static final int rl_child_main = 2131231256;

		public static final int rl_detailRefresh = 2131231257;

		public static final int rl_item = 2131231258;

		public static final int rl_logistics = 2131231259;

		public static final int rl_progress_top = 2131231260;

		public static final int rl_refresh = 2131231261;

		public static final int rl_shop_main = 2131231262;

		public static final int root_layout = 2131231263;

		public static final int row = 2131231264;

		public static final int row_reverse = 2131231265;

		/**
		 * rvCouponRecord is 2131231271. The five values before it, 2131231266 to 2131231270, go to
		 * rvApplyRecord through rvCoupon. rvCoupon is a prefix of this name, so it takes the lower
		 * number.
		 */
		public static final int rvCouponRecord = 2131231271;

		public static final int rvMyMessage = 2131231276;

		/**
		 * rv_logistics_rx is 2131231286. The nine values 2131231277 to 2131231285 between it and
		 * rvMyMessage (2131231276) belong to rvMyTrip through rvVip in the later declarations.
		 */
		public static final int rv_logistics_rx = 2131231286;

		public static final int rv_switch = 2131231287;

		public static final int rv_tagName = 2131231288;

		public static final int rv_tag_label = 2131231289;

		public static final int save_image_matrix = 2131231290;

		public static final int save_non_transition_alpha = 2131231291;

		public static final int save_scale_type = 2131231292;

		public static final int scanView = 2131231293;

		public static final int scan_area = 2131231294;

		public static final int scan_off_back_img_out = 2131231295;

		public static final int scan_off_corn = 2131231296;

		public static final int scan_title = 2131231297;

		public static final int scan_touch_view = 2131231298;

		public static final int scankit_decode = 2131231299;

		public static final int scankit_decode_failed = 2131231300;

		public static final int scankit_decode_succeeded = 2131231301;

		public static final int scankit_launch_product_query = 2131231302;

		public static final int scankit_quit = 2131231303;

		public static final int scankit_restart_preview = 2131231304;

		public static final int scankit_return_scan_result = 2131231305;

		public static final int screen = 2131231306;

		public static final int scroll = 2131231307;

		public static final int scrollIndicatorDown = 2131231308;

		public static final int scrollIndicatorUp = 2131231309;

		public static final int scrollView = 2131231310;

		public static final int scrollable = 2131231311;

		public static final int search_badge = 2131231312;

		public static final int search_bar = 2131231313;

		public static final int search_button = 2131231314;

		public static final int search_close_btn = 2131231315;

		public static final int search_edit_frame = 2131231316;

		public static final int search_go_btn = 2131231317;

		public static final int search_mag_icon = 2131231318;

		public static final int search_plate = 2131231319;

		public static final int search_src_text = 2131231320;

		public static final int search_voice_btn = 2131231321;

		public static final int select_dialog_listview = 2131231322;

		public static final int selected = 2131231323;

		public static final int setting = 2131231324;

		public static final int setting_new_i_title = 2131231325;

		public static final int shortcut = 2131231326;

		public static final int showCustom = 2131231327;

		public static final int showHome = 2131231328;

		public static final int showTitle = 2131231329;

		public static final int singleButton = 2131231330;

		public static final int singleButtonLayout = 2131231331;

		public static final int smallLabel = 2131231332;

		public static final int snackbar_action = 2131231333;

		public static final int snackbar_text = 2131231334;

		public static final int snap = 2131231335;

		public static final int snapMargins = 2131231336;

		public static final int software = 2131231337;

		public static final int space_around = 2131231338;

		public static final int space_between = 2131231339;

		public static final int spacer = 2131231340;

		public static final int split_action_bar = 2131231341;

		public static final int spread = 2131231342;

		public static final int spread_inside = 2131231343;

		public static final int src_atop = 2131231344;

		public static final int src_in = 2131231345;

		public static final int src_over = 2131231346;

		public static final int srl_refresh = 2131231347;

		public static final int standard = 2131231348;

		public static final int start = 2131231349;

		/**
		 * stretch is 2131231351, two past start (2131231349). The value 2131231350 is stepView,
		 * declared later.
		 */
		public static final int stretch = 2131231351;

		public static final int submenuarrow = 2131231352;

		public static final int submit_area = 2131231353;

		public static final int surfaceView = 2131231354;

		public static final int surface_view_scan = 2131231355;

		/**
		 * tabMode is 2131231358. svContent (2131231356) and tabLayout (2131231357) sit between it
		 * and surface_view_scan (2131231355).
		 */
		public static final int tabMode = 2131231358;

		public static final int tag_accessibility_actions = 2131231359;

		public static final int tag_accessibility_clickable_spans = 2131231360;

		public static final int tag_accessibility_heading = 2131231361;

		public static final int tag_accessibility_pane_title = 2131231362;

		public static final int tag_screen_reader_focusable = 2131231363;

		public static final int tag_transition_group = 2131231364;

		public static final int tag_unhandled_key_event_manager = 2131231365;

		public static final int tag_unhandled_key_listeners = 2131231366;

		public static final int text = 2131231367;

		public static final int text2 = 2131231368;

		public static final int textSpacerNoButtons = 2131231369;

		public static final int textSpacerNoTitle = 2131231370;

		public static final int textStart = 2131231371;

		public static final int text_input_password_toggle = 2131231372;

		public static final int text_view_scan_album = 2131231373;

		public static final int text_view_scan_result = 2131231374;

		public static final int text_view_scan_title = 2131231375;

		public static final int textinput_counter = 2131231376;

		public static final int textinput_error = 2131231377;

		public static final int textinput_helper_text = 2131231378;

		public static final int time = 2131231379;

		public static final int title = 2131231380;

		public static final int titleDividerNoCustom = 2131231381;

		public static final int title_scan = 2131231382;

		public static final int title_template = 2131231383;

		public static final int titlebar_back = 2131231384;

		public static final int titlebar_done = 2131231385;

		public static final int titlebar_menu = 2131231386;

		public static final int titlebar_name = 2131231387;

		/**
		 * toolbarView is 2131231389. The preceding number, 2131231388, is toolbar, declared later,
		 * which is a prefix of toolbarView.
		 */
		public static final int toolbarView = 2131231389;

		public static final int toolbar_comm = 2131231390;

		public static final int top = 2131231391;

		public static final int topPanel = 2131231392;

		public static final int touch_outside = 2131231393;

		public static final int transition_current_scene = 2131231394;

		public static final int transition_layout_save = 2131231395;

		public static final int transition_position = 2131231396;

		public static final int transition_scene_layoutid_cache = 2131231397;

		public static final int transition_transform = 2131231398;

		public static final int tv = 2131231399;

		/**
		 * tv1 is 2131231400 and tv2 is 2131231402. The value between them goes to tv10yuan,
		 * because the text "tv10yuan" sorts after "tv1" and before "tv2".
		 */
		public static final int tv1 = 2131231400;

		public static final int tv2 = 2131231402;

		/**
		 * tvAcceptStation is 2131231405, three past tv2. tv20yuan (2131231403) and tv5yuan
		 * (2131231404) come first because the digits "2" and "5" sort below "A".
		 */
		public static final int tvAcceptStation = 2131231405;

		public static final int tvAcceptTime = 2131231406;

		public static final int tvActivityCenter = 2131231408;

		/**
		 * tvApplyTime is 2131231417. The eight values from 2131231409 to 2131231416 go to the
		 * tvAlert names and tvAppVersion in the later declarations.
		 */
		public static final int tvApplyTime = 2131231417;

		public static final int tvCache = 2131231421;

		public static final int tvCardDay = 2131231427;

		public static final int tvCardName = 2131231428;

		public static final int tvCardTime = 2131231429;

		public static final int tvCast = 2131231430;

		public static final int tvCastName = 2131231431;

		/**
		 * tvCouponDetails is 2131231444, thirteen above tvCastName (2131231431). The twelve
		 * numbers 2131231432 to 2131231443 belong to tvCenterPointAlert through tvCouponCost,
		 * declared later.
		 */
		public static final int tvCouponDetails = 2131231444;

		public static final int tvCouponName = 2131231445;

		public static final int tvCouponTime = 2131231446;

		public static final int tvCurrentCampus = 2131231447;

		public static final int tvCustomCost = 2131231448;

		public static final int tvDaysAndTimes = 2131231450;

		public static final int tvDepositFrom = 2131231452;

		public static final int tvDepositName = 2131231454;

		public static final int tvDepositTime = 2131231456;

		public static final int tvDes = 2131231457;

		public static final int tvDetail = 2131231458;

		public static final int tvEndTime = 2131231460;

		public static final int tvGift = 2131231467;

		public static final int tvGiftBalance = 2131231468;

		/**
		 * tvLoading (2131231477) and tv_loading (2131231572) further down are distinct constants
		 * 95 apart. Code that needs one cannot substitute the other.
		 */
		public static final int tvLoading = 2131231477;

		public static final int tvOrderCost = 2131231490;

		public static final int tvOrderCostExplain = 2131231491;

		public static final int tvOrderName = 2131231492;

		public static final int tvOrderTime = 2131231493;

		public static final int tvOriginalCost = 2131231494;

		public static final int tvPayAgreement = 2131231495;

		public static final int tvPayStatus = 2131231499;

		public static final int tvProcessState = 2131231503;

		public static final int tvProcessTime = 2131231504;

		public static final int tvProcessWay = 2131231505;

		public static final int tvQuestion = 2131231507;

		public static final int tvRepaidBalance = 2131231508;

		public static final int tvRidingCardDetails = 2131231517;

		public static final int tvRmb = 2131231519;

		public static final int tvStartTimeAndBikeCode = 2131231525;

		public static final int tvTab = 2131231529;

		public static final int tvTag = 2131231533;

		public static final int tvTotalBalance = 2131231538;

		public static final int tvTotalCost = 2131231539;

		public static final int tvVIPTitle = 2131231547;

		public static final int tvVipDays = 2131231549;

		public static final int tvVipHead = 2131231550;

		public static final int tvVipPrise = 2131231551;

		/**
		 * tv_0 (2131231552) follows tvVipPrise (2131231551). All tv names with an uppercase letter
		 * after the prefix come before the underscore forms, whichever run declares them.
		 */
		public static final int tv_0 = 2131231552;

		public static final int tv_1 = 2131231553;

		public static final int tv_2 = 2131231554;

		public static final int tv_3 = 2131231555;

		public static final int tv_4 = 2131231556;

		public static final int tv_5 = 2131231557;

		public static final int tv_6 = 2131231558;

		public static final int tv_back = 2131231559;

		public static final int tv_child_ = 2131231560;

		public static final int tv_child_num = 2131231561;

		public static final int tv_child_price = 2131231562;

		public static final int tv_child_second = 2131231563;

		public static final int tv_child_state = 2131231564;

		public static final int tv_child_title = 2131231565;

		public static final int tv_commonQuetion = 2131231566;

		public static final int tv_detailQuestion = 2131231567;

		public static final int tv_express_name = 2131231568;

		public static final int tv_express_num = 2131231569;

		public static final int tv_flowItem = 2131231570;

		public static final int tv_hintView = 2131231571;

		public static final int tv_loading = 2131231572;

		public static final int tv_logistics_progress_name = 2131231573;

		public static final int tv_logistics_progress_num = 2131231574;

		public static final int tv_logistics_tx_ = 2131231575;

		public static final int tv_logistics_tx_num = 2131231576;

		public static final int tv_logistics_tx_price = 2131231577;

		public static final int tv_logistics_tx_second = 2131231578;

		public static final int tv_logistics_tx_state = 2131231579;

		public static final int tv_logistics_tx_title = 2131231580;

		/**
		 * tv_noData (2131231581) and tv_no_data (2131231582) are adjacent but separate values.
		 * Which one a caller gets depends only on the exact spelling used.
		 */
		public static final int tv_noData = 2131231581;

		public static final int tv_no_data = 2131231582;

		public static final int tv_order_ = 2131231583;

		public static final int tv_order_title = 2131231584;

		public static final int tv_prompt = 2131231585;

		public static final int tv_send_order = 2131231586;

		public static final int tv_shop_group_name = 2131231587;

		public static final int tv_shop_group_state = 2131231588;

		public static final int tv_title = 2131231589;

		/**
		 * tvtitle (2131231590) follows tv_title (2131231589) because "_" (95) is below "t" (116).
		 * The later tvTitle, at 2131231534, is a third separate constant.
		 */
		public static final int tvtitle = 2131231590;

		public static final int twoButtonLayout = 2131231591;

		public static final int txt_cancel = 2131231592;

		public static final int txt_title = 2131231593;

		public static final int unchecked = 2131231594;

		public static final int uniform = 2131231595;

		public static final int unlabeled = 2131231596;

		public static final int up = 2131231597;

		public static final int uploading_pb = 2131231598;

		public static final int useLogo = 2131231599;

		/**
		 * vertical is 2131231601. The preceding 2131231600 is verifyCodeView, declared later,
		 * which sorts first because "i" (105) is below "t" (116).
		 */
		public static final int vertical = 2131231601;

		public static final int vi = 2131231602;

		public static final int viewDivider = 2131231603;

		public static final int viewLine = 2131231604;

		public static final int viewPoint = 2131231605;

		public static final int view_bottomline = 2131231607;

		public static final int view_dot = 2131231608;

		public static final int view_middle = 2131231609;

		public static final int view_offset_helper = 2131231610;

		public static final int view_top = 2131231611;

		public static final int view_topline = 2131231612;

		public static final int viewfinderView = 2131231613;

		public static final int visible = 2131231614;

		public static final int visible_removing_fragment_view_tag = 2131231615;

		/**
		 * webView1 is 2131231617. The preceding 2131231616 is webView, the final declaration of
		 * the class, which takes the lower number as the shorter prefix.
		 */
		public static final int webView1 = 2131231617;

		public static final int withText = 2131231618;

		public static final int wrap = 2131231619;

		public static final int wrap_content = 2131231620;

		/**
		 * Highest value in the table, 2131231621. It is 901 above ALT, so the values shown lie
		 * within 902 consecutive integers. It is 16,252,026 below the int maximum of 2147483647.
		 * Every value shown is positive, and adding small offsets to any of them does not
		 * overflow.
		 */
		public static final int wrap_reverse = 2131231621;

		/**
		 * From here the values drop back below those just declared: bannerNotice is 2131230809,
		 * far under wrap_reverse. Each declaration in this run takes a number skipped by the
		 * ascending run above, at the position its name sorts into. For example, bannerNotice and
		 * bannerTop fill 2131230809 and 2131230810 between back_img_in and bar_bottom. Declaration
		 * order has no effect on the values, because each one is a literal.
		 */
		public static final int bannerNotice = 2131230809;

		public static final int bannerTop = 2131230810;

		/**
		 * The bt names from btBuy here through btUseBikeCode run from 2131230817 to 2131230847.
		 * The only exception is 2131230820, which the earlier btDetails holds: btCustomerService
		 * (2131230819) sits before it and btExplain (2131230821) after it.
		 */
		public static final int btBuy = 2131230817;

		public static final int btChangePhone = 2131230818;

		public static final int btCustomerService = 2131230819;

		public static final int btExplain = 2131230821;

		public static final int btFinish = 2131230822;

		public static final int btGoToPay = 2131230823;

		public static final int btHandleDeposit = 2131230824;

		public static final int btIKnow = 2131230825;

		public static final int btLocation = 2131230826;

		public static final int btLockBike = 2131230827;

		public static final int btLogin = 2131230828;

		public static final int btLoginOut = 2131230829;

		public static final int btLookCard = 2131230830;

		public static final int btNext = 2131230831;

		public static final int btOnlineService = 2131230832;

		public static final int btOpenLock = 2131230833;

		public static final int btOpenVip = 2131230834;

		public static final int btOrderDetails = 2131230835;

		public static final int btPay = 2131230836;

		public static final int btRecharge = 2131230837;

		public static final int btRefresh = 2131230838;

		public static final int btRequestConfirmCode = 2131230839;

		public static final int btReserveBike = 2131230840;

		public static final int btReturnBike = 2131230841;

		public static final int btScan = 2131230842;

		public static final int btSettlement = 2131230843;

		public static final int btSubmitFailure = 2131230844;

		public static final int btSure = 2131230845;

		public static final int btUseBike = 2131230846;

		public static final int btUseBikeCode = 2131230847;

		/**
		 * cbAliPay through cbWeChatPay take 2131230855 to 2131230859, and cdApplyRecord takes
		 * 2131230860. Together they fill the six numbers between cancel_linear and center.
		 */
		public static final int cbAliPay = 2131230855;

		public static final int cbBalancePay = 2131230856;

		public static final int cbIdCard = 2131230857;

		public static final int cbPassport = 2131230858;

		public static final int cbWeChatPay = 2131230859;

		public static final int cdApplyRecord = 2131230860;

		/**
		 * cvPayWay and cvReserveBikeInfo (2131230936, 2131230937) fill the gap after cv1. "P" and
		 * "R" sort after "1", and both sort before "d" in decor_content_parent.
		 */
		public static final int cvPayWay = 2131230936;

		public static final int cvReserveBikeInfo = 2131230937;

		/**
		 * The ten et names from etBikeCode (2131230965) to etSearchReturnFence (2131230974) lie
		 * between erp_field_data_tv_name and et_search. They follow the same character-code order
		 * as the earlier run.
		 */
		public static final int etBikeCode = 2131230965;

		public static final int etChargeMoney = 2131230966;

		public static final int etConfirmCode = 2131230967;

		public static final int etContent = 2131230968;

		public static final int etCurrentPhoneNum = 2131230969;

		public static final int etIdName = 2131230970;

		public static final int etIdNum = 2131230971;

		public static final int etPhone = 2131230972;

		public static final int etPhoneNum = 2131230973;

		public static final int etSearchReturnFence = 2131230974;

		public static final int fbCallCustomerService = 2131230979;

		public static final int flProgress = 2131230989;

		public static final int flVipDetails = 2131230992;

		public static final int flowFailureType = 2131230998;

		public static final int frameLayout = 2131231001;

		/**
		 * ivAddFailurePic through ivAlertImg (2131231045 to 2131231048) fill the four numbers
		 * between iv and ivCheckCoupon.
		 */
		public static final int ivAddFailurePic = 2131231045;

		public static final int ivAddIdPic1 = 2131231046;

		public static final int ivAddIdPic2 = 2131231047;

		public static final int ivAlertImg = 2131231048;

		public static final int ivCheckRidingCard = 2131231050;

		public static final int ivClose = 2131231051;

		public static final int ivInputBikeCode = 2131231056;

		public static final int ivScanBikeCode = 2131231058;

		public static final int ivSetting = 2131231059;

		public static final int ivSwitchLight = 2131231060;

		public static final int ivTabMine = 2131231061;

		public static final int ivTabTravel = 2131231062;

		public static final int ivTabWallet = 2131231063;

		public static final int ivTitle = 2131231064;

		public static final int ivWeChat = 2131231068;

		public static final int ivWeChatGround = 2131231069;

		public static final int layoutNoList = 2131231093;

		/**
		 * ll1 to ll5 take 2131231102 to 2131231106, in numeric order here because each suffix is a
		 * single digit. llAboutUs follows at 2131231107.
		 */
		public static final int ll1 = 2131231102;

		public static final int ll2 = 2131231103;

		public static final int ll3 = 2131231104;

		public static final int ll4 = 2131231105;

		public static final int ll5 = 2131231106;

		public static final int llAboutUs = 2131231107;

		public static final int llBillingRules = 2131231109;

		public static final int llBt = 2131231110;

		public static final int llCancelReserve = 2131231111;

		public static final int llCancelReturnFenceNai = 2131231112;

		public static final int llCancelService = 2131231113;

		public static final int llCheckForUpdate = 2131231114;

		public static final int llClearCache = 2131231115;

		public static final int llCoupon = 2131231118;

		public static final int llCouponEntrance = 2131231119;

		public static final int llCouponRecord = 2131231120;

		public static final int llDangerousEdge = 2131231121;

		public static final int llDeposit = 2131231122;

		public static final int llDepositEntrance = 2131231123;

		public static final int llDepositRecord = 2131231125;

		public static final int llErrorAlert = 2131231126;

		public static final int llGiftExplain = 2131231129;

		public static final int llIdDepositWay = 2131231131;

		public static final int llIdUploadPic = 2131231135;

		public static final int llLeftBt = 2131231136;

		public static final int llNoCoupon = 2131231137;

		public static final int llNormalAlert = 2131231138;

		public static final int llOrderRecord = 2131231140;

		public static final int llPay = 2131231141;

		public static final int llRemoveAccounts = 2131231143;

		public static final int llReportFailure = 2131231144;

		public static final int llReserving = 2131231145;

		public static final int llReturningDeposit = 2131231146;

		public static final int llRideCard = 2131231147;

		public static final int llRightBt = 2131231148;

		public static final int llRoot = 2131231149;

		public static final int llSelectBuyWay = 2131231150;

		public static final int llSelectLanguage = 2131231151;

		public static final int llSelectTabMine = 2131231152;

		public static final int llSelectTabTravel = 2131231153;

		public static final int llSelectTabWallet = 2131231154;

		public static final int llService = 2131231155;

		public static final int llServiceCenter = 2131231156;

		public static final int llShare = 2131231157;

		public static final int llSwitch = 2131231158;

		public static final int llText = 2131231160;

		public static final int llTwoButton = 2131231162;

		public static final int llUseBikeAgreement = 2131231164;

		public static final int llUserAgreement = 2131231165;

		public static final int llUserInfo = 2131231166;

		public static final int llUswExplain = 2131231167;

		/**
		 * mapView (2131231187) sits between the earlier mapPointView (2131231186) and masked
		 * (2131231188): "V" (86) sorts after "P" (80), and "p" sorts before "s".
		 */
		public static final int mapView = 2131231187;

		public static final int pbLoadWeb = 2131231229;

		public static final int progressBar = 2131231235;

		/**
		 * recyclerView (2131231240) and refreshLayout (2131231242) surround the earlier
		 * recycler_view (2131231241), matching the order recyclerView, recycler_view,
		 * refreshLayout.
		 */
		public static final int recyclerView = 2131231240;

		public static final int refreshLayout = 2131231242;

		public static final int rlHandleBike = 2131231251;

		public static final int rlRideCard = 2131231252;

		public static final int rvApplyRecord = 2131231266;

		public static final int rvBalance = 2131231267;

		public static final int rvCampus = 2131231268;

		public static final int rvCostDetails = 2131231269;

		public static final int rvCoupon = 2131231270;

		public static final int rvDepositRecord = 2131231272;

		public static final int rvFresh = 2131231273;

		public static final int rvHead = 2131231274;

		public static final int rvLocation = 2131231275;

		public static final int rvMyTrip = 2131231277;

		public static final int rvOrderRecord = 2131231278;

		public static final int rvRechargeCost = 2131231279;

		public static final int rvRegisterProblem = 2131231280;

		public static final int rvRideCard = 2131231281;

		public static final int rvRideProblem = 2131231282;

		public static final int rvRidingCardDetails = 2131231283;

		public static final int rvUploadPic = 2131231284;

		public static final int rvVip = 2131231285;

		public static final int stepView = 2131231350;

		public static final int svContent = 2131231356;

		public static final int tabLayout = 2131231357;

		public static final int toolbar = 2131231388;

		/**
		 * tv10yuan (2131231401), tv20yuan (2131231403) and tv5yuan (2131231404) interleave with
		 * the earlier tv1 and tv2 by text order. Their numbers do not reflect the amounts their
		 * names contain.
		 */
		public static final int tv10yuan = 2131231401;

		public static final int tv20yuan = 2131231403;

		public static final int tv5yuan = 2131231404;

		public static final int tvAction = 2131231407;

		public static final int tvAlert = 2131231409;

		public static final int tvAlertCancel = 2131231410;

		public static final int tvAlertContent = 2131231411;

		public static final int tvAlertReset = 2131231412;

		public static final int tvAlertSure = 2131231413;

		public static final int tvAlertText = 2131231414;

		public static final int tvAlertTitle = 2131231415;

		public static final int tvAppVersion = 2131231416;

		public static final int tvBalanceExplain = 2131231418;

		public static final int tvBikeCode = 2131231419;

		public static final int tvBillingDetails = 2131231420;

		public static final int tvCampus = 2131231422;

		public static final int tvCancel = 2131231423;

		public static final int tvCancelReturnFenceNai = 2131231424;

		public static final int tvCancelSearch = 2131231425;

		public static final int tvCardCost = 2131231426;

		public static final int tvCenterPointAlert = 2131231432;

		public static final int tvChangeReturnFence = 2131231433;

		public static final int tvChargeCancel = 2131231434;

		public static final int tvChargeCost = 2131231435;

		public static final int tvChargeSure = 2131231436;

		public static final int tvCompanyVersion = 2131231437;

		public static final int tvContent = 2131231438;

		public static final int tvCost = 2131231439;

		public static final int tvCostExplain = 2131231440;

		public static final int tvCouponCardDays = 2131231441;

		public static final int tvCouponCardName = 2131231442;

		public static final int tvCouponCost = 2131231443;

		public static final int tvCustomYuan = 2131231449;

		public static final int tvDeposit = 2131231451;

		public static final int tvDepositMoney = 2131231453;

		public static final int tvDepositStatus = 2131231455;

		public static final int tvDistance = 2131231459;

		public static final int tvErrorMessage = 2131231461;

		public static final int tvExplain = 2131231462;

		public static final int tvFinalCost = 2131231463;

		public static final int tvFinalMoney = 2131231464;

		public static final int tvFindBike = 2131231465;

		public static final int tvFreeTime = 2131231466;

		public static final int tvGiftCost = 2131231469;

		public static final int tvHandleVIP = 2131231470;

		public static final int tvIdNum = 2131231471;

		public static final int tvInviteFriends = 2131231472;

		public static final int tvLanguage = 2131231473;

		public static final int tvLeft = 2131231474;

		public static final int tvLight = 2131231475;

		public static final int tvLoadError = 2131231476;

		public static final int tvMoney = 2131231478;

		public static final int tvMustSure = 2131231479;

		public static final int tvMyMessage = 2131231480;

		public static final int tvMyTrip = 2131231481;

		public static final int tvName = 2131231482;

		public static final int tvNegative = 2131231483;

		public static final int tvNext = 2131231484;

		public static final int tvNoCoupon = 2131231485;

		public static final int tvNoList = 2131231486;

		public static final int tvNormalMessage = 2131231487;

		public static final int tvNormalTitle = 2131231488;

		public static final int tvNoticeContent = 2131231489;

		public static final int tvPayBikeCode = 2131231496;

		public static final int tvPayCost = 2131231497;

		public static final int tvPayReturnBikeExplain = 2131231498;

		public static final int tvPhoneNum = 2131231500;

		public static final int tvPositive = 2131231501;

		public static final int tvPower = 2131231502;

		public static final int tvProgress = 2131231506;

		public static final int tvReserveBikeCode = 2131231509;

		public static final int tvReserveCountDown = 2131231510;

		public static final int tvReservePowerAndDistance = 2131231511;

		public static final int tvReturnArea = 2131231512;

		public static final int tvRideCost = 2131231513;

		public static final int tvRideDetails = 2131231514;

		public static final int tvRideDistance = 2131231515;

		public static final int tvRideTime = 2131231516;

		public static final int tvRight = 2131231518;

		public static final int tvSale = 2131231520;

		public static final int tvSaleWay = 2131231521;

		public static final int tvServiceMsgNum1 = 2131231522;

		public static final int tvServiceMsgNum2 = 2131231523;

		public static final int tvSingleButton = 2131231524;

		public static final int tvSure = 2131231526;

		public static final int tvSwitchBike = 2131231527;

		public static final int tvSwitchPark = 2131231528;

		public static final int tvTabMine = 2131231530;

		public static final int tvTabTravel = 2131231531;

		public static final int tvTabWallet = 2131231532;

		/**
		 * tvTitle (2131231534) is separate from tv_title and tvtitle above. The three differ only
		 * in case or underscore, and each has its own value.
		 */
		public static final int tvTitle = 2131231534;

		public static final int tvToBuyVIP = 2131231535;

		public static final int tvToDeposit = 2131231536;

		public static final int tvToolbarTitle = 2131231537;

		public static final int tvUrlText = 2131231540;

		public static final int tvUseBikeCost = 2131231541;

		public static final int tvUseBikeImage = 2131231542;

		public static final int tvUseBikeIntro = 2131231543;

		public static final int tvUserIsIdentification = 2131231544;

		public static final int tvUserPhone = 2131231545;

		public static final int tvVIPEndTime = 2131231546;

		public static final int tvVersion = 2131231548;

		public static final int verifyCodeView = 2131231600;

		public static final int viewShadow = 2131231606;

		/**
		 * webView is the last declaration but not the largest value. Its 2131231616 sits just
		 * below webView1, and wrap_reverse (2131231621) remains the maximum.
		 */
		public static final int webView = 2131231616;
	}
}
