/*
 * The Gson-parsed answer to the download URL request: a flag and a nested object holding the URL.
 * Field names must match the JSON keys.
 */
package com.lordalia.stvgamesdk.plugin.giftmoudle.model;

public class RequestDownloadBean {
    private int flag;
    private DownloadDetailBean downloadDetail;

    public int getFlag() {
        return flag;
    }

    public DownloadDetailBean getDownloadDetail() {
        return downloadDetail;
    }

    public static class DownloadDetailBean {
        private String downloadUrl;

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
