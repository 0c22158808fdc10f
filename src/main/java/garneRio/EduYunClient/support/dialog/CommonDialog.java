/*
 * Declares a chained builder for a general-purpose dialog whose concrete class is supplied by the
 * host through HostImpl. Every setter returns the dialog, so calls chain until one of the show
 * methods displays it. The show methods cover the close, confirm, affirm, check box and
 * message-type layouts.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import garneRio.EduYunClient.support.impl.HostImpl;

public abstract class CommonDialog {

	/**
	 * Returns whatever dialog implementation the host interface for this activity provides from
	 * getCommonDialog.
	 */
	public static CommonDialog Build(Activity activity) {
		return HostImpl.getHostInterface(activity).getCommonDialog(activity);
	}

	public abstract CommonDialog setTitle(CharSequence title);

	public abstract CommonDialog setTitle(boolean show);
	
	public abstract CommonDialog setConfirm(View.OnClickListener listener);

	public abstract CommonDialog setConfirm(CharSequence text,View.OnClickListener listener);

	public abstract CommonDialog setClose(View.OnClickListener listener);

	public abstract CommonDialog setClose(CharSequence text,View.OnClickListener listener);

	public abstract CommonDialog setCancel(View.OnClickListener listener);

	public abstract CommonDialog setCancel(CharSequence text,View.OnClickListener listener);


	public abstract CommonDialog setMessage(CharSequence msg);

	public abstract CommonDialog setMessageMultiplied(float rate);

	public abstract CommonDialog setDismissListener(DialogInterface.OnDismissListener listener);

	public abstract CommonDialog setCheckBox(View.OnClickListener listener);

	public abstract CommonDialog setSystemMsg(View.OnClickListener listener);

	public abstract CommonDialog setSelfMsg(View.OnClickListener listener);

	public abstract void showclose();

	public abstract void showconfirm();

	public abstract void showaffirm();

	public abstract void showCheckBox();

	public abstract void showChooseMsgType();
}
