package com.rendazo.dish.match;

/**
 * 项目名称：DishMatch
 *
 */
public final class R {
    private R() {}

    public static final class color {
        public static int bg_color = 2131034145;

        public static int black = 2131034146;

        public static int black333 = 2131034147;

        public static int black666 = 2131034148;

        public static int black999 = 2131034149;

        public static int breakfast_font = 2131034150;

        public static int dish_green = 2131034207;

        public static int dish_type_font = 2131034208;

        public static int gray_b4 = 2131034213;

        public static int gray_c8 = 2131034214;

        public static int gray_d6 = 2131034215;

        public static int gray_e6 = 2131034216;

        public static int gray_eb = 2131034217;

        public static int home_sub_title = 2131034220;

        public static int home_title = 2131034221;

        public static int lock_remind = 2131034222;

        public static int mode_desc = 2131034792;

        public static int mode_desc2 = 2131034793;

        public static int mode_name = 2131034794;

        public static int mode_name2 = 2131034795;

        public static int purple_200 = 2131034861;

        public static int purple_500 = 2131034862;

        public static int purple_700 = 2131034863;

        public static int ripple_color = 2131034864;

        public static int teal_200 = 2131034877;

        public static int teal_700 = 2131034878;

        public static int white = 2131034881;

        public static int white_f6 = 2131034882;

        public static int white_fb = 2131034883;

        private color() {}
    }

    public static final class drawable {
        public static int bg_home_page = 2131165306;

        public static int bg_other_page = 2131165307;

        public static int bg_rounded_top = 2131165308;

        public static int breakfast_bg = 2131165309;

        public static int ic_arrow_right = 2131165324;

        public static int ic_back = 2131165325;

        public static int ic_check_false = 2131165332;

        public static int ic_check_true = 2131165333;

        public static int ic_delete = 2131165336;

        public static int ic_dish_disable = 2131165337;

        public static int ic_dish_selected = 2131165338;

        public static int ic_dish_unselected = 2131165339;

        public static int ic_food_add = 2131165340;

        public static int ic_launcher_background = 2131165342;

        public static int ic_launcher_foreground = 2131165343;

        public static int ic_lock = 2131165344;

        public static int ic_mode_cook = 2131165348;

        public static int ic_mode_quality = 2131165349;

        public static int ic_mode_sampling = 2131165350;

        public static int ic_search = 2131165355;

        public static int ic_search_gray = 2131165357;

        public static int ic_search_green = 2131165358;

        public static int ic_setting = 2131165359;

        public static int ic_weight_add = 2131165360;

        public static int ic_weight_clear = 2131165361;

        public static int mode_select = 2131165384;

        public static int ripple_effect_green = 2131165435;

        public static int ripple_effect_light = 2131165436;

        public static int selector_dish_type = 2131165437;

        public static int selector_text_cell = 2131165438;

        public static int shape_dialog = 2131165439;

        public static int shape_gray_dc_5 = 2131165440;

        public static int shape_gray_f8_12 = 2131165441;

        public static int shape_green_15_corners = 2131165442;

        public static int shape_green_bg = 2131165443;

        public static int shape_green_stroke = 2131165444;

        public static int shape_item_cook_dish = 2131165445;

        public static int shape_white_12_corners = 2131165446;

        public static int shape_white_12_corners2 = 2131165447;

        public static int shape_white_30_corners = 2131165448;

        public static int shape_white_dash_15_corners = 2131165449;

        public static int shape_white_f6_10_corners = 2131165450;

        public static int shape_white_fb_15_corners = 2131165451;

        public static int shape_white_fb_15_corners2 = 2131165452;

        private drawable() {}
    }

    public static final class id {
        public static int btnAddSampling = 2131230818;

        public static int btnCancel = 2131230819;

        public static int btnConfirm = 2131230820;

        public static int btnCook = 2131230821;

        public static int btnLeft = 2131230822;

        public static int btnRight = 2131230823;

        public static int btnSubmit = 2131230824;

        public static int btnWeightClear = 2131230825;

        public static int clBlock = 2131230839;

        public static int dishRadioGroup = 2131230876;

        public static int dividerDishType = 2131230878;

        public static int etInputDish = 2131230897;

        public static int etSheetInput = 2131230898;

        public static int flContainer = 2131230913;

        public static int flSubPage = 2131230914;

        public static int ivBack = 2131230945;

        public static int ivDishSearch = 2131230946;

        public static int ivHeaderBg = 2131230947;

        public static int ivModeIcon = 2131230948;

        public static int ivOperateIcon = 2131230949;

        public static int ivRightIcon = 2131230950;

        public static int ivSearch = 2131230951;

        public static int ivWeightAdd = 2131230952;

        public static int ivWeightClear = 2131230953;

        public static int layoutCard = 2131230958;

        public static int llContent = 2131230967;

        public static int llDishType = 2131230968;

        public static int llSearchBar = 2131230969;

        public static int llTitleBar = 2131230970;

        public static int modeRadioGroup = 2131231005;

        public static int rbBreakfast = 2131231089;

        public static int rbCooking = 2131231090;

        public static int rbDinner = 2131231091;

        public static int rbDishTypeFirst = 2131231092;

        public static int rbDishTypeSecond = 2131231093;

