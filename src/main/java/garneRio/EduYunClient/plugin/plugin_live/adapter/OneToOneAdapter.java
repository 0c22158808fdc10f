/*
 * Binds a list of CourseEntity items to item_oto_course rows. The constructor keeps the list by
 * reference and reads it on every getCount and getView call, so it must be non-null. getView
 * reuses recycled rows through a CourseHolder stored in the row's tag. It then fills the title, a
 * thumbnail with a shared fallback drawable, a price whose numeric part gets its own style, the
 * name-and-teaching-age line and an optional grade.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class OneToOneAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CourseEntity> mList;
	/**
	 * Fallback image, loaded once in the constructor and shared by every row's download listener.
	 */
	private Drawable drawable ;

	public OneToOneAdapter(Context context, List<CourseEntity> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		drawable = context.getResources().getDrawable(R.drawable.care_default_head);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CourseHolder holder;
		if (convertView == null) {
			holder = new CourseHolder();
			convertView = mInflater.inflate(R.layout.item_oto_course, null);
			holder.mCourse_title_tv = (TextView) convertView.findViewById(R.id.course_title_tv);
			holder.mPrice_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.mTv_name_age = (TextView) convertView.findViewById(R.id.tv_name_age);
			holder.mCiv_header = (CircleImageView) convertView.findViewById(R.id.civ_header);
			holder.mTv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
			// Storing the holder as the row's tag lets a recycled row skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (CourseHolder) convertView.getTag();
		}
		CourseEntity entity = (CourseEntity) getItem(position);
		holder.mCourse_title_tv.setText(entity.name);

		// The image view's own tag, separate from the row's holder tag, is rewritten on each bind,
		// so a recycled view carries the current row's thumbnail URL.
		holder.mCiv_header.setTag(entity.img_thumbnail);
		FileCacheForImage.DownloadImage(entity.img_thumbnail,holder.mCiv_header,new FileCacheForImage.SimpleDownCaCheListener(drawable));
		String price = MyTextUtil.double2TwoDecimal(entity.price);
		String priceByHour = mContext.getString(R.string.prise_s_each_course,mContext.getString(R.string.str_char_money_sign_with_count,price));
		SpannableString builder = new SpannableString(priceByHour);
		// The styled span starts at the first place the price text occurs in the formatted string;
		// e.g. a 5-character price found at index 3 gives a span from 3 to 8.
		int start = priceByHour.indexOf(price);
		builder.setSpan(new TextAppearanceSpan(mContext,R.style.style_price_text), start, start + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.mPrice_tv.setText(builder);
		holder.mTv_name_age.setText(mContext.getResources().getString(R.string.name_age, entity.real_name, entity.teaching_age));

		// Both branches set visibility because a recycled row may still show the previous item's
		// grade.
		if(!StringFormatUtil.isStringEmpty(entity.grade_name)){
			holder.mTv_grade.setVisibility(View.VISIBLE);
			holder.mTv_grade.setText(entity.grade_name);
		}else{
			holder.mTv_grade.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class CourseHolder {
		private TextView mCourse_title_tv, mPrice_tv, mTv_name_age,mTv_grade;
		private CircleImageView mCiv_header;
	}
}
