package com.umeng.socialize.bean;

/**
 * Stand-in for UMeng share's SHARE_MEDIA (vendor SDK, not served by any registry): the share platforms the app
 * names, with the package of the app each one shares through and its name on the share board.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", "微信"),
    WEIXIN_CIRCLE("com.tencent.mm", "朋友圈");

    private final String packageName;
    private final String showWord;

    SHARE_MEDIA(String packageName, String showWord) {
        this.packageName = packageName;
        this.showWord = showWord;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getShowWord() {
        return showWord;
    }
}
