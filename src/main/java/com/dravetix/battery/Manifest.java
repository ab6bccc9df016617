/*
 * Holds the name of a custom permission as a string constant.
 */
package com.dravetix.battery;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.obnotix.battery.dccdsdds.openadsdk.permission.TT_PANGOLIN";
    }
}
