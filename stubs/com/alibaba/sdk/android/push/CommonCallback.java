// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push.CommonCallback); not the SDK
// itself. Hears how a push call went.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
