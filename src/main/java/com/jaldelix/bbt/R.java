package com.jaldelix.bbt;

public final class R {
    public static final class styleable {
        public static final int AbstractWheelView_isAllVisible = 1;
        public static final int AbstractWheelView_isCyclic = 8;
        public static final int AbstractWheelView_itemsDimmedAlpha = 7;
        public static final int AbstractWheelView_visibleItems = 0;
        public static final int AbstractWheelView_selectionDividerDimmedAlpha = 4;
        public static final int AbstractWheelView_selectionDividerActiveAlpha = 5;
        public static final int AbstractWheelView_itemOffsetPercent = 2;
        public static final int AbstractWheelView_selectionDivider = 6;
        public static final int AbstractWheelView_itemsPadding = 3;
        public static final int BounceProgressBar_shape = 2;
        public static final int BounceProgressBar_singleSrcSize = 0;
        public static final int BounceProgressBar_speed = 1;
        public static final int BounceProgressBar_src = 3;
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int CircularProgress_borderWidth = 0;
        public static final int ExpandableLayout_el_headerLayout = 0;
        public static final int ExpandableLayout_el_contentLayout = 1;
        public static final int ExpandableLayout_el_duration = 2;
        public static final int ListView_android_entries = 0;
        public static final int ListView_android_divider = 1;
        public static final int ListView_android_dividerHeight = 2;
        public static final int ListView_android_headerDividersEnabled = 3;
        public static final int ListView_android_footerDividersEnabled = 4;
        public static final int ListView_android_overScrollHeader = 5;
        public static final int ListView_android_overScrollFooter = 6;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int RippleBackground_rb_color = 0;
        public static final int RippleBackground_rb_strokeWidth = 1;
        public static final int RippleBackground_rb_radius = 2;
        public static final int RippleBackground_rb_duration = 3;
        public static final int RippleBackground_rb_rippleAmount = 4;
        public static final int RippleBackground_rb_scale = 5;
        public static final int RippleBackground_rb_type = 6;
        public static final int RippleView_rippleColor = 0;
        public static final int RippleView_alphaFactor = 1;
        public static final int RippleView_hover = 2;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textSize = 4;
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_style = 7;
        public static final int SlidingLayer_shadow_drawable = 0;
        public static final int SlidingLayer_shadow_width = 1;
        public static final int SlidingLayer_close_on_tapEnabled = 2;
        public static final int SlidingLayer_stickTo = 3;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SwipeBackLayout_edge_flag = 1;
        public static final int SwipeBackLayout_shadow_bottom = 4;
        public static final int SwipeBackLayout_shadow_left = 2;
        public static final int SwipeBackLayout_shadow_right = 3;
        public static final int SwipeBackLayout_edge_size = 0;
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int Switch_thumb = 0;
        public static final int Switch_track = 1;
        public static final int Switch_textOn = 2;
        public static final int Switch_textOff = 3;
        public static final int Switch_switchTextAppearance = 5;
        public static final int Switch_thumbTextPadding = 4;
        public static final int Switch_switchMinWidth = 6;
        public static final int Switch_switchPadding = 7;
        public static final int SwitchTextAppearance_android_textSize = 0;
        public static final int SwitchTextAppearance_android_typeface = 1;
        public static final int SwitchTextAppearance_android_textStyle = 2;
        public static final int SwitchTextAppearance_android_textColor = 3;
        public static final int SwitchTextAppearance_android_textColorHighlight = 4;
        public static final int SwitchTextAppearance_android_textColorHint = 5;
        public static final int SwitchTextAppearance_android_textColorLink = 6;
        public static final int WheelHorizontalView_selectionDividerWidth = 0;
        public static final int WheelVerticalView_selectionDividerHeight = 0;
        public static final int ZrcAbsListView_android_cacheColorHint = 5;
        public static final int ZrcAbsListView_android_choiceMode = 6;
        public static final int ZrcAbsListView_android_drawSelectorOnTop = 1;
        public static final int ZrcAbsListView_android_listSelector = 0;
        public static final int ZrcAbsListView_android_scrollingCache = 3;
        public static final int ZrcAbsListView_android_smoothScrollbar = 7;
        public static final int ZrcAbsListView_android_stackFromBottom = 2;
        public static final int ZrcAbsListView_android_transcriptMode = 4;
        public static final int gridPasswordView_gridColor = 3;
        public static final int gridPasswordView_lineColor = 2;
        public static final int gridPasswordView_lineWidth = 4;
        public static final int gridPasswordView_passwordLength = 5;
        public static final int gridPasswordView_passwordTransformation = 6;
        public static final int gridPasswordView_passwordType = 7;
        public static final int gridPasswordView_textColor_g = 0;
        public static final int gridPasswordView_textSize_g = 1;

