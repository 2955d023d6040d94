/*
 * Reports storage sizes for a filesystem path from StatFs block counts times block size,
 * converting to KB, MB or GB by integer division by powers of 1024. Total space is -1 when StatFs
 * fails. Available space always loses a 10 MB reserve, plus 190 MB more when withSecurity is true,
 * and is clamped at zero. isSufficientSpace tests raw available bytes against a 190 MB threshold,
 * while getFreeMemory and getTotalMemory read the data directory with no error handling.
 */
package com.draledex.lib.utils;

import android.os.Environment;
import android.os.StatFs;

import com.draledex.module_features_base.utils.MyLogs;

import java.io.File;

class SpaceUtils {
    /**
     * Reserve in MB subtracted from every figure returned by getAvailableSpaceInBytes.
     */
    private static final long BASE_LIMIT_SPACE_SECURITY_MB = 10;
    /**
     * Extra reserve applied only when withSecurity is true: 190 × 1,048,576 = 199,229,440 bytes.
     */
    private static final long LIMIT_SPACE_SECURITY_MB = 190;
    private static final long BIG_SPACE_SECURITY_FOR_DOWNLOAD_MB = 190;
    /**
     * The L suffix makes every unit product below long arithmetic.
     */
    private static final long SIZE_KB = 1024L;
    private static final long SIZE_MB = SIZE_KB * SIZE_KB;
    private static final long SIZE_GB = SIZE_KB * SIZE_KB * SIZE_KB;
    private static final long SIZE_LIMIT_SPACE_SECURITY_BYTES =  LIMIT_SPACE_SECURITY_MB * SIZE_MB;
    private static final long SIZE_LIMIT_SPACE_SECURITY_FOR_DOWNLOAD_BYTES =  BIG_SPACE_SECURITY_FOR_DOWNLOAD_MB * SIZE_MB;


    /**
     * Both factors are cast to long before multiplying, so large volumes do not overflow int; a
     * StatFs failure leaves -1.
     */
    private static long getTotalSpaceInBytes (File path) {
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(path.getPath());
            availableSpace = (long) stat.getBlockCount() * (long) stat.getBlockSize();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return availableSpace;
    }

    /**
     * Example: 500 MB available with withSecurity gives 500 − 10 − 190 = 300 MB, while 150 MB
     * gives −50, clamped to 0. A StatFs failure leaves −1, which the reserve pushes below zero, so
     * it also returns 0.
     */
    private static long getAvailableSpaceInBytes(File path, Boolean withSecurity) {
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(path.getPath());
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        availableSpace -= BASE_LIMIT_SPACE_SECURITY_MB * SIZE_MB;
        if (withSecurity) {
            availableSpace = availableSpace - SIZE_LIMIT_SPACE_SECURITY_BYTES ;
        }

        if(availableSpace < 0)
            availableSpace = 0;

        return availableSpace ;
    }

    /* Verify if an enough available space is found at the given path */
    public static boolean isSufficientSpace(File path) {
        // Uses raw available bytes without the 10 MB base reserve and needs strictly more than
        // 199,229,440; on failure available stays −1, so it returns false.
        long available = -1L;
        try {
            StatFs stat = new StatFs(path.getPath());
            available = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            MyLogs.e(e.toString());
            e.printStackTrace();
        }

        return available > SIZE_LIMIT_SPACE_SECURITY_FOR_DOWNLOAD_BYTES;
    }

    /**
     * Available is clamped at zero, so −1 comes only from an unreadable total. The 10 MB reserve
     * counts as busy: a 1,000 MB total with 400 MB raw free gives 1,000 − 390 = 610 MB.
     */
    public static long getBusySpaceInBytes (File path) {
        long totalSpace = getTotalSpaceInBytes(path);
        long availableSpace = getAvailableSpaceInBytes(path);
        return totalSpace != -1L && availableSpace != -1L? totalSpace - availableSpace : -1L;
    }

    /**
     * Integer division truncates toward zero, so a −1 total yields 0 here.
     */
    public static long getTotalSpaceInKB (File path) {
        long value = getTotalSpaceInBytes(path);
        return value/SIZE_KB;
    }

    public static long getTotalSpaceInMB (File path) {
        long value = getTotalSpaceInBytes(path);
        return value/SIZE_MB;
    }

    public static long getTotalSpaceInGB (File path) {
        long value = getTotalSpaceInBytes(path);
        return value/SIZE_GB;
    }

    /**
     * Applies the 10 MB reserve but not the 190 MB one.
     */
    private static long getAvailableSpaceInBytes(File path) {
        return getAvailableSpaceInBytes(path, false);
    }

    public static long getAvailableSpaceInKB(File path) {
        long value = getAvailableSpaceInBytes(path);
        return value/SIZE_KB;
    }

    public static long getAvailableSpaceInMB (File path) {
        long value = getAvailableSpaceInBytes(path);
        return value/SIZE_MB;
    }

    public static long getAvailableSpaceInGB (File path) {
        long value = getAvailableSpaceInBytes(path);
        return value/SIZE_GB;
    }

    /**
     * withSecurity is a Boolean, so passing null throws NullPointerException when it is unboxed.
     */
    public static long getAvailableSpaceInKB (File path, Boolean withSecurity) {
        long value = getAvailableSpaceInBytes(path, withSecurity);
        return value/SIZE_KB;
    }

    public static long getAvailableSpaceInMB (File path, Boolean withSecurity) {
        long value = getAvailableSpaceInBytes(path, withSecurity);
        return value/SIZE_MB;
    }

    public static long getAvailableSpaceInGB (File path, Boolean withSecurity) {
        long value = getAvailableSpaceInBytes(path, withSecurity);
        return value/SIZE_GB;
    }

    private static long getBusySpaceInKB (File path) {
        long value = getBusySpaceInBytes(path);
        return value/SIZE_KB;
    }

    public static long getBusySpaceInMB (File path) {
        long value = getBusySpaceInBytes(path);
        return value/SIZE_MB;
    }

    public static long getBusySpaceInGB (File path) {
        long value = getBusySpaceInBytes(path);
        return value/SIZE_GB;
    }

    @SuppressWarnings("deprecation")
    public static long getFreeMemory() {
        android.os.StatFs stat = new android.os.StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();

        return bytesAvailable;
    }

    @SuppressWarnings("deprecation")
    public static long getTotalMemory() {
        android.os.StatFs stat = new android.os.StatFs(Environment.getDataDirectory().getPath());
        long bytesTotal = (long) stat.getBlockSize() * stat.getBlockCount();

        return bytesTotal;
    }

}
