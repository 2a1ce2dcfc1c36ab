/*
 * The user's gifts as parsed by Gson: a flag and a list of gifts, each with a name and a redeem
 * code. Gson fills private fields by name, so renaming one breaks parsing.
 */
package com.lordalia.stvgamesdk.plugin.giftmoudle.model;

import java.util.List;

public class MyGiftPackageBean {
    private int flag;
    private List<IntegGiftListBean> integGiftList;

    public int getFlag() {
        return flag;
    }

    public List<IntegGiftListBean> getIntegGiftList() {
        return integGiftList;
    }

    public static class IntegGiftListBean {
        private String giftName;
        private String giftCode;

        public String getGiftName() {
            return giftName;
        }

        public String getGiftCode() {
            return giftCode;
        }
    }
}
