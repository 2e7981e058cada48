package com.tencent.open;

public final class R {

    public static final class layout {
		public static final int agent_app_grade=0x7f080000;
		public static final int appwebview=0x7f080001;

		public static final int com_tencent_open_agent_activity_brag=0x7f080002;
		public static final int com_tencent_open_agent_activity_challenge=0x7f080003;
		public static final int com_tencent_open_agent_activity_send_strory=0x7f080004;
		public static final int com_tencent_open_agent_app_invitation=0x7f080005;
		public static final int com_tencent_open_agent_app_reactive=0x7f080006;
		public static final int com_tencent_open_agent_auth_title=0x7f080007;
		public static final int com_tencent_open_agent_authority_layout=0x7f080008;
		public static final int com_tencent_open_agent_voice=0x7f080009;
		public static final int com_tencent_open_appstore_app_list_dark=0x7f08000a;
		public static final int com_tencent_open_appstore_app_list_item_hot_dark=0x7f08000b;
		public static final int com_tencent_open_appstore_app_list_item_hot_light=0x7f08000c;
		public static final int com_tencent_open_appstore_app_list_item_new_dark=0x7f08000d;
		public static final int com_tencent_open_appstore_app_list_item_new_light=0x7f08000e;
		public static final int com_tencent_open_appstore_app_list_light=0x7f08000f;
		public static final int com_tencent_open_appstore_dialog_h5view=0x7f080010;
		public static final int com_tencent_open_appstore_pop_menu=0x7f080011;
		public static final int com_tencent_open_appstore_pop_menu_item=0x7f080012;
		public static final int com_tencent_open_appstore_tab_new_dark=0x7f080013;
		public static final int com_tencent_open_appstore_tab_new_light=0x7f080014;
		public static final int com_tencent_open_authority_middle=0x7f080015;
		public static final int com_tencent_open_buddy_list_buddy_item=0x7f080016;
		public static final int com_tencent_open_buddy_list_group_item=0x7f080017;
		public static final int com_tencent_open_buddy_selection=0x7f080018;
		public static final int com_tencent_open_embeded_webview=0x7f080019;
		public static final int com_tencent_open_embeded_webview_sub=0x7f08001a;
		public static final int com_tencent_open_notification=0x7f08001b;
		public static final int com_tencent_open_permission_item=0x7f08001c;
		public static final int com_tencent_open_selected_buddy_item=0x7f08001d;
        public static final int com_tencent_open_server_setting=0x7f08001e;
		public static final int com_tencent_open_title_bar_sub=0x7f08001f;
		public static final int qz_activity_feed_notice_banner=0x7f080020;
		public static final int qz_app_shield_list_item_dark=0x7f080021;
		public static final int qz_app_shield_list_item_light=0x7f080022;
		public static final int qz_dialog_comm_actionsheet=0x7f080023;
		public static final int qz_dialog_myapp_layout=0x7f080024;
		public static final int qz_setting_app_shield_dark=0x7f080025;
		public static final int qz_setting_app_shield_light=0x7f080026;
		public static final int qz_widget_comm_empty_view=0x7f080027;
		public static final int qz_widget_comm_load_more=0x7f080028;
		public static final int title_bar_appcenter_left_notify=0x7f080029;
		public static final int title_bar_appcenter_middle_notify=0x7f08002a;
		public static final int title_bar_appcenter_right_more_notify=0x7f08002b;
		public static final int title_bar_appcenter_right_notify=0x7f08002c;
	}

	public static final class style{
		public static final int AppNotifText=          0x7f0a0000;
		public static final int AppNotifTitle=          0x7f0a0001;
		public static final int EditRatingBar_modi=          0x7f0a0002;
		public static final int RatingBar_yellow=          0x7f0a0003;
		public static final int TencentOpenHorizontalProgressBarStyle_Dark=          0x7f0a0004;
		public static final int TencentOpenHorizontalProgressBarStyle_Light=          0x7f0a0005;
		public static final int TextAppearance_StatusBar=          0x7f0a0006;
		public static final int TextAppearance_StatusBar_EventContent=          0x7f0a0007;
		public static final int TextAppearance_StatusBar_EventContent_Title=          0x7f0a0008;
		public static final int Theme_TransparentCustom = 			0x7f0a0009;
		public static final int TransparentWithTitle = 				0x7f0a000a;
		public static final int h5confirm_dialog =					0x7f0a000b;
		public static final int scroll_bar_default =					0x7f0a000c;
		public static final int theme_customerTitle =				0x7f0a000d;

	}

	public static final class id {
		public static final int FrameLayout01=0x7f060000;
		public static final int actionSheetCancelButton =0x7f060001;
		public static final int app_name=0x7f060002;
		public static final int appicon=0x7f060003;

		/* 播放語音的相關ID */
		public static final int audioPlayButton=0x7f060004;
		public static final int audioPlayButtonContainer=0x7f060005;
		public static final int audioPlayButtonIcon=0x7f060006;
		public static final int audioPlayButtonProgress=0x7f060007;
		public static final int audioPlayButtonText=0x7f060008;
		public static final int audioRecordButton=0x7f060009;
		public static final int audioRecordTips=0x7f06000a;
		public static final int audioRecordWave=0x7f06000b;

