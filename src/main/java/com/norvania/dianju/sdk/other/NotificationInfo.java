/*
 * Plain holder for a notification and its display settings, with no behavior of its own.
 */
package com.norvania.dianju.sdk.other;

import android.app.Notification;

public class NotificationInfo {
    public int count;
    public Notification notification;
    public long timestamp;
    public String title;
    public String content;
    public boolean sound;
    public boolean vibrate;
    public boolean light;
    public float alpha;
    public float scale;
    public int priority;
}
