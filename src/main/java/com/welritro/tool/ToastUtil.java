/*
 * Static helpers that show a toast with the given text for the short or the long platform
 * duration.
 */
package com.welritro.tool;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToastShort(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	public static void showToastLong(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