        public static int rbFinished = 2131231094;

        public static int rbLunch = 2131231095;

        public static int rbModeCook = 2131231096;

        public static int rbModeQuality = 2131231097;

        public static int rbModeSampling = 2131231098;

        public static int recyclerView = 2131231100;

        public static int refreshLayout = 2131231101;

        public static int rgCook = 2131231104;

        public static int rgSampling = 2131231105;

        public static int rvDishList = 2131231112;

        public static int rvDishPartList = 2131231113;

        public static int rvDishSearchList = 2131231114;

        public static int rvModeList = 2131231115;

        public static int rvSamplingList = 2131231116;

        public static int rvSeasoning = 2131231117;

        public static int tvAddFood = 2131231225;

        public static int tvCell = 2131231226;

        public static int tvContent = 2131231227;

        public static int tvDishCount = 2131231228;

        public static int tvDishInfo = 2131231229;

        public static int tvDishName = 2131231230;

        public static int tvDishPartWeight = 2131231231;

        public static int tvDishShowName = 2131231232;

        public static int tvDishType = 2131231233;

        public static int tvDishWeight = 2131231234;

        public static int tvGoodsInfo = 2131231235;

        public static int tvInputDishType = 2131231236;

        public static int tvLeftTime = 2131231237;

        public static int tvLockRemind = 2131231238;

        public static int tvMessage = 2131231239;

        public static int tvModeDesc = 2131231240;

        public static int tvModeName = 2131231241;

        public static int tvRightBottomCell = 2131231242;

        public static int tvRightTime = 2131231243;

        public static int tvSetting = 2131231244;

        public static int tvSheetName = 2131231245;

        public static int tvShowState = 2131231246;

        public static int tvSubContent = 2131231247;

        public static int tvTitle = 2131231248;

        public static int tvTopText = 2131231249;

        public static int tvTotalWeight = 2131231250;

        public static int tvWeightUnit = 2131231251;

        public static int viewLine = 2131231257;

        private id() {}
    }

    public static final class layout {
        public static int activity_base = 2131427356;

        public static int activity_device_setting = 2131427357;

        public static int activity_food_search = 2131427358;

        public static int activity_home = 2131427359;

        public static int activity_prepare_cook = 2131427360;

        public static int activity_sampling = 2131427361;

        public static int activity_select_dish = 2131427362;

        public static int activity_submit_dish = 2131427363;

        public static int custom_toast = 2131427367;

        public static int dialog_bottom_sheet = 2131427383;

        public static int dialog_common = 2131427384;

        public static int dialog_loading = 2131427385;

        public static int fragment_dish_list = 2131427386;

        public static int fragment_dish_sampling = 2131427387;

        public static int fragment_sampling_list = 2131427388;

        public static int layout_empty_view = 2131427389;

        public static int layout_food_remind = 2131427390;

        public static int list_item_cell = 2131427391;

        public static int list_item_dish = 2131427392;

        public static int list_item_dish_cook = 2131427393;

        public static int list_item_dish_record = 2131427394;

        public static int list_item_home_mode = 2131427395;

        public static int list_item_search_goods_info = 2131427396;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int add_food = 2131689499;

        public static int add_sampling = 2131689500;

        public static int app_name = 2131689502;

        public static int cook_mode_desc = 2131689525;

        public static int dish_composition = 2131689526;

        public static int dish_from_type = 2131689527;

        public static int dish_list = 2131689528;

        public static int dish_name = 2131689529;

        public static int dish_part_weight_remind = 2131689530;

        public static int dish_search_hint = 2131689531;

        public static int dish_search_hint2 = 2131689532;

        public static int dish_type_first = 2131689533;

        public static int dish_type_second = 2131689534;

        public static int dish_weight_set_remind = 2131689535;

        public static int food_remind_01 = 2131689541;

        public static int food_remind_02 = 2131689542;

        public static int goCooking = 2131689543;

        public static int home_sub_title = 2131689545;

        public static int home_title = 2131689546;

        public static int input_seasoning_name = 2131689548;

        public static int lock_remind = 2131689550;

        public static int mode_cook = 2131689589;

        public static int mode_quality = 2131689590;

        public static int mode_sampling = 2131689591;

        public static int quality_mode_desc = 2131689659;

        public static int rb_sampling_cooking = 2131689660;

        public static int rb_sampling_finished = 2131689661;

        public static int sampling_mode_desc = 2131689662;

        public static int sampling_search_hint = 2131689663;

        public static int seasoning = 2131689668;

        public static int seasoning_setting = 2131689669;

        public static int seasoning_setting2 = 2131689670;

        public static int sp_save_name = 2131689673;

        public static int text_breakfast = 2131689692;

        public static int text_dinner = 2131689693;

        public static int text_lunch = 2131689694;

        private string() {}
    }

    public static final class style {
        public static int BottomSheet = 2131755295;

        public static int CookButtonStyle = 2131755299;

        public static int CustomBottomSheet = 2131755300;

        public static int LoadingDialog = 2131755301;

        public static int Theme_DishMatch = 2131755564;

        public static int ToastDialogTheme = 2131755753;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;

        public static int data_extraction_rules = 2131886081;

        public static int network_security_config = 2131886082;

        private xml() {}
    }
}
