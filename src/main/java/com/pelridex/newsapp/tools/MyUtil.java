package com.pelridex.newsapp.tools;

import android.content.Context;

public class MyUtil {

	/**
	 * dp to px by the display density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
