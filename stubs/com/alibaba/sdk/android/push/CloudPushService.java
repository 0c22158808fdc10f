// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push.CloudPushService); not the SDK
// itself. Binds this device to an alias so pushes can be addressed to the user.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    void addAlias(String alias, CommonCallback callback);

    /** A null alias removes every alias of this device. */
    void removeAlias(String alias, CommonCallback callback);
}
