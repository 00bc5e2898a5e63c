package com.norbefen.android.fluidnation;

public final class R {

	public static final class attr {
		public static final int backgroundColor=0x7f010000;
		public static final int primaryTextColor=0x7f010001;
		public static final int secondaryTextColor=0x7f010002;
		public static final int keywords=0x7f010003;
		public static final int refreshInterval=0x7f010004;
	}

	public static final class styleable {
		public static final int[] com_admob_android_ads_AdView = {
			R.attr.backgroundColor, R.attr.primaryTextColor, 
			R.attr.secondaryTextColor, R.attr.keywords, 
			R.attr.refreshInterval
		};

		public static final int com_admob_android_ads_AdView_refreshInterval = 4;

		public static final int com_admob_android_ads_AdView_backgroundColor = 0;

		public static final int com_admob_android_ads_AdView_keywords = 3;

		public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;

		public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
	}

	public static final class array {
		public static final int autoupdatefrequencynames=0x7f060000;

		public static final int autoupdatefrequencyvalues=0x7f060001;
	}

	public static final class xml {
		public static final int preferences=0x7f040000;
	}

	public static final class drawable {
		public static final int background=0x7f020000;
		public static final int chart=0x7f020001;
		public static final int chilllogo=0x7f020002;
		public static final int fluidbg=0x7f020003;
		public static final int fluidlogo=0x7f020004;
		public static final int fluidnation=0x7f020005;
		public static final int placeholder=0x7f020006;
		public static final int radio=0x7f020007;
		public static final int radioplay=0x7f020008;
		public static final int radiostop=0x7f020009;
		public static final int titleicon=0x7f02000a;
		public static final int webbanner=0x7f02000b;
	}

	public static final class id {
		public static final int description=0x7f080012;
		public static final int detailwebview=0x7f080009;
		public static final int headlinesscroll=0x7f080005;
		public static final int lastRefreshText=0x7f080003;
		public static final int newsdetail=0x7f080006;
		public static final int newspic=0x7f080008;
		public static final int newstext=0x7f08000a;
		public static final int newstitle=0x7f080007;
		public static final int notificationcontenttext=0x7f08000e;
		public static final int notificationimage=0x7f08000b;
		public static final int notificationsubtext=0x7f08000f;
		public static final int notificationtitletext=0x7f08000c;
		public static final int progress_large=0x01020001;
		public static final int progress_small=0x01020000;
		public static final int radioicon=0x7f080001;
		public static final int radiowebview=0x7f080004;
		public static final int screen=0x7f080000;
		public static final int scwebview=0x7f080013;
		public static final int stopimage=0x7f08000d;
		public static final int thumbnail=0x7f080010;
		public static final int title=0x7f080011;
		public static final int titleicon=0x7f080002;
	}

	public static final class layout {
		public static final int customtitle=0x7f030000;
		public static final int main=0x7f030001;
		public static final int newsdetail=0x7f030002;
		public static final int oldmain=0x7f030003;
		public static final int oldnewsdetail=0x7f030004;
		public static final int radionotification=0x7f030005;
		public static final int row=0x7f030006;
		public static final int webviewmain=0x7f030007;
	}

	public static final class string {
		public static final int app_name=0x7f050000;
		public static final int autoupdate=0x7f050002;
		public static final int autoupdatefrequency=0x7f050006;
		public static final int autoupdateregular=0x7f050003;
		public static final int autoupdatetimes=0x7f050004;
		public static final int cachestoryimages=0x7f050008;
		public static final int cachethumbnails=0x7f050007;
		public static final int launchupdate=0x7f050001;
		public static final int wifionly=0x7f050005;
	}

	public static final class style {
		public static final int BodyText=0x7f070005;
		public static final int HeadlineLayout=0x7f070003;
		public static final int HeadlineText=0x7f070004;
		public static final int InfoText=0x7f070006;
		public static final int MyTheme=0x7f070008;
		public static final int ReadHeadline=0x7f070002;
		public static final int Theme_NoBackground=0x7f070001;
		public static final int WindowTitleBackground=0x7f070000;
		public static final int header=0x7f070007;
	}
}
