package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.Random;

public class AppUtils
{
  private static String[] digits;
  private static String[] lowercaseLetters;
  private static String[] uppercaseLetters;

  public static boolean isDebugBuild()
  {
    return false;
  }

  public static RuntimeException checkPermissions(Context paramContext, String... paramArrayOfString)
  {
    int i = paramArrayOfString.length;
    for (int i2 = 0; i2 < i; i2++)
    {
      String str = paramArrayOfString[i2];
      // -1 is PERMISSION_DENIED. Only the first missing permission is reported, and it is returned
      // rather than thrown so the caller decides.
      if (paramContext.checkCallingOrSelfPermission(str) == -1)
        return new RuntimeException("lack permission\uff1a" + str);
    }
    return null;
  }

  public static boolean isPortrait(Context paramContext)
  {
    int i = getRotation2(paramContext);
    // Rotations 0 and 2 are ROTATION_0 and ROTATION_180.
    return (i == 0) || (i == 2);
  }

  public static int getRotation2(Context paramContext)
  {
    return ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getRotation();
  }

  public static int getShortSideLength(Context paramContext)
  {
    Display localDisplay = ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay();
    int i = localDisplay.getWidth() < localDisplay.getHeight() ? 1 : 0;
    return i != 0 ? localDisplay.getWidth() : localDisplay.getHeight();
  }

  public static DeviceInfo getDeviceInfo(Context paramContext)
  {
    // Throws at once if either permission is missing.
    String[] arrayOfString = { "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_NETWORK_STATE" };
    RuntimeException localRuntimeException = checkPermissions(paramContext, arrayOfString);
    if (localRuntimeException != null)
      throw localRuntimeException;
    TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
    WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
    DeviceInfo localDeviceInfo = new DeviceInfo();
    localDeviceInfo.operatorName = localTelephonyManager.getNetworkOperatorName();
    localDeviceInfo.manufacturer = Build.MANUFACTURER;
    localDeviceInfo.sdkVersion = Build.VERSION.SDK_INT;
    // Formatted as width_height, for example 720_1280.
    localDeviceInfo.resolution = (localWindowManager.getDefaultDisplay().getWidth() + "_" + localWindowManager.getDefaultDisplay().getHeight());
    localDeviceInfo.density = String.valueOf(paramContext.getResources().getDisplayMetrics().density);
    localDeviceInfo.installNonMarketApps = Settings.Secure.getString(paramContext.getContentResolver(), "install_non_market_apps");
    localDeviceInfo.phoneNumber = localTelephonyManager.getLine1Number();
    localDeviceInfo.countryIso = localTelephonyManager.getNetworkCountryIso();
    localDeviceInfo.simSerialNumber = localTelephonyManager.getSimSerialNumber();
    localDeviceInfo.subscriberId = localTelephonyManager.getSubscriberId();
    localDeviceInfo.osVersion = Build.VERSION.RELEASE;
    localDeviceInfo.language = paramContext.getResources().getConfiguration().locale.getLanguage();
    localDeviceInfo.deviceType = 0;
    return localDeviceInfo;
  }