		public static final int avatar_container=0x7f06000c;
		public static final int avatar_self_container=0x7f06000d;
		public static final int avatar_target_container=0x7f06000e;
		public static final int oepan_title_lo = 0x7f060063;
		public static final int open_left_btn = 0x7f060066;
		public static final int open_title_txt = 0x7f06006f;
		public static final int open_right_btn = 0x7f06006d;
		public static final int open_content_fl = 0x7f060064;
		public static final int open_message_txt = 0x7f060068;
		public static final int bodyLayout=0x7f060019;
		public static final int background = 0x7f06000f;
		public static final int banner_check_network=0x7f060010;
		public static final int bar_center_left_new_indicator=0x7f060011;
		public static final int bar_center_left_notify=0x7f060012;
		public static final int bar_center_middle_new_indicator=0x7f060013;
		public static final int bar_center_middle_notify=0x7f060014;
		public static final int bar_center_right_new_indicator=0x7f060015;
		public static final int bar_center_right_notify=0x7f060016;
		public static final int bar_right_button_more_notify=0x7f060017;
		public static final int board=0x7f060018;
		public static final int broswer_back = 0x7f06001a;
		public static final int broswer_forward = 0x7f06001b;
		public static final int broswer_refresh = 0x7f06001c;
		public static final int bt_cancel=0x7f06001d;
		public static final int bt_send=0x7f06001e;
		public static final int btnLayout=0x7f06001f;
		public static final int btn_add_buddy=0x7f060020;
		public static final int btn_add_target_buddy=0x7f060021;
		public static final int btn_buddy_selected=0x7f060022;
		public static final int btn_search_cancel=0x7f060023;
		public static final int btn_title_bar_back=0x7f060024;
		public static final int btn_title_bar_left=0x7f060025;
		public static final int btn_title_bar_right=0x7f060026;
		public static final int buddy_list_selected_buddy_layout=0x7f060027;
		public static final int cb_buddy_selected=0x7f060028;
		public static final int check_network_text=0x7f060029;
		public static final int dialogDivider=0x7f06002c;
		public static final int dialogLeftBtn=0x7f06002d;
		public static final int dialogRightBtn=0x7f06002e;
		public static final int dialogRoot=0x7f06002f;
		public static final int dialogText=0x7f060030;
		public static final int dialogTitle=0x7f060031;
		public static final int dialog_addicon_check=0x7f060032;
		public static final int dialog_cancel_btn=0x7f060033;
		public static final int dialog_confirm_btn=0x7f060034;
		public static final int dialog_content=0x7f060035;
		public static final int dialog_title=0x7f060036;
		public static final int edit_ratingBar=0x7f060038;
		public static final int empty_button=0x7f060039;
		public static final int empty_icon_pull=0x7f06003a;
		public static final int empty_icon_webview=0x7f06003b;
		public static final int empty_msg_pull=0x7f06003c;
		public static final int empty_msg_webview=0x7f06003d;
		public static final int empty_view=0x7f06003e;
		public static final int empty_view_webview=0x7f06003f;
		public static final int et_comment=0x7f060040;
		public static final int et_search_input=0x7f060041;
		public static final int et_story=0x7f060042;
		public static final int fl_app_icon=0x7f060043;
		public static final int fl_brag_img_container=0x7f060044;
		public static final int fl_buddy_selected=0x7f060045;
		public static final int fl_download_bt=0x7f060046;
		public static final int grant_btn=0x7f060048;
		public static final int gridview=0x7f060049;
		public static final int invited_buddy_name=0x7f06004a;
		public static final int iv_app_icon=0x7f06004b;
		public static final int iv_group_expand_mark=0x7f06004c;
		public static final int iv_search_logo=0x7f06004d;
		public static final int iv_send_app_icon=0x7f06004e;
		public static final int iv_story_image=0x7f06004f;
		public static final int list_item_divider =0x7f060050;
		public static final int ll_mid=0x7f060051;
		public static final int ll_root=0x7f060053;
		public static final int ll_send_bt=0x7f060054;
		public static final int ll_send_story_main=0x7f060055;
		public static final int ll_story_detail=0x7f060056;
		public static final int mContainer=0x7f060059;
		public static final int main_layout=0x7f06005a;
		public static final int menu=0x7f06005b;
		public static final int none_tips=0x7f06005d;
        public static final int notification_content = 0x7f060060;
        public static final int notification_icon = 0x7f060061;
        public static final int notification_title = 0x7f060062;
        public static final int previewImage = 0x7f060075;
        public static final int progress = 0x7f060076;
        public static final int progress_percent = 0x7f060077;
		public static final int rb_mark=0x7f06007c;
		public static final int repeat_bg_view=0x7f06007e;
		public static final int rightBtnLayout=0x7f06007f;
		public static final int rl_app_detail=0x7f060080;
		public static final int rl_bottom=0x7f060081;
		public static final int rl_brag_dialog=0x7f060082;
		public static final int rl_brag_frame=0x7f060083;
		public static final int rl_brag_img=0x7f060084;
		public static final int rl_middle_share=0x7f060085;
		public static final int rl_pk_avatar=0x7f060086;
		public static final int rl_pk_dialog=0x7f060087;
		public static final int rl_pk_frame=0x7f060088;
		public static final int rl_search_input=0x7f060089;
		public static final int rl_toolbar=0x7f06008a;
		public static final int scrollview=0x7f06008b;
		public static final int shield_check=0x7f06008c;
		public static final int sv_brag_img=0x7f06008d;
		public static final int sv_buddy_selected=0x7f06008e;
		public static final int sv_comment=0x7f06008f;
		public static final int sv_pk_avatar=0x7f060090;
		public static final int sv_pk_title=0x7f060091;
		public static final int text=0x7f060092;
		public static final int tips=0x7f060093;
		public static final int tv_app_desc=0x7f060094;
		public static final int tv_app_name=0x7f060095;
		public static final int tv_app_title=0x7f060096;
		public static final int tv_brag_title=0x7f060097;
		public static final int tv_buddy_nickname=0x7f060098;
		public static final int tv_classify=0x7f060099;
		public static final int tv_classify_size=0x7f06009a;
		public static final int tv_desc=0x7f06009b;
		public static final int tv_group_member_count=0x7f06009c;
		public static final int tv_group_name=0x7f06009d;
		public static final int tv_pk_title=0x7f06009e;
		public static final int tv_rank=0x7f06009f;
		public static final int tv_send_app_title=0x7f0600a0;
		public static final int tv_send_desc=0x7f0600a1;
		public static final int tv_size_count=0x7f0600a2;
		public static final int tv_story_summary=0x7f0600a3;
		public static final int tv_story_title=0x7f0600a4;
		public static final int tv_title=0x7f0600a5;
		public static final int tv_title_bar_title=0x7f0600a6;
		public static final int tv_vs=0x7f0600a7;
		public static final int uploadPhotoContainer=0x7f0600a8;
		public static final int uploadPhotoContent=0x7f0600a9;
		public static final int webProgressBar=0x7f0600ab;
		public static final int web_content=0x7f0600ac;
		public static final int webview=0x7f0600ad;
		public static final int lv_buddies = 0x7f060057;
		public static final int lv_search_result = 0x7f060058;
		public static final int network_state_text=0x7f06005c;
		public static final int notif_pro_bar=0x7f06005e;
		public static final int notif_pro_bar_layout=0x7f06005f;
		public static final int pop_item_layout = 0x7f060071;
		public static final int pop_item_tips = 0x7f060072;
        public static final int pop_item_title = 0x7f060073;
        public static final int pop_menu_list = 0x7f060074;
        public static final int ll_progress=0x7f060052;
        public static final int rb_env_test=0x7f06007b;
        public static final int rb_env_expe=0x7f060079;
        public static final int rb_env_release=0x7f06007a;

