/*
 * Background task behind ImageLoader.display. runTask fetches the bitmap with getBitmap and sends
 * url, view, bitmap and callback onward. onUpdate sets a non-null bitmap on the view, animating it
 * when enabled, and notifies the callback even when the bitmap is null.
 */
package com.norvania.dianju.sdk.other;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载后台任务类
 *
 */
class ImageLoadTask extends BackgroundTask {

	final ImageLoader loader;

	ImageLoadTask(ImageLoader loader) {
		this.loader = loader;
	}
	
	@Override
	public Object runTask(Object... data) {
		String url = (String) data[0];
		ImageView view = (ImageView) data[1];
		// A missing or null third item fails on unboxing.
		boolean forceOnline = (Boolean) data[2];
		ImageCallback callback = (ImageCallback) data[3];

		Bitmap bitmap = loader.getBitmap(url, forceOnline);
		
		sendMessage(new Object[] { url, view, bitmap, callback });
		return null;
	}

	@Override
	public void onUpdate(Object... data) {
		super.onUpdate(data);
		String url = (String) data[0];
		ImageView view = (ImageView) data[1];
		Bitmap bitmap = (Bitmap) data[2];
		ImageCallback callback = (ImageCallback) data[3];
		if (view != null && bitmap != null) {
			view.setImageBitmap(bitmap);
			if (loader.animationEnabled) {
				view.startAnimation(loader.createAnimation(view.getContext()));
			}			
		}
		
		if (callback != null) {
			callback.onImageLoaded(bitmap, url);
		}
	}
	

}
