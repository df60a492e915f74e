/*
 * Keeps permission name strings as constants, so other code can name them by field instead of
 * repeating the literals.
 */
package com.amazon.dp.fbcontacts;

public final class Manifest {
    public static final class permission {
        /**
         * These are compile-time constants, so Java inlines their values at each place they are
         * used.
         */
        public static final String changed = "com.amazon.dcp.sso.permission.AmazonAccountPropertyService.property.changed";
        public static final String AUTH_SDK = "com.amazon.identity.auth.device.perm.AUTH_SDK";
        public static final String CAN_CALL_MAP_INFORMATION_PROVIDER = "com.amazon.identity.permission.CAN_CALL_MAP_INFORMATION_PROVIDER";
    }
}
