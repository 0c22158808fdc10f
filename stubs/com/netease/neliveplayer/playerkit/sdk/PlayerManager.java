// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.playerkit.sdk.PlayerManager); not the SDK
// itself. A plain stand-in: initialising keeps the options, and no player is ever released, so
// a registered observer hears nothing.
package com.netease.neliveplayer.playerkit.sdk;

import android.content.Context;

import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;

public class PlayerManager {
    private static SDKOptions options;

    private PlayerManager() {
    }

    public static void init(Context context, SDKOptions sdkOptions) {
        options = sdkOptions;
    }

    public static void registerPlayerReceiver(Context context, PlayerReleaseObserver observer, boolean register) {
    }
}
