// Stand-in for the Umeng share SDK (com.umeng.socialize.bean.SHARE_MEDIA); not the SDK itself. The
// platforms to share to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
