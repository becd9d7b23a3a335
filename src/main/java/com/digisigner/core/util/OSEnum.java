/*
 * Operating system values, with OTHER covering any system not named.
 */
package com.digisigner.core.util;

public enum OSEnum {
    WINDOWS, MAC_OS_X, LINUX, OTHER
}
