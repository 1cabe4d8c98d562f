package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for UMeng share's ShareAction (vendor SDK, not served by any registry). share() hands the media to the
 * platform's app: if that app (WeChat) is not installed the listener gets onError, as the real SDK reports;
 * otherwise the share is kept ({@link #getShared()}) and the listener gets onResult. open() shows the share board
 * with the display list; picking a platform shares to it, dismissing it gives onCancel. Each share asked for is
 * printed ("[umeng] share to ...").
 */
public class ShareAction {

    private static final List<ShareAction> SHARED = new ArrayList<>();

    private final Activity activity;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** Every completed share, oldest first. */
    public static synchronized List<ShareAction> getShared() {
        return new ArrayList<>(SHARED);
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseMediaObject getMedia() {
        return media;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public void share() {
        System.out.println("[umeng] share to " + (platform == null ? null : platform.getShowWord()) + ": "
                + (media == null ? null : media.getTitle() + " " + media.toUrl()));
        if (listener != null) {
            listener.onStart(platform);
        }
        if (!installed(platform)) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException("没有安装应用: " + platform.getShowWord()));
            }
            return;
        }
        synchronized (ShareAction.class) {
            SHARED.add(this);
        }
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        platform = displayList[which];
                        share();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel(platform);
                        }
                    }
                })
                .show();
    }

    private boolean installed(SHARE_MEDIA media) {
        try {
            activity.getPackageManager().getPackageInfo(media.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
