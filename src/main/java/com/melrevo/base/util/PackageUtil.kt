/*
 * Reads this app's own version name from the package manager, giving "" when it has none.
 */
package com.melrevo.base.util

import android.content.Context

object PackageUtil {

    @JvmStatic
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