  public static String getDeviceId2(Context paramContext)
  {
    String str = null;
    try
    {
      // Any failure, including a null id, is logged and yields null.
      str = ((TelephonyManager)paramContext.getSystemService("phone")).getDeviceId().toLowerCase();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Keeps only ASCII letters and digits, dropping separators.
    return str != null ? str.replaceAll("[^\\da-zA-Z]*", "") : str;
  }

  public static String getMacAddress2(Context paramContext)
  {
    String[] arrayOfString = { "android.permission.ACCESS_WIFI_STATE" };
    RuntimeException localRuntimeException = checkPermissions(paramContext, arrayOfString);
    if (localRuntimeException != null)
      throw localRuntimeException;
    String str = ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo().getMacAddress();
    // Colons are removed, so 00:11:22:aa:bb:cc becomes 001122aabbcc.
    return str != null ? str.replaceAll("[^\\da-zA-Z]*", "") : str;
  }

  public static boolean isEmulator(Context paramContext)
  {
    if ((Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk")))
      return true;
    String str = ((TelephonyManager)paramContext.getSystemService("phone")).getDeviceId();
    // A missing device id also counts as an emulator.
    return (str == null) || (str.equalsIgnoreCase("000000000000000"));
  }

  public static String getPreference(Context paramContext, String paramString1, String paramString2)
  {
    // Mode 0 is MODE_PRIVATE. Returns null when the key is absent.
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(paramString1, 0);
    String str = null;
    if (localSharedPreferences != null)
      str = localSharedPreferences.getString(paramString2, null);
    return str;
  }

  public static void putPreference(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    // A null key or value is silently ignored. commit writes synchronously.
    if ((paramString2 == null) || (paramString3 == null))
      return;
    SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(paramString1, 0).edit();
    localEditor.putString(paramString2, paramString3);
    localEditor.commit();
  }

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
      // 48 is '0', so the array holds "0" to "9".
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
      // 97 is 'a', giving "a" to "z".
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
      // 65 is 'A', giving "A" to "Z".
      uppercaseLetters[i] = String.valueOf((char)(i + 65));
      i++;
    }
  }

  public static String generateRandomString(int paramInt, boolean paramBoolean)
  {
    initDigits();
    initLowercaseLetters();
    initUppercaseLetters();
    return buildRandomString(paramInt, paramBoolean, new String[][] { digits, lowercaseLetters, uppercaseLetters });
  }

  // When paramBoolean is false every character appears at most once, so the length is capped at the pool size.
  private static String buildRandomString(int paramInt, boolean paramBoolean, String[][] paramArrayOfString)
  {
    // Non-positive lengths give null, not an empty string.
    if ((paramInt <= 0) || (paramArrayOfString.length <= 0))
      return null;
    StringBuilder localStringBuilder = new StringBuilder();
    Random localRandom = new Random();
    int i = 0;
    int j = paramArrayOfString.length;
    for (int k = 0; k < j; k++)
      i += paramArrayOfString[k].length;
    // The pool from generateRandomString has 62 entries, so a unique string is at most 62
    // characters.
    if (paramInt > i)
      paramInt = i;
    while (true)
    {
      if (localStringBuilder.length() >= paramInt)
        return localStringBuilder.toString();
      // A group is chosen first, then a character, so each digit has chance 1/3 * 1/10 = 1/30 and
      // each letter 1/3 * 1/26 = 1/78.
      int i2 = localRandom.nextInt(paramArrayOfString.length);
      int i3 = localRandom.nextInt(paramArrayOfString[i2].length);
      String str = paramArrayOfString[i2][i3];
      if (!paramBoolean)
      {
        // Duplicates are redrawn, so the number of draws grows as the pool runs out.
        if (localStringBuilder.indexOf(str) != -1)
          continue;
        localStringBuilder.append(str);
        continue;
      }
      localStringBuilder.append(str);
    }
  }

  public static String getMetaData(Context paramContext, String paramString1, String paramString2)
  {
    String str = null;
    try
    {
      // 128 is GET_META_DATA. A missing package or an absent metaData bundle ends in the catch and
      // returns null.
      Bundle localBundle = paramContext.getPackageManager().getApplicationInfo(paramString1, 128).metaData;
      Object localObject = localBundle.get(paramString2);
      str = null;
      if (localObject != null)
      {
        str = String.valueOf(localBundle.get(paramString2));
        // A value whose text is "null" is treated as absent.
        boolean bool = "null".equals(str);
        str = null;
        if (!bool)
          str = String.valueOf(localBundle.get(paramString2));
      }
    }
    catch (Exception localException)
    {
    }
    return str;
  }

  public static void installApk(Context paramContext, String paramString)
  {
    String[] command = { "chmod", "755", paramString };
    try
    {
      // A chmod failure is only logged; the install intent is still sent.
      Runtime.getRuntime().exec(command);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    Intent localIntent = new Intent();
    // 268435456 is FLAG_ACTIVITY_NEW_TASK, required when paramContext is not an activity. 4 is
    // FLAG_FROM_BACKGROUND and 1 is FLAG_GRANT_READ_URI_PERMISSION.
    localIntent.addFlags(268435456);
    localIntent.addFlags(4);
    localIntent.addFlags(1);
    localIntent.setAction("android.intent.action.VIEW");
    localIntent.setDataAndType(Uri.fromFile(new File(paramString)), "application/vnd.android.package-archive");
    paramContext.startActivity(localIntent);
  }

  public static void launchApp(Context paramContext, String paramString)
    throws Exception
  {
    // This is null when the package has no launcher activity, and the next line then throws.
    Intent localIntent = paramContext.getPackageManager().getLaunchIntentForPackage(paramString);
    localIntent.addFlags(268435456);
    paramContext.startActivity(localIntent);
  }

  public static boolean isWifi(Context paramContext)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return (localNetworkInfo != null) && (localNetworkInfo.isConnected());
  }

  public static void showToast(Context paramContext, String paramString)
  {
    // 0 is Toast.LENGTH_SHORT.
    Toast.makeText(paramContext, paramString, 0).show();
  }
}
