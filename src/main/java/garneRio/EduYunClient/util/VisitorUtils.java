/*
 * Detects visitor (guest) accounts, which count only when EduYunClientApp.isGlobaltech() is true,
 * and for such users shows a dialog whose confirm button opens LoginActivity.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.login.LoginActivity;

/**
 * 游客判断工具类
 */
public class VisitorUtils {
	/**
	 * 游客才判断。非游客直接返回false<br>
	 *     用户为游客，弹出去登录提示。如果用户不是游客，则不提示
	 * @return 是游客，弹出去登录提示
	 */
	public static boolean isVisitorTips(final Activity activity){
		// Returns true once the dialog is shown so the caller can stop its action; non-visitors
		// get false and see no dialog.
		if (isVisitor(activity)) {
			CommonDialog.Build(activity).setMessage(activity.getString(R.string.tips_visitor_login))
					.setConfirm(activity.getString(R.string.str_go_login), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
			}).showconfirm();
			return true;
		}
		return false;
	}

	/**判断用户是否为游客
	 * @return 是游客，true
	 */
	public static boolean isVisitor(Context context){
		// Both conditions must hold, so when isGlobaltech is false every user counts as a
		// non-visitor.
		return EduYunClientApp.isGlobaltech() && BaseData.getInstance(context).isVisitor();
	}
}
