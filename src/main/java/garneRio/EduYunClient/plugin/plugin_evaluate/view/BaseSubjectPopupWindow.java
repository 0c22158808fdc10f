/*
 * Full-width popup that lists either students with pictures or plain strings, chosen by which
 * constructor is used. Picking an item forwards it to the listener given to setOnClickItemListener
 * and dismisses the popup. Its height first fills the screen below the title bar and status bar.
 * On API 24 and above, showAsDropDown then resets the height to the space below the anchor. A
 * listener must be set before the user picks an item, because the relay calls it directly.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.view;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.StudentInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class BaseSubjectPopupWindow extends PopupWindow {
    private BaseTitleActivity context;
    private ImageView close;
    private RecyclerView recyclerView;
    public BaseSubjectPopupWindowAdapter baseSubjectPopupWindowAdapter;
    private List<StudentInfo> list;
    private List<String> stringList;
    private TextView title;
    private BaseSubjectPopupWindowAdapter.CallBackChildData callBackChildData;
    private boolean has_pic;
    private String text;

    /**
     * Student mode: with has_pic true, the adapter receives the StudentInfo list.
     */
    public BaseSubjectPopupWindow(BaseTitleActivity context, List<StudentInfo> list, boolean has_pic) {
        this.list = list;
        this.context = context;
        this.has_pic = has_pic;
        initView();
    }

    /**
     * String mode: has_pic keeps its default false, so initView builds the string adapter with the
     * extra text.
     */
    public BaseSubjectPopupWindow(BaseTitleActivity context, List<String> stringList, String text) {
        this.stringList = stringList;
        this.context = context;
        this.text = text;
        initView();
    }

    /**
     * Works only after construction, because the title view is looked up in initView.
     */
    public void setTitle(String string){
        title.setText(string);
    }

    private void initView() {
        // The constructors assign list, stringList, has_pic and text before calling this, because
        // the adapter choice below reads them.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_base_subject_popupwindow, null);
        setContentView(view);

        close = view.findViewById(R.id.close_pop);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = view.findViewById(R.id.child_list_recycler_pop);
        title = view.findViewById(R.id.pop_title);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        if (has_pic) {
            baseSubjectPopupWindowAdapter = new BaseSubjectPopupWindowAdapter(list, context);
        }else {
            baseSubjectPopupWindowAdapter = new BaseSubjectPopupWindowAdapter(context, stringList, text);
        }

        // Relays both kinds of pick to the outer listener and then closes. callBackChildData stays
        // null until setOnClickItemListener is called.
        baseSubjectPopupWindowAdapter.setCallBackChildData(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
            @Override
            public void ChildData(StudentInfo info) {
                callBackChildData.ChildData(info);
                dismiss();
            }

            @Override
            public void GetOtherData(String data) {
                callBackChildData.GetOtherData(data);
                dismiss();
            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(baseSubjectPopupWindowAdapter);

        setOutsideTouchable(true);
        // Leaves room for the activity title bar and the status bar. For example, a 1920 px screen
        // with a 144 px title and a 72 px status bar gives 1704.
        int screenHeight = ScreenlUtil.getScreenHeight(context) - context.getTitleHeight() - ScreenlUtil.getStatusBarHeight(context);
        setHeight(screenHeight);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so the window behind keeps key focus. Touches outside may still close the
        // popup, because setOutsideTouchable is true.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2FFFFFF")));//遮罩
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // On API 24 and above, the height becomes the display height minus the anchor's bottom
        // edge on screen. An anchor ending at 300 on a 1920 px display gives 1620.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void setAttachedInDecor(boolean enabled) {
        super.setAttachedInDecor(enabled);
    }

    @Override
    public void dismiss() {
        // Reached from the close button and after each item pick.
        super.dismiss();
    }

    /**
     * Must be called before an item is picked, since the relay in initView calls this listener
     * without a check.
     */
    public void setOnClickItemListener(BaseSubjectPopupWindowAdapter.CallBackChildData callBackChildData){
        this.callBackChildData = callBackChildData;
    }
}
