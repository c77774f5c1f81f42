/*
 * Static helpers for an Android host: permission checks, screen orientation and size, device and
 * network identifiers, private preferences, random alphanumeric strings, manifest metadata, and
 * starting an APK install or another app. checkPermissions returns the first denied permission as
 * an exception object, and getDeviceInfo and getMacAddress throw it before they read any system
 * service. The three character tables start null and are filled by the first generateRandomString
 * call. Every later call shares those tables.
 */
package com.norvania.dianju.sdk.other;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.Random;

public class AppUtils
{
  /**
   * Strings "0" through "9", built from char codes 48 to 57 by initDigits; null until first use.
   */
  private static String[] digits;
  /**
   * Strings "a" through "z" (char codes 97 to 122); null until initLowercaseLetters runs.
   */
  private static String[] lowercaseLetters;
  /**
   * Strings "A" through "Z" (char codes 65 to 90); null until initUppercaseLetters runs.
   */
  private static String[] uppercaseLetters;

  /**
   * Hard-wired to false; nothing changes the result.
   */
  public static boolean isDebugBuild()
  {
    return false;
  }

  /**
   * Returns null when every permission is granted, and also for an empty argument list; callers
   * throw the result themselves.
   */
  public static RuntimeException checkPermissions(Context context, String... permissions)
  {
    int count = permissions.length;
    for (int i = 0; i < count; i++)
    {
      String permission = permissions[i];
      // Only the first missing permission is reported, and it is returned rather than thrown so the
      // caller decides.
      if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
        return new RuntimeException("lack permission\uff1a" + permission);
    }
    return null;
  }

  /**
   * Treats rotations 0 and 180 as portrait, so on a device whose natural orientation is landscape
   * this reports true while the device is held in landscape.
   */
  public static boolean isPortrait(Context context)
  {
    int rotation = getRotation(context);
    return (rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180);
  }

  public static int getRotation(Context context)
  {
    return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
  }

  /**
   * The smaller of the default display's width and height in pixels, e.g. 1080 for a 1080x1920
   * display in either orientation.
   */
  public static int getShortSideLength(Context context)
  {
    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    return display.getWidth() < display.getHeight() ? display.getWidth() : display.getHeight();
  }

