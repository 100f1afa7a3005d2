/*
 * Constants holding the app's custom permission names, grouped in a nested permission class for
 * code that refers to them.
 */
package com.ixlalia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixlalia.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.ixlalia.permission.JPUSH_MESSAGE";
        public static final String ixlalia = "getui.permission.GetuiService.com.ixlalia";
    }

}
