/*
 * Lets the user edit a whitelist of phone numbers, each with an identity name, for the device
 * passed in the "device" extra, and save it through the host's startTcp call. Rows come either
 * from copies of TelSetGActivity's list or from WhiteTelData.getWhiteTel, and a second copy of
 * each row's number and name forms the baseline. The adapter's text watchers and the identity
 * picker's result write edits into whiteLists, and each edit calls checkRightEnable, which
 * compares against the baseline to switch the title's save button. Saving checks the non-empty
 * numbers, sends only rows that have one, and hands a count from the reply back to the caller.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.data.WhiteTelData;
import garneRio.EduYunClient.plugin.plugin_device.device.id.IdentityTextView;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

public class WhiteTelWatchActivity extends BaseTitleActivity {

    TextView telNumber;
    XRefreshView swipeRefreshLayout;
    NoScrollListView telListView;
    WhiteAdapter telAdapter;
    LinearLayout nodataLayout;
    Button addButton;
    RelativeLayout textLayout;

    /**
     * Rows shown by the adapter and sent on save; a row's position in this list is the tag on its
     * views and the index passed to the identity picker.
     */
    final List<WhiteTelData> whiteLists = new ArrayList<>();
    /**
     * Holds copies of the loaded entries, so an edit made through the watcher does not change the
     * matching entry here. Only rows added by add() exist in whiteLists alone.
     */
    final List<WhiteTelData> whiteListsBase = new ArrayList<>();//把第一次从后台获取的值，与后面做对比

    DeviceData deviceData;
    private static final int MAX_WHITW_LIST = 6;//最多6个

    /**
     * An empty list shows the no-data layout, which has its own add control, and hides the header
     * text and the add button; a non-empty list does the reverse and always shows the add button.
     * The visibility checks only skip layout changes that are already in place.
     */
    private void updateNodata() {
        if (telAdapter.getCount() == 0) {
            if (nodataLayout.getVisibility() != View.VISIBLE) {
                textLayout.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
        } else {
            if (nodataLayout.getVisibility() != View.GONE) {
                textLayout.setVisibility(View.VISIBLE);
                nodataLayout.setVisibility(View.GONE);
            }
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only tel and phonename are copied because checkRightEnable compares no other fields; each
     * copy is a new object, so later edits to the originals never reach the baseline.
     */
    private void resetBase(List<WhiteTelData> list) {//复制一份作为对比基准
        whiteListsBase.clear();
        for (WhiteTelData bean : list) {
            WhiteTelData copy = new WhiteTelData(deviceData.imei);
            copy.tel = bean.tel;
            copy.phonename = bean.phonename;
            whiteListsBase.add(copy);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_white_tel_watch);
        // Without the device there is no imei for new rows or for the save request, so the screen
        // closes at once.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // init must run before either branch, since both use the adapter and the refresh view it
        // creates.
        init();
        if (TelSetGActivity.whiteLists == null) {
            // No cached list, so a refresh starts; the refresh listener set in init calls
            // getWhiteTel.
            swipeRefreshLayout.startRefresh();
        } else {
            // Copies, so an edit that is not saved stays out of TelSetGActivity's list.
            whiteLists.clear();
            for (WhiteTelData bean : TelSetGActivity.whiteLists) {
                WhiteTelData copy = new WhiteTelData(bean.imei);
                copy.id = bean.id;
                copy.tel = bean.tel;
                copy.phoneid = bean.phoneid;
                copy.phonename = bean.phonename;
                whiteLists.add(copy);
            }
            // The baseline comes from the same source as the rows, so on opening every row matches
            // and save stays disabled as initTitle left it.
            resetBase(TelSetGActivity.whiteLists);
            telAdapter.refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 11 is the one getView uses to open SelectIdentityActivity, and index is the
        // row position passed there; the -1 default for a missing index is dropped by
        // updatephonename's bounds check.
        if (resultCode == RESULT_OK && requestCode == 11 && intent != null) {
            int index = intent.getIntExtra("index", -1);
            String phonename = intent.getStringExtra("identity");
            telAdapter.updatephonename(index, phonename);
        }
    }

    private void init() {
        swipeRefreshLayout = findViewById(R.id.tel_swipe_layout);
        swipeRefreshLayout.setNestedScrollView(R.id.tel_scroll_view);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getWhiteTel();
            }


        });

        telListView = findViewById(R.id.white_listview);
        telAdapter = new WhiteAdapter();
        telListView.setAdapter(telAdapter);

        nodataLayout = findViewById(R.id.white_nodata);
        // Both add controls use this activity as their listener, and their clicks are handled in
        // onUnDoubleClick.
        findViewById(R.id.nodata_add).setOnClickListener(this);
        textLayout = findViewById(R.id.alarm_text_layout);
        addButton = findViewById(R.id.white_add);
        addButton.setOnClickListener(this);
        telNumber = findViewById(R.id.tel_number);
        // Shows zero until refresh sets the real row count.
        telNumber.setText(getString(R.string.add_count_tel_num_c, 0));
    }

    public void getWhiteTel() {//获取白名单列表
        // The add button stays hidden while loading. updateNodata shows it again once the load
        // finishes, whether or not it succeeded.
        addButton.setVisibility(View.GONE);
        WhiteTelData.getWhiteTel(this, deviceData, new WhiteTelData.WhiteTelListener() {
            @Override
            public void result(List<WhiteTelData> whiteList, String info) {
                // Runs on both outcomes so the refresh header is never left spinning.
                swipeRefreshLayout.stopRefresh();
                // A null list means the load failed; info is shown, and the current rows and
                // baseline are kept.
                if (whiteList == null) {
                    showMessage(info);
                    updateNodata();
                } else {
                    // A fresh load replaces both the rows and the baseline, so save is disabled
                    // again because they now match.
                    whiteLists.clear();
                    whiteLists.addAll(whiteList);
                    resetBase(whiteList);
                    telAdapter.refresh();
                    setRightEnabled(false);
                }
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_white_tel);
        setDefaultBack();
        setTitleRight(R.string.str_save);
        // Save starts disabled, and checkRightEnable turns it on once an edit differs from the
        // baseline.
        setRightEnabled(false);
    }

    /**
     * With an empty base, save is enabled only when some current row has a number. Otherwise each
     * current entry is compared with the base entry at the same position (none for added rows), and
     * save is enabled at the first pair that differs in number or, for a base with a number, in
     * identity name. An empty base number counts as differing from any non-empty current one. Save
     * is disabled only when all pairs match.
     */
    private void checkRightEnable() {//对比数据是否相等
        // Example: with no base and rows "" and "", save stays off; typing "1" into either row
        // turns it on.
        if (whiteListsBase.isEmpty()) {
            for (WhiteTelData bean : whiteLists) {
                if (!TextUtils.isEmpty(bean.tel)) {
                    setRightEnabled(true);
                    return;
                }
            }
            setRightEnabled(false);
        } else {
            for (int i = 0; i < whiteLists.size(); i++) {
                // Example: base ["123"] and rows ["123", "456"]: row 0 matches, row 1 has a null
                // base number and a non-empty number, so save turns on.
                String baseTel = i < whiteListsBase.size() ? whiteListsBase.get(i).tel : null;
                WhiteTelData bean = whiteLists.get(i);
                if (TextUtils.isEmpty(baseTel)) {
                    if (!TextUtils.isEmpty(bean.tel)) {
                        setRightEnabled(true);
                        return;
                    }
                } else if (!baseTel.equals(bean.tel) || !TextUtils.equals(whiteListsBase.get(i).phonename, bean.phonename)) {
                    setRightEnabled(true);
                    return;
                }
            }
            setRightEnabled(false);
        }
    }

    @Override
    public void onClickRight() {
        for (WhiteTelData bean : whiteLists) {
            // Blank rows are skipped because save leaves them out; only non-empty numbers must
            // pass isValidNumber.
            if (!TextUtils.isEmpty(bean.tel) && !StringFormatUtil.isValidNumber(bean.tel)) {
                // The row number in the message is one-based, so an invalid third row reports 3.
                showMessage(getString(R.string.tips_white_index_tel_error, whiteLists.indexOf(bean) + 1));
                return;
            }
        }
        saveWhiteTel();
    }

    private void saveWhiteTel() {//保存白名单设置信息
        try {
            // n counts the rows actually put into mt_white and is passed along with the request.
            int n = 0;
            JSONObject data = new JSONObject();
            data.put("imei", deviceData.imei);
            JSONArray array = new JSONArray();
            for (WhiteTelData bean : whiteLists) {
                // Rows with an empty number are left out, so clearing a number drops that entry
                // from the saved list.
                if (!TextUtils.isEmpty(bean.tel)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", bean.id);
                    jsonObject.put("imei", bean.imei);
                    jsonObject.put("tel", bean.tel);
                    jsonObject.put("phoneid", bean.phoneid);
                    jsonObject.put("phonename", bean.phonename);
                    array.put(jsonObject);
                    n++;
                }
            }
            data.put("mt_white", array);
            showLoad();
            // The showLoad above is paired with dismissLoad, which runs first in the callback for
            // every result.
            mHostInterface.startTcp(this, 7, 15, data.toString(), n, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // Only a res of 2 counts as success; any other value keeps the screen
                            // open with a failure toast.
                            if (json.getInt("res") == 2) {
                                toastSaveSuccess();
                                Intent intent = new Intent();
                                // The reply's extend value is parsed as the count returned to the
                                // caller; if it is not numeric, the exception is caught below and
                                // the screen stays open with no message.
                                intent.putExtra("number", Integer.parseInt(result.getExtend().toString()));
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                toastSaveFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building the JSON lands here before showLoad, so nothing is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.nodata_add:
            case R.id.white_add:
                // add refuses once the list holds MAX_WHITW_LIST rows, and only then does the
                // limit message appear.
                if (!telAdapter.add()) {
                    showMessage(getString(R.string.tips_max_add_white, MAX_WHITW_LIST));
                }
                break;
        }
    }


    final class WhiteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return whiteLists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public boolean add() {//未达上限时添加一条空号码
            if (whiteLists.size() >= MAX_WHITW_LIST) {
                return false;
            }
            // The new row has only the imei set and checkRightEnable is not called, so a blank row
            // does not enable save until a number is typed.
            whiteLists.add(new WhiteTelData(deviceData.imei));
            notifyDataSetChanged();
            updateNodata();
            return true;
        }

        void updatephonename(int index, String phonename) {//更新对应位置的身份名称
            // Out-of-range indexes, including the -1 from a missing extra, are ignored.
            if (index >= 0 && index < whiteLists.size()) {
                whiteLists.get(index).phonename = phonename;
                notifyDataSetChanged();
                updateNodata();
                // Identity changes count as edits, so the save button is checked again.
                checkRightEnable();
            }
        }

        void refresh() {//刷新ListView
            notifyDataSetChanged();
            // The label shows the total row count, blank rows included.
            telNumber.setText(getString(R.string.add_count_tel_num_c, getCount()));
            updateNodata();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {//在建立或者更新item界面
            WhiteHoldler holdler;
            // A new row view gets its listeners once; a recycled view keeps them and only has its
            // tags and content rebound below.
            if (convertView == null) {
                holdler = new WhiteHoldler();
                convertView = LayoutInflater.from(WhiteTelWatchActivity.this).inflate(R.layout.item_watch_white_tel, parent, false);
                holdler.button = convertView.findViewById(R.id.item_button);
                holdler.button.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // The tag is the row position set when the view is bound; a null tag means
                        // the view has not been bound yet.
                        Integer tag = (Integer) v.getTag();
                        if (tag != null) {
                            Intent intent = new Intent(WhiteTelWatchActivity.this, SelectIdentityActivity.class);
                            intent.putExtra("index", tag);
                            intent.putExtra("device", deviceData);
                            startActivityForResult(intent, 11);
                        }
                    }
                });
                holdler.edit = convertView.findViewById(R.id.item_tel_edit);
                holdler.edit.addTextChangedListener(new MyTextWatcher(holdler.edit));
                holdler.divider = convertView.findViewById(R.id.item_divider);
                holdler.bottom = convertView.findViewById(R.id.item_bottom);
                convertView.setTag(holdler);
            } else {
                holdler = (WhiteHoldler) convertView.getTag();
            }
            // Only the last row hides its divider and shows the bottom part.
            if (getCount() - 1 == position) {//如果是最后一条
                holdler.divider.setVisibility(View.GONE);
                holdler.bottom.setVisibility(View.VISIBLE);
            } else {
                holdler.divider.setVisibility(View.VISIBLE);
                holdler.bottom.setVisibility(View.GONE);
            }
            WhiteTelData bean = whiteLists.get(position);
            holdler.button.setTag(position);
            if (TextUtils.isEmpty(bean.phonename)) {
                holdler.button.clearIdentity();
            } else {
                holdler.button.setIdentityText(bean.phonename);
            }
            // The tag is cleared before setText so the watcher ignores this change made by code;
            // otherwise a recycled view would write this row's number into the row it showed
            // before. The new position is set afterward so later typing updates this row.
            holdler.edit.setTag(null);
            holdler.edit.setText(bean.tel);
            holdler.edit.setTag(position);
            return convertView;
        }

        /**
         * Holds the views of one row and is stored as the row view's tag for reuse.
         */
        final class WhiteHoldler {
            IdentityTextView button;
            EditText edit;
            View divider;
            View bottom;
        }
    }

    /**
     * Each EditText gets its own watcher, which keeps the field so it can read the row position
     * from its tag.
     */
    final class MyTextWatcher extends MTextWatcher {
        EditText editText;

        MyTextWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null tag marks the rebinding in getView, and the range check keeps a stale
            // position from indexing past the list.
            Integer tag = (Integer) editText.getTag();
            if (tag != null) {
                if (tag >= 0 && tag < whiteLists.size()) {
                    whiteLists.get(tag).tel = s.toString();
                    checkRightEnable();
                }
            }
        }
    }


}
