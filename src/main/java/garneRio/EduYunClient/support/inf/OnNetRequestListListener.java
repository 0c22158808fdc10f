/*
 * Callback delivering a list result together with an error code and message.
 */
package garneRio.EduYunClient.support.inf;

import java.util.List;

/**
 * 网络访问返回列表的回调方法
 * 
 */
public interface OnNetRequestListListener<T> {

	void onNetRequestList(List<T> d, int errorcode, String errormsg);
}