        public static final int open_portrait_iv=0x7f06006c;
        public static final int open_name_tv=0x7f06006a;
        public static final int open_uin_tv=0x7f060070;
        public static final int open_msg_tv=0x7f060069;
        public static final int open_show_all_tv=0x7f06006e;
        public static final int open_permission_lv=0x7f06006b;
        public static final int open_login_btn=0x7f060067;
        public static final int open_description_tv=0x7f060065;

		public static final int reRecordButton=0x7f06007d;
		public static final int divider=0x7f060037;
		public static final int qz_app_shield_listview=0x7f060078;

        public static final int common_setting_container=0x7f06002a;
        public static final int general_notice = 0x7f060047;
        public static final int warning_notice = 0x7f0600aa;

        public static final int customButtonContainer = 0x7f06002b;

		public static final int qz_setting_back_button=0x7f0600ae;
		public static final int qz_title=0x7f0600af;
		public static final int qz_title_left_button=0x7f0600b0;
		public static final int qz_title_right_button=0x7f0600b1;
		public static final int title_bar=0x7f0600b2;
		public static final int title_left_btn=0x7f0600b3;
		public static final int title_center_btn=0x7f0600b4;
		public static final int title_right_btn=0x7f0600b5;
		public static final int title_left_line=0x7f0600b6;
		public static final int title_center_line=0x7f0600b7;
		public static final int title_right_line=0x7f0600b8;
		public static final int tabcontent=0x7f0600b9;
	}

