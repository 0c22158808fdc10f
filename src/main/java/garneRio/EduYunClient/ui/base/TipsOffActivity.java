/*
 * Shows a selectable list of report reasons supplied by the subclass and hands back the chosen one
 * when the title bar's confirm button is pressed. onCreate sets the content view, which runs
 * initTitle, then asks initData to fill the list and finishes if the list stays empty. Tapping a
 * row stores its position and redraws the list so only that row's icon is visible. Confirming
 * without a selection shows a prompt instead of calling submitTipsOff.
 */
package garneRio.EduYunClient.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;

public abstract class TipsOffActivity extends BaseTitleActivity implements
		AdapterView.OnItemClickListener {

	private TipsOffAdapter tipsOffAdapter;
	/**
	 * Filled only through initData; the adapter reads it directly by position.
	 */
	private final List<String> tipsOffStrings = new ArrayList<String>();
	/**
	 * A value of -1 means nothing is selected yet, and confirm rejects it.
	 */
	private int selectIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_off);

		initData(tipsOffStrings);
		// Returning here skips the list setup, so no adapter is created for this instance.
		if(tipsOffStrings.size() == 0){
			showMessage("please init data");
			finish();
			return;
		}

		ListView listView = (ListView) findViewById(R.id.tips_off_list);
		tipsOffAdapter = new TipsOffAdapter();
		listView.setAdapter(tipsOffAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the row that is already selected does nothing; there is no way to clear the
		// selection.
		if (selectIndex != position) {
			selectIndex = position;
			tipsOffAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void initTitle() {
		setTitleMiddle(R.string.str_tip_off);
		setDefaultBack();
		setTitleRight(R.string.str_confirm);

	}

	@Override
	public final void onClickRight() {
		if (selectIndex < 0) {
			showMessage(R.string.please_select_tip_off_reason);
		} else {
			String tips_off_reason = tipsOffStrings.get(selectIndex);
			// The index and the string passed on refer to the same entry in the list filled by
			// initData.
			submitTipsOff(selectIndex, tips_off_reason);
		}
	}

	/**
	 * 提供举报条目信息，条目为空时Activity会结束
	 *
	 * @param tipsOffStrings 待填充的举报条目
	 */
	public abstract void initData(List<String> tipsOffStrings);

	/**
	 * {@link #onClickRight}点击后回调这里
	 */
	public abstract void submitTipsOff(int selectedIndex, String tips_off_reason);

	/**
	 * 选中条目后面的图标，返回0时使用布局中的默认图标
	 */
	public int getSelectImageIcon() {
		return 0;
	}

	private static class TipsOffHolder {
		TextView text;
		ImageView image;
	}

	private class TipsOffAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tipsOffStrings.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TipsOffHolder holder = new TipsOffHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(TipsOffActivity.this).inflate(R.layout.view_tips_off_itme, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.report_Content);
				holder.image = (ImageView) convertView.findViewById(R.id.if_Selected);

				// The custom icon is set only when a row view is inflated; recycled views already
				// carry it.
				int resid = getSelectImageIcon();
				if (resid != 0) {
					holder.image.setImageResource(resid);
				}
				convertView.setTag(holder);
			} else {
				holder = (TipsOffHolder) convertView.getTag();
			}
			holder.text.setText(tipsOffStrings.get(position));
			// INVISIBLE keeps the icon's space, unlike GONE, so the row layout does not shift when
			// the selection changes.
			holder.image.setVisibility(position != selectIndex ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}
	}
}
