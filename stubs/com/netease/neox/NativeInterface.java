/*
 * Stand-in for the native engine's bridge. The engine is not rebuilt: each call only logs what
 * reached it (tag "NativeInterface"), so a run shows what the engine would have been told.
 */
package com.netease.neox;

import android.util.Log;

public class NativeInterface {
    private static final String TAG = "NativeInterface";

    public static void OnCustomCallback(String msg) {
        Log.i(TAG, "OnCustomCallback " + msg);
    }

    public static void NativeOnRegisterPushService(String regid) {
        Log.i(TAG, "NativeOnRegisterPushService " + regid);
    }
}
