/*
 * Two compile-time switches: debug on, mocked data off.
 */
package com.tencent.open.business.base;

public class GlobalFlags {
    public static final boolean FLAG_DEBUG = true;

    public static final boolean FLAG_USE_MOCKED_DATA = false;

    public GlobalFlags() {
    }
}
