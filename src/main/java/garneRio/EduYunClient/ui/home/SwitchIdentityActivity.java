/*
 * Copies the identity list of BaseData once in onCreate into mAll, and fills mShown from it
 * through showTab; the recycler adapter reads mShown. Whether the two tabs are visible is decided
 * once from the kinds found in mAll. showTab reads that visibility back to decide whether to
 * filter. A tapped row passes through select, which stores the identity by its index in mAll and
 * closes the screen.
 */
package garneRio.EduYunClient.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.databinding.ActivitySwitchIdentityBinding;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Lists the user's identities (school, class, role, child) and makes the tapped one current.
 * The two tabs at the top split them into teacher and parent/student identities; they show only
 * when the user has both kinds.
 */
public class SwitchIdentityActivity extends BaseTitleActivity {

    private ActivitySwitchIdentityBinding mBinding;
    private final List<IdentityBean> mAll = new ArrayList<>();
    private final List<IdentityBean> mShown = new ArrayList<>();
    private IdentityAdapter mAdapter;
    /**
     * Which tab is shown. With the tabs hidden, it only records whether any teacher identity
     * exists.
     */
    private boolean mTeacherTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivitySwitchIdentityBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        BaseData baseData = BaseData.getInstance(this);
        mAll.addAll(baseData.getIdentityList());
        IdentityBean current = baseData.getIdentity();
        // The opening tab follows the current identity: a teacher identity opens the teacher tab,
        // and any other identity, or none, opens the parent tab.
        mTeacherTab = current != null && current.isTeacher();

        boolean hasTeacher = false;
        boolean hasOther = false;
        for (IdentityBean bean : mAll) {
            if (bean.isTeacher()) {
                hasTeacher = true;
            } else {
                hasOther = true;
            }
        }
        mBinding.lTeacher.text.setText("老师");
        mBinding.lParent.text.setText("家长");
        int tabs = hasTeacher && hasOther ? View.VISIBLE : View.GONE;
        mBinding.lTeacher.getRoot().setVisibility(tabs);
        mBinding.lParent.getRoot().setVisibility(tabs);
        if (tabs == View.GONE) {
            // With one kind only, the list is unfiltered, so this just sets which hidden tab is
            // marked selected. It is true when all identities are teachers and false when none
            // are, an empty mAll included.
            mTeacherTab = hasTeacher;
        }
        mBinding.lTeacher.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        mBinding.lParent.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });

        mAdapter = new IdentityAdapter();
        mBinding.identityRecycler.setLayoutManager(new LinearLayoutManager(this));
        mBinding.identityRecycler.setAdapter(mAdapter);
        // The first fill of mShown happens here, after mAdapter exists, because showTab notifies
        // it.
        showTab(mTeacherTab);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("切换身份");
    }

    private void showTab(boolean teacher) {
        mTeacherTab = teacher;
        mBinding.lTeacher.getRoot().setSelected(teacher);
        mBinding.lTeacher.image.setSelected(teacher);
        mBinding.lTeacher.text.setSelected(teacher);
        mBinding.lParent.getRoot().setSelected(!teacher);
        mBinding.lParent.image.setSelected(!teacher);
        mBinding.lParent.text.setSelected(!teacher);
        mShown.clear();
        // The filter is on only when both tabs are visible; otherwise every identity in mAll is
        // shown, whatever teacher is.
        boolean split = mBinding.lTeacher.getRoot().getVisibility() == View.VISIBLE;
        for (IdentityBean bean : mAll) {
            if (!split || bean.isTeacher() == teacher) {
                mShown.add(bean);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void select(IdentityBean bean) {
        // The index in mAll is the index in BaseData's identity list, since mAll was copied from
        // it in order; indexOf matches by equals. An identity that is not found leaves the current
        // one unchanged, and the screen closes either way.
        int index = mAll.indexOf(bean);
        if (index >= 0) {
            BaseData.getInstance(this).setIdentity(index);
        }
        finish();
    }

    /**
     * Builds the row text from name, class and role, separated by two spaces. A parent with show
     * name "S", class "C" and child "K" gives "S  C  家长（K）". The role is always appended, even
     * when name and class are empty.
     */
    private static String describe(IdentityBean bean) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(bean.getShowName())) {
            sb.append(bean.getShowName());
        }
        if (!TextUtils.isEmpty(bean.class_name)) {
            sb.append("  ").append(bean.class_name);
        }
        sb.append("  ");
        if (bean.isTeacher()) {
            sb.append("老师");
        } else if (bean.isStudent()) {
            sb.append("学生");
        } else {
            sb.append("家长");
            if (!TextUtils.isEmpty(bean.child_name)) {
                sb.append("（").append(bean.child_name).append("）");
            }
        }
        return sb.toString();
    }

    private class IdentityAdapter extends RecyclerView.Adapter<IdentityAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView text;

            Holder(TextView view) {
                super(view);
                text = view;
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int p = (int) (16 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(p, p, p, p);
            view.setTextSize(16);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final IdentityBean bean = mShown.get(position);
            // The current identity is recognised with equals and drawn in the app colour, the
            // others in dark grey.
            boolean current = bean.equals(BaseData.getInstance(SwitchIdentityActivity.this).getIdentity());
            holder.text.setText(describe(bean));
            holder.text.setTextColor(current ? getResources().getColor(R.color.app_common_color) : Color.DKGRAY);
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(bean);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mShown.size();
        }
    }
}
