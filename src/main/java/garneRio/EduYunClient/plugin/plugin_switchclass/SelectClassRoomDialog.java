/*
 * Shows a bottom-anchored dialog that lists strings in a RecyclerView and lets the user pick one.
 * The constructor stores the list and the currently chosen text. onCreate binds the views and
 * builds the inner adapter, which colors a row orange when its string equals that text. Clicking a
 * row replaces the chosen text, passes that row's list entry to the registered
 * onClassRoomClickListener and redraws every row so the highlight moves. The dialog stays open
 * until the close button is pressed. setTitle and refreshList use the views and adapter made in
 * onCreate, so they only work after the dialog has been created, for example by show.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

/**
 * 选择调换班级弹窗
 */

public class SelectClassRoomDialog extends Dialog implements View.OnClickListener{

    private TextView title;
    private ImageView close;
    private RecyclerView recyclerView;
    /**
     * Kept by reference from the caller; refreshList redraws from whatever the list holds at that
     * moment.
     */
    private List<String> list;

    private Context context;
    /**
     * The currently chosen entry. A row is highlighted when its string equals this value, and a
     * row click overwrites it.
     */
    private String text;

    private onClassRoomClickListener onClassRoomClickListener;
    private DialogAdapter dialogAdapter;

    public SelectClassRoomDialog(Context context, List<String> list, String text) {
        super(context, R.style.dialog_parent);
        this.list = list;
        this.context = context;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_classroom);
        title = findViewById(R.id.select_classroom_dialog_title);
        close = findViewById(R.id.select_classroom_dialog_close);
        recyclerView = findViewById(R.id.select_classroom_dialog_recyclerview);

        close.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        dialogAdapter = new DialogAdapter();
        recyclerView.setAdapter(dialogAdapter);

    }


    /**
     * 设置弹窗标题
     * @param title 标题名称
     */
    public void setTitle(String title){
        // title is assigned in onCreate, so calling this before the dialog is created has no view
        // to write to.
        this.title.setText(title);
    }

    /**
     * 刷新列表
     */
    public void refreshList(){
        dialogAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_classroom_dialog_close) {
            //点击关闭按钮
            dismiss();
        }

    }

    /**
     * 令弹窗显示在屏幕底部
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        // The sizes are set after super.show so the window already exists. The int cast truncates:
        // a 1920 by 1080 screen gives a height of 1536 and a width of 1026.
        attributes.height = (int) (ScreenlUtil.getScreenHeight(context)*0.8);
        attributes.width = (int) (ScreenlUtil.getScreenWidth(context)*0.95);
        getWindow().setAttributes(attributes);
    }




    class DialogViewHolder extends RecyclerView.ViewHolder{

        private TextView textView;

        DialogViewHolder(@NonNull View itemView) {
            super(itemView);

            textView=itemView.findViewById(R.id.item_chose_class);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updating text before notifyDataSetChanged lets onBindViewHolder turn the new
                    // row orange and the previous one black.
                    text= (String) textView.getText();
                    // A listener must be set before any row is clicked. It receives the list entry
                    // at the row's current layout position.
                    onClassRoomClickListener.setClassRoomData(list.get(getLayoutPosition()));
                    dialogAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    class DialogAdapter extends RecyclerView.Adapter<DialogViewHolder>{


        @NonNull
        @Override
        public DialogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View inflate = inflater.inflate(R.layout.item_choseclass, parent, false);
            return new DialogViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull DialogViewHolder holder, int position) {
            holder.textView.setText(list.get(position));
            // Both branches set a color because holders are recycled; a reused view would
            // otherwise keep the previous row's orange. Duplicate strings equal to text are all
            // highlighted.
            if (list.get(position).equals(text)){
                holder.textView.setTextColor(context.getResources().getColor(R.color.orange));
            }else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.blacktext));
            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * 点击事件监听
     */
    public void setOnClassRoomClickListener(onClassRoomClickListener listener){
        // Only one listener is held, so a later call replaces an earlier one.
        this.onClassRoomClickListener = listener;
    }

    /**
     * 选择班级点击事件
     */
    public interface onClassRoomClickListener{

        void setClassRoomData(String string);

    }

}
