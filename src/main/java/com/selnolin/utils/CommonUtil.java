/*
 * Small Context helpers for toasts, dp conversion and screen width.
 */
package com.selnolin.utils;

import android.content.Context;
import android.widget.Toast;

public class CommonUtil {

	public static void showToask(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static int dip2px(Context context, double dp) {
		// Adding 0.5 before truncation rounds: 3 dp at density 1.5 is 4.5, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
