package garneRio.EduYunClient.support.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * The waiting dialog of one load task. A screen keeps one per task id and shows the one of the
 * task it is running (see LoadUtil).
 */
public abstract class Loading extends android.app.Dialog {
    private final int taskId;

    public Loading(Context context, int taskId) {
        super(context);
        this.taskId = taskId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * What a screen that shows waiting dialogs offers: a task id picks the dialog, and only the task
     * that owns the visible dialog closes it.
     */
    public interface LoadUtil {
        /** Shows the dialog of task 0 and returns that id. */
        int showLoad();

        /** Shows the dialog of the task and returns the id used. */
        int showLoad(int loadTaskId);

        void dismissLoad();

        void dismissLoad(int loadTaskId);

        boolean isloading();

        boolean isloading(int loadTaskId);

        /** The task id of the visible dialog, -1 when none shows. */
        int getloadingTaskId();
    }
}
