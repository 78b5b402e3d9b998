package com.melrevo.qingquvideo.user;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow: only a literal IPv4 or IPv6 address is numeric (Robolectric's own takes any resolvable host). */
@Implements(InetAddresses.class)
public class ShadowNumericAddress {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