	public static final class string {
		public static final int dialog_tip_left_button = 0x7f09006e;
		public static final int dialog_tip_right_button_install = 0x7f09006f;
		public static final int dialog_tip_title = 0x7f090070;
		public static final int download_err_unknown = 0x7f090072;
		public static final int download_wait=0x7f090073;
		public static final int notification_content_download_err_suffix = 0x7f090085;
		public static final int notification_tickerText_download_err = 0x7f090086;
		public static final int start_download = 0x7f0900a1;
		public static final int agent_send = 0x7f090004;
		public static final int cancel = 0x7f09000b;
		public static final int cant_start_app = 0x7f09000c;
		public static final int com_tencent_open_agent_at=0x7f09000e;
		public static final int com_tencent_open_agent_back=0x7f09000f;
		public static final int com_tencent_open_agent_bubby_selection_no_app_bubby=0x7f090010;
		public static final int com_tencent_open_agent_buddy_selection_get_buddy_list_fail=0x7f090011;
		public static final int com_tencent_open_agent_buddy_selection_get_buddy_list_fail_1000=0x7f090012;
		public static final int com_tencent_open_agent_buddy_selection_get_buddy_list_fail_1001=0x7f090013;
		public static final int com_tencent_open_agent_buddy_selection_get_buddy_list_fail_1002=0x7f090014;
		public static final int com_tencent_open_agent_buddy_selection_get_buddy_list_fail_1004=0x7f090015;
		public static final int com_tencent_open_agent_buddy_selection_get_buddy_list_fail_1009=0x7f090016;
		public static final int com_tencent_open_agent_buddy_selection_loading_buddy_list=0x7f090017;
		public static final int com_tencent_open_agent_buddy_selection_no_invite_buddy=0x7f090018;
		public static final int com_tencent_open_agent_buddy_selection_no_story_buddy=0x7f090019;
		public static final int com_tencent_open_agent_buddy_selection_reach_limit_hint=0x7f09001a;
		public static final int com_tencent_open_agent_buddy_selection_search_hint=0x7f09001b;
		public static final int com_tencent_open_agent_buddy_selection_title=0x7f09001c;
		public static final int com_tencent_open_agent_cancel=0x7f09001d;
		public static final int com_tencent_open_agent_complete=0x7f09001e;
		public static final int com_tencent_open_agent_default_buddy_name=0x7f09001f;
		public static final int com_tencent_open_agent_freegift_receiver_limit_exceeds=0x7f090020;
		public static final int com_tencent_open_agent_freegift_receiver_no_msg=0x7f090021;
		public static final int com_tencent_open_agent_freegift_title=0x7f090022;
		public static final int com_tencent_open_agent_get_app_info_fail=0x7f090023;
		public static final int com_tencent_open_agent_getting_app_info=0x7f090025;
		public static final int com_tencent_open_agent_getting_buddy_info=0x7f090026;
		public static final int com_tencent_open_agent_invite=0x7f090027;
		public static final int com_tencent_open_agent_invite_receiver_limit_excends=0x7f090028;
		public static final int com_tencent_open_agent_menu_settings=0x7f090029;
		public static final int com_tencent_open_agent_network_unavailable=0x7f09002b;
		public static final int com_tencent_open_agent_ok=0x7f09002c;
		public static final int com_tencent_open_agent_reactive_receiver_limit_exceeds=0x7f09002e;
		public static final int com_tencent_open_agent_reactive_receiver_no_msg=0x7f09002f;
		public static final int com_tencent_open_agent_reactive_send_rec_title=0x7f090030;
		public static final int com_tencent_open_agent_recommend_group=0x7f090033;
		public static final int com_tencent_open_agent_request_freegift_send=0x7f090034;
		public static final int com_tencent_open_agent_request_reactive_send=0x7f090035;
		public static final int com_tencent_open_agent_request_receiver_limit_exceeds=0x7f090036;
		public static final int com_tencent_open_agent_request_receiver_no_msg=0x7f090037;
		public static final int com_tencent_open_agent_request_title=0x7f090038;
		public static final int com_tencent_open_agent_send_app_invitation_fail=0x7f090039;
		public static final int com_tencent_open_agent_send_app_invitation_fail_io_error=0x7f09003a;
		public static final int com_tencent_open_agent_send_app_invitation_success=0x7f09003c;
		public static final int com_tencent_open_agent_send_freegift_fail=0x7f09003e;
		public static final int com_tencent_open_agent_send_freegift_success=0x7f09003f;
		public static final int com_tencent_open_agent_send_pk_success=0x7f090040;
		public static final int com_tencent_open_agent_send_reactive_fail=0x7f090041;
		public static final int com_tencent_open_agent_send_reactive_success=0x7f090042;
		public static final int com_tencent_open_agent_send_request_fail=0x7f090043;
		public static final int com_tencent_open_agent_send_request_success=0x7f090044;
		public static final int com_tencent_open_agent_send_story_fail_io_error=0x7f090045;
		public static final int com_tencent_open_agent_send_story_receiver_num_exceeds_limit=0x7f090047;
		public static final int com_tencent_open_agent_send_story_success=0x7f090048;
		public static final int com_tencent_open_agent_send_story_title=0x7f090049;
		public static final int com_tencent_open_agent_send_voice_receiver_not_selected_msg=0x7f09004a;
		public static final int com_tencent_open_agent_send_voice_success=0x7f09004b;
		public static final int com_tencent_open_agent_sending_app_invitation=0x7f09004c;
		public static final int com_tencent_open_agent_sending_brag=0x7f09004d;
		public static final int com_tencent_open_agent_sending_freegift=0x7f09004e;
		public static final int com_tencent_open_agent_sending_pk=0x7f09004f;
		public static final int com_tencent_open_agent_sending_reactive=0x7f090050;
		public static final int com_tencent_open_agent_sending_request=0x7f090051;
		public static final int com_tencent_open_agent_sending_story=0x7f090052;
		public static final int com_tencent_open_agent_sendto=0x7f090053;
		public static final int com_tencent_open_agent_share=0x7f090054;
		public static final int com_tencent_open_agent_share_hint=0x7f090055;
		public static final int com_tencent_open_agent_title_activity_app_invitation=0x7f090056;
		public static final int com_tencent_open_agent_title_activity_send_strory=0x7f090057;
		public static final int com_tencent_open_agent_voice_receiver_limit_excends=0x7f090058;
		public static final int com_tencent_open_agent_voice_send=0x7f09005a;
		/** string for grade dialog */
		public static final int agent_grade_hint=0x7f090000;
		public static final int agent_grade_send_success=0x7f090001;
		public static final int agent_grade_sending=0x7f090002;
		public static final int agent_grade_warning=0x7f090003;
		public static final int com_tencent_open_appdetail_btn_continue=0x7f09005c;
		public static final int com_tencent_open_appdetail_btn_pause=0x7f09005d;
		public static final int com_tencent_open_appdetail_btn_start=0x7f09005e;
		public static final int com_tencent_open_appdetail_title=0x7f09005f;
		public static final int com_tencent_open_appdetail_tv_appinfo=0x7f090060;
		public static final int com_tencent_open_appdetail_tv_appintro=0x7f090061;
		public static final int etc=0x7f090074;
		
		public static final int date_format=0x7f090063;  
	    public static final int today=0x7f0900a2;  
	    public static final int day=0x7f090064;  
	    public static final int month=0x7f09007f;  
	    public static final int year=0x7f0900a4;  
	    public static final int not_define=0x7f090082;  
		
		public static final int  back=0x7f090008;
		public static final int no_more_receive=0x7f090081; 
		public static final int default_feelist_title=0x7f090066;
		public static final int  not_yet_shield=0x7f090084;
		public static final int  app_grade_title=0x7f090005;
		public static final int not_shield_app=0x7f090083;
		public static final int uncheck_shield=0x7f0900a3;
		public static final int  loading=0x7f090078;
		// banner_net
		public static final int  banner_check_network_setting=0x7f090009;
		public static final int  banner_network_unavailable=0x7f09000a;
		//for ptr
		public static final int  pull_refresh_pull_label=0x7f09009d;
		public static final int  pull_refresh_refreshing_label=0x7f09009e;
		public static final int  pull_refresh_release_label=0x7f09009f;
		public static final int  loading_more=0x7f090079;
		public static final int  load_more=0x7f090076;
		public static final int  load_more_no_data=0x7f090077;

		public static final int last_refresh_time=0x7f090075;
		public static final int default_detail_title=0x7f090065;
		public static final int no_content=0x7f090080;
		public static final int app_not_shielded=0x7f090006;
		public static final int app_shielded=0x7f090007;
		public static final int com_tencent_open_agent_reactive_default_msg=0x7f09002d;
		public static final int com_tencent_open_agent_reactive_title=0x7f090031;
		public static final int com_tencent_open_agent_app_invitation_title=0x7f09000d;
		public static final int com_tencent_open_agent_voice_title=0x7f09005b;
		
