/*
 * Shows a student's contacts in a centered, cancelable dialog, or only a host message when there
 * are none. The caller gives an attendance type at construction and later calls showDialog with
 * the contacts. The list field is shared with PopuwindowAdapter, so refreshing it through
 * RecyclerUtil changes what the rows show. The adapter also holds this dialog so it can dismiss it
 * once a contact is used.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudentContacts;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.PopuwindowAdapter;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class AttMoveNewAttendanceDialog extends Dialog {
    /**
     * Passed by reference to the adapter in onCreate, so it is the adapter's backing list; being
     * final, the link cannot be broken by reassigning it.
     */
    private final List<AttMoveStudentContacts> contactsList = new ArrayList<>();
    private Activity context;
    private PopuwindowAdapter mAdapter;
    private int type;

    public AttMoveNewAttendanceDialog(Activity context, int type) {
        super(context, R.style.dialog_parent);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popuwindow_attendance_bg);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.moving_student_recycler);
        // The dialog itself is passed so that a row click can dismiss it.
        mAdapter = new PopuwindowAdapter(this, contactsList, context);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());

        final Window w = getWindow();
        if (w != null) {
            // Wrap-content size with vertical centering keeps the window only as large as its
            // list; the null check skips this when the dialog has no window.
            final WindowManager.LayoutParams attrs = w.getAttributes();
            attrs.gravity = Gravity.CENTER_VERTICAL;
            attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(attrs);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void showDialog(List<AttMoveStudentContacts> contacts) {
        // Null and empty lists are treated alike: the dialog is not opened and only a message is
        // raised.
        if (contacts == null || contacts.size() == 0) {
            int content;
            // Attendance type 9 picks the plain no-bind text; every other type gets the text
            // naming teacher or parent.
            if (type == 9) {
                content = R.string.tips_the_student_no_bind;
            } else {
                content = R.string.tips_the_student_no_bind_teacher_or_parent;
            }
            HostImpl.getHostInterface(context).showMessage(content);
        } else {
            // Dialog runs onCreate on the first show(), and that is where mAdapter is built, so
            // showing must come before the update; isShowing keeps repeat calls from showing it
            // again.
            if (!isShowing()) {
                super.show();
            }
            RecyclerUtil.updateRecycler(mAdapter, contactsList, contacts);
        }
    }
}
