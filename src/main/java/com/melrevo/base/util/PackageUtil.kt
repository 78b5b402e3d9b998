package com.melrevo.base.util

import android.content.Context

object PackageUtil {

    /** The versionName of the installed app, as the manifest gives it. */
    @JvmStatic
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
