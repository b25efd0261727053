package com.github.belretro.android.libs.undergarment;

public final class R {
	public static final class drawable {
		public static final int decor_shadow = 2130837595;
		public static final int ic_launcher = 2130837619;
	}
}
