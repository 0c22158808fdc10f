/*
 * Static helpers for UI and device work. They clean up EditText input and run a live character
 * counter, check the network, copy to the clipboard, provide an Html image getter for drawable
 * ids, and return the current year and the camera count. RetractKeyBoard calls toggleSoftInput to
 * close the keyboard. The public static flags at the top are mutable state that any class can read
 * or change.
 */
package garneRio.EduYunClient.support.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 工具类
 */
public class Utility {

    /**
     * Process-wide flags: because they are static, a value set by one screen stays visible to
     * every other screen until it is changed.
     */
    public static boolean CHECK,//是否选中状态
            PAGE,//是否进行点赞或评论页面
            PAGE_TYPE;//页面类别

    /**
     * 移除edittext的空格和回车
     *
     * @param editText 输入框
     */
    public static void wipe_BlankAndReturn(EditText editText) {
        MyTextUtils.wipe_Space(editText);
        MyTextUtils.wipe_NewlineSign(editText);
    }

    /**
     * 判断当前网络是否可用
     *
     * @param context 上下文
     * @return 网络已连接时返回true
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null ConnectivityManager counts as offline. Returns true only when an active network
        // exists, reports isConnected and is in state CONNECTED, so a network still connecting
        // gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 通过Html中的资源id获取本地图片，写ImageGetter接口
     *
     * @param context 上下文
     * @return ImageGetter
     */
    public static Html.ImageGetter ImageGetter(final Context context) {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The img src must be a decimal resource id; anything else makes Integer.parseInt
                // throw out of the getter.
                int id = Integer.parseInt(source);
                //根据id从资源文件中获取图片对象
                Drawable d = context.getResources().getDrawable(id);
                // A Drawable draws within its bounds, which start empty, so the intrinsic size is
                // applied here.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
        return imgGetter;
    }

    /**
     * 复制内容
     *
     * @param name    要复制的文本
     * @param context 上下文
     */
    public static void copy(String name, Context context) {//复制内容
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(null, name);//Label
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    /**
     * Caps the input at count characters through MyTextUtils, then sets tvhint to "length/count"
     * after each edit, for example "12/200". The hint is not set until the first change, and each
     * call adds another listener.
     */
    public static void textHintFormat(EditText txt, final TextView tvhint, final int count) {
        MyTextUtils.ensureInputLength(txt, count);
        txt.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                tvhint.setText(String.format(Locale.getDefault(), "%d/" + count, s.length()));
            }
        });
    }

    /**
     * Reads the year from a Calendar in the default time zone and returns it as text.
     */
    public static String getNowYear() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        return String.valueOf(c.get(Calendar.YEAR));
    }

    public static int getCameraNum() {
        return Camera.getNumberOfCameras();
    }

    //关闭软键盘
    public static void RetractKeyBoard(Context context) {
        // toggleSoftInput needs no window token, so any Context works; HIDE_NOT_ALWAYS is passed
        // as the hide flag.
        InputMethodManager manager = ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null) {
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
