package me.jessyan.autosize.external;

/**
 * Stand-in for AndroidAutoSize's ExternalAdaptInfo (not served by any registry): how a third-party
 * activity is adapted.
 */
public class ExternalAdaptInfo {

    private final boolean isBaseOnWidth;
    private final float sizeInDp;

    public ExternalAdaptInfo(boolean isBaseOnWidth, float sizeInDp) {
        this.isBaseOnWidth = isBaseOnWidth;
        this.sizeInDp = sizeInDp;
    }
}
