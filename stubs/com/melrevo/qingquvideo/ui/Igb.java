// Stand-in for an obfuscated outside class that no registry serves: the splash calls it at start and on back.
package com.melrevo.qingquvideo.ui;

import android.app.Activity;
import android.content.Context;

public final class Igb {

    private Igb() {
    }

    /** Start-up hook of the outside service; nothing to prepare here. */
    public static void C(Context context) {
    }

    /** Back on the splash: leaves it. */
    public static void b(Activity activity) {
        activity.finish();
    }
}
