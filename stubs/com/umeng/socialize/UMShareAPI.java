// Stand-in for the Umeng share SDK (com.umeng.socialize.UMShareAPI); not the SDK itself. A plain
// stand-in: no share is ever in flight, so an activity result has nothing to finish.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
