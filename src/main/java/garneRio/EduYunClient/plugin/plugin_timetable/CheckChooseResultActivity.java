package garneRio.EduYunClient.plugin.plugin_timetable;

import garneRio.EduYunClient.R;

/**
 * Read-only view of a finished course choice (status 2): the same groups and marks as the
 * pre-choice view, under the result title.
 */
public class CheckChooseResultActivity extends PreChooseCourseActivity {
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_view_result);
        setDefaultBack();
    }
}
