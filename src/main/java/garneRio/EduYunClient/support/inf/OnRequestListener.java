/*
 * Callback for a boolean result plus message, the same shape as OnRequestBooleanListener.
 */
package garneRio.EduYunClient.support.inf;

public interface OnRequestListener {
    void onResult(boolean b, String errormsg);
}
