/*
 * Fetches and lists the range entries of one growth record. showRange starts the screen with the
 * record as a parcelable extra, and onCreate closes it when that extra is absent. Otherwise it
 * sets up the list and sends one TCP request carrying the user's uid and the record id. The
 * reply's "list" array becomes RangeEntity rows sorted by grade and class name, which replace the
 * shown rows on the UI thread. Each row shows a text and, when present, a bracketed note, with the
 * text cut short so both fit the available width.
 */
package garneRio.EduYunClient.plugin.plugin_growth.range;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseRecyclerViewActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ClassNameSortUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

public class GrowthShowRangeActivity extends BaseRecyclerViewActivity {
    private RangeAdapter mAdapter;
    private GrowthData growthData;
    /**
     * Rows currently shown; they change only on the UI thread through RecyclerUtil.updateRecycler.
     */
    private final List<RangeEntity> rangeEntities = new ArrayList<>();

    public static void showRange(Activity activity, GrowthData growthData) {
        Intent intent = new Intent(activity, GrowthShowRangeActivity.class);
        if (growthData != null)
            intent.putExtra("IntentData", growthData);
        activity.startActivity(intent);
    }
    /**
     * Width in pixels shared by one row's text and note: the screen width less the spacing on both
     * sides, e.g. 1080 − 2 × 30 = 1020 when the spacing is 30 px.
     */
    private int mTextWidth;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        growthData = getIntent().getParcelableExtra("IntentData");
        if (growthData == null) {
            showMessage("data null");
            finish();
            return;
        }
        InitView();
        getRange();
    }

    private void InitView() {
        int recyclerSpacing=getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        mTextWidth=ScreenlUtil.getScreenWidth(this)-2*recyclerSpacing;
        setRecyclerPaddingVertical(recyclerSpacing);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new RangeAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        super.initTitle();
        setTitleMiddle(R.string.str_visible_range);
    }


    private void getRange() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("grow_up_id", growthData.id);
            showLoad();
            mHostInterface.startTcp(18, 28, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The callback does not assume it is on the main thread. On failure it
                    // dismisses loading through postDismissLoad and shows the reply content as the
                    // message, leaving the rows unchanged.
                    if (!result.isSuccessed()) {
                        postDismissLoad();
                        showMessage(result.getContent());
                        return;
                    }
                    final List<RangeEntity> list = new ArrayList<>();
                    // Only the JSONObject parse can throw here; if it does, the list stays empty
                    // and an empty result is still shown.
                    try {
                        JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                        if (array != null) {
                            int size = array.length();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    list.add(new RangeEntity(array.optJSONObject(i)));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final ClassNameSortUtils utils = ClassNameSortUtils.getInstance(GrowthShowRangeActivity.this);
                    // Sorting runs in the callback before switching threads, and entries are
                    // ordered only by their show text.
                    Collections.sort(list, new Comparator<RangeEntity>() {//排序
                        @Override
                        public int compare(RangeEntity rangeEntity, RangeEntity t1) {
                            return utils.compareGradeClassName(rangeEntity.show,t1.show);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoad();
                            RecyclerUtil.updateRecycler(mAdapter, rangeEntities, list);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the loading indicator directly when already on the main thread, otherwise posts
     * the dismissal there.
     */
    private void postDismissLoad(){
        if (Looper.myLooper()==Looper.getMainLooper())
            dismissLoad();
        else runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoad();
            }
        });
    }

    private class RangeAdapter extends RecyclerView.Adapter<RangeHolder> {

        @Override
        public RangeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RangeHolder(getLayoutInflater().inflate(R.layout.view_growth_show_range_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RangeHolder holder, int position) {
            // The divider separates a row from the one above, so the first row has none.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            RangeEntity entity = rangeEntities.get(position);
            // Without a note, the whole text is shown uncut.
            if (TextUtils.isEmpty(entity.qout)) {
                holder.text.setText(entity.show);
                holder.range.setText("");
            } else {
                String qoutShow = "(" + entity.qout + ")";
                holder.range.setText(qoutShow);
                if (!TextUtils.isEmpty(entity.show)) {
                    // The text may only use the width left after the bracketed note.
                    float qoutWidth = holder.range.getPaint().measureText(qoutShow);
                    float textWidth = mTextWidth - qoutWidth;
                    String cacheStr = String.valueOf(entity.show.charAt(0));
                    int length = entity.show.length();
                    TextPaint textPaint = holder.text.getPaint();
                    int index = 1;
                    // Grows cacheStr one character at a time and stops as soon as it is already
                    // wider than the allowed width, so an early stop leaves the first prefix that
                    // is too wide.
                    while (index < length) {
                        if (textPaint.measureText(cacheStr) > textWidth)
                            break;
                        cacheStr += entity.show.charAt(index);
                        index++;
                    }
                    // Cuts when characters were left out or the full text is still too wide: two
                    // characters are dropped if more than three remain, then "..." is added. For
                    // show "ABCDEFG", if "ABCD" is the first prefix that is too wide, the loop
                    // stops with index 4 and the row shows "AB...".
                    if (index<length || textPaint.measureText(cacheStr) > textWidth){
                        int cacheLength=cacheStr.length();
                        if (cacheLength>3){
                            cacheLength-=2;//减少两个
                            cacheStr=cacheStr.substring(0,cacheLength);//超出了，就切割字符
                        }
                        cacheStr+="...";
                    }
                    holder.text.setText(cacheStr);
                } else
                    holder.text.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return rangeEntities.size();
        }

    }

    /**
     * Holds the text, note and divider views of one row.
     */
    static class RangeHolder extends RecyclerView.ViewHolder {
        TextView text, range;
        View divider;

        RangeHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.range_item_text);
            range = (TextView) itemView.findViewById(R.id.range_item_text_range);
            divider = itemView.findViewById(R.id.range_item_divider);
        }
    }

    /**
     * One entry of the reply; optString returns an empty string for a missing key, so both fields
     * are non-null.
     */
    static class RangeEntity {
        String show, qout;

        RangeEntity(JSONObject json) {
            show = json.optString("show");
            qout = json.optString("qout");
        }
    }
}
