package com.melbevan.atfordnews;

public final class R {
	public static final class anim {
		public static final int rotate = 0x7f040000;
	}
	public static final class attr {
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f060000;
		public static final int activity_vertical_margin=0x7f060001;
	}
	public static final class drawable {
		public static final int ajaxloadertransparent=0x7f020000;
		public static final int back=0x7f020001;
		public static final int ford_splash=0x7f020002;
		public static final int home=0x7f020003;
		public static final int ic_action_next_item=0x7f020004;
		public static final int ic_action_previous_item=0x7f020005;
		public static final int ic_action_remove=0x7f020006;
		public static final int ic_launcher=0x7f020007;
		public static final int icon=0x7f020008;
		public static final int iconshare=0x7f020009;
		public static final int logo=0x7f02000a;
		public static final int screen=0x7f02000b;
		public static final int top_tab_bg=0x7f02000c;
	}
	public static final class id {
		public static final int backbutton=0x7f090004;
		public static final int homebutton=0x7f090000;
		public static final int progres=0x7f090003;
		public static final int sharebutton=0x7f090001;
		public static final int webView=0x7f090002;
	}
	public static final class layout {
		public static final int articleview=0x7f030000;
		public static final int custom_progress_dialog=0x7f030001;
		public static final int terms_view=0x7f030002;
	}
	public static final class string {
		public static final int activity_name=0x7f070002;
		public static final int app_name=0x7f070000;
		public static final int launcher_name=0x7f070001;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f080000;
		public static final int AppTheme=0x7f080001;
	}
	public static final class xml {
		public static final int config=0x7f050000;
	}
}
