package com.lorranix.android.bhh;

public final class Manifest {

    /**
     * The permission strings carry the pruct package prefix, not this class's bhh package.
     */
    public static final class permission {
        /**
         * Used for permission to register for push notifications.
         */
        public static final String C2D_MESSAGE = "com.lorranix.android.pruct.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.lorranix.android.pruct.permission.MAPS_RECEIVE";
    }
}
