package android.support.compat;

public final class R {

	public static final class styleable {

		public static final int[] FontFamily = new int[] {
				2130837619, // fontProviderAuthority,
				2130837620, // fontProviderCerts,
				2130837621, // fontProviderFetchStrategy,
				2130837622, // fontProviderFetchTimeout,
				2130837623, // fontProviderPackage,
				2130837624, // fontProviderQuery
		};

		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;

		public static final int[] FontFamilyFont = new int[] {
				16844082, // android:font
				16844083, // android:fontWeight
				16844095, // android:fontStyle
				2130837617, // font
				2130837625, // fontStyle
				2130837626, // fontWeight
		};
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;
	};

	public static final class id {
		public static final int action_container = 2131165197;
		public static final int action_divider = 2131165199;
		public static final int action_image = 2131165200;
		public static final int action_text = 2131165206;
		public static final int actions = 2131165207;
		public static final int async = 2131165213;
		public static final int blocking = 2131165215;
		public static final int chronometer = 2131165222;
		public static final int forever = 2131165239;
		public static final int icon = 2131165242;
		public static final int icon_group = 2131165243;
		public static final int info = 2131165252;
		public static final int italic = 2131165253;
		public static final int line1 = 2131165255;
		public static final int line3 = 2131165256;
		public static final int normal = 2131165264;
		public static final int notification_background = 2131165265;
		public static final int notification_main_column = 2131165266;
		public static final int notification_main_column_container = 2131165267;
		public static final int right_icon = 2131165273;
		public static final int right_side = 2131165274;
		public static final int tag_transition_group = 2131165303;
		public static final int text = 2131165304;
		public static final int text2 = 2131165305;
		public static final int time = 2131165308;
		public static final int title = 2131165309;
	};
}
