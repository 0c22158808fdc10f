/*
 * Edits the honours list kept in the shared Common.authEntity.rs and reports the agreement
 * checkbox to a listener. Each redraw rebuilds one row per honour. Tapping a row or "add" opens
 * the honour form through the host activity; once that result reaches this fragment's
 * onActivityResult, the list is added to, replaced or shortened, then redrawn. setProtocolListener
 * must be called before the view is created, or the box's starting state is not reported, because
 * that state is pushed only once in onCreateView and afterwards on each change.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.RewardResult;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnCheckedListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AddHonorActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Last step of the teacher authentication form: the honours (Common.authEntity.rs), added and
 * edited through the honour form, and the agreement, which must be checked before the form can
 * be finished (the protocol listener hears the box).
 */
public class FragmentStepFive extends Fragment implements View.OnClickListener {
    /**
     * These codes differ from step four's, so a result handed to both fragments is acted on by
     * only one.
     */
    private static final int REQUEST_ADD_HONOR = 0x54B2;
    private static final int REQUEST_EDIT_HONOR = 0x54B3;

    private LinearLayout mLl_honor;
    private LayoutInflater mInflater;
    /**
     * Index of the honour row last tapped, kept from the launch of the edit form until its result;
     * -1 means no edit is pending.
     */
    private int editPosition = -1;
    private OnCheckedListener protocolListener;
    private PersonalAuthInfoActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment5, container, false);
        mInflater = inflater;
        // Created here when absent, so showHonors and onActivityResult can use the list without
        // null checks.
        if (Common.authEntity.rs == null) {
            Common.authEntity.rs = new ArrayList<>();
        }
        mLl_honor = (LinearLayout) view.findViewById(R.id.ll_honor);
        view.findViewById(R.id.tv_add_honor).setOnClickListener(this);
        view.findViewById(R.id.tv_protocol).setOnClickListener(this);
        CheckBox cb_protocol = (CheckBox) view.findViewById(R.id.cb_protocol);
        cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (protocolListener != null) {
                    protocolListener.onChecked(isChecked);
                }
            }
        });
        // Reports the box's current state at once, so the listener knows whether finishing is
        // allowed before the user touches the box.
        if (protocolListener != null) {
            protocolListener.onChecked(cb_protocol.isChecked());
        }
        showHonors();
        return view;
    }

    public void setActivity(PersonalAuthInfoActivity activity) {
        this.activity = activity;
    }

    public void setProtocolListener(OnCheckedListener listener) {
        protocolListener = listener;
    }

    private void showHonors() {
        // Clears every row first, so each call redraws the whole list; after deleting the second
        // of three honours, it draws two rows.
        mLl_honor.removeAllViews();
        for (int i = 0; i < Common.authEntity.rs.size(); i++) {
            final int position = i;
            RewardResult rs = Common.authEntity.rs.get(i);
            View item = mInflater.inflate(R.layout.item_teacher_honor, mLl_honor, false);
            ((TextView) item.findViewById(R.id.tv_rs)).setText(rs.desc);
            ImageView iv_fail = (ImageView) item.findViewById(R.id.iv_fail);
            // Only audit_status 2 shows the failure mark on a row.
            iv_fail.setVisibility(rs.audit_status == 2 ? View.VISIBLE : View.GONE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editPosition = position;
                    Intent intent = new Intent(getActivity(), AddHonorActivity.class);
                    intent.putExtra("honor", Common.authEntity.rs.get(position));
                    // Started on the host activity, so the result lands in that activity's
                    // onActivityResult and reaches this fragment only if the activity passes it
                    // on.
                    getActivity().startActivityForResult(intent, REQUEST_EDIT_HONOR);
                }
            });
            mLl_honor.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_honor:
                getActivity().startActivityForResult(new Intent(getActivity(), AddHonorActivity.class), REQUEST_ADD_HONOR);
                break;
            case R.id.tv_protocol:
                ActivityWebIntentData data = new ActivityWebIntentData();
                // Opens the agreement address stored in the shared entity in the in-app web view.
                data.url = Common.authEntity.agreement;
                data.title = getString(R.string.str_teacher_agreement);
                WebViewActivity.webActivity(getActivity(), data);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled form, or one that returns no data, leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        RewardResult entity = (RewardResult) data.getSerializableExtra("RewardResult");
        if (requestCode == REQUEST_ADD_HONOR) {
            if (entity != null) {
                Common.authEntity.rs.add(entity);
            }
        } else if (requestCode == REQUEST_EDIT_HONOR) {
            // Drops the result when the position no longer fits the list, for example when no edit
            // is pending and editPosition is -1.
            if (editPosition < 0 || editPosition >= Common.authEntity.rs.size()) {
                return;
            }
            // type 0 from the form deletes the row. Any other value, including a missing type read
            // as -1, replaces the row when an honour came back. Editing row 1 of three with type 0
            // leaves two honours.
            if (data.getIntExtra("type", -1) == 0) {
                Common.authEntity.rs.remove(editPosition);
            } else if (entity != null) {
                Common.authEntity.rs.set(editPosition, entity);
            }
            editPosition = -1;
        } else {
            // Other request codes are ignored and cause no redraw.
            return;
        }
        showHonors();
    }
}
