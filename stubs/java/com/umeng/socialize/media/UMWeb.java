package com.umeng.socialize.media;

/**
 * Stand-in for UMeng share's UMWeb (vendor SDK, not served by any registry): a web page link.
 */
public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
        super(url);
    }
}
