// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.playerkit.sdk.model.SDKOptions); not the
// SDK itself. Options of the player kit.
package com.netease.neliveplayer.playerkit.sdk.model;

import com.netease.neliveplayer.sdk.model.NEDynamicLoadingConfig;

public class SDKOptions {
    public NEDynamicLoadingConfig dynamicLoadingConfig;
}
