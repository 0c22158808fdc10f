/*
 * Shows the current user's own repairs: a header with avatar, name, an evaluations count and an
 * orders count, above a two-tab pager of RepairsListFragment pages. The name is the real name, or
 * the nickname when the real name is empty. Tapping the evaluations count opens
 * GoodsRepairValuationActivity. Both counts are filled with zero when the view is built.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.fragment.RepairsListFragment;

public class GoodsRepairMineActivity extends BaseTitleActivity {

    private IdentityBean mIdentity;
    private TextView mPingjia;//收到的评价数
    private TextView mDan;//共几单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_repair_mine);
        mIdentity = BaseData.getInstance(this).getIdentity();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        XTabLayout tabLayout = findViewById(R.id.goods_repair_mine_tab);
        ViewPager viewPager = findViewById(R.id.goods_repair_mine_mainPager);
        // The adapter must be set on the pager before setupWithViewPager, because the tab layout
        // builds its tabs from the adapter's count and page titles.
        MyRepairAdapter adapter = new MyRepairAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // There are only two pages, so a limit of 2 keeps both tab fragments alive while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(2);

        BaseData baseData = BaseData.getInstance(this);
        ImageView head = findViewById(R.id.goods_repair_mine_head);
        FileCacheForImage.DisplayImage(baseData.img_thumbnail, head, null);
        TextView name = findViewById(R.id.goods_repair_mine_name);
        // TextUtils.isEmpty is true for both null and "". A user with no real name therefore sees
        // nick_name. Otherwise realName is shown.
        if (TextUtils.isEmpty(baseData.realName)) {
            name.setText(baseData.nick_name);
        } else {
            name.setText(baseData.realName);
        }
        mPingjia = findViewById(R.id.goods_repair_mine_pingjia);
        mPingjia.setOnClickListener(mUnDoubleClickListener);
        mDan = findViewById(R.id.goods_repair_mine_count);
        // Starting at zero means both labels show their formatted text, such as a count of 0,
        // instead of the layout's placeholder text.
        updateCount(0, 0);
    }

    /**
     * appraiseCount is the number of evaluations received and orderCount is the total number of orders. Both
     * fill format strings, for example updateCount(5, 12).
     */
    private void updateCount(int appraiseCount, int orderCount) {
        mPingjia.setText(getString(R.string.receive_count_appraise, appraiseCount));
        mDan.setText(getString(R.string.all_modify_count_size, orderCount));
    }

    /**
     * Two fixed pages. The type code passed to each fragment and the page title are chosen by
     * position.
     */
    private class MyRepairAdapter extends FragmentStatePagerAdapter {
        MyRepairAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 creates a fragment with code 1. Every other position, which here means
            // only position 1, creates one with code 3.
            return RepairsListFragment.newInstance(position == 0 ? 1 : 3);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles must stay in the same order as getItem: position 0 is being handled and the
            // other position is completed.
            if (position == 0) {
                return getString(R.string.str_being_handle);
            } else {
                return getString(R.string.str_has_complete);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager treat every page as gone after
            // notifyDataSetChanged, so it destroys the fragments and asks getItem for new ones.
            return POSITION_NONE;
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_my_modify);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.goods_repair_mine_pingjia://评价
                        startActivity(new Intent(GoodsRepairMineActivity.this,GoodsRepairValuationActivity.class));
                        break;
                }
            }
        };
    }
}