        public static final int open_appstore_myapp = 0x7f090094;
        public static final int open_appstore_applist = 0x7f090089;
        public static final int open_appstore_more = 0x7f090093;
        public static final int open_appstore_appfeedlist = 0x7f090087;    
        public static final int open_appstore_auth_ing = 0x7f09008a;
        public static final int open_appstore_network_error = 0x7f090095;
        public static final int open_appstore_sdcard_error = 0x7f090099;
        public static final int open_appstore_install_error = 0x7f090091;
        public static final int open_appstore_download_error = 0x7f09008f;
        public static final int open_appstore_write_failed = 0x7f09009b;    
        public static final int open_appstore_wifi_failed = 0x7f09009a;
        public static final int open_appstore_no_sdcard_error = 0x7f090097;
        public static final int open_appstore_no_space_error = 0x7f090098;
        public static final int open_appstore_no_network = 0x7f090096;    
        public static final int open_appstore_key_expired = 0x7f090092;
        public static final int open_appstore_appid_expired = 0x7f090088;
        public static final int open_appstore_conn_server_failed = 0x7f09008b;    
        public static final int open_appstore_download_url_change = 0x7f090090;  
        public static final int open_appstore_dialog_tips = 0x7f09008e;
        public static final int open_appstore_dialog_confirm_text = 0x7f09008c;
        public static final int open_appstore_dialog_create_icon = 0x7f09008d;  

        public static final int yyb_name = 0x7f0900a6;
        public static final int yyb_download_fault = 0x7f0900a5;
        public static final int dialog_message_1 = 0x7f090069;
        public static final int dialog_message_2 = 0x7f09006a;
        public static final int dialog_message_3 = 0x7f09006b;
        public static final int dialog_message_4 = 0x7f09006c;
        public static final int dialog_complete_with_progress = 0x7f090067;
        public static final int dialog_downloading_with_progress = 0x7f090068;
        public static final int dialog_pause_with_progress = 0x7f09006d;
        public static final int dialog_wait_with_progress = 0x7f090071;
		/**logout text*/
		public static final int logout_waitting_text=0x7f09007a;
	
		public static final int com_tencent_open_agent_get_buddy_info_failed=0x7f090024;
		public static final int com_tencent_open_agent_send_app_invitation_receiver_not_selected_msg=0x7f09003b;
		public static final int com_tencent_open_agent_voice_receiver_not_selected_title=0x7f090059;
		public static final int com_tencent_open_agent_receiver_not_selected_title=0x7f090032;
		
		public static final int com_tencent_open_agent_send_brag_success = 0x7f09003d;//发送炫耀成功
		
		public static final int com_tencent_open_agent_send_story_failed=0x7f090046;
		//菜单条目
		public static final int menu_setting = 0x7f09007e;
		public static final int menu_help = 0x7f09007c;
		public static final int menu_logout = 0x7f09007d;
		public static final int menu_exit = 0x7f09007b;
		
		public static final int press_back_again_quit=0x7f09009c;
		public static final int selector_choosefriend=0x7f0900a0;
		/**common string of dialog button*/
		public static final int confirm=0x7f090062;
		public static final int com_tencent_open_agent_network_fail = 0x7f09002a;
	}

	public static final class array {
		public static final int com_tencent_open_agent_request_freegift_default_msg = 0x7f010000;
	}

	public static final class color{
		public static final int transparent = 0x7f030016;

		public static final int com_tencent_open_agent_appstore_yellow = 0x7f030008;
		public static final int dialog_blue = 0x7f03000c;
		public static final int dialog_gray = 0x7f03000d;
		public static final int background_list_item_normal_dark = 0x7f030000;
		public static final int background_list_item_normal_light = 0x7f030001;
		public static final int com_tencent_open_agent_search_friend_list_normal=0x7f030009;
		public static final int com_tencent_open_agent_search_friend_list_pressed=0x7f03000a;

		public static final int color_background=  0x7f030002;
		public static final int color_hei      =   0x7f030006;
	    public static final int color_hint_text     =  0x7f030007;
	    public static final int color_background_dark=  0x7f030003;
	    public static final int color_background_light=  0x7f030004;
	    public static final int color_game_friend_play_size_dark=  0x7f030005;
	    public static final int custom_theme_color = 		0x7f03000b;
	    public static final int text_bar_button=0x7f030012;
		public static final int text_bar_title =0x7f030013;
		public static final int donload_progress_text_color_dark = 0x7f03000e;
		public static final int donload_progress_text_color_light=0x7f03000f;
		public static final int download_progress_stroke_dark = 0x7f030010;
		public static final int gray=0x7f030011;
		public static final int text_sub=0x7f030015;
		public static final int text_hint = 0x7f030014;

	}

	// declare all the drawable resID
	public static final class drawable {

		public static final int agent_round_corner_for_grade=0x7f050000;
        public static final int appstore = 0x7f050001;
        public static final int avatar_mask = 0x7f050002;
        public static final int com_tencent_open_agent_icon_default_avatar =0x7f05002f;

       	public static final int checkbox_on=0x7f05000f;
        public static final int checkbox_off=0x7f05000e;
        public static final int common_alert_bg=0x7f050060;
        public static final int common_alert_btn_left_pressed=0x7f050061;
    	public static final int common_alert_btn_right_pressed=0x7f050062;
    	public static final int progressbar=0x7f05006a;
    	
    	public static final int com_tencent_open_agent_corners_bg_blue=0x7f050024;
    	public static final int com_tencent_open_agent_corners_bg=0x7f050023;
    	public static final int com_tencent_open_agent_round_corner_for_pk=0x7f05003b;
    	public static final int com_tencent_open_agent_story_detail_bar=0x7f050042;
    	public static final int com_tencent_open_agent_btn_pk_send_selected=0x7f05001f;
    	public static final int com_tencent_open_agent_btn_pk_send_unselected=0x7f050021;
    	public static final int com_tencent_open_agent_btn_pk_send_selector=0x7f050020;
    	public static final int com_tencent_open_agent_btn_pk_cancel_selector=0x7f05001e;
    	
