/*
 * One gift package as parsed by Gson, which fills the private fields by matching them to JSON
 * keys.
 */
package com.lordalia.stvgamesdk.plugin.giftmoudle.model;

public class GiftPackageBean {
    private String giftName;
    private String giftContent;

    public String getGiftName() {
        return giftName;
    }

    public String getGiftContent() {
        return giftContent;
    }
}
