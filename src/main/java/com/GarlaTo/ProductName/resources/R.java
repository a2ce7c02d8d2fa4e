package com.GarlaTo.ProductName.resources;

public final class R {
	private R()  { }
	
	public static final class drawable {
		private drawable()  { }
		
		public static final int mln_blank_notification=0x7f06008d;
		public static final int mln_notification=0x7f06008e;
		public static final int notify_icon_small=0x7f06009a;
	}
	public static final class string {
		private string()  { }
		
		public static final int facebook_app_id=0x7f0c004a;
		public static final int fb_login_protocol_scheme=0x7f0c004b;
	}
	public static final class raw {
		private raw()  { }
		
		public static final int ww_gacha_rare4_02=0x7f0b0000;
	}
}