    	public static final int com_tencent_open_agent_btn_add_buddy=0x7f05001b;
    	public static final int com_tencent_open_agent_btn_cancel_clicked=0x7f05001c;
    	public static final int com_tencent_open_agent_btn_cancel_normal=0x7f05001d;
    	public static final int com_tencent_open_agent_buddy_selected_bg=0x7f050022;
    	public static final int com_tencent_open_agent_search_friend_divider=0x7f050040;
    	public static final int com_tencent_open_agent_friends_checkbox=0x7f050029;
    	public static final int com_tencent_open_agent_friends_checkbox_checked=0x7f05002a;
    	
    	public static final int com_tencent_open_agent_search_friend_list_bg=0x7f050041;
    	
    	public static final int com_tencent_open_agent_seabar_bg=0x7f05003d;
    	public static final int com_tencent_open_agent_seabar_icon_search=0x7f05003e;
    	public static final int com_tencent_open_agent_seabar_input=0x7f05003f;
    	
    	public static final int com_tencent_open_agent_friends_btn_bg=0x7f050026;
    	public static final int com_tencent_open_agent_friends_btn_bg_click=0x7f050027;

    	public static final int com_tencent_open_agent_imgnavbar_right_btn_bg=0x7f050038;
    	public static final int com_tencent_open_agent_imgnavbar_right_btn_selector=0x7f050039;
    	public static final int com_tencent_open_agent_navbar_btn_bg=0x7f05003a;
    	public static final int com_tencent_open_agent_friends_checkbox_selector=0x7f05002b;
    	public static final int com_tencent_open_agent_friends_btn_bg_selector=0x7f050028;

    	public static final int com_tencent_open_agent_auth_auth_btn=0x7f050010;
    	public static final int com_tencent_open_agent_auth_change_btn=0x7f050012;
    	
    	
    	public static final int com_tencent_open_agent_imgnavbar_btn_back_bg=0x7f050030;
    	public static final int com_tencent_open_agent_imgnavbar_btn_back_click_bg=0x7f050031;
    	public static final int com_tencent_open_agent_imgnavbar_btn_back_none_bg=0x7f050032;
    	public static final int com_tencent_open_agent_imgnavbar_btn_back_selector=0x7f050033;
    	public static final int com_tencent_open_agent_imgnavbar_btn_bg=0x7f050034;
    	public static final int com_tencent_open_agent_imgnavbar_btn_click_bg=0x7f050035;
    	public static final int com_tencent_open_agent_imgnavbar_btn_none_bg=0x7f050036;
    	public static final int com_tencent_open_agent_imgnavbar_btn_selector=0x7f050037;
    	
    	public static final int com_tencent_open_notice_msg_icon=0x7f050056;
    	public static final int com_tencent_open_notice_dl_icon=0x7f050054;
    	public static final int com_tencent_open_agent_group_indicator_unexpand=		0x7f05002d;
    	public static final int com_tencent_open_agent_group_indicator_expand=		0x7f05002c;
    	public static final int com_tencent_open_agent_group_unexpand=		0x7f05002e;
    	public static final int default_shield_app_icon=0x7f050065;
        public static final int com_tencent_open_agent_authority_selecor=0x7f050018;
        public static final int com_tencent_open_agent_authority_select_all=0x7f050019;
        public static final int com_tencent_open_agent_authority_select_none=0x7f05001a;
        public static final int com_tencent_open_agent_auth_round_bottom=0x7f050014;
        public static final int com_tencent_open_agent_auth_round_top=0x7f050015;
        public static final int com_tencent_open_agent_auth_title_bg=0x7f050016;
        public static final int com_tencent_open_agent_auth_back_btn=0x7f050011;
        public static final int com_tencent_open_agent_auth_more_bottom=0x7f050013;
        public static final int com_tencent_open_agent_auth_wrap_list=0x7f050017;

    	
    	public static final int com_tencent_open_appstore_pop_bg=0x7f050045;
    	public static final int com_tencent_open_appstore_pop_btn_a=0x7f050046;
    	public static final int com_tencent_open_appstore_pop_btn_a_click=0x7f050047;
    	public static final int com_tencent_open_appstore_pop_btn_b=0x7f050048;
    	public static final int com_tencent_open_appstore_pop_btn_b_normal=0x7f050049;
    	public static final int com_tencent_open_appstore_pop_line_b=0x7f05004a;
    	public static final int com_tencent_open_appstore_pop_prompt1=0x7f05004b;
    	public static final int com_tencent_open_appstore_pop_prompt2=0x7f05004c;
    	public static final int com_tencent_open_appstore_pop_rec=0x7f05004d;
    	
    	public static final int defaultlogo=0x7f050066;
        public static final int qapp_center_progress_bg=0x7f050070;
        

        public static final int common_dialog_btn_left=0x7f050063;
        public static final int common_dialog_btn_right=0x7f050064;
        
        public static final int qapp_center_myapp_button_button=0x7f05006c;
        public static final int qapp_center_myapp_button_gray=0x7f05006d;
	
        public static final int com_tencent_open_horizontalprogress_light=0x7f050053;
        
        public static final int com_tencent_open_agent_toolbar_bg_new = 0x7f050043;
        
        public static final int scrollbar = 0x7f0500b6;
        public static final int com_tencent_open_agent_scrollbar = 0x7f05003c;
        
        //星星
        public static final int star_16a = 0x7f0500b7;
        public static final int star_16b = 0x7f0500b8;
        public static final int star_normal = 0x7f0500b9;
        public static final int star_select = 0x7f0500ba;
        
        public static final int warning_notification=0x7f0500bb;
        public static final int icon_default_avatar=0x7f050068;
        public static final int com_tencent_open_shield_divider_light = 0x7f05005b;
        public static final int com_tencent_open_app_shield_bg = 0x7f050044;
        public static final int friendlist_divider = 0x7f050067;
        
