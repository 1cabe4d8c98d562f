package com.umeng.socialize.media;

/**
 * Stand-in for UMeng share's UMMin (vendor SDK, not served by any registry): a WeChat mini-program page
 * (url is the fallback web page for old WeChat versions).
 */
public class UMMin extends BaseMediaObject {

    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
