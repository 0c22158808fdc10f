package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

/**
 * Pictures to upload (ctl_type 11): the same grid as ctl_type 10. The screen adds the pictures
 * taken or chosen to the form's enums, and they are uploaded on submit.
 */
public class OAFormHolder7 extends OAFormHolder6 {

    public OAFormHolder7(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
    }
}
