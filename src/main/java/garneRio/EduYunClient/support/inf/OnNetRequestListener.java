package garneRio.EduYunClient.support.inf;

/**
 * 网络访问返回对象的回调方法: the result, or null on failure, with the message to show.
 */
public interface OnNetRequestListener<T> {
	void onRequest(T t, String msg);
}
