/*
 * Plain static holders with no defaults besides 0 and null; Api puts mServerUrl in front of every
 * URL.
 */
package com.lordalia.stvgamesdk.plugin;

/**
 * What the SDK's launch hands the plugin: the app id, the channel and the server address.
 */
public class Launcher {
    public static int mAppId;
    public static String mChannel;
    public static String mServerUrl;
}
