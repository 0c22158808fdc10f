/*
 * A centred dialog that lists a class's children in a RecyclerView and passes item taps on to a
 * caller-supplied listener. The adapter is built in onCreate, which Dialog runs on the first
 * show(), so childDiaLogAdapter stays null until then and reFreshList must not be called earlier.
 * show() sizes the window as a fraction of the screen after the base class has shown it. Taps go
 * from the adapter through an inner listener to whatever listener was set last.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter.ChildDiaLogAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.ClassChildInfo;

/**
 * 孩子选择器
 */

public class ChildDiaLog extends Dialog {
    private Context context;
    public List<ClassChildInfo>list;
    public ChildDiaLogAdapter childDiaLogAdapter;
    private RecyclerView recyclerView;
    private ChildDiaLogAdapter.OnClickItemListener listener;
    public ChildDiaLog(Context context, List<ClassChildInfo>list) {
        super(context, R.style.dialog_parent);
        this.list=list;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_childinfo_dialog);
        recyclerView=findViewById(R.id.child_dialog_recycle);
        // The adapter gets the dialog itself rather than the list field.
        childDiaLogAdapter=new ChildDiaLogAdapter(context,this);
        childDiaLogAdapter.setOnClickItemListener(new ChildDiaLogAdapter.OnClickItemListener() {
            @Override
            public void clickResult(ClassChildInfo data) {
                // The field is read at tap time, so setOnClickItemListener works whether it is
                // called before or after onCreate, and a null listener simply drops the tap.
                if (listener!=null){
                    listener.clickResult(data);
                }
            }
        });
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(childDiaLogAdapter);
    }

    @Override
    public void show() {
        super.show();
        //设置弹窗的属性和位置
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The attributes are read and written after super.show(), once the window is on screen, so
        // the size set here applies to the visible dialog. On a 1080x1920 display the dialog
        // becomes 1026 wide and 1152 high.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;//弹窗的位置（居中）
        params.height = (int) (dm.heightPixels * 0.60);//高度为屏幕的60%
        params.width = (int) (dm.widthPixels * 0.95);//宽度为屏幕的95%
        this.getWindow().setAttributes(params);
    }

    public void reFreshList(){
        // This rebinds the rows the adapter already reports but sends no insert or remove events,
        // so it suits changes in row content rather than in row count.
        childDiaLogAdapter.notifyItemRangeChanged(0,childDiaLogAdapter.getItemCount());
    }

    public void setOnClickItemListener(ChildDiaLogAdapter.OnClickItemListener onClickItemListener){
        this.listener=onClickItemListener;
    }
}
