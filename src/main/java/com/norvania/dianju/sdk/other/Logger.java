/*
 * Static logging switch. Each message goes to the Android log, tagged with the simple class name
 * of the object passed in. When logView is set, a HtmlLogAppender is also posted to that view to
 * show the message in color: black for verbose, red for errors and exceptions, yellow for
 * warnings.
 */
package com.norvania.dianju.sdk.other;

import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 日志工具类
 * 
 */
public class Logger {
	static ScrollView logScroll;
	static TextView logView;
	private static boolean enabled=true;

	public  static void setEnabled(boolean enabled){
		Logger.enabled=enabled;
        // Logs at error level on every call, whether logging is being turned on or off.
        Log.e(Logger.class.getSimpleName(),concat("close log..."));
	}
	public static void logVerbose(Object obj,Object... obs) {
		if(enabled){
			String info=concat(obs);
			Log.v(obj.getClass().getSimpleName(), info);
			if(logView!=null){
				logView.post(new HtmlLogAppender(info,"#000000"));
			}
		}
	}

	public static void logError(Object obj,Object... obs) {
		if(enabled){
			String info=concat(obs);
			Log.e(obj.getClass().getSimpleName(),info);
			if(logView!=null){
				logView.post(new HtmlLogAppender(info,"#ff0000"));
			}
		}
	}
	
	public static void logException(Object obj,Throwable throwable,Object... obs) {
		if(enabled){
			String info=concat(obs);
			Log.e(obj.getClass().getSimpleName(),info,throwable);
			if(logView!=null){
				logView.post(new HtmlLogAppender(info,"#ff0000"));
			}
		}
	}
	
	public static void logWarning(Object obj,Object... obs) {
		if(enabled){
			String info=concat(obs);
			Log.w(obj.getClass().getSimpleName(), info);
			if(logView!=null){
  				logView.post(new HtmlLogAppender(info,"#ffff00"));
			}
		}
	}

	/**
	 * Joins the arguments with no separator; a null element appears as "null".
	 */
	private static String concat(Object... obs) {
		StringBuilder sb = new StringBuilder();
		for (Object ob : obs) {
			sb.append(ob);
		}
		return sb.toString();
	}

}