        public static final int[] AbstractWheelView = { 2130771968,
                2130771969, 2130771970,
                2130771971, 2130771972,
                2130771973, 2130771974,
                2130771975, 2130771976 };
        public static final int[] BounceProgressBar = {
                2130772006, 2130772007, 2130772008,
                2130772009 };
        public static final int[] CircleImageView = { 2130771988,
                2130771989 };
        public static final int[] CirclePageIndicator = { 
                android.R.attr.orientation,
                android.R.attr.background, 
                2130772039, 
                2130772040,
                2130772041, 
                2130772042, 
                2130772043, 
                2130772044,
                2130772045 };
        public static final int[] CircularProgress = { 2130771990 };
        public static final int[] ExpandableLayout = { 2130772083,
                2130772084, 2130772085 };
        public static final int[] ListView = { android.R.attr.entries,
                android.R.attr.divider, android.R.attr.dividerHeight,
                android.R.attr.headerDividersEnabled,
                android.R.attr.footerDividersEnabled,
                android.R.attr.overScrollHeader,
                android.R.attr.overScrollFooter };
        public static final int[] PullToRefresh = {
                2130772047,
                2130772048, 2130772049,
                2130772050, 2130772051,
                2130772052, 2130772053,
                2130772054, 2130772055,
                2130772056, 2130772057,
                2130772058, 2130772059,
                2130772060,
                2130772061,
                2130772062,
                2130772063, 2130772064,
                2130772065 };
        public static final int[] RippleBackground = { 2130771991,
                2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997 };
        public static final int[] RippleView = { 2130772080,
                2130772081, 2130772082 };
        public static final int[] RoundProgressBar = { 2130771998,
                2130771999, 2130772000, 2130772001,
                2130772002, 2130772003, 2130772004,
                2130772005 };
        public static final int[] SlidingLayer = { 2130772076,
                2130772077, 2130772078,
                2130772079 };
        public static final int[] SlidingMenu = { 2130772025, 2130772026,
                2130772027, 2130772028, 2130772029,
                2130772030, 2130772031,
                2130772032, 2130772033,
                2130772034, 2130772035, 2130772036,
                2130772037, 2130772038 };
        public static final int[] SwipeBackLayout = { 2130772019,
                2130772020, 2130772021, 2130772022,
                2130772023 };
        public static final int[] SwipeListView = {
                2130772066, 2130772067,
                2130772068, 2130772069,
                2130772070,
                2130772071, 2130772072, 2130772073,
                2130772074, 2130772075 };
        public static final int[] Switch = { 2130772010, 2130772011,
                2130772012, 2130772013,
                2130772014,
                2130772015,
                2130772016, 2130772017 };
        public static final int[] SwitchTextAppearance = { 
                android.R.attr.textSize, 
                android.R.attr.typeface,
                android.R.attr.textStyle, 
                android.R.attr.textColor,
                android.R.attr.textColorHighlight, 
                android.R.attr.textColorHint,
                android.R.attr.textColorLink };
        public static final int[] WheelHorizontalView = { 2130771978 };
        public static final int[] WheelVerticalView = { 2130771977 };
        public static final int[] ZrcAbsListView = { android.R.attr.listSelector,
                android.R.attr.drawSelectorOnTop,
                android.R.attr.stackFromBottom,
                android.R.attr.scrollingCache,
                android.R.attr.transcriptMode,
                android.R.attr.cacheColorHint, android.R.attr.choiceMode,
                android.R.attr.smoothScrollbar };
        public static final int[] gridPasswordView = { 
                2130771980,
                2130771981, 
                2130771982,
                2130771983,
                2130771984, 
                2130771985,
                2130771986, 
                2130771987 };
    }

