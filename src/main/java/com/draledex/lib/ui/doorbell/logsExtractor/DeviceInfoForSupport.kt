/*
 * Takes a one-time snapshot of app and device details and renders it as plain text for support
 * reports. The init block fills every property from Build constants, the package manager and the
 * window manager, so the values stay fixed once the object exists. Both formatting methods emit
 * the same fields in the same order and differ only in label padding. The log variant feeds the
 * written log file and the email variant feeds a message body. Lookups that can fail fall back to
 * fixed values instead of throwing.
 */
package com.draledex.lib.ui.doorbell.logsExtractor

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import androidx.core.content.pm.PackageInfoCompat

internal class DeviceInfoForSupport(context: Context) {
    val appName: String
    val appVersion: String
    /**
     * Holds the full long version code from PackageInfoCompat, or 0 when the package lookup fails.
     */
    val appCodeVersion: Long
    val buildType: String
    val osVersion: String
    val apiLevel: Int
    val osName: String
    val device: String
    val model: String
    /**
     * Formatted as width "x" height, for example "1080x2340", or "0x0" when no default display is
     * available.
     */
    val resolution: String
    /**
     * Holds Build.PRODUCT and is printed under the PRODUCT label.
     */
    val protect: String
    val brand: String
    val manufacturer: String
    val cpu_abi: String
    val cpu_abi2: String
    val hardware: String

    init {
        // App name and build type are fixed literals, so they are reported as is whatever the
        // actual package or build variant.
        appName = "ecolems"
        // These helpers read only the context and Build, so calling them before the remaining
        // properties are assigned is fine.
        appVersion = this.getCurrentAppVersionName(context)
        appCodeVersion = this.getCurrentAppVersionCode(context)
        buildType = "release"
        osVersion = Build.VERSION.RELEASE
        apiLevel = Build.VERSION.SDK_INT
        osName = getOSName()
        device = Build.DEVICE
        model = Build.MODEL
        resolution = this.getResolution(context)
        protect = Build.PRODUCT
        brand = Build.BRAND
        manufacturer = Build.MANUFACTURER
        cpu_abi = Build.CPU_ABI
        cpu_abi2 = Build.CPU_ABI2
        hardware = Build.HARDWARE
    }


    /**
     * Builds one labelled line per field, each ending with separator, with labels padded so the
     * values line up in a monospaced log file.
     */
    fun getInfoFormattedLog(separator: String): String {
        val appNameStr = "App Name         : $appName$separator"
        val buildTypeStr = "App Build type   : $buildType$separator"
        val appVersionStr = "App version      : $appVersion$separator"
        val appCodeVersionStr = "App Code Version : $appCodeVersion$separator"
        val osVersionStr = "OS version       : $osVersion$separator"
        val apiLevelStr = "API level        : $apiLevel$separator"
        val osNameStr = "OS Name          : $osName$separator"
        val deviceStr = "DEVICE           : $device$separator"
        val modelStr = "MODEL            : $model$separator"
        val protectStr = "PRODUCT          : $protect$separator"
        val brandStr = "BRAND            : $brand$separator"
        val manufacturerStr = "MANUFACT         : $manufacturer$separator"
        val cpu_abiStr = "CPU_ABI          : $cpu_abi$separator"
        val cpu_abi2Str = "CPU_ABI2         : $cpu_abi2$separator"
        val hardwareStr = "HARDWARE         : $hardware$separator"
        val resolutionStr = "RESOLUTION       : $resolution$separator"

        // The separator is also added at the start, between the app block and the device block,
        // and at the end. With "\n" this gives a leading blank line, the four app lines, a blank
        // line, the twelve device lines and a trailing blank line.
        return (separator + appNameStr
                + buildTypeStr
                + appVersionStr + appCodeVersionStr + separator
                + osVersionStr
                + apiLevelStr
                + osNameStr
                + deviceStr
                + modelStr
                + protectStr
                + brandStr
                + manufacturerStr
                + cpu_abiStr
                + cpu_abi2Str
                + hardwareStr
                + resolutionStr
                + separator)
    }

