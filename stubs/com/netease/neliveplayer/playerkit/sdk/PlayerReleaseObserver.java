// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.playerkit.sdk.PlayerReleaseObserver); not
// the SDK itself. Hears that a player has been released.
package com.netease.neliveplayer.playerkit.sdk;

public interface PlayerReleaseObserver {
    void onReceiver();
}
