/*
 * Lets the user choose auditors for an OA request and submit them. The form detail from the intent
 * is flattened into one list of flow headers, group headers and auditor rows, which AuditorAdapter
 * shows with three view types. Tapping an auditor toggles its uid in a set kept per flowId, then
 * every row is re-bound with a payload that only refreshes the selection icon. On submit the sets
 * become OAAuditSend entries with comma-joined uids, one per group being required. With a "bean"
 * extra they go to OAPassEntity, otherwise to SchoolOARequestUtils.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAudit;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditGroup;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditSend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditTG;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OADetaIntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAPassEntity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.SchoolOARequestUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.ui.base.BaseRecyclerViewActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SchoolOARequestAuditorActivity extends BaseRecyclerViewActivity {
    private IdentityBean mIdentity;

    private AuditorAdapter mAdapter;
    /**
     * View types for the three row kinds; getItemViewType returns 0 for any other object, which
     * gets a zero-height row.
     */
    private static final int ITEM_TYPE_FLOW = 1, ITEM_TYPE_GROUP = 2, ITEM_TYPE_AUDIT = 3;
    /**
     * Selected uids keyed by the auditor's flowId; sets are created on first selection and kept
     * even when emptied, and resetSendAuditors skips empty ones.
     */
    private final SparseArray<Set<Long>> flowAuditArray = new SparseArray<>();
    /**
     * Rows in display order, holding OAAuditGroup, OAAuditTG and OAAudit objects mixed together.
     */
    private final List<Object> auditorList = new ArrayList<>();

    private OAApplyDetailResult mFormDetail;
    private int mFormId;

    /**
     * Rebuilt from flowAuditArray on every submit; the same list object is passed to
     * SchoolOARequestUtils.
     */
    private final List<OAAuditSend> toSendAuditors = new ArrayList<>();
    /**
     * True while an OAPassEntity submission is pending, so a second tap shows a warning instead of
     * sending again.
     */
    private boolean mApply = false;

    /**
     * Payload telling onBindViewHolder to refresh only the selection icon.
     */
    private static final int RECYCLER_UPDATE_ICON = 1;

    private OADetaIntentBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (OADetaIntentBean) getIntent().getSerializableExtra("bean");
        mFormDetail = (OAApplyDetailResult) getIntent().getSerializableExtra("IntentData");
        mFormId = getIntent().getIntExtra("form_id", 0);
        PushInfoEntity pushInfo = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        // Without a detail there is nothing to show, so the screen closes; the message appears
        // only in test or debug builds.
        if (mFormDetail == null) {
            if (EduYunClientApp.isTest() || EduYunClientApp.getInstance(this).isDebug()) {
                showMessage("detail null");
            }
            finish();
            return;
        }
        // Filled before initView because the item count is read right after.
        initAuditorList();
        // Opened from a push, the identity comes from the push info; otherwise from the stored
        // account.
        if (pushInfo == null) {
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            mIdentity = new IdentityBean(pushInfo);
        }
        initView();
        // With no rows to choose from, submission runs at once; if groups exist but are all empty,
        // onClickRight shows the selection tip instead.
        if (mAdapter.getItemCount() == 0) {
            onClickRight();
        }
    }

    /**
     * Flattens groups in order: a flow header for each non-empty group, then for each non-empty
     * subgroup its header followed by its auditors; empty subgroups are left out entirely.
     */
    private void initAuditorList() {
        for (OAAuditGroup group : mFormDetail.groups) {
            if (group.list.size() > 0) {
                auditorList.add(group);
                for (OAAuditTG auditTG : group.list) {
                    if (auditTG.list.size() > 0) {
                        auditorList.add(auditTG);
                        auditorList.addAll(auditTG.list);
                    }
                }
            }
        }
    }

    private void initView() {
        RecyclerView recyclerView = mRecyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.getRecycledViewPool().setMaxRecycledViews(ITEM_TYPE_AUDIT, 15);
        recyclerView.setAdapter(mAdapter = new AuditorAdapter());
    }

    private class AuditorAdapter extends RecyclerView.Adapter<AuditorHolder> {
        @NonNull
        @Override
        public AuditorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = 0;
            switch (viewType) {
                case ITEM_TYPE_FLOW:
                    layout = R.layout.view_school_oa_request_auditor_person_item_flow;
                    break;
                case ITEM_TYPE_GROUP:
                    layout = R.layout.view_school_oa_request_auditor_person_item_group;
                    break;
                case ITEM_TYPE_AUDIT:
                    layout = R.layout.view_school_oa_request_auditor_person_item;
                    break;
            }
            View itemView;
            // Unknown objects get a zero-height placeholder whose icon and name are null, so they
            // take no space and ignore taps.
            if (layout == 0) {
                itemView = new View(SchoolOARequestAuditorActivity.this);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            } else {
                itemView = LayoutInflater.from(SchoolOARequestAuditorActivity.this).inflate(layout, parent, false);
            }
            return new AuditorHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull AuditorHolder holder, int position, @NonNull List<Object> payloads) {
            // Binds without payloads do a full bind; payload binds only refresh the icon and leave
            // the text alone.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    int type = (int) payload;
                    if (type == RECYCLER_UPDATE_ICON) {
                        holder.updateSelect();
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull AuditorHolder holder, int position) {
            Object object = auditorList.get(position);
            // Exactly one of the three holder fields is left non-null, so the click handler and
            // updateSelect act only on auditor rows.
            if (object instanceof OAAuditGroup) {
                holder.oaaGroup = (OAAuditGroup) object;
                holder.oaaTg = null;
                holder.oaAudit = null;
                holder.name.setText(holder.oaaGroup.name);
            } else if (object instanceof OAAuditTG) {
                holder.oaaGroup = null;
                holder.oaaTg = (OAAuditTG) object;
                holder.oaAudit = null;
                holder.name.setText(holder.oaaTg.name);
            } else if (object instanceof OAAudit) {
                holder.oaaGroup = null;
                holder.oaaTg = null;
                holder.oaAudit = (OAAudit) object;
                holder.name.setText(holder.oaAudit.name);
                holder.updateSelect();
            }
        }

        @Override
        public int getItemCount() {
            return auditorList.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object object = auditorList.get(position);
            int type = 0;
            if (object instanceof OAAuditGroup) {
                type = ITEM_TYPE_FLOW;
            } else if (object instanceof OAAuditTG) {
                type = ITEM_TYPE_GROUP;
            } else if (object instanceof OAAudit) {
                type = ITEM_TYPE_AUDIT;
            }
            return type;
        }
    }

    private class AuditorHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private OAAuditGroup oaaGroup;
        private OAAuditTG oaaTg;
        private OAAudit oaAudit;

        private AuditorHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.school_oa_auditor_item_icon);
            name = itemView.findViewById(R.id.school_oa_auditor_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle follows the icon's current state, which updateSelect keeps in
                    // step with flowAuditArray.
                    if (oaAudit != null) {
                        if (icon != null) {
                            if (icon.isSelected()) {
                                removeUid(oaAudit.flowId, oaAudit.uid);
                            } else {
                                selectUid(oaAudit.flowId, oaAudit.uid);
                            }
                            updateRecycler();
                        }
                    }
                }
            });
        }

        private void updateSelect() {
            if (oaAudit != null && icon != null) {
                icon.setSelected(isSelected(oaAudit.flowId, oaAudit.uid));
            }
        }
    }

    /**
     * Sends the icon payload to every row; rows that are not auditors ignore it because their
     * oaAudit is null.
     */
    private void updateRecycler() {
        int n = mAdapter.getItemCount();
        if (n > 0) {
            mAdapter.notifyItemRangeChanged(0, n, RECYCLER_UPDATE_ICON);
        }
    }

    private SchoolOARequestUtils requestUtils;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_select_transactor);
        setTitleRight(R.string.str_submit_to);
    }

    @Override
    public void onClickRight() {
        // Submits the selection: checks one entry per group, then sends via OAPassEntity when a
        // bean is present, otherwise through SchoolOARequestUtils.
        int group = mFormDetail.groups.size();
        resetSendAuditors();
        if (group > 0) {
            int teams = toSendAuditors.size();
            // Needs as many OAAuditSend entries as groups, e.g. with 2 groups and selections only
            // under flowId 5 there is 1 entry, so the tip is shown.
            if (teams == 0 || teams != group) {
                showMessage(R.string.tips_select_transactor);
                return;
            }
        }
        if (bean != null) {
            if (mApply) {
                showMessage(R.string.tips_is_submit_not_repeat);
                return;
            }
            mApply = true;
            // The bean's audits are replaced, not merged, with the current selection.
            bean.audits.clear();
            bean.audits.addAll(toSendAuditors);
            OAPassEntity.setSchoolOADateily(this, mIdentity, bean, new OnResultListener<OAPassEntity>() {
                @Override
                public void onResult(OAPassEntity record, String reason) {
                    mApply = false;
                    if (record != null) {
                        showMessage(record.reason);
                        // On success the SchoolOADatailyActivity screen is closed along with this
                        // one.
                        ActivityListUtil.finishActivity(SchoolOARequestAuditorActivity.this, SchoolOADatailyActivity.class);
                        finish();
                    } else {
                        showMessage(reason);
                    }
                }
            });
            return;
        }
        // Created once and reused on later submits.
        if (requestUtils == null) {
            requestUtils = new SchoolOARequestUtils(this, mFormDetail, mFormId, toSendAuditors);
        }
        requestUtils.finishRequest();
    }

    private boolean isSelected(int groupId, long uid) {
        // A flowId with no set yet counts as nothing selected.
        Set<Long> uids = flowAuditArray.get(groupId, null);
        if (uids != null) {
            return uids.contains(uid);
        } else {
            return false;
        }
    }

    private void selectUid(int groudId, long uid) {
        // The set for a flowId is created on its first selection.
        Set<Long> uids = flowAuditArray.get(groudId, null);
        if (uids == null) {
            uids = new HashSet<>();
            flowAuditArray.put(groudId, uids);
        }
        uids.add(uid);
    }

    private void removeUid(int groudId, long uid) {
        Set<Long> uids = flowAuditArray.get(groudId, null);
        if (uids != null) {
            uids.remove(uid);
        }
    }

    /**
     * Turns each non-empty set into one OAAuditSend, e.g. flowId 3 with {101, 205} gives group_id
     * 3 and uids "101,205"; the order follows the HashSet's iteration.
     */
    private void resetSendAuditors() {
        toSendAuditors.clear();
        int n = flowAuditArray.size();
        for (int i = 0; i < n; i++) {
            Set<Long> uids = flowAuditArray.valueAt(i);
            if (uids.size() > 0) {
                OAAuditSend send = new OAAuditSend();
                send.group_id = flowAuditArray.keyAt(i);
                StringBuilder uidstr = new StringBuilder();
                for (Long uid : uids) {
                    uidstr.append(uid);
                    uidstr.append(',');
                }
                // Drops the trailing comma; the set is known to be non-empty here, so there is
                // always one to remove.
                uidstr.deleteCharAt(uidstr.length() - 1);
                send.uids = uidstr.toString();
                toSendAuditors.add(send);
            }
        }
    }
}