    /**
     * Same fields, order and grouping as getInfoFormattedLog, but with different label padding,
     * used when the details go straight into an email body.
     */
    fun getInfoFormattedEmail(separator: String): String {
        val appNameStr = "App Name        : $appName$separator"
        val buildTypeStr = "App Build type : $buildType$separator"
        val appVersionStr = "App version     : $appVersion$separator"
        val appCodeVersionStr = "App Code Version : $appCodeVersion$separator"
        val osVersionStr = "OS version      : $osVersion$separator"
        val apiLevelStr = "API level          : $apiLevel$separator"
        val osNameStr = "OS Name        : $osName$separator"
        val deviceStr = "DEVICE            : $device$separator"
        val modelStr = "MODEL            : $model$separator"
        val protectStr = "PRODUCT       : $protect$separator"
        val brandStr = "BRAND            : $brand$separator"
        val manufacturerStr = "MANUFACT    : $manufacturer$separator"
        val cpu_abiStr = "CPU_ABI         : $cpu_abi$separator"
        val cpu_abi2Str = "CPU_ABI2       : $cpu_abi2$separator"
        val hardwareStr = "HARDWARE    : $hardware$separator"
        val resolutionStr = "RESOLUTION : $resolution$separator"

        return (separator + appNameStr + buildTypeStr + appVersionStr + appCodeVersionStr + separator
                + osVersionStr
                + apiLevelStr
                + osNameStr
                + deviceStr
                + modelStr
                + protectStr
                + brandStr
                + manufacturerStr
                + cpu_abiStr
                + cpu_abi2Str
                + hardwareStr
                + resolutionStr
                + separator)
    }

    private fun getOSName(): String {
        val fields = Build.VERSION_CODES::class.java.fields
        // Lazy, so the reflection over VERSION_CODES only runs when the table lookup is skipped.
        val codeName by lazy {
            fields.firstOrNull {
                // Picks the first primitive int constant whose value equals the running SDK level
                // and uses its field name, or "UNKNOWN" if none matches.
                it.type == Int::class.javaPrimitiveType && it.getInt(null) == Build.VERSION.SDK_INT
            }?.name ?: "UNKNOWN"
        }

        val list = arrayOf(
            "ANDROID BASE",
            "ANDROID BASE 1.1",
            "CUPCAKE",
            "DONUT",
            "ECLAIR",
            "ECLAIR_0_1",
            "ECLAIR_MR1",
            "FROYO",
            "GINGERBREAD",
            "GINGERBREAD_MR1",
            "HONEYCOMB",
            "HONEYCOMB_MR1",
            "HONEYCOMB_MR2",
            "ICE_CREAM_SANDWICH",
            "ICE_CREAM_SANDWICH_MR1",
            "JELLY_BEAN",
            "JELLY_BEAN_MR1",
            "JELLY_BEAN_MR2",
            "KITKAT",
            "KITKAT_WATCH",
            "LOLLIPOP",
            "LOLLIPOP_MR1",
            "MARSHMALLOW",
            "NOUGAT",
            "NOUGAT_MR1",
            "OREO",
            "OREO_MR1",
            "PIE",
            "Android 10"
        )
        // Known versions use the table above, newer ones fall back to the VERSION_CODES field name
        val index = Build.VERSION.SDK_INT - 1

        // The table covers SDK levels 1 to 29. SDK 28 gives index 27, "PIE", and SDK 29 gives
        // index 28, "Android 10". SDK 30 gives index 29, which goes to the reflected name, such as
        // "R".
        return if (index < 29) {
            list[index]
        } else {
            codeName
        }
    }

    /**
     * Reads the size of the default display through WindowManager.
     */
    private fun getResolution(context: Context): String {
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        // If there is no default display, the Point keeps its initial 0,0 and the result is "0x0".
        display?.getSize(size)

        val deviceWidth = size.x
        val deviceHeight = size.y

        return "" + deviceWidth + "x" + deviceHeight
    }

    private fun getCurrentAppVersionName(context: Context): String {
        val packageManager = context.packageManager
        // Returned unchanged when the package lookup throws NameNotFoundException.
        var version = "1.0.0"

        try {
            version = packageManager.getPackageInfo(context.packageName, 0).versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return version
    }

    private fun getCurrentAppVersionCode(context: Context): Long {
        val packageManager = context.packageManager
        var version = 0L

        try {
            // PackageInfoCompat returns the version code as a long on every API level, so no SDK
            // branch is needed here.
            version = PackageInfoCompat.getLongVersionCode(
                packageManager.getPackageInfo(
                    context.packageName,
                    0
                )
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return version
    }


}
