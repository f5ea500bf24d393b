package com.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class OtgCheck
{
	/** Whether the OTG notice was shown before; from now on it counts as shown. */
	public static boolean isOtgNoticeShown(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("otg_check", Context.MODE_PRIVATE);
		boolean shown = prefs.getBoolean("otg_notice_shown", false);
		prefs.edit().putBoolean("otg_notice_shown", true).apply();
		return shown;
	}
}
