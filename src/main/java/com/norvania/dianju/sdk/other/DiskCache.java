/*
 * Stores bitmaps and raw bytes as files in a cache directory, one file per URL, named after the
 * URL's last path segment. getInstance hands out one shared instance. setCachePath picks the
 * directory, preferring external storage and falling back to the app cache directory when given a
 * Context; getCachePath resolves it lazily on first use. Every write goes through createCacheFile,
 * which refuses when external storage has less than maxSizeBytes free or the file already exists.
 * loadBitmap touches a file after a successful decode and deletes it when decoding fails.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 本地图片存储
 *
 */
public class DiskCache {

    protected static String cacheDir = "tmp/cache";
    /**
     * Free bytes createCacheFile demands on external storage before any write: 10 * 1024 * 1024 =
     * 10,485,760.
     */
    protected static long maxSizeBytes = 10 * 1024 * 1024; //10M
    protected static long maxAgeMillis = 7 * 24 * 3600 * 1000; //一星期
    protected static double minFreeRatio = 0.4;
    /**
     * Resolved cache directory. It stays empty while no directory has been chosen, so getCachePath
     * retries on each call.
     */
    private String cachePath = "";

    private static DiskCache instance;
    private static final String SEPARATOR = File.separator;

    private DiskCache() {
    }

    public synchronized static DiskCache getInstance() {
        if (instance == null) {
            instance = new DiskCache();
        }
        return instance;
    }

    /**
     * Writes data unchanged to the URL's file. Nothing is written when createCacheFile refuses,
     * and errors are printed rather than thrown.
     */
    public void saveBytes(byte[] data, String url) {
        File f = createCacheFile(url);
        if (f == null) {
            return;
        }
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(f));
            os.write(data, 0, data.length);
            os.flush();
            Logger.logVerbose(this,"saveBitmap file:" + getFileName(url));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public Bitmap loadBitmap(String url) {
        String name = getFileName(url);
        if (name == null) {
            return null;
        }
        String fullName = getCachePath() + SEPARATOR + name;
        File f = new File(fullName);
        if (f.isFile()) {
            Bitmap b = BitmapFactory.decodeFile(fullName);
            if (b != null) {
                // Marks the file as recently used by setting its modification time to now.
                touch(fullName);
                return b;
            } else {
                // A file that fails to decode is deleted so a later save can write it again, since
                // createCacheFile never replaces an existing file.
                f.delete();
            }
        }
        return null;
    }

    public void saveBitmap(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File f = createCacheFile(url);
        if (f == null) {
            return;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(CompressFormat.PNG, 100, os);
            os.flush();
            Logger.logVerbose(this, "addBitmap file:" + getFileName(url));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private File createCacheFile(String url) {
        // getFreeSpace returns 0 without external storage, so no file is created then, even when
        // the cache path points to the app cache directory.
        if (DiskCache.maxSizeBytes > getFreeSpace()) {
            return null;
        }
        String name = getFileName(url);
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        String path = getCachePath();
        File f = new File(path + SEPARATOR + name);
        // An existing file is left as is and null is returned, so saves never overwrite.
        if (f.isFile()) {
            return null;
        } else {
            // Missing parent directories are created first so that createNewFile can succeed.
            if (!f.getParentFile().isDirectory()) {
                f.getParentFile().mkdirs();
            }
            try {
                f.createNewFile();
                return f;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    private void touch(String f) {
        File file = new File(f);
        file.setLastModified(System.currentTimeMillis());
    }

    private String getFileName(String url) {
        String s = null;
        if (!TextUtils.isEmpty(url)) {
            // Keeps the part after the last slash, trimmed: "a/b/c.png" gives "c.png". With no
            // slash, lastIndexOf is -1 and the whole string is kept. Distinct URLs ending in the
            // same segment share one file.
            s = url.substring(url.lastIndexOf("/") + 1, url.length()).trim();
        }
        return s;
    }

    private String getCachePath() {
        if (TextUtils.isEmpty(cachePath)) {
            // Without a Context, only external storage can be chosen.
            setCachePath((Context) null, DiskCache.cacheDir);
        }
        return cachePath;
    }

    void setCachePath(Context context, String cacheDir) {
        // A null cacheDir keeps the current relative directory. The field is static, so the change
        // applies to the shared instance.
        DiskCache.cacheDir = (cacheDir != null ? cacheDir : DiskCache.cacheDir);
        if (isSdCardMounted()) {
            File rootDir = Environment.getExternalStorageDirectory();
            File path = new File(rootDir.getAbsolutePath() + SEPARATOR + DiskCache.cacheDir);
            if (!path.isDirectory()) {
                path.mkdirs();
            }
            cachePath = path.getAbsolutePath();
        } else if (context != null) {
            // The app cache directory is used as is; cacheDir is ignored here.
            cachePath = context.getCacheDir().getAbsolutePath();
        } else {
            Logger.logWarning(this, "setCachePath no sdcard..");
        }
    }

    private long getFreeSpace() {
        if (!isSdCardMounted()) {
            return 0;
        }
        String path = Environment.getExternalStorageDirectory().toString();
        StatFs stat = new StatFs(path);
        // The block count is widened to long before multiplying: 1,000,000 blocks of 4,096 bytes
        // give 4,096,000,000, above the int limit.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
