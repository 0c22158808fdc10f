// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.sdk.model.NEDynamicLoadingConfig); not
// the SDK itself. How the player's libraries are loaded; the stand-in loads none.
package com.netease.neliveplayer.sdk.model;

public class NEDynamicLoadingConfig {
    /** Whether the 32-bit ARM libraries are the ones to load. */
    public boolean isArmeabiv7a;
}
