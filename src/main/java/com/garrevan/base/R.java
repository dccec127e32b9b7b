package com.garrevan.base;

public final class R {

	public static final class string {
		/**
		 * Common string
		 */
		public static final int common_string_default = 2131296889;
		public static final int tip_network_unavailable = 2131296703;
		public static final int change_env_http_addr = 2131296336;
		public static final int cancel = 2131296332;
		public static final int confirm = 2131296354;
		public static final int change_env_login_addr = 2131296337;
		
	
		public static final int app_name = 2131296864;
		
		public static final int app_error_restart = 2131296309;


		public static final int app_restart_action = 2131296865;
		
		
	
		public static final int tip_server_unconnect = 2131296723;
		
		public static final int unknown_error = 2131296801;

	
		public static final int ir_tip_remove_timer_tasks = 2131296436;
		
	
	}

	public static final class drawable {
		public static final int dialog_drawable = 2130837719;
		public static final int disable = 2130838052;
		public static final int enable = 2130838053;
		public static final int progress_dialog_drawable = 2130837970;
		
		public static final int ic_loading = 2130837766;
		
		public static final int device1 = 2130837707;
		public static final int device2 = 2130837708;
		public static final int device3 = 2130837709;
		public static final int device4 = 2130837710;
		public static final int device5 = 2130837711;
		public static final int device6 = 2130837712;
		public static final int device7 = 2130837713;
		public static final int dialog_bk = 2130837717;
		public static final int dialog_btn_selector = 2130837718;
		
	}

	public static final class layout {
		public static final int change_env_dialog = 2130968655;
		public static final int dialog = 2130968678;
		public static final int dialogprocess = 2130968684;
		public static final int grid_view_dialog = 2130968701;
		public static final int input_dialog = 2130968708;
		public static final int list_item = 2130968726;
		public static final int listview_dialog = 2130968727;
		public static final int listview_item = 2130968728;
		public static final int pic_dialog = 2130968752;
		public static final int tip_dialog = 2130968772;
			
	}

	public static final class id {
		
		public static final int dialog_listview = 2131755532;
		public static final int content_edit2 = 2131755469;
		public static final int content_edit = 2131755468;
		public static final int linearly = 2131755470;
		public static final int confirm = 2131755452;
		public static final int cancle = 2131755471;
		
		public static final int content_img = 2131755692;

		
		public static final int title = 2131755153;
		public static final int title_layout = 2131755508;
		public static final int layout_bottom = 2131755510;
		public static final int edit = 2131755509;
		public static final int holder_view = 2131755511;
		
		public static final int immersion_status_bar_view = 2131755031;
		public static final int immersion_navigation_bar_view = 2131755030;

		public static final int item_layout = 2131755710;
		
		public static final int linearly_process = 2131755522;
		public static final int progress = 2131755523;
		
		
		public static final int dialog_grid_view = 2131755591;
		public static final int listview_item_name = 2131755533;
		
		public static final int content = 2131755451;
		
	}

	public static final class anim {
		public static final int letter_menu_in_anim = 2131034130;
		public static final int letter_menu_out_anim = 2131034131;
		public static final int rotate_processing = 2131034138;
	
	}

	public static final class style {
		public static final int all_dialog = 2131493275;
		public static final int PopupAnimation = 2131493103;

		public static final int Dialog_Fullscreen = 2131493094;
		public static final int Dialog_Half_Transparent = 2131493095;
		
		public static final int prograss_dialog_theme = 2131493281;
		public static final int dialogActivity = 2131493277;
	}

	public static final class color {
		public static final int enter_button = 2131689570;
		public static final int orange = 2131689605;
		public static final int bg_press = 2131689496;
		public static final int dialog_btn_press = 2131689557;
		public static final int main_bg = 2131689589;
		public static final int black = 2131689501;
		public static final int weak_white = 2131689653;
		public static final int white = 2131689654;
		public static final int half_transparent = 2131689580;
		public static final int tip_text_dark = 2131689645;
		public static final int theme_secondary_dark = 2131689643;
		public static final int transparent = 2131689648;
		public static final int tip_text_light = 2131689646;
		public static final int theme_secondary_light = 2131689644;
		public static final int theme_primary = 2131689642;
	}
}
