/*
 * One method, which takes the View an implementer should use as its empty view.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

/**
 * 空View设置
 * 
 */
public interface EmptyViewSetter {
	
	void setEmptyViewInternal(View view);

}
