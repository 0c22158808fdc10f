/*
 * Callback delivering a boolean result together with an error message.
 */
package garneRio.EduYunClient.support.inf;

/**
 * 网络访问返回bool的回调方法
 * 
 */
public interface OnRequestBooleanListener {

	void onRequestBooleanResult(boolean b, String errormsg);
}
