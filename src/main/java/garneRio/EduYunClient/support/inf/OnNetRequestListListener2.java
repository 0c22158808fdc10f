/*
 * List-result callback whose second argument is a flag object, not an error code.
 */
package garneRio.EduYunClient.support.inf;

import java.util.List;

/**
 * 网络访问返回列表的回调方法
 * 
 */
public interface OnNetRequestListListener2<T> {

	void onNetRequestList2(List<T> d, Object flag, String errormsg);
}
