// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.Observer); not the SDK itself. Hears events
// of one kind.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
