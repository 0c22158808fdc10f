/*
 * Callback delivering a single typed object together with an error message.
 */
package garneRio.EduYunClient.support.inf;

/**
 * 网络访问返回对象的回调方法
 * 
 */
public interface OnRequestObjectListener<T> {

	void onRequestObject(T t, String errormsg);
}
