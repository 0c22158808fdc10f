// Stand-in for the Baidu panorama SDK (com.baidu.lbsapi.MKGeneralListener); not the SDK itself.
// Hears the SDK's permission check.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int state);
}
