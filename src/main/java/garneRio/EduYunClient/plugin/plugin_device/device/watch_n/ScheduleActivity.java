/*
 * Shows one device's list of schedule entries and keeps it in step with the server over TCP. The
 * device arrives as an Intent extra, the list is fetched on start, and the shared scheduleDatas
 * list is the only source for the adapter. Each row's switch sends a status change, a long press
 * opens a delete/edit menu, and the title's right button switches between normal and batch-delete
 * mode, with ticked ids kept in selectedId. Adding and editing happen in ScheduleEditActivity,
 * whose returned ScheduleData is merged into the list in onActivityResult. ScheduleData parses
 * server JSON, builds request JSON and travels between screens as a Parcelable.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.util.WeekUtil;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 课程表
 */

public class ScheduleActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener
{
    /**
     * Upper bound on entries; add() refuses to open the editor once scheduleDatas holds this many,
     * so a list of 20 blocks a 21st.
     */
    final static private int MAX_NUMBER = 20;

    private ListView listView;
    private LinearLayout nodataLayout;
    private TextView addText;
    private ScheduleAdapter mAdapter;
    /**
     * Request codes that tell onActivityResult whether to append the returned entry or merge it
     * into an existing one.
     */
    private final static int REQUEST_CODE_ADD = 100;
    private final static int REQUEST_CODE_EDIT = 200;

    /**
     * Backing list for ScheduleAdapter; every network callback and activity result mutates it and
     * then refreshes the adapter.
     */
    private final List<ScheduleData> scheduleDatas = new ArrayList<>();

    DeviceData deviceData;
    /**
     * Background colour for highlighted rows, read from resources in init() and shared by batch
     * selection and the long-press menu.
     */
    int selectedColor;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        // The device extra is required: every request reads its imei, so without it the screen
        // closes at once.
        deviceData = getIntent().getParcelableExtra("device");
        if(deviceData == null)
        {
            showMessage("data null");
            finish();
            return;
        }

        init();

