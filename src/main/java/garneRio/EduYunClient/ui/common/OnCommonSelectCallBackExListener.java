package garneRio.EduYunClient.ui.common;

/**
 * A selection listener that also gives the text shown for each item.
 */
public interface OnCommonSelectCallBackExListener<T> extends OnCommonSelectCallBackListener<T> {
    String getShowName(T data);
}
