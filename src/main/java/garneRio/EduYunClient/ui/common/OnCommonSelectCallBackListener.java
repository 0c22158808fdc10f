package garneRio.EduYunClient.ui.common;

/**
 * Told which item of a selection list (CommonSelectDialog, wheel dialogs) the user picked.
 */
public interface OnCommonSelectCallBackListener<T> {
    void onCommonSelect(T data, int position);
}
