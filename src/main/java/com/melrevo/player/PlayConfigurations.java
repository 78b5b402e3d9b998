package com.melrevo.player;

/** Per-launch play settings: whether videos may play over mobile data (asked once, cleared at each app start). */
public final class PlayConfigurations {
    private static boolean sAllow4G;

    public static void reset() {
        sAllow4G = false;
    }

    public static boolean isAllow4G() {
        return sAllow4G;
    }

    public static void setAllow4G(boolean allow4G) {
        sAllow4G = allow4G;
    }
}
