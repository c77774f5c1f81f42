/*
 * Plain holder for the host app's channel, SDK version, package name and version.
 */
package com.norvania.dianju.sdk.other;

/**
 * 宿主应用信息，加密后放入初始化请求
 */
public class ClientInfo {
	public String channel;
	public String sdkVersion;
	public String packageName;
	public String versionName;
	public int versionCode;
}
