/*
 * Runnable posted to the log view. It appends one message wrapped in a font tag of the given color
 * plus a line break, then scrolls logScroll down by the view's height.
 */
package com.norvania.dianju.sdk.other;

import android.text.Html;

class HtmlLogAppender implements Runnable {
	private String message;
	private String color;
	
	HtmlLogAppender(String message, String color){
		this.message=message;
		this.color=color;
	}
	@Override
	public void run() {
		if(Logger.logView!=null){
    	    String html="<font color=" + color + ">" + message + "</font><br>";
    	    
    		Logger.logView.append(Html.fromHtml(html));
    		if(Logger.logScroll!=null){
    			Logger.logScroll.scrollTo(0, Logger.logView.getHeight());
    		}
    	}
	}
}
