// Stand-in for Umeng's share SDK (com.umeng.socialize, not served by a registry): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ
}
