package com.privaren;

/** 公共资源 ID */
public final class R
{
	public R()
	{
	}

	public static final class color
	{
		public color()
		{
		}
		public static final int activity_bg = 0x7f040015;
		public static final int black = 0x7f04000c;
		public static final int dark_gray = 0x7f04000e;
		public static final int gray = 0x7f04000f;
		public static final int green = 0x7f040013;
		public static final int head_bg = 0x7f040017;
		public static final int light_gray = 0x7f040011;
		public static final int middle_gray = 0x7f040010;
		public static final int red = 0x7f040012;
		public static final int title_bg = 0x7f040016;
		public static final int translucent_background = 0x7f040014;
		public static final int white = 0x7f04000d;
	}
	public static final class dimen
	{
		public dimen()
		{
		}
		public static final int preference_fragment_padding_bottom = 0x7f080003;
		public static final int preference_fragment_padding_side = 0x7f080004;
	}
	public static final class drawable
	{
		public drawable()
		{
		}
		public static final int bk_btn = 0x7f020003;
		public static final int bk_flat_btn = 0x7f020004;
		public static final int bk_flat_item = 0x7f020005;
		public static final int bk_item = 0x7f020006;
		public static final int ic_about = 0x7f02001f;
		public static final int ic_btn_checked = 0x7f020021;
		public static final int ic_btn_default = 0x7f020022;
		public static final int ic_btn_disable = 0x7f020023;
		public static final int ic_btn_focus = 0x7f020024;
		public static final int ic_btn_press = 0x7f020025;
		public static final int ic_flat_btn_checked = 0x7f020026;
		public static final int ic_flat_btn_default = 0x7f020027;
		public static final int ic_flat_btn_disable = 0x7f020028;
		public static final int ic_flat_btn_focus = 0x7f020029;
		public static final int ic_flat_btn_press = 0x7f02002a;
		public static final int ic_flat_item_default = 0x7f02002b;
		public static final int ic_flat_item_disable = 0x7f02002c;
		public static final int ic_flat_item_focus = 0x7f02002d;
		public static final int ic_flat_item_press = 0x7f02002e;
		public static final int ic_item_default = 0x7f02002f;
		public static final int ic_item_disable = 0x7f020030;
		public static final int ic_item_focus = 0x7f020031;
		public static final int ic_item_press = 0x7f020032;
		public static final int tab_bg = 0x7f02004c;
		public static final int tab_flat_bg = 0x7f02004d;
	}
	public static final class id
	{
		public id()
		{
		}
		public static final int back_button = 0x7f050023;
		public static final int btn_cancel = 0x7f050021;
		public static final int btn_more = 0x7f05001e;
		public static final int btn_ok = 0x7f05001c;
		public static final int btn_report = 0x7f05001d;
		public static final int btn_save = 0x7f050020;
		public static final int button_bar = 0x7f050022;
		public static final int et_name = 0x7f05001f;
		public static final int iv_app_icon = 0x7f050017;
		public static final int iv_ringmode = 0x7f050010;
		public static final int next_button = 0x7f050025;
		public static final int skip_button = 0x7f050024;
		public static final int tv_app_name = 0x7f050018;
		public static final int tv_copyright = 0x7f050019;
		public static final int tv_history = 0x7f05001b;
		public static final int tv_name = 0x7f05000f;
		public static final int tv_thanks = 0x7f05001a;
	}
	public static final class integer
	{
		public integer()
		{
		}
		public static final int preference_fragment_scrollbarStyle = 0x7f070001;
	}
	public static final class layout
	{
		public layout()
		{
		}
		public static final int dg_about = 0x7f030005;
		public static final int dg_rename = 0x7f030006;
		public static final int fm_preference_list = 0x7f030007;
	}
	public static final class string
	{
		public string()
		{
		}
		public static final int menu_about_caption = 0x7f06001c;
		public static final int copyright_caption = 0x7f06001b;
		public static final int thanks_title = 0x7f06001d;
		public static final int history_title = 0x7f06001e;
		public static final int report_caption = 0x7f06001f;
		public static final int more_caption = 0x7f060020;
		public static final int name_caption = 0x7f060021;
		public static final int save_caption = 0x7f060022;
		public static final int get_bugreport = 0x7f060023;
		public static final int bug_mail = 0x7f060024;
		public static final int bug_content = 0x7f060025;
		public static final int skip_button_label = 0x7f060028;
		public static final int next_button_label = 0x7f060027;
		public static final int back_button_label = 0x7f060026;
	}
	public static final class style
	{
		public style()
		{
		}
		public static final int Dialog = 0x7f09000a;
		public static final int button = 0x7f09000e;
		public static final int button_text = 0x7f09000f;
		public static final int button_wide = 0x7f090010;
		public static final int groupbox = 0x7f090011;
		public static final int text = 0x7f09000b;
		public static final int text_head = 0x7f09000d;
		public static final int text_title = 0x7f09000c;
	}
}
