/*
 * Converts dp to pixels and formats byte counts as short strings.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;

public class DisplayUtils {
	public static int dpToPx(Context context, float dp) {
        // The cast truncates, so 1.9 pixels becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
	
	/**
	 * 将手机存储大小格式化成字符显示
	 * @param size 手机存储大小
	 * @return 字符串
	 */
	public static String formatSize(long size){
		String ret = "";
		long m = size / (1024 * 1024);
		long k;
		// For example, 1572864 gives m 1 and prints "1.50M", 2048 gives "2K", and 500 gives
		// "500B". K values are truncated, not rounded.
		if(m > 0){
			float f = (float)size / (1024 * 1024);
			DecimalFormat decimalFormat=new DecimalFormat("#.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
			ret = decimalFormat.format(f) + "M";
		}else if((k = size / 1024) > 0){
			ret = k + "K";
		}else{
			ret = size + "B";
		}
		
		return ret;
	}
	
	public static String formatSizeString(String sizeStr) {
		try {
			long size = Long.parseLong(sizeStr);
			return formatSize(size);
		} catch (Exception e) {}
		
		return "";
	}
}
