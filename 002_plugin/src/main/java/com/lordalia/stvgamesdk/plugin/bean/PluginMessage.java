/*
 * Reports the input kind to the game only when it changes, remembered in one static flag shared by
 * all callers.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import android.view.KeyEvent;

import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.core.SDKCore;

/**
 * Tells the game, through the SDKInterface that the SDK's launch registered, whether the player
 * uses a remote (keys) or touch, each time that changes.
 */
public class PluginMessage {
    /**
     * Null until the first report goes out, so the first report is always sent.
     */
    private static Boolean lastIsRemote;

    public static void pushDeviceTypeByKeyEvent(KeyEvent event) {
        onDeviceTypeMessage(true);
    }

    public static void onDeviceTypeMessage(boolean isRemote) {
        LaunchParameter parameter = SDKCore.getLaunchParameter();
        // While no interface is registered the flag is left unchanged, so the first report after
        // registration is still sent.
        if (parameter == null || parameter.getSdkInterface() == null || Boolean.valueOf(isRemote).equals(lastIsRemote)) {
            return;
        }
        lastIsRemote = isRemote;
        parameter.getSdkInterface().onPluginMessage("{\"type\":\"deviceType\",\"device\":\"" + (isRemote ? "remote" : "touch") + "\"}");
    }
}