    public static final class xml {
        public static final int alarm_prefs=2131034112;
        public static final int city=2131034113;
        public static final int config=2131034114;
        public static final int settings=2131034115;
    }
    public static final class style {
        public static final int AppBaseTheme=2131230724;
        public static final int AppTheme=2131230725;
        public static final int B1_Font=2131230795;
        public static final int B2_Font=2131230796;
        public static final int B3_Font=2131230797;
        public static final int B4_Font=2131230798;
        public static final int B4_Font_white=2131230799;
        public static final int B5_Font=2131230800;
        public static final int B6_Font=2131230801;
        public static final int B7_Font=2131230802;
        public static final int Btn_WithBuleBg_Font=2131230835;
        public static final int Btn_WithWhiteBg_Font=2131230836;
        public static final int ButtonGreen=2131230751;
        public static final int ButtonRed=2131230753;
        public static final int ButtonStripLeft=2131230787;
        public static final int ButtonStripMiddle=2131230788;
        public static final int ButtonStripRight=2131230789;
        public static final int ButtonWhite=2131230752;
        public static final int C10_Font_white=2131230813;
        public static final int C3_Font=2131230803;
        public static final int C4_Font=2131230804;
        public static final int C4_Font_white=2131230805;
        public static final int C5_Font=2131230806;
        public static final int C6_Font=2131230807;
        public static final int C7_Font=2131230808;
        public static final int C8_Font=2131230809;
        public static final int C8_Font_white=2131230810;
        public static final int C9_Font=2131230811;
        public static final int C9_Font_white=2131230812;
        public static final int CustomCheckboxTheme=2131230792;
        public static final int CustomDialog=2131230774;
        public static final int CustomProgressDialog=2131230775;
        public static final int CustomWindowTitleBackground=2131230739;
        public static final int D1_Font=2131230815;
        public static final int D2_Font=2131230816;
        public static final int D3_Font=2131230817;
        public static final int D3_Font_white=2131230818;
        public static final int D4_Font=2131230820;
        public static final int D5_Font=2131230821;
        public static final int D6_Font=2131230822;
        public static final int D8_Font=2131230823;
        public static final int Default=2131230765;
        public static final int Default_NoTitleBar=2131230766;
        public static final int DialogStyle=2131230731;
        public static final int Dialog_Fullscreen=2131230791;
        public static final int E1_Font=2131230824;
        public static final int E2_Font=2131230825;
        public static final int G1_Font=2131230826;
        public static final int GridPasswordView=2131230720;
        public static final int GridPasswordView_Divider=2131230723;
        public static final int GridPasswordView_EditText=2131230722;
        public static final int GridPasswordView_TextView=2131230721;
        public static final int K1_Font=2131230827;
        public static final int K2_Font_white=2131230828;
        public static final int MENU_Font=2131230819;
        public static final int MenuDialogAnimation=2131230733;
        public static final int MenuDialogStyle=2131230732;
        public static final int MyDialog=2131230780;
        public static final int P3_Font=2131230829;
        public static final int PopMenuAnimation=2131230770;
        public static final int PopupAnimation=2131230748;
        public static final int PopupAnimation1=2131230749;
        public static final int Q4_Font=2131230830;
        public static final int R1_Font=2131230831;
        public static final int RoundTouchButton=2131230786;
        public static final int S2_Font=2131230832;
        public static final int SwipeBackLayout=2131230734;
        public static final int T4_Font=2131230833;
        public static final int Text=2131230726;
        public static final int TextAppearanceSwitch=2131230750;
        public static final int TextGrayS4_white=2131230814;
        public static final int TextViewRefresh=2131230763;
        public static final int TextViewTime=2131230762;
        public static final int TextViewTip=2131230761;
        public static final int Text_Title=2131230728;
        public static final int Text_Title_Button=2131230727;
        public static final int TipsPopupWindowAnimation=2131230760;
        public static final int accuse_Font=2131230837;
        public static final int actAnimation=2131230747;
        public static final int alarm_alert=2131230785;
        public static final int alarm_list_left_column=2131230790;
        public static final int backgroud=2131230776;
        public static final int clock=2131230784;
        public static final int common_menu_dialog_btn_style=2131230736;
        public static final int common_menu_dialog_cancel_btn_style=2131230738;
        public static final int common_menu_dialog_layout_style=2131230735;
        public static final int common_menu_dialog_red_btn_style=2131230737;
        public static final int customAutoCompleteTextView=2131230740;
        public static final int customCheckBox=2131230741;
        public static final int customEditText=2131230742;
        public static final int customExpandableListView=2131230744;
        public static final int customListView=2131230743;
        public static final int customRadioButton=2131230745;
        public static final int dialog=2131230781;
        public static final int dialog_web=2131230782;
        public static final int dislike_text=2131230769;
        public static final int like_toast_dialog_style=2131230777;
        public static final int list_group_item=2131230754;
        public static final int list_item=2131230755;
        public static final int list_item_cell_seperator_layout=2131230779;
        public static final int list_item_seperator_layout=2131230778;
        public static final int login_Font=2131230834;
        public static final int myDialog=2131230794;
        public static final int mystyle=2131230771;
        public static final int note_list_style=2131230767;
        public static final int note_name_text=2131230768;
        public static final int picstyle=2131230773;
        public static final int popwin_anim_style=2131230783;
        public static final int pullUpAnimation=2131230746;
        public static final int qZonePublishProgressStyle=2131230764;
        public static final int roomRatingBar=2131230793;
        public static final int setting_item_bottom=2131230759;
        public static final int setting_item_middle=2131230758;
        public static final int setting_item_single=2131230756;
        public static final int setting_item_top=2131230757;
        public static final int sys_msg_baseInfoContent_Font=2131230845;
        public static final int sys_msg_baseInfo_Font=2131230844;
        public static final int sys_msg_message_Font=2131230841;
        public static final int sys_msg_nickname_Font=2131230840;
        public static final int sys_msg_result_Font=2131230843;
        public static final int sys_msg_source_Font=2131230842;
        public static final int sys_msg_time_Font=2131230839;
        public static final int sys_msg_type_Font=2131230838;
        public static final int toast_style=2131230772;
        public static final int top_left_text=2131230729;
        public static final int top_right_text=2131230730;
    }
    public static final class string {
        public static final int AddContact_SpinnerPrompt=2131165198;
        public static final int BEFORE=2131166012;
        public static final int BEFOREY_YESTERDAY=2131166003;
        public static final int DAY=2131166010;
        public static final int DAYS_AGO=2131166004;
        public static final int HOUR=2131166007;
        public static final int HOURS_AGO=2131166001;
        public static final int JUST_MINS=2131165999;
        public static final int MIN=2131166011;
        public static final int MINS_AGO=2131166000;
        public static final int MONTH=2131166009;
        public static final int MONTH_AGO=2131166005;
        public static final int MoveRosterEntryToGroupDialog_summ=2131165203;
        public static final int MoveRosterEntryToGroupDialog_title=2131165204;
        public static final int NewGroup_EditTextField_Hint=2131165213;
        public static final int QQS_weibo=2131165996;
        public static final int QQbrowser=2131166186;
        public static final int QQbrowserNotInstalled=2131166185;
        public static final int QQbrowser_install=2131166187;
        public static final int QQbrowser_upgrade=2131166188;
        public static final int RenameEntry_summ=2131165201;
        public static final int RenameEntry_title=2131165202;
        public static final int RenameGroup_summ=2131165199;
        public static final int RenameGroup_title=2131165200;
        public static final int YEAR=2131166008;
        public static final int YEAR_AGO=2131166006;
        public static final int YESTERDAY=2131166002;
        public static final int about=2131166244;
        public static final int about_title=2131166245;
        public static final int accept_invite_this_troop=2131165441;
        public static final int accept_invite_troop=2131165439;
        public static final int accept_join_troop=2131165433;
        public static final int accept_my_requestion=2131165959;
        public static final int accept_my_requestion_and_add_me=2131165958;
        public static final int account=2131165479;
        public static final int account_cancel=2131165502;
        public static final int account_manage=2131166180;
        public static final int account_not_match=2131165500;
        public static final int accuse_info=2131165976;
        public static final int add=2131165229;
        public static final int addFriend_Summ=2131165210;
        public static final int addFriend_Title=2131165209;
        public static final int addFriend_aliasHint=2131165211;
        public static final int add_account=2131165492;
        public static final int add_alarm=2131166534;
        public static final int add_discussion_member_suc=2131166154;
        public static final int add_friend=2131165428;
        public static final int add_he_to_my_friend=2131165973;
        public static final int add_me_as_friend=2131165957;
        public static final int add_photo=2131165937;
        public static final int add_shortcut=2131166142;
        public static final int add_tags=2131166046;
        public static final int add_to_custom_emotion=2131165874;
        public static final int add_to_custom_emotion_duplicate=2131165875;
        public static final int add_to_emotion=2131165906;
        public static final int add_troop=2131165986;
        public static final int add_you=2131165962;
        public static final int addcontactactivity_add=2131165831;
        public static final int addcontacts_add=2131166189;
        public static final int addcontacts_add_public_account=2131166196;
        public static final int addcontacts_create_troop=2131166194;
        public static final int addcontacts_look_for_friend=2131166191;
        public static final int addcontacts_look_for_public_account=2131166195;
        public static final int addcontacts_look_for_similarity=2131166192;
    }
}
