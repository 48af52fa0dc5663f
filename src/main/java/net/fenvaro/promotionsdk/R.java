package net.fenvaro.promotionsdk;

public final class R {

	public static final class string {

		public static final int appturbo_promotion = 2131296296;

		public static final int gift_name = 2131296431;
		public static final int gift_title = 2131296432;
		
		public static final int cancel = 2131296331;
		public static final int yes = 2131296595;

		public static final int rate_tips = 2131296495;
		public static final int rate_for_us = 2131296494;
		public static final int content_tips = 2131296341;
		public static final int quit = 2131296493;
		public static final int dlg_ok = 2131296356;
		public static final int dlg_cancel = 2131296354;
		public static final int dlg_noshowagian = 2131296355;

		public static final int view_detail = 2131296612;
		public static final int maylike = 2131296454;
	}

	public static final class layout {
		public static final int activity_gift = 2130968606;
		public static final int grid_view_gift_item = 2130968720;
		public static final int promotion_icon_layout = 2130968756;
		public static final int play_icon_layout = 2130968742;
		public static final int interstitialad_layout = 2130968724;
		public static final int show_exit = 2130968763;
		public static final int rate_layout = 2130968757;
		public static final int exit_rate_layout = 2130968662;
		public static final int flash_layout = 2130968708;
		public static final int custom_promotion_icon_layout = 2130968615;
		public static final int loading_dialog = 2130968725;
	}

	public static final class id {

		public static final int lvGift = 2131820705;

		public static final int iv_gift_icon = 2131821025;
		public static final int iv_gift_loading = 2131820706;
		public static final int tv_gift_title = 2131821027;
		public static final int back = 2131820702;
		public static final int icon = 2131820651;
		public static final int title = 2131820652;
		public static final int giftTitle = 2131820703;

		public static final int rate_star_img1 = 2131820821;

		public static final int rate_star_img2 = 2131820822;

		public static final int rate_star_img3 = 2131820823;

		public static final int rate_star_img4 = 2131820824;

		public static final int rate_star_img5 = 2131820825;

		public static final int cancel_rate = 2131820829;

		public static final int noshowagain_layout = 2131820826;

		public static final int noshowagain = 2131820827;

		public static final int noshowagain_tv = 2131820828;

		public static final int new_icon = 2131821026;

		public static final int title_layout = 2131820701;
		public static final int tips = 2131820704;
		public static final int promotion_icon = 2131821085;
		public static final int promotion_play_icon_layout = 2131820733;
		public static final int promotion_play_icon_layout_icon = 2131820734;
		public static final int promotion_play_icon_layout_app_info = 2131820735;


		public static final int go = 2131821038;

		public static final int cancel = 2131820931;

		public static final int img = 2131821040;

		public static final int tipTextView = 2131821041;

		public static final int adview_img = 2131821004;

		public static final int skip = 2131821005;

		public static final int app_name = 2131821036;

		public static final int app_info = 2131821037;

		public static final int close = 2131821035;

		public static final int dialog_view = 2131821039;

		public static final int gift = 2131821086;

		public static final int newcount_tv = 2131821087;

		public static final int positiveButton = 2131821097;

		public static final int negativeButton = 2131820573;

		public static final int dialogmessage = 2131821096;

	}

	public static final class drawable {
		public static final int gift_default_icon = 2130837829;
		public static final int download_button = 2130837728;
		public static final int recommend_ad_icon = 2130838144;
		public static final int text_selecter = 2130838197;
		public static final int button_close_intersitialad = 2130837674;
		public static final int button_ok_intersitialad = 2130837689;

		public static final int promotion_slide_menu_ad_img = 2130838141;
		public static final int ad_close = 2130837580;
		public static final int ad_close_on = 2130837581;
		public static final int exit_text_selecter = 2130837749;

		public static final int button_yes = 2130837692;
		public static final int button_yes_on = 2130837693;
		public static final int button_no_on = 2130837686;
		public static final int button_no = 2130837685;
		public static final int button_check = 2130837671;
		public static final int button_check_on = 2130837672;
		public static final int button_off = 2130837687;
		public static final int button_off_on = 2130837688;
		public static final int score_button_radio = 2130838153;
		public static final int score_button_radio_on = 2130838154;
		public static final int score_button_star = 2130838155;
		public static final int score_button_star_on = 2130838156;
		public static final int exitdlg_button_close = 2130837750;
		public static final int exitdlg_button_no = 2130837751;
		public static final int exitdlg_button_yes = 2130837752;
		public static final int listview_arrow = 2130838054;
		public static final int top_recomand_bg = 2130838199;

		public static final int rate_bg = 2130838143;

		public static final int tips_bg = 2130838198;
		public static final int list02_bg = 2130838052;
		public static final int list03_bg = 2130838053;
		public static final int new_icon = 2130838068;
		public static final int newcount_bg = 2130838069;
		public static final int press_bg = 2130838132;

		public static final int go = 2130837830;

		public static final int promotion_button01 = 2130838135;
		public static final int promotion_button02 = 2130838139;
		public static final int promotion_button02_on = 2130838140;
		public static final int promotion_button01_on = 2130838138;
		public static final int promotion_button01_bg = 2130838136;
		public static final int promotion_button01_bg_on = 2130838137;

		public static final int loading = 2130838055;

		public static final int pop_up_button02_on = 2130838080;

		public static final int pop_up_button02 = 2130838079;

		public static final int pop_up_button01_on = 2130838078;

		public static final int pop_up_button01 = 2130838077;
		public static final int icon_star03 = 2130837991;
		public static final int icon_people = 2130837988;
		public static final int loading_bg = 2130838056;
		public static final int update_background = 2130838203;
		public static final int update_button01_on = 2130838205;

		public static final int update_button01 = 2130838204;

		public static final int update_button02_on = 2130838207;

		public static final int update_button02 = 2130838206;

		public static final int update_button_cacel = 2130838208;

		public static final int update_button_ok = 2130838209;
		public static final int button_close_ad = 2130837673;
		public static final int button_return = 2130837690;
		public static final int button_return_on = 2130837691;
		public static final int back_button_selector = 2130837582;
		
		//gift
		public static final int icon_gift = 2130837976;
		public static final int icon_gift_1 = 2130837977;
		public static final int icon_gift_2 = 2130837978;
		public static final int icon_gift_3 = 2130837979;
		public static final int icon_gift_4 = 2130837980;
		public static final int icon_gift_5 = 2130837981;
		public static final int icon_gift_6 = 2130837982;
		public static final int icon_gift_7 = 2130837983;
		public static final int icon_gift_8 = 2130837984;
		public static final int icon_gift_9 = 2130837985;
		

	}

	public static final class color {

		public static final int exit_text_defaust = 2131624001;
		public static final int exit_text_select = 2131624002;
		public static final int rate_bg = 2131624060;
		public static final int rate_text_color = 2131624061;

		public static final int loading_bg = 2131624032;

		public static final int yellow = 2131624084;
	}

	public static final class anim {

		public static final int flashanimation = 2131034134;

		public static final int load_animation = 2131034135;

		public static final int loading = 2131034136;

		public static final int newcount_in = 2131034137;
	}

	public static final class style {

		public static final int Gift_Theme = 2131493000;

		public static final int loading_dialog = 2131493243;

		public static final int sdw_79351b = 2131493244;

		public static final int sdw_white = 2131493245;

		public static final int system_dialog = 2131493246;

		public static final int text_15_666666_sdw = 2131493247;

		public static final int text_15_ffffff_sdw = 2131493248;

		public static final int text_18_ffffff = 2131493249;
	}
}
