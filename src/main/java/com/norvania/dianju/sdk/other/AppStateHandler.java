/*
 * Handles package install and uninstall broadcasts with their context, so the handling can be
 * swapped; DefaultAppStateHandler is the implementation shown.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.content.Intent;

/**
 * 处理应用安装、卸载广播。
 */
public interface AppStateHandler {
	void handle(Context context, Intent intent);
}
