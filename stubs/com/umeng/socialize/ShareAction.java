// Stand-in for Umeng's share SDK (com.umeng.socialize, not served by a registry): hands the link on
// to the system share sheet (ACTION_SEND with title and URL) and reports through the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, web.title);
            send.putExtra(Intent.EXTRA_TEXT, web.title + " " + web.url);
            activity.startActivity(Intent.createChooser(send, platform.name()));
            listener.onResult(platform);
        } catch (Exception e) {
            listener.onError(platform, e);
        }
    }
}