        public static final int background_list_divider_press_light = 0x7f050008;
        public static final int background_list_divider_normal_light = 0x7f050005;
        public static final int background_list_divider_press =0x7f050006;
        public static final int background_list_divider_normal=0x7f050003;
        
        public static final int background_list_item_select_light = 0x7f05000c;
        public static final int background_list_item_select_dark = 0x7f05000b;
        public static final int background_list_divider_press_dark=0x7f050007;
        public static final int background_list_divider_normal_dark=0x7f050004;
        
        public static final int com_tencent_open_agent_delete_mark = 0x7f050025;
        
        public static final int ratingbar_big=0x7f0500b4;
        public static final int ratingbar_yellow=0x7f0500b5;
        
        public static final int banner_network_unavailable_bg=0x7f05000d;
        
        public static final int background_list_item_press_light=0x7f05000a;
        public static final int background_list_item_press_dark=0x7f050009;

        public static final int imgnavbar_bg=0x7f050069;
    	public static final int qapp_center_myapp_background=0x7f05006b;
    	public static final int qapp_center_myapp_lines=0x7f05006e;
    	public static final int qapp_center_mydialog_progress_drawable=0x7f05006f;
    	
        public static final int com_tencent_open_selector_h5view_dialog_bg=0x7f050057;
        public static final int com_tencent_open_selector_h5view_dialog_btn=0x7f050058;
        public static final int com_tencent_open_selector_h5view_dialog_check=0x7f050059;
        public static final int com_tencent_open_textprog_selected_light=0x7f05005d;
        public static final int com_tencent_open_shield_divider_dark = 0x7f05005a;
        public static final int com_tencent_open_horizontalprogress_dark=0x7f050052;
        public static final int com_tencent_open_textprog_selected_dark=0x7f05005c;
        public static final int com_tencent_open_textprog_selector_light=0x7f05005f;
        public static final int com_tencent_open_textprog_selector_dark =0x7f05005e;
        public static final int com_tencent_open_appstore_submenu_line_light=0x7f05004f;
        public static final int com_tencent_open_appstore_submenu_line_dark=0x7f05004e;
        public static final int com_tencent_open_appstore_title_light=0x7f050051;
        public static final int com_tencent_open_appstore_title_dark=0x7f050050;

        public static final int com_tencent_open_notice_dl_icon_big = 0x7f050055;

        public static final int qz_icon_tab_left_normal = 0x7f05009b;
        public static final int qz_icon_tab_left_pressed = 0x7f05009c;
        public static final int qz_icon_tab_right_normal = 0x7f05009e;
        public static final int qz_icon_tab_right_pressed = 0x7f05009f;
        public static final int qz_icon_tab_refresh_normal = 0x7f05009d;
        public static final int qz_selector_toolbar_webback = 0x7f0500b1;
        public static final int qz_selector_toolbar_forward = 0x7f0500af;
        public static final int qz_selector_toolbar_refresh = 0x7f0500b0;
        public static final int qz_shape_dot_normal = 0x7f0500b2;
        public static final int qz_shape_dot_selected = 0x7f0500b3;
        public static final int qz_bg_webveiw_line = 0x7f05007c;
        public static final int qz_bg_webveiw = 0x7f05007b;
        public static final int qz_bg_container_cell_normal = 0x7f050072;
        public static final int qz_bg_setup = 0x7f050073;
        public static final int  qz_checkbox_friends_normal = 0x7f05008f;
        public static final int  qz_checkbox_friends_checked = 0x7f05008e;
        public static final int qz_btn_middle_gray_normal = 0x7f05008c;
        public static final int qz_btn_middle_gray_pressed = 0x7f05008d;
        public static final int qz_selector_common_checkbox = 0x7f0500a5;
        public static final int qz_btn_h5confirm = 0x7f050086;
        public static final int qz_btn_h5confirm_pressed = 0x7f050087;
        
        public static final int qz_btn_middle_cancel_normal = 0x7f050088;
        public static final int qz_btn_middle_cancel_pressed = 0x7f050089;
        public static final int qz_btn_middle_delete_normal = 0x7f05008a;
        public static final int qz_btn_middle_delete_pressed = 0x7f05008b;
        public static final int qz_selector_action_sheet_cancel = 0x7f0500a0;
        public static final int qz_selector_action_sheet_delete = 0x7f0500a1;
        public static final int qz_selector_action_sheet_normal = 0x7f0500a2;
        public static final int qz_selector_list_divider_dark = 0x7f0500a8;
        public static final int qz_selector_list_divider_light= 0x7f0500a9;
        public static final int qz_selector_list_item_dark = 0x7f0500aa;
        public static final int qz_selector_list_item_light= 0x7f0500ab;
        public static final int qz_selector_settingitem_single= 0x7f0500ae;
        public static final int qz_icon_logo_normal_light = 0x7f050095;
        public static final int qz_icon_qzone_normal_light = 0x7f050098;
        public static final int qz_bitmap_login = 0x7f05007d;
        public static final int qz_icon_logo_normal_dark = 0x7f050094;
        public static final int qz_bg_titlebar_appcenter_indicator1_dark = 0x7f050075;
        public static final int qz_bg_titlebar_appcenter_indicator1_light = 0x7f050076;
        public static final int qz_bg_voice_grain = 0x7f05007a;
        public static final int qz_bg_voice = 0x7f050079;
        public static final int qz_bg_bin_voice = 0x7f050071;
        public static final int qz_selector_dot_gift = 0x7f0500a7;
        public static final int qz_icon_gift_recording = 0x7f050092;
     
