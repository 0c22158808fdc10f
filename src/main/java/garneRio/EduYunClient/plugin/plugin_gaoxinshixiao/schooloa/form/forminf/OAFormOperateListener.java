/*
 * Callbacks from form rows to the screen that hosts them. Each request carries the form and the
 * row's position, so the screen can write the choice into that form and refresh that row.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.forminf;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;

/**
 * What a form row asks its screen to do: pick a value, a picture, a recording or a file.
 */
public interface OAFormOperateListener {
    void onOAFormSelectDate(OAForm form, int position, boolean is_mutl_chose);

    void onOAFormSelectDateTime(OAForm form, int position);

    void onOAFormSelectParam(OAForm form, int position);

    void onOAFormSelectPicture(OAForm form, int position);

    /**
     * pictureIndex is the tapped picture within the field's grid, which is separate from the row
     * position.
     */
    void onOAFormClickPicture(OAForm form, int formPosition, int pictureIndex);

    void onOAFormClickRecording(OAForm form, int position);

    void onOAFormPlayAudio(String file, int position);

    /**
     * Answered at once; a row calls this while binding to label its play control.
     */
    boolean onOAFormIsAudioPlay(String file);

    void onOAFormSelectFujian(OAForm form, int position);

    void onOAFormSelectClass(OAForm form, int position, OASelectSDEnumUtils utils);

    void onOAFormSelectTeacher(OAForm form, int position, OASelectSDEnumUtils utils);

    void onOAFormSelectSubject(OAForm form, int position, OASelectSDEnumUtils utils);
}