        // The loading indicator shown here is dismissed in the getSchedules callback, whether it
        // succeeds or fails.
        showLoad();
        getSchedules();
    }

    //检查列表位置，避免弹出的菜单被遮住
    private boolean checkPosForMenu(View listItem, int position)
    {
        // Reuses one array for both screen positions; index 1 holds the y coordinate.
        int[] locationList = new int[2];
        listView.getLocationOnScreen(locationList);
        int listTop = locationList[1];

        listItem.getLocationOnScreen(locationList);
        int itemTop = locationList[1];

        int height = TextPopupWindow.getWindowHeight(this);

        // Scrolls only when the gap between the list top and the item is smaller than the menu
        // height. Example: listTop 100, itemTop 150, height 200 gives a gap of 50, yOffset 150,
        // and the row moves down so its top sits 200 below the list top.
        if((itemTop - listTop) < height) {
            // Child views are indexed relative to the first visible row, so the adapter position
            // has to be shifted before getChildAt.
            View clickedView = listView.getChildAt(position - listView.getFirstVisiblePosition());
            if(clickedView != null)
            {
                int yOffset = height - itemTop + listTop;
                listView.setSelectionFromTop(listView.getPositionForView(clickedView), clickedView.getTop() + yOffset);
                return true;
            }
            return false;
        }
        return false;
    }

    TextPopupWindow textPop;
    View operateView;

    /**
     * The popup is built once and reused; the clicked entry is passed to show() and handed back to
     * onClickText, so one listener serves every row.
     */
    private void showTextPop(View view, Object object)
    {
        if (textPop == null)
        {
            textPop = new TextPopupWindow(ScheduleActivity.this, new String[]{getString(R.string.str_delete), getString(R.string.str_edit)}, new TextPopupWindow.OnClickTextListener()
            {
                @Override
                public void onClickText(int which, Object object)
                {
                    // Index 0 and 1 follow the order of the string array above: delete, then edit.
                    switch (which) {
                        case 0:
                            delSchedules((ScheduleData) object);
                            break;
                        case 1:
                            Intent intent = new Intent(ScheduleActivity.this, ScheduleEditActivity.class);
                            intent.putExtra("device", deviceData);
                            intent.putExtra("schedule", (ScheduleData) object);
                            startActivityForResult(intent, REQUEST_CODE_EDIT);
                            break;
                    }
                }
            });
            textPop.setOnDismissListener(this);
        }

        // Remembered so onDismiss can return this row to white once the menu closes.
        this.operateView = view;
        this.operateView.setBackgroundColor(selectedColor);
        textPop.show(view, object);
    }

    @Override
    public void onDismiss()
    {
        // Guards against a dismiss arriving before any row was highlighted.
        if(operateView != null)
            operateView.setBackgroundColor(Color.WHITE);
    }

    /***
     * 查询课程表
     */
    private void getSchedules()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("tel", BaseData.getInstance(this).tel);
            mHostInterface.startTcp(ScheduleActivity.this, 7, 88, jsonObject.toString(), new onTcpListener()
            {
                @Override
                public void onResult(Context context, TcpResult result)
                {
                    dismissLoad();

                    if(result.isSuccessed())
                    {
                        try
                        {
                            // Clearing before parsing makes a repeated fetch replace the list
                            // rather than append to it; a reply with no array leaves the list
                            // empty and refresh shows the empty panel.
                            scheduleDatas.clear();
                            JSONArray jsonArray = new JSONObject(result.getContent()).optJSONArray("CheduleList");
                            if(jsonArray != null)
                            {
                                for(int i = 0, size = jsonArray.length(); i < size; i++)
                                    scheduleDatas.add(new ScheduleData(jsonArray.getJSONObject(i)));
                            }
                            refresh();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                        showMessage(result.getContent());
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /***
     * 删除课程表
     */
    private void delSchedules(ScheduleData scheduleData)
    {
        // Wraps a single entry so the popup's delete and batch delete share one request path.
        List<String> ids = new ArrayList<>();
        ids.add(scheduleData.scheduleid);
        delSchedules(ids);
    }

    private void delSchedules(Collection<String> ids)
    {
        if(ids == null || ids.isEmpty())
            return;

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("tel", BaseData.getInstance(this).tel);

            // Joins the ids with commas and drops the trailing one, so ids a and b are sent as
            // "a,b".
            StringBuilder sb = new StringBuilder();
            for(String id: ids) {
                sb.append(id);
                sb.append(',');
            }

            if (!TextUtils.isEmpty(sb))
                sb.deleteCharAt(sb.length() - 1);

            jsonObject.put("scheduleid", sb.toString());
            showLoad();

            // The ids collection rides along as the result's extend value, so the callback knows
            // which entries to drop locally.
            mHostInterface.startTcp(ScheduleActivity.this, 7, 90, jsonObject.toString(), ids, new onTcpListener()
            {
                @Override
                public void onResult(Context context, TcpResult result)
                {
                    dismissLoad();

                    if(result.isSuccessed())
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // A retcode of 1 counts as success; otherwise retmsg is shown if
                            // present, else a generic failure toast.
                            if(jsonObject.optInt("retcode") == 1)
                            {
                                toastDeleteSuccess();

                                Collection<String> ids = (Collection<String>) result.getExtend();
                                // Stepping i back after each removal keeps the next element, which
                                // shifted into slot i, from being skipped.
                                for(int i = 0; i < scheduleDatas.size(); i++) {
                                    if(ids.contains(scheduleDatas.get(i).scheduleid)) {
                                        scheduleDatas.remove(i);
                                        i--;
                                    }
                                }
                                // Selection is cleared after success so ticked ids do not carry
                                // over to the remaining rows.
                                selectedId.clear();
                                refresh();
                            }
                            else if(jsonObject.isNull("retmsg"))
                            {
                                toastDeleteFail();
                            }
                            else
                            {
                                showMessage(jsonObject.getString("retmsg"));
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                        showMessage(result.getContent());
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the list and sets the surrounding controls: an empty list shows the no-data panel,
     * removes the right title button and forces batch mode off.
     */
    private void refresh()
    {
        mAdapter.notifyDataSetChanged();
        if(mAdapter.getCount() == 0)
        {
            addText.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
            removeRight();
            bEdit = false;
        }
        else
        {
            // The footer add link stays hidden while batch mode is on.
            addText.setVisibility(bEdit ? View.GONE : View.VISIBLE);
            nodataLayout.setVisibility(View.GONE);
            updateRigeht();
        }
    }

    /**
     * Ids ticked in batch mode; filled and emptied by row clicks, cleared on leaving batch mode
     * and after a successful delete.
     */
    final Set<String> selectedId = new HashSet<>();

    private void updateRigeht()
    {
        // In batch mode the right button acts as delete, otherwise it enters batch mode.
        if(bEdit)
            setTitleRight(getString(R.string.str_delete));
        else
            setTitleRight(R.string.str_batch_manage);
    }

    private void init()
    {
        selectedColor = getResources().getColor(R.color.device_watch_n_item_selected);

        listView = (ListView)findViewById(R.id.schedule_list);
        // Inflated with the list as parent but not attached, so its layout params come from the
        // ListView and addFooterView places it after the rows.
        View footView = LayoutInflater.from(this).inflate(R.layout.view_schedule_foot, listView, false);
        listView.addFooterView(footView);

        nodataLayout = (LinearLayout)findViewById(R.id.nodata_panner);
        // Both add controls route to onUnDoubleClick through this activity as the listener.
        findViewById(R.id.nodata_add).setOnClickListener(this);
        addText = (TextView)footView.findViewById(R.id.schedule_add_text);
        addText.setOnClickListener(this);

        mAdapter = new ScheduleAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle()
    {
        setTitleMiddle(R.string.str_timed_remind);
        setDefaultBack();
    }

    /**
     * True while batch-delete mode is active; getView, the row listeners and the title buttons all
     * branch on it.
     */
    boolean bEdit = false;

    @Override
    public void onClickLeft()
    {
        // In batch mode, back and the left title button only leave the mode and drop the
        // selection; otherwise they close the screen.
        if(bEdit) {
            bEdit = false;
            editupdate();
            selectedId.clear();
        }
        else
            finish();
    }

    @Override
    public void onBackPressed()
    {
        onClickLeft();
    }

    @Override
    public void onClickRight()
    {
        // The first press enters batch mode; a later press deletes the ticked ids and warns if
        // none are ticked.
        if(bEdit) {
            if(selectedId.size() == 0)
                showMessage(R.string.tips_please_at_least_select_one);
            else
                delSchedules(selectedId);
        }
        else {
            bEdit = true;
            editupdate();
        }
    }

    /**
     * Rebinds every row after a mode change so checkboxes, switches and backgrounds match bEdit.
     */
    private void editupdate()
    {
        addText.setVisibility(bEdit ? View.GONE : View.VISIBLE);
        updateRigeht();
        mAdapter.notifyDataSetChanged();
    }

    private void add()
    {
        if(scheduleDatas.size() >= MAX_NUMBER)
        {
            showMessage(getString(R.string.tips_set_max_count_remind, MAX_NUMBER));
            return;
        }

        Intent intent = new Intent(this, ScheduleEditActivity.class);
        intent.putExtra("device", deviceData);
        startActivityForResult(intent, REQUEST_CODE_ADD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or empty results are ignored, leaving the list untouched.
        if(resultCode != RESULT_OK || data == null)
            return;

        ScheduleData scheduleData = data.getParcelableExtra("schedule");
        switch(requestCode)
        {
            case REQUEST_CODE_ADD:
                // A new entry returned by the editor is appended as is; the count limit was
                // checked before the editor opened.
                scheduleDatas.add(scheduleData);
                refresh();
                break;
            case REQUEST_CODE_EDIT:
                // An edited entry is matched by scheduleid; with no id there is nothing to match,
                // so the result is dropped.
                if(TextUtils.isEmpty(scheduleData.scheduleid)) return;

                for(ScheduleData bean: scheduleDatas)
                {
                    if(scheduleData.scheduleid.equals(bean.scheduleid))
                    {
                        // copyParam leaves scheduleid alone, so the matched entry keeps its
                        // identity while taking the edited fields.
                        bean.copyParam(scheduleData);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUnDoubleClick(View v)
    {
        switch(v.getId())
        {
            case R.id.nodata_add:
            case R.id.schedule_add_text:
                add();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The row's ScheduleData is stored as the switch's tag in getView; a switch without a tag
        // is ignored.
        ScheduleData scheduleData = (ScheduleData) buttonView.getTag();
        if(scheduleData != null)
            editSchedule(scheduleData, isChecked);
    }

    /***
     * 编辑课程表
     */
    private void editSchedule(ScheduleData scheduleData, boolean isChecked)
    {
        try
        {
            // Builds the full entry payload and overrides status with the switch's new state,
            // leaving the local entry unchanged until the server agrees.
            JSONObject jsonObject = scheduleData.getJsonObject(this, deviceData);
            jsonObject.put("status", isChecked ? ScheduleData.STATUS_ON : ScheduleData.STATUS_OFF);
            showLoad();
            // The entry id is passed as the result's extend value so the callback can find the
            // entry again.
            mHostInterface.startTcp(ScheduleActivity.this, 7, 89, jsonObject.toString(), scheduleData.scheduleid, new onTcpListener()
            {
                @Override
                public void onResult(Context context, TcpResult result)
                {
                    dismissLoad();

                    if(result.isSuccessed())
                    {
                        String message;
                        try
                        {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            if(jsonObject.optInt("retcode") == 1)
                            {
                                toastSaveSuccess();

                                String scheduleId = (String) result.getExtend();
                                if(TextUtils.isEmpty(scheduleId))
                                    return;

                                for(ScheduleData bean: scheduleDatas) {
                                    if(scheduleId.equals(bean.scheduleid))
                                    {
                                        // On success the local status is flipped so the model
                                        // matches the switch the user already moved.
                                        bean.status = bean.status == ScheduleData.STATUS_OFF ? ScheduleData.STATUS_ON : ScheduleData.STATUS_OFF;
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                message = jsonObject.isNull("retmsg") ? getString(R.string.str_save_fail) : jsonObject.getString("retmsg");
                                showMessage(message);
                                // On failure the list is redrawn from the unchanged status, which
                                // moves the switch back.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        showMessage(result.getContent());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Formats time_HH_mm as 24-hour hours and minutes in the default locale for the row's time
     * label.
     */
    final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());

    class ScheduleAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return scheduleDatas.size();
        }

        @Override
        public ScheduleData getItem(int position)
        {
            return scheduleDatas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            View contentView;
            if(convertView == null)
            {
                holder = new ViewHolder();

                contentView = LayoutInflater.from(ScheduleActivity.this).inflate(R.layout.view_schedule_item, parent, false);
                holder.dividertop = contentView.findViewById(R.id.divider_top);
                holder.time = (TextView) contentView.findViewById(R.id.item_time_text);
                holder.week = (TextView) contentView.findViewById(R.id.item_week_text);
                holder.content = (TextView) contentView.findViewById(R.id.item_content_text);
                holder.switchB = (Switch) contentView.findViewById(R.id.item_switch_button);
                holder.icon = (ImageView) contentView.findViewById(R.id.item_select_icon);

                // The holder is stored as the row's tag; the click and long-click listeners below
                // read it back from the view to find the current position.
                contentView.setTag(holder);

                // Listeners are attached only when a row view is first inflated; because
                // holder.position is updated on every bind, they act on whichever entry the
                // recycled view now shows.
                contentView.setOnClickListener(new UnDoubleClickListener()
                {
                    @Override
                    public void onUnDoubleClick(View v)
                    {
                        ViewHolder tag = (ViewHolder) v.getTag();
                        if(tag != null)
                        {
                            ScheduleData scheduleData = getItem(tag.position);
                            // In batch mode a click toggles the id in selectedId and updates the
                            // checkbox and background in place without a full redraw.
                            if(bEdit)
                            {
                                if(selectedId.contains(scheduleData.scheduleid)) {
                                    selectedId.remove(scheduleData.scheduleid);
                                    tag.icon.setImageResource(R.drawable.checkbox_rect_60_off);
                                    v.setBackgroundColor(Color.WHITE);
                                }
                                else  {
                                    selectedId.add(scheduleData.scheduleid);
                                    tag.icon.setImageResource(R.drawable.checkbox_rect_60_on);
                                    v.setBackgroundColor(selectedColor);
                                }
                            }
                            else
                            {
                                Intent intent = new Intent(ScheduleActivity.this, ScheduleEditActivity.class);
                                intent.putExtra("device", deviceData);
                                intent.putExtra("schedule", scheduleData);
                                startActivityForResult(intent, REQUEST_CODE_EDIT);
                            }
                        }
                    }
                });

                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Long press is ignored in batch mode; returning true otherwise consumes
                        // the gesture so the normal click handler does not also run.
                        if(!bEdit)
                        {
                            ViewHolder tag = (ViewHolder) v.getTag();
                            if(tag != null)
                            {
                                ScheduleData scheduleData = getItem(tag.position);
                                // Scrolls the row down first when it sits too close to the list
                                // top for the menu to fit above it.
                                checkPosForMenu(v, tag.position);

                                // Posting defers the menu to a later pass of the message loop,
                                // after the scroll request above.
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTextPop(v, scheduleData);
                                    }
                                });

                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
                contentView = convertView;
            }
            // Updated on every bind so a recycled view's listeners point at the entry it now
            // shows.
            holder.position = position;

            // Only the first row shows the top divider.
            if(position == 0) {
                if(holder.dividertop.getVisibility() != View.VISIBLE)
                    holder.dividertop.setVisibility(View.VISIBLE);
            }
            else
            if(holder.dividertop.getVisibility() != View.GONE)
                holder.dividertop.setVisibility(View.GONE);

            ScheduleData scheduleData = getItem(position);
            // The checkbox is shown only in batch mode, ticked and highlighted when the entry's id
            // is in selectedId.
            if(bEdit)
            {
                if(holder.icon.getVisibility() != View.VISIBLE)
                    holder.icon.setVisibility(View.VISIBLE);

                if(selectedId.contains(scheduleData.scheduleid)) {
                    holder.icon.setImageResource(R.drawable.checkbox_rect_60_on);
                    contentView.setBackgroundColor(selectedColor);
                }
                else {
                    holder.icon.setImageResource(R.drawable.checkbox_rect_60_off);
                    contentView.setBackgroundColor(Color.WHITE);
                }
            }
            else {
                if(holder.icon.getVisibility() != View.GONE)
                    holder.icon.setVisibility(View.GONE);
                contentView.setBackgroundColor(Color.WHITE);
            }

            String weekStr = scheduleData.getWeekStr(ScheduleActivity.this);
            // A repeating entry's weekday text longer than 8 characters is split over two lines:
            // the first 8 characters, a line break in place of the character at index 8, then the
            // rest, so a 12-character text shows 8 and 3 characters.
            if(scheduleData.repeat != ScheduleData.NOT_REPEAT) {
                if(!TextUtils.isEmpty(weekStr) && weekStr.length() > 8) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(weekStr.substring(0, 8)).append('\n').append(weekStr.substring(9));
                    holder.week.setText(builder);
                }
                else
                    holder.week.setText(weekStr);
            }
            else {
                holder.week.setText(weekStr);
            }
            holder.time.setText(HH_mm.format(new Date(scheduleData.time_HH_mm)));

            // Tagging the switch lets onCheckedChanged find the entry without a position lookup.
            holder.switchB.setTag(scheduleData);

            if(bEdit)
            {
                if(holder.switchB.getVisibility() != View.GONE)
                    holder.switchB.setVisibility(View.GONE);
            }
            else
            {
                if(holder.switchB.getVisibility() != View.VISIBLE)
                    holder.switchB.setVisibility(View.VISIBLE);
                // The listener is removed before setChecked so binding a recycled row does not
                // fire onCheckedChanged and send a status request.
                holder.switchB.setOnCheckedChangeListener(null);
                holder.switchB.setChecked(scheduleData.status != ScheduleData.STATUS_OFF);
                holder.switchB.setOnCheckedChangeListener(ScheduleActivity.this);
            }

            holder.content.setText(scheduleData.content);

            return contentView;
        }
    }

    /**
     * Caches one row's child views and the adapter position it was last bound to.
     */
    class ViewHolder
    {
        int position;
        View dividertop;
        TextView time;
        TextView week;
        TextView content;
        ImageView icon;
        Switch switchB;
    }

    public static class ScheduleData implements Parcelable
    {
        /**
         * repeat is 0 for a one-off entry and non-zero for a repeating one; status uses 1 for on
         * and 0 for off.
         */
        final static int NOT_REPEAT = 0;

        final static int STATUS_ON = 1;
        final static int STATUS_OFF = 0;

        //不重复:0,重复:1
        public int repeat;
        //内容
        public String content;
        //具体到yyyy-MM-dd
        public long time_yyyy_MM_dd;
        //具体到HH_mm
        public long time_HH_mm;
        //周bit位，二进制字符串共8位
        public int week;
        //id
        public String scheduleid;
        //开关:打开，关闭
        public int status;

        /**
         * Defaults for a new entry: both times set to now, repeating, enabled, and week 254, which
         * is 11111110 in binary and is sent as the string "11111110".
         */
        public ScheduleData()
        {
            time_yyyy_MM_dd = time_HH_mm = System.currentTimeMillis();
            repeat = NOT_REPEAT + 1;
            week = 254;
            status = STATUS_ON;
        }

        public ScheduleData(JSONObject jsonObject)
        {
            // A missing repeat reads as 0, so such an entry is treated as one-off.
            repeat = jsonObject.optInt("repeat");
            if(!jsonObject.isNull("content"))
                content = jsonObject.optString("content");

            if(!jsonObject.isNull("time")) {
                Date date;
                // The parser depends on repeat: repeating entries carry a time-only string,
                // one-off entries a full date.
                if (repeat != NOT_REPEAT)
                    date = StringFormatUtil.parseTimeString(jsonObject.optString("time"));
                else
                    date = StringFormatUtil.getDate(jsonObject.optString("time"));
                // A time that is missing or cannot be parsed falls back to now for both fields.
                if (date == null) {
                    time_yyyy_MM_dd = time_HH_mm = System.currentTimeMillis();
                } else {
                    //重复等于0，具体日期
                    if(repeat == NOT_REPEAT)
                        time_yyyy_MM_dd = date.getTime();
                    else
                        time_yyyy_MM_dd = System.currentTimeMillis();
                    time_HH_mm = date.getTime();
                }
            }
            else
                time_yyyy_MM_dd = time_HH_mm = System.currentTimeMillis();

            if(!jsonObject.isNull("week"))
            {
                try {
                    // week arrives as a binary string, so "00000101" becomes 5; a malformed string
                    // sets 0, and a missing key leaves the int default of 0.
                    week = Integer.parseInt(jsonObject.optString("week"), 2);
                } catch(Exception e) {
                    week = 0;
                }
            }
            if(!jsonObject.isNull("scheduleid"))
                scheduleid = jsonObject.optString("scheduleid");
            // A missing status reads as 0, which equals STATUS_OFF.
            status = jsonObject.optInt("status");
        }

        /**
         * 转换为相关数据
         */
        public JSONObject getJsonObject(Context context, DeviceData deviceData) throws JSONException
        {
            JSONObject jsonObject = new JSONObject();
            // scheduleid and status are sent only for an entry that already has an id; a new entry
            // goes without them.
            if(!TextUtils.isEmpty(scheduleid)) {
                jsonObject.put("scheduleid", scheduleid);
                jsonObject.put("status", status);
            }
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("repeat", repeat);
            jsonObject.put("content", content);
            // Repeating entries send only the time of day; one-off entries send the date, a space,
            // then the time.
            if(repeat != NOT_REPEAT)
                jsonObject.put("time", StringFormatUtil.getTimeString(new Date(time_HH_mm)));
            else {
                String timeStr = MyDateUtils.formatDate(new Date(time_yyyy_MM_dd));
                timeStr += " " + StringFormatUtil.getTimeString(new Date(time_HH_mm));
                jsonObject.put("time", timeStr);
            }

            // Left-pads the binary form to eight characters, so week 5 becomes "00000101"; values
            // above 255 give a longer string untouched.
            String weekBits = java.lang.Integer.toBinaryString(week);
            while (weekBits.length() < 8)
                weekBits = "0" + weekBits;
            jsonObject.put("week", weekBits);

            jsonObject.put("tel", BaseData.getInstance(context).tel);

            return jsonObject;
        }

        /**
         * Repeating entries describe their weekdays from the week bits; one-off entries show their
         * date instead.
         */
        public String getWeekStr(Context context)
        {
            String weekStr;
            if(repeat != NOT_REPEAT) {
                weekStr = WeekUtil.parseWeekString(context, week);
            }
            else {
                weekStr = MyDateUtils.formatDate(new Date(time_yyyy_MM_dd));
            }
            return weekStr;
        }

        /**
         * Copies every field except scheduleid.
         */
        public void copyParam(ScheduleData scheduleData)
        {
            this.repeat = scheduleData.repeat;
            this.content = scheduleData.content;
            this.time_yyyy_MM_dd = scheduleData.time_yyyy_MM_dd;
            this.time_HH_mm = scheduleData.time_HH_mm;
            this.week = scheduleData.week;
            this.status = scheduleData.status;
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them, or values land in
         * the wrong fields.
         */
        private ScheduleData(Parcel in)
        {
            repeat = in.readInt();
            content = in.readString();
            time_yyyy_MM_dd = in.readLong();
            time_HH_mm = in.readLong();
            week = in.readInt();
            scheduleid = in.readString();
            status = in.readInt();
        }

        public static final Creator<ScheduleData> CREATOR = new Creator<ScheduleData>() {
            @Override
            public ScheduleData createFromParcel(Parcel in) {
                return new ScheduleData(in);
            }

            @Override
            public ScheduleData[] newArray(int size) {
                return new ScheduleData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(repeat);
            dest.writeString(content);
            dest.writeLong(time_yyyy_MM_dd);
            dest.writeLong(time_HH_mm);
            dest.writeInt(week);
            dest.writeString(scheduleid);
            dest.writeInt(status);
        }
    }
}
