/*
 * Base activity for the marking plugin's screens; its creation step only defers to BaseActivity.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.os.Bundle;

import garneRio.EduYunClient.ui.base.BaseActivity;

public class BaseMarkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
