/*
 * Holds fixed strings, numbers and an action enum in one place; nothing here computes or changes
 * at run time.
 */
package com.pelnenix.smartviewmirroring;

public class Constant {
    public static final String ACTION_PLAY = "PLAY";
    public static final String ACTION_STOP = "STOP";
    public static final String CHANNEL_ID = "CHANNEL_1";
    /**
     * MERCHANT_ID and LICENSE_KEY are null, so code that reads them must cope with null.
     */
    public static final String MERCHANT_ID = null;
    public static final String LICENSE_KEY = null;
    public static final String MY_TRACKER_ID = "0000000000000000000000";
    public static final int NATIVE_AD_HEIGHT_IN_SMALL_DEVICES = 60;
    public static final String AD_FREE = "removeads";

    public enum ACTION {
        PREV_ACTION,
        PLAY_ACTION,
        NEXT_ACTION,
        STARTFOREGROUND_ACTION,
        STOPFOREGROUND_ACTION
    }
}