  /**
   * Needs READ_PHONE_STATE and ACCESS_NETWORK_STATE and throws the exception from checkPermissions
   * if either is denied, before any service is read.
   */
  public static DeviceInfo getDeviceInfo(Context context)
  {
    RuntimeException missing = checkPermissions(context, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
    if (missing != null)
      throw missing;
    TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    DeviceInfo info = new DeviceInfo();
    info.operatorName = telephony.getNetworkOperatorName();
    info.manufacturer = Build.MANUFACTURER;
    info.sdkVersion = Build.VERSION.SDK_INT;
    // Width and height joined by an underscore, e.g. "1080_1920"; the order swaps when the screen
    // is rotated.
    info.resolution = (windowManager.getDefaultDisplay().getWidth() + "_" + windowManager.getDefaultDisplay().getHeight());
    info.density = String.valueOf(context.getResources().getDisplayMetrics().density);
    // The raw setting string, or null when the setting is absent.
    info.installNonMarketApps = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
    info.phoneNumber = telephony.getLine1Number();
    info.countryIso = telephony.getNetworkCountryIso();
    info.simSerialNumber = telephony.getSimSerialNumber();
    info.subscriberId = telephony.getSubscriberId();
    info.osVersion = Build.VERSION.RELEASE;
    info.language = context.getResources().getConfiguration().locale.getLanguage();
    // deviceType is always 0 here.
    info.deviceType = 0;
    return info;
  }

  /**
   * Any exception, such as a denied phone-state permission or a null ID reaching toLowerCase, is
   * printed and the method returns null.
   */
  public static String getDeviceId(Context context)
  {
    String id = null;
    try
    {
      id = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().toLowerCase();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The pattern deletes everything except digits and ASCII letters, e.g. "35-1234 56" becomes
    // "35123456".
    return id != null ? id.replaceAll("[^\\da-zA-Z]*", "") : id;
  }

  /**
   * Needs ACCESS_WIFI_STATE. Returns the current Wi-Fi connection's MAC address with its colons
   * removed, which leaves only the hex digits.
   */
  public static String getMacAddress(Context context)
  {
    RuntimeException missing = checkPermissions(context, Manifest.permission.ACCESS_WIFI_STATE);
    if (missing != null)
      throw missing;
    String address = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    return address != null ? address.replaceAll("[^\\da-zA-Z]*", "") : address;
  }

  /**
   * Reports an emulator when the model is one of the two SDK names, or otherwise when the
   * telephony device ID is null or equals the constant compared below.
   */
  public static boolean isEmulator(Context context)
  {
    if ((Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk")))
      return true;
    // This call is not wrapped in a try, so a denied phone-state permission propagates out of
    // isEmulator.
    String id = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    return (id == null) || (id.equalsIgnoreCase("000000000000000"));
  }

  public static String getPreference(Context context, String name, String key)
  {
    // Returns null when the key is absent.
    SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    String value = null;
    if (preferences != null)
      value = preferences.getString(key, null);
    return value;
  }

  /**
   * A null key or value is silently ignored, so this method can't store null or clear an entry;
   * commit writes synchronously on the calling thread.
   */
  public static void putPreference(Context context, String name, String key, String value)
  {
    if ((key == null) || (value == null))
      return;
    SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * Builds the table only while the field is null, so repeated calls reuse the first table.
   */
  private static void initDigits()
  {
    if (digits != null)
      return;
    digits = new String[10];
    int i = 0;
    while (true)
    {
      if (i >= digits.length)
        return;
      // i + 48 is the char code of digit i, so slot 3 holds "3".
      digits[i] = String.valueOf((char)(i + 48));
      i++;
    }
  }

  private static void initLowercaseLetters()
  {
    if (lowercaseLetters != null)
      return;
    lowercaseLetters = new String[26];
    int i = 0;
    while (true)
    {
      if (i >= lowercaseLetters.length)
        return;
      // Slot 0 holds "a" (code 97) and slot 25 holds "z".
      lowercaseLetters[i] = String.valueOf((char)(i + 97));
      i++;
    }
  }

  private static void initUppercaseLetters()
  {
    if (uppercaseLetters != null)
      return;
    uppercaseLetters = new String[26];
    int i = 0;
    while (true)
    {
      if (i >= uppercaseLetters.length)
        return;
      // Slot 0 holds "A" (code 65) and slot 25 holds "Z".
      uppercaseLetters[i] = String.valueOf((char)(i + 65));
      i++;
    }
  }

  /**
   * Draws from digits, lowercase and uppercase letters, 62 characters in all; a length of 0 or
   * less returns null.
   */
  public static String generateRandomString(int length, boolean allowRepeats)
  {
    initDigits();
    initLowercaseLetters();
    initUppercaseLetters();
    return buildRandomString(length, allowRepeats, new String[][] { digits, lowercaseLetters, uppercaseLetters });
  }

  // When allowRepeats is false every character appears at most once, so the length is capped at the pool size.
  private static String buildRandomString(int length, boolean allowRepeats, String[][] groups)
  {
    // A non-positive length or an empty group list yields null rather than an empty string.
    if ((length <= 0) || (groups.length <= 0))
      return null;
    StringBuilder builder = new StringBuilder();
    Random random = new Random();
    int poolSize = 0;
    int groupCount = groups.length;
    for (int k = 0; k < groupCount; k++)
      poolSize += groups[k].length;
    // The cap also applies when repeats are allowed, e.g. a length of 100 over the 62-character
    // pool gives 62 characters.
    if (length > poolSize)
      length = poolSize;
    while (true)
    {
      if (builder.length() >= length)
        return builder.toString();
      // A group is picked uniformly, then a character within that group, so each digit has about a
      // 1/30 chance per draw and each letter about 1/78.
      int group = random.nextInt(groups.length);
      int index = random.nextInt(groups[group].length);
      String character = groups[group][index];
      if (!allowRepeats)
      {
        // A duplicate is simply redrawn, so building a string of all 62 distinct characters takes
        // many draws near the end.
        if (builder.indexOf(character) != -1)
          continue;
        builder.append(character);
        continue;
      }
      builder.append(character);
    }
  }

  public static String getMetaData(Context context, String packageName, String name)
  {
    String str = null;
    try
    {
      // A missing package or an absent metaData bundle ends in the catch and returns null.
      Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
      if (metaData.get(name) != null)
      {
        str = String.valueOf(metaData.get(name));
        // A stored value whose text is "null" is also reported as absent.
        if ("null".equals(str))
          str = null;
      }
    }
    catch (Exception e)
    {
    }
    return str;
  }

  /**
   * Runs chmod 755 on the file without waiting for it to finish, then asks the system to open the
   * file with the package-archive MIME type. A chmod failure is printed and the intent is still
   * sent.
   */
  public static void installApk(Context context, String path)
  {
    String[] command = { "chmod", "755", path };
    try
    {
      Runtime.getRuntime().exec(command);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    Intent intent = new Intent();
    // FLAG_ACTIVITY_NEW_TASK is required when context is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    context.startActivity(intent);
  }

  /**
   * getLaunchIntentForPackage returns null for a package with no launcher activity, so the next
   * line then throws a NullPointerException; this and a failed start leave through the declared
   * Exception.
   */
  public static void launchApp(Context context, String packageName)
    throws Exception
  {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * True only when Wi-Fi network info exists and reports connected; a mobile data connection alone
   * gives false.
   */
  public static boolean isWifi(Context context)
  {
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return (networkInfo != null) && (networkInfo.isConnected());
  }

  /**
   * Must be called on a thread with a Looper, normally the main thread.
   */
  public static void showToast(Context context, String message)
  {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }
}
