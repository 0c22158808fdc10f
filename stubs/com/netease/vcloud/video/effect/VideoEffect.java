// Stand-in for the NetEase video effect SDK (com.netease.vcloud.video.effect.VideoEffect); not the
// SDK itself. The camera filters a capture can use.
package com.netease.vcloud.video.effect;

public class VideoEffect {
    public enum FilterType {
        none, clean, nature, calm
    }
}
