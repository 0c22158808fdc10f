/*
 * Screen for editing a watch's three phone lists (family, emergency "exigent", and care
 * "stmonitor"), loaded from and saved to the server over TCP. getData fills familyTels,
 * exigentTels and careTels from the reply, and each update method rebuilds the matching
 * LinearLayout from its list through a view cache. Rows and the editor screen pass a packed int
 * with a list-type bit and a position, and onActivityResult decodes it to edit or append an entry.
 * Every add, edit, delete or remark change sets bChanged, so leaving asks whether to save. The
 * screen also keeps each list's count header pinned at the top while that list scrolls.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.id.IdentityTextView;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Listens for global layout and scroll changes to reposition the pinned count headers, and for
 * popup dismissal to clear a row's highlight.
 */
public class TelSetNActivity extends BaseTitleActivity implements ViewTreeObserver.OnGlobalLayoutListener, MScrollView.onScrollChangeListener, PopupWindow.OnDismissListener {
    private static final int REQUEST_CODE_TEL = 100;
    private static final int REQUEST_CODE_IDENTITY = 200;
    /**
     * Caps on list sizes, checked before the add screen opens and shown as the denominator in the
     * "n/max" count text.
     */
    private static final int FAMILY_TEL_NUM = 20;
    private static final int EXIGENT_TEL_NUM = 5;
    private static final int CARE_TEL_NUM = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init runs before the device check, so the lists are still empty and the three update
        // calls only set each count to 0.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_n);
        init();
        // The device comes from the launching intent. Without it there is no imei to query, so the
        // screen closes at once.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        getData();
    }

    /**
     * Wires views and add buttons, then draws the empty lists so every count header has text
     * before the server data arrives.
     */
    private void init() {
        operateColro = getResources().getColor(R.color.device_watch_n_item_selected);
        scrollView = findViewById(R.id.tel_scrollview);
        // The first layout pass gives checkNumLayoutPos real widths and heights to cache.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scrollView.setOnScrollChangeListener(this);
        familyNum = findViewById(R.id.family_tel_num);
        exigentNum = findViewById(R.id.exigent_tel_num);
        careNum = findViewById(R.id.care_tel_num);
        familyListLayout = findViewById(R.id.family_tel_list_layout);
        familyNumLayout = findViewById(R.id.family_tel_num_layout);
        exigentListLayout = findViewById(R.id.exigent_tel_list_layout);
        exigentNumLayout = findViewById(R.id.exigent_tel_num_layout);
        careListLayout = findViewById(R.id.care_tel_list_layout);
        careNumLayout = findViewById(R.id.care_tel_num_layout);
        findViewById(R.id.family_tel_add_text).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.exigent_tel_add_text).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.care_tel_add_text).setOnClickListener(mUnDoubleClickListener);
        updateFamily();
        updateExigent();
        updateCare();
    }

    @Override
    public void onGlobalLayout() {
        checkNumLayoutPos();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        checkNumLayoutPos();
    }

    private void updateFamily() {
        update(FAMILY_INDEX_TYPE, familyListLayout, familyTels);
        familyNum.setText("" + familyTels.size() + '/' + FAMILY_TEL_NUM);
    }

    private void updateExigent() {
        update(EXIGENT_INDEX_TYPE, exigentListLayout, exigentTels);
        exigentNum.setText("" + exigentTels.size() + '/' + EXIGENT_TEL_NUM);
    }

    private void updateCare() {
        update(CARE_INDEX_TYPE, careListLayout, careTels);
        careNum.setText("" + careTels.size() + '/' + CARE_TEL_NUM);
    }

    /**
     * Syncs listLayout's children with tels, reusing rows rather than rebuilding them. The first
     * min(size, childCount) rows are rebound in place. Spare rows go to the cache, and missing
     * ones come from getView. For example, 3 rows and 5 entries rebinds rows 0–2 and adds 2, while
     * 5 rows and 2 entries rebinds 0–1 and removes the other 3. Each bound row's type_index gets
     * its current position, which later deletes and edits rely on.
     */
    private void update(int parentIndex, LinearLayout listLayout, List<TelEntity> tels) {
        int child_size = listLayout.getChildCount();
        int size = tels.size();
        int min = 0;
        // min ends as the count of rebound rows, where removal or appending starts.
        for (int i = 0; i < size && i < child_size; i++, min++) {
            View child = listLayout.getChildAt(i);
            ViewHolder holder = (ViewHolder) child.getTag();
            if (holder != null) {
                holder.setData(parentIndex, i, tels.get(i));
            }
        }
        if (child_size > size) {
            // Each removal shifts the next child down to position min, so the loop keeps removing
            // at the same position until only min children remain.
            while (min < listLayout.getChildCount()) {
                View view = listLayout.getChildAt(min);
                cacehView(view);
                listLayout.removeView(view);
            }
        } else if (size > child_size) {
            for (int i = min; i < size; i++) {
                View child = getView();
                ViewHolder holder = (ViewHolder) child.getTag();
                if (holder != null) {
                    holder.setData(parentIndex, i, tels.get(i));
                }
                listLayout.addView(child);
            }
        }
    }

    /**
     * Splits type_index into the list-type bits and the position. It removes that entry and row,
     * then re-runs update so later rows get fresh positions. Deleting position 1 of 3 moves the
     * old third row to position 1, and the rebind makes it show "2" and carry position 1 in its
     * type_index. A type that matches no case leaves everything unchanged.
     */
    private void deleteTel(ViewHolder holder) {
        if (!bChanged)
            bChanged = true;
        int index = holder.type_index & 0x0f00;
        int i = holder.type_index & 0x00ff;
        switch (index) {
            case FAMILY_INDEX_TYPE:
                delete(i, familyListLayout, familyTels);
                update(FAMILY_INDEX_TYPE, familyListLayout, familyTels);
                familyNum.setText("" + familyTels.size() + '/' + FAMILY_TEL_NUM);
                break;
            case EXIGENT_INDEX_TYPE:
                delete(i, exigentListLayout, exigentTels);
                update(EXIGENT_INDEX_TYPE, exigentListLayout, exigentTels);
                exigentNum.setText("" + exigentTels.size() + '/' + EXIGENT_TEL_NUM);
                break;
            case CARE_INDEX_TYPE:
                delete(i, careListLayout, careTels);
                update(CARE_INDEX_TYPE, careListLayout, careTels);
                careNum.setText("" + careTels.size() + '/' + CARE_TEL_NUM);
                break;
        }
    }

    /**
     * An out-of-range position is ignored, so a stale holder does no harm. The row is cached for
     * reuse before its entry is dropped.
     */
    private void delete(int i, LinearLayout listLayout, List<TelEntity> tels) {
        int size = tels.size();
        if (i < 0 || i >= size)
            return;
        View view = listLayout.getChildAt(i);
        if (view != null) {
            cacehView(view);
            listLayout.removeView(view);
        }
        tels.remove(i);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_phone_setting);
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickLeft() {
        if (bChanged) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_tel_modify_save)).setConfirm(
                    getString(R.string.str_save), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            save();
                        }
                    }).setCancel(getString(R.string.str_save_not), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).showconfirm();
        } else
            finish();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        save();
    }

    /**
     * Asks the server (command 7/72) for the device's three lists by imei. Each list is cleared,
     * refilled from its array and redrawn in turn. If parsing fails partway, the lists already
     * handled keep the new data and the rest stay as they were. A failed request shows the reply
     * text.
     */
    private void getData() {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", deviceData.imei);
            showLoad();
            mHostInterface.startTcp(TelSetNActivity.this, 7, 72, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            familyTels.clear();
                            JSONArray family = json.optJSONArray("mt_family");
                            // A missing array leaves that list empty rather than failing.
                            if (family != null) {
                                int size = family.length();
                                for (int i = 0; i < size; i++) {
                                    TelEntity tel = new TelEntity(family.getJSONObject(i));
                                    familyTels.add(tel);
                                }
                            }
                            updateFamily();
                            exigentTels.clear();
                            JSONArray exigent = json.optJSONArray("mt_exigent");
                            if (exigent != null) {
                                int size = exigent.length();
                                for (int i = 0; i < size; i++) {
                                    TelEntity tel = new TelEntity(exigent.getJSONObject(i));
                                    exigentTels.add(tel);
                                }
                            }
                            updateExigent();
                            careTels.clear();
                            JSONArray monitor = json.optJSONArray("mt_stmonitor");
                            if (monitor != null) {
                                int size = monitor.length();
                                for (int i = 0; i < size; i++) {
                                    TelEntity tel = new TelEntity(monitor.getJSONObject(i));
                                    careTels.add(tel);
                                }
                            }
                            updateCare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends all three lists in one request (command 7/73). Each entry gets a 1-based "sort" taken
     * from its current list order, so the order on screen is the order saved. Entries still carry
     * their server id, and entries added on this screen carry whatever id the add screen returned.
     * The screen closes only when the reply's "res" is 1.
     */
    private void save() {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", deviceData.imei);
            int index = 1;
            JSONArray family = new JSONArray();
            for (TelEntity tel : familyTels) {
                JSONObject temp = new JSONObject();
                temp.put("id", tel.id);
                temp.put("imei", deviceData.imei);
                temp.put("tel", tel.tel);
                temp.put("sort", index);
                temp.put("remark", tel.remark);
                temp.put("short_number", tel.short_number);
                family.put(temp);
                index++;
            }
            json.put("mt_family", family);
            // The sort counter restarts for each list, so each list numbers from 1.
            index = 1;
            JSONArray exigent = new JSONArray();
            for (TelEntity tel : exigentTels) {
                JSONObject temp = new JSONObject();
                temp.put("id", tel.id);
                temp.put("imei", deviceData.imei);
                temp.put("tel", tel.tel);
                temp.put("sort", index);
                temp.put("remark", tel.remark);
                temp.put("short_number", tel.short_number);
                exigent.put(temp);
                index++;
            }
            json.put("mt_exigent", exigent);
            index = 1;
            JSONArray monitor = new JSONArray();
            for (TelEntity tel : careTels) {
                JSONObject temp = new JSONObject();
                temp.put("id", tel.id);
                temp.put("imei", deviceData.imei);
                temp.put("tel", tel.tel);
                temp.put("sort", index);
                temp.put("remark", tel.remark);
                temp.put("short_number", tel.short_number);
                monitor.put(temp);
                index++;
            }
            json.put("mt_stmonitor", monitor);
            showLoad();
            mHostInterface.startTcp(TelSetNActivity.this, 7, 73, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            if (res == 1) {
                                toastSaveSuccess();
                                finish();
                            } else
                                toastSaveFail();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results carry the packed index that was sent to the editor. A position below the list size
     * replaces that entry's fields in place, and a larger one appends. Add buttons send position
     * 0xff, which is never below a size of at most 20, so new numbers are appended. A missing
     * index reads as 0, whose type bits match no case, so nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_TEL:
                    TelEntity tel = data.getParcelableExtra("tel");
                    if (tel != null) {
                        if (!bChanged)
                            bChanged = true;
                        int index = data.getIntExtra("index", 0);
                        int type_index = index & 0x0f00;
                        int i = index & 0x00ff;
                        switch (type_index) {
                            case FAMILY_INDEX_TYPE:
                                if (i < familyTels.size())
                                    familyTels.get(i).copyData(tel);
                                else
                                    familyTels.add(tel);
                                updateFamily();
                                break;
                            case EXIGENT_INDEX_TYPE:
                                if (i < exigentTels.size())
                                    exigentTels.get(i).copyData(tel);
                                else
                                    exigentTels.add(tel);
                                updateExigent();
                                break;
                            case CARE_INDEX_TYPE:
                                if (i < careTels.size())
                                    careTels.get(i).copyData(tel);
                                else
                                    careTels.add(tel);
                                updateCare();
                                break;
                        }
                    }
                    break;
                case REQUEST_CODE_IDENTITY:
                    // The remark is set only when the position still exists, though the change
                    // flag is set either way.
                    if (!bChanged)
                        bChanged = true;
                    String identity = data.getStringExtra("identity");
                    int index = data.getIntExtra("index", 0);
                    int type_index = index & 0x0f00;
                    int i = index & 0x00ff;
                    switch (type_index) {
                        case FAMILY_INDEX_TYPE:
                            if (i < familyTels.size()) {
                                familyTels.get(i).remark = identity;
                                updateFamily();
                            }
                            break;
                        case EXIGENT_INDEX_TYPE:
                            if (i < exigentTels.size()) {
                                exigentTels.get(i).remark = identity;
                                updateExigent();
                            }
                            break;
                        case CARE_INDEX_TYPE:
                            if (i < careTels.size()) {
                                careTels.get(i).remark = identity;
                                updateCare();
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Views for the three list sections. Each has a row container, a header layout placed by hand,
     * and a count label.
     */
    LinearLayout familyListLayout;
    RelativeLayout familyNumLayout;
    TextView familyNum;
    LinearLayout exigentListLayout;
    RelativeLayout exigentNumLayout;
    TextView exigentNum;
    LinearLayout careListLayout;
    RelativeLayout careNumLayout;
    TextView careNum;
    DeviceData deviceData;
    MScrollView scrollView;
    /**
     * Row highlight color, read once from resources.
     */
    int operateColro;
    /**
     * Cached header sizes, each read on first use while it is still 0 and reused on every later
     * scroll.
     */
    private int layoutWidth = 0;
    private int familyHeight = 0;
    private int exigentHeight = 0;
    private int careHeight = 0;
    /**
     * In-memory copies of the three lists. Their order is the on-screen order and the saved sort
     * order.
     */
    final List<TelEntity> familyTels = new ArrayList<>();
    final List<TelEntity> exigentTels = new ArrayList<>();
    final List<TelEntity> careTels = new ArrayList<>();

    /**
     * Pins each section's count header to the top of the visible area while its list scrolls. A
     * header sits at its list's top minus the scroll offset. Once that goes negative it is held at
     * 0, but pushed up as the list's bottom passes. For example, a list from 100 to 400 with a
     * 40px header at scrollY 150 gives min(0, 400-150-40) = 0, so the header stays pinned. At
     * scrollY 380 the result is -20, so the header slides out with its list.
     */
    private void checkNumLayoutPos() {
        if (layoutWidth == 0) {
            layoutWidth = careNumLayout.getWidth();
            // Before the first layout the width is 0, so nothing is placed until a real size is
            // known.
            if (layoutWidth == 0)
                return;
        }
        if (familyHeight == 0)
            familyHeight = familyNumLayout.getHeight();
        int numLaoutTop = familyListLayout.getTop() - scrollView.getScrollY();
        if (numLaoutTop < 0) {
            numLaoutTop = Math.min(0, familyListLayout.getBottom() - scrollView.getScrollY() - familyHeight);
        }
        familyNumLayout.layout(0, numLaoutTop, layoutWidth, numLaoutTop + familyHeight);
        if (exigentHeight == 0)
            exigentHeight = exigentNumLayout.getHeight();
        numLaoutTop = exigentListLayout.getTop() - scrollView.getScrollY();
        if (numLaoutTop < 0) {
            numLaoutTop = Math.min(0, exigentListLayout.getBottom() - scrollView.getScrollY() - exigentHeight);
        }
        exigentNumLayout.layout(0, numLaoutTop, layoutWidth, numLaoutTop + exigentHeight);
        if (careHeight == 0)
            careHeight = careNumLayout.getHeight();
        numLaoutTop = careListLayout.getTop() - scrollView.getScrollY();
        if (numLaoutTop < 0) {
            // The last section has nothing below it to push its header out, so the header stays
            // pinned at 0 once scrolled past.
            numLaoutTop = 0;
        }
        careNumLayout.layout(0, numLaoutTop, layoutWidth, numLaoutTop + careHeight);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.family_tel_add_text:
                        if (familyTels.size() >= FAMILY_TEL_NUM) {
                            showMessage(getString(R.string.tips_set_max_count_family_tel, FAMILY_TEL_NUM));
                        } else {
                            Intent intent = new Intent(TelSetNActivity.this, TelSetNAddActivity.class);
                            intent.putExtra("device", deviceData);
                            intent.putExtra("index", FAMILY_INDEX_TYPE | 0x00ff);
                            startActivityForResult(intent, REQUEST_CODE_TEL);
                        }
                        break;
                    case R.id.exigent_tel_add_text:
                        if (exigentTels.size() >= EXIGENT_TEL_NUM) {
                            showMessage(getString(R.string.tips_set_max_count_exigent_tel, EXIGENT_TEL_NUM));
                        } else {
                            Intent intent = new Intent(TelSetNActivity.this, TelSetNAddActivity.class);
                            intent.putExtra("device", deviceData);
                            intent.putExtra("index", EXIGENT_INDEX_TYPE | 0x00ff);
                            startActivityForResult(intent, REQUEST_CODE_TEL);
                        }
                        break;
                    case R.id.care_tel_add_text:
                        if (careTels.size() >= CARE_TEL_NUM) {
                            showMessage(getString(R.string.tips_set_max_count_care_tel, CARE_TEL_NUM));
                        } else {
                            Intent intent = new Intent(TelSetNActivity.this, TelSetNAddActivity.class);
                            intent.putExtra("device", deviceData);
                            intent.putExtra("index", CARE_INDEX_TYPE | 0x00ff);
                            startActivityForResult(intent, REQUEST_CODE_TEL);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Rows removed from any list are kept here and handed out again by getView, so all three lists
     * share one pool.
     */
    final List<View> cacheView = new ArrayList<>();

    /**
     * Takes a cached row if one exists. Otherwise it inflates a new row and attaches its
     * ViewHolder as the tag, which update and onDismiss read back.
     */
    private View getView() {
        View view;
        if (cacheView.size() > 0) {
            view = cacheView.get(0);
            cacheView.remove(0);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.view_device_phone_watch_n_item, null);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return view;
    }

    private void cacehView(View view) {
        cacheView.add(view);
    }

    /**
     * Set by every add, edit, delete or remark change, and checked by onClickLeft before leaving.
     */
    boolean bChanged = false;

    /**
     * Binds one row to one entry. type_index packs the list type and the row's position, and it is
     * refreshed on every setData.
     */
    class ViewHolder {
        IdentityTextView identity;
        TextView index;
        TextView tel;
        TextView short_tel;
        TelEntity telEntity;
        int type_index;

        ViewHolder(View view) {
            identity = view.findViewById(R.id.phone_item_identity);
            index = view.findViewById(R.id.phone_item_index);
            tel = view.findViewById(R.id.phone_item_number);
            short_tel = view.findViewById(R.id.phone_item_short_number);
            // A tap opens the editor for this row's entry. The result comes back with type_index
            // and replaces the entry in place.
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (telEntity != null) {
                        Intent intent = new Intent(TelSetNActivity.this, TelSetNAddActivity.class);
                        intent.putExtra("device", deviceData);
                        intent.putExtra("index", type_index);
                        intent.putExtra("tel", telEntity);
                        startActivityForResult(intent, REQUEST_CODE_TEL);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    // If the row had to be scrolled out from under its header, the popup waits for
                    // the next frame so it anchors to the row's new position.
                    if (checkPosForMenu(view, ViewHolder.this)) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                showTextPop(view, ViewHolder.this);
                            }
                        });
                    } else {
                        showTextPop(view, ViewHolder.this);
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });
        }

        /**
         * The shown number is position + 1. The position must fit in the low byte of type_index,
         * and the list caps keep it at 19 or less. A short number of 0 is treated as unset and
         * shown blank.
         */
        void setData(int parent_index, int index, TelEntity telEntity) {
            this.type_index = parent_index | index;
            this.telEntity = telEntity;
            this.index.setText(String.valueOf(index + 1));
            if (TextUtils.isEmpty(telEntity.remark)) {
                identity.clearIdentity();
            } else {
                identity.setIdentityText(telEntity.remark);
            }
            tel.setText(telEntity.tel);
            if (telEntity.short_number == 0)
                short_tel.setText(null);
            else
                short_tel.setText(String.valueOf(telEntity.short_number));
        }
    }

    /**
     * Checks whether the row's top lies under its list's pinned header on screen, using the
     * header's screen top plus its cached height. If it does, the view scrolls up by the overlap
     * and returns true. For example, a header at screen y 200 with height 40 and a row top at 220
     * gives a difference of 20, so it scrolls up 20px. A type that matches no case returns false
     * with no scroll.
     */
    private boolean checkPosForMenu(View view, ViewHolder holder) {
        int[] location = new int[2];
        int px = 0;
        int index = holder.type_index & 0x0f00;
        switch (index) {
            case FAMILY_INDEX_TYPE:
                familyNumLayout.getLocationOnScreen(location);
                px = location[1] + familyHeight;
                break;
            case EXIGENT_INDEX_TYPE:
                exigentNumLayout.getLocationOnScreen(location);
                px = location[1] + exigentHeight;
                break;
            case CARE_INDEX_TYPE:
                careNumLayout.getLocationOnScreen(location);
                px = location[1] + careHeight;
                break;
            default:
                return false;
        }
        view.getLocationOnScreen(location);
        int diff = px - location[1];
        if (diff > 0) {
            scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() - diff);
            return true;
        }
        return false;
    }

    /**
     * The popup is built once and reused. Option 0 deletes and option 1 edits, and each gets the
     * holder passed to show as its data. The row and its identity badge are highlighted until the
     * popup is dismissed.
     */
    private void showTextPop(View view, ViewHolder holder) {
        operateView = view;
        if (textPop == null) {
            textPop = new TextPopupWindow(this, new String[]{getString(R.string.str_delete), getString(R.string.str_edit)}, new TextPopupWindow.OnClickTextListener() {
                @Override
                public void onClickText(int position, Object data) {
                    switch (position) {
                        case 0:
                            deleteTel((ViewHolder) data);
                            break;
                        case 1:
                            ViewHolder tel = (ViewHolder) data;
                            if (tel.telEntity != null) {
                                Intent intent = new Intent(TelSetNActivity.this, TelSetNAddActivity.class);
                                intent.putExtra("device", deviceData);
                                intent.putExtra("index", tel.type_index);
                                intent.putExtra("tel", tel.telEntity);
                                startActivityForResult(intent, REQUEST_CODE_TEL);
                            }
                            break;
                    }
                }
            });
            textPop.setOnDismissListener(this);
        }
        view.setBackgroundColor(operateColro);
        if (holder != null)
            holder.identity.setBackgroundResource(R.drawable.shape_tel_identity_text_bg_clean_checked);
        textPop.show(view, holder);
    }

    /**
     * Row last given the highlight, so onDismiss knows which row to reset.
     */
    View operateView;

    @Override
    public void onDismiss() {
        if (operateView != null) {
            ViewHolder tag = (ViewHolder) operateView.getTag();
            if (tag != null)
                tag.identity.setBackgroundResource(R.drawable.shape_tel_identity_text_bg_clean);
            operateView.setBackgroundColor(0);
        }
    }

    // An index holds the list type in bits 8-11 and the position in the low byte
    public static final int INDEX_CODE = 0x00ff;
    /**
     * List-type values in the index's type bits. They are ORed with a position to form type_index
     * and the editor's "index" extra.
     */
    public static final int FAMILY_INDEX_TYPE = 0x0100;
    public static final int EXIGENT_INDEX_TYPE = 0x0200;
    public static final int CARE_INDEX_TYPE = 0x0300;

    TextPopupWindow textPop;

    /**
     * One phone entry. It is sent to and from the editor screen as a Parcelable and built from the
     * server's JSON.
     */
    public static class TelEntity implements Parcelable {
        public int id;
        public String remark;
        public String tel;
        public long short_number;

        /**
         * Copies everything but id, so an edited entry keeps its server identity.
         */
        public void copyData(TelEntity tel) {
            this.tel = tel.tel;
            remark = tel.remark;
            short_number = tel.short_number;
        }

        public TelEntity() {
        }

        /**
         * isNull is true for a missing or JSON-null field, so tel and remark stay null rather than
         * becoming text. A missing id or short_number reads as 0.
         */
        public TelEntity(JSONObject json) {
            id = json.optInt("id");
            if (!json.isNull("tel"))
                tel = json.optString("tel");
            if (!json.isNull("remark"))
                remark = json.optString("remark");
            short_number = json.optLong("short_number");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor: id, tel, remark, short_number.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(tel);
            dest.writeString(remark);
            dest.writeLong(short_number);
        }

        public TelEntity(Parcel in) {
            id = in.readInt();
            tel = in.readString();
            remark = in.readString();
            short_number = in.readLong();
        }

        /**
         * Needed by the Parcelable contract so getParcelableExtra can rebuild entries returned
         * from the editor.
         */
        public static final Creator<TelEntity> CREATOR = new Creator<TelEntity>() {
            @Override
            public TelEntity createFromParcel(Parcel source) {
                return new TelEntity(source);
            }

            @Override
            public TelEntity[] newArray(int size) {
                return new TelEntity[size];
            }
        };
    }
}
