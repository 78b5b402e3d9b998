/*
 * Reads the CHANNEL entry from the application's manifest meta-data. Missing meta-data or a
 * missing key yields an empty string, and a non-string value is turned into text with toString.
 */
package com.melrevo.qingquvideo.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {

    /** The manifest's meta-data "CHANNEL". */
    @JvmStatic
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("CHANNEL")?.toString() ?: ""
    }
}