        public static final int qz_btn_bin_delete_voice_normal = 0x7f050080;
        public static final int qz_btn_bin_delete_voice_pressed = 0x7f050081;
        public static final int qz_btn_bin_play_voice_normal = 0x7f050082;
        public static final int qz_btn_bin_play_voice_pressed = 0x7f050083;
        public static final int qz_btn_bin_record_voice_normal = 0x7f050084;
        public static final int qz_btn_bin_record_voice_pressed= 0x7f050085;
        public static final int qz_selector_play_voice_pack = 0x7f0500ac;
        public static final int qz_selector_delete_voice_pack = 0x7f0500a6;
        public static final int qz_selector_record_voice_pack = 0x7f0500ad;
        public static final int  qz_icon_pay_voice = 0x7f050097;
        public static final int qz_bg_tabbar_indicator2= 0x7f050074;
        public static final int qz_icon_at_normal = 0x7f050090;
        public static final int qz_icon_loading = 0x7f050093;
        public static final int qz_bitmap_voice_grain_repeat= 0x7f05007e;
        public static final int qz_selector_at_pack=0x7f0500a3;
        
        public static final int  qz_bg_titlebar_appcenter_indicator3_dark = 0x7f050077;
        public static final int qz_bg_titlebar_appcenter_indicator3_light = 0x7f050078;
        public static final int  qz_icon_refresh_up= 0x7f05009a;
        public static final int qz_icon_refresh_down = 0x7f050099;
        public static final int qz_selector_avatar_mask = 0x7f0500a4;
        public static final int qz_icon_new = 0x7f050096;

        public static final int qz_icon_at_pressed = 0x7f050091;
        public static final int qz_btn_audio_stop_big = 0x7f05007f;
	}
	
	public static final class dimen{
		public static final int dialogBase_width =0x7f040026;
        public static final int dialogBase_listWidth =0x7f04001c;

        public static final int dialogBase_titleIconMargin =0x7f040022;

        public static final int dialogBase_body_marginTop =0x7f040013;
        public static final int dialogBase_body_marginLeft =0x7f040011;
        public static final int dialogBase_body_marginRight =0x7f040012;
        public static final int dialogBase_body_marginBottom =0x7f040010;
        public static final int dialogBase_title_marginTop =0x7f040025;
        public static final int dialogBase_title_marginRight =0x7f040024;
        public static final int dialogBase_title_marginLeft =0x7f040023;
        public static final int dialogBase_titleHeight =0x7f040021;

        public static final int dialogBase_btnArea_marginLeft =0x7f040014;
        public static final int dialogBase_btnArea_marginRight =0x7f040015;
        public static final int dialogBase_btnArea_marginTop =0x7f040016;
        public static final int dialogBase_message_paddingTop =0x7f040020;
        public static final int dialogBase_message_paddingLeft =0x7f04001e;
        public static final int dialogBase_message_paddingRight =0x7f04001f;
        public static final int dialogBase_message_lineSpacing =0x7f04001d;

        public static final int dialogBase_btnWidth =0x7f040018;
        public static final int dialogBase_btnHeight =0x7f040017;
        public static final int dialogBase_button_marginTop =0x7f040019;
        public static final int dialogBase_divider_width =0x7f04001b;
        public static final int dialogBase_content_margin =0x7f04001a;
        
        public static final int com_tencent_open_agent_dp100 = 0x7f040003;
        public static final int com_tencent_open_agent_dp110 = 0x7f040004;
        public static final int com_tencent_open_agent_dp120 = 0x7f040005;
        public static final int com_tencent_open_agent_dp130 = 0x7f040006;
        public static final int image_size= 0x7f040031;
      
        public static final int com_tencent_open_agent_dp150 = 0x7f040007;
        public static final int dip2pix= 0x7f040027;
        public static final int dp1= 0x7f040028;
        public static final int dp20= 0x7f04002b;
        public static final int dp15= 0x7f040029;
        public static final int font_size_extra_small = 0x7f04002d;
        public static final int font_size_small = 0x7f040030;
        public static final int font_size_middle = 0x7f04002f;
        public static final int font_size_extra_large = 0x7f04002c;
        public static final int dp2= 0x7f04002a;
        public static final int pulltofresh_foot_text_size= 0x7f040035;
        public static final int font_size_large = 0x7f04002e;
        
        public static final int open_popmenu_width = 0x7f040032;
        public static final int popmenu_yoff = 0x7f040033;
        
        public static final int title_bar_main_content_height = 0x7f040038;
        public static final int progress_text_size = 0x7f040034;
        public static final int title_bar_main_alpha_height = 0x7f040037;
        public static final int textSize20sp=0x7f040036;
        
        public static final int com_tencent_open_appdetail_margin_bottom = 0x7f04000c;
        public static final int com_tencent_open_appdetail_margin_left = 0x7f04000d;
        public static final int com_tencent_open_appdetail_margin_right = 0x7f04000e;
        public static final int com_tencent_open_appdetail_margin_top = 0x7f04000f;
        public static final int com_tencent_open_appdetail_appicon_height = 0x7f040008;
        public static final int com_tencent_open_appdetail_appicon_width = 0x7f040009;
        public static final int com_tencent_open_appdetail_dp172 = 0x7f04000a;
        public static final int com_tencent_open_appdetail_dp285 = 0x7f04000b;
        public static final int com_tencent_open_agent_buddy_list_selected_buddy_marginbottom=0x7f040001;
        public static final int com_tencent_open_agent_buddy_list_selected_buddy_marginright = 0x7f040002;
        public static final int com_tencent_open_agent_auth_perm_height = 0x7f040000;

	}
	
	public static final class integer{
		public static final int main_text_size = 0x7f070000;
		public static final int sub_text_size = 0x7f070001;
	}

    public static final class attr {
        public static final int com_tencent_open_agent_selected_friend_title = 0x7f020000;
    }

    public static final class styleable {
        /**Attrbutes that can be used with a View.
        */
        public static final int[] View = {
			0x7f020000
        };
        public static final int View_com_tencent_open_agent_selected_friend_title = 0;
    }
}
