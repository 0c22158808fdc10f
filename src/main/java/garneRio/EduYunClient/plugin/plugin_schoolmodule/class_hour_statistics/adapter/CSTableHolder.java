/*
 * Base holder for every table row. setTable stores the row and then calls the checkBottom and
 * updateTableValue hooks, which do nothing here and are overridden to draw the row. It also
 * receives upload results as the OnRequestObjectListener.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailTable;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;

public abstract class CSTableHolder extends RecyclerView.ViewHolder implements OnRequestObjectListener<CSDetailTable> {
    public Context mContext;

    static final int INPUT_DECIMAL_COUNT = 2;

    public CSTableHolder(View itemView, boolean canEdit) {
        super(itemView);
        this.canEdit = canEdit;
        mContext = itemView.getContext().getApplicationContext();
    }

    public CSDetailTable table;
    //是否可编辑
    boolean canEdit;

    public void setTable(CSDetailTable table, boolean last) {
        this.table = table;
        checkBottom(last);
        updateTableValue();
    }

    public void checkBottom(boolean last) {

    }

    public void updateTableValue(){

    }

    @Override
    public void onRequestObject(CSDetailTable table, String msg) {
        // A null table shows no message. The identity check skips redrawing when this holder has
        // since been rebound to a different row, but the message is shown either way.
        if (table != null) {
            if (table == this.table) {
                updateTableValue();
            }
            EduYunClientApp.getInstance(mContext).showMessage(msg);
        }
    }
}
