/*
 * Typed-object callback that also carries a flag object after the message.
 */
package garneRio.EduYunClient.support.inf;

/**
 * 网络访问返回对象的回调方法
 * 
 */
public interface OnRequestObjectListener2<T> {

	void onRequestObject2(T t, String errormsg, Object flag);
}
