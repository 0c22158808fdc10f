package garneRio.EduYunClient.ui.common;

/**
 * A selection listener that also says which items are marked as selected.
 */
public interface OnCommonSelectCallBackExListener1<T> extends OnCommonSelectCallBackListener<T> {
    boolean isItemSelect(T data);
}
