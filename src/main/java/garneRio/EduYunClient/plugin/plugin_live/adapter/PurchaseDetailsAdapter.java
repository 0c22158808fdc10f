/*
 * Shows the buyers of a course as rows with an avatar, a name, a formatted purchase time and a
 * status label. Rows stay empty until setInfoList supplies a list. Each call to setInfoList
 * replaces the list reference and asks the view to redraw, and a null list yields zero rows.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.BuyStudent;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.view.CircleImageView;

public class PurchaseDetailsAdapter extends BaseAdapter{
	private Context context;
	private List<BuyStudent> infoList ;
	/**
	 * Placeholder avatar, loaded once in the constructor and passed to every image request.
	 */
	private Drawable drawable;
	public PurchaseDetailsAdapter(Context context){
		this.context = context;
		drawable = context.getResources().getDrawable(R.drawable.default_head);
	}
	public void setInfoList(List<BuyStudent> infoList){
		this.infoList = infoList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return infoList== null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false gives the row the parent's layout
			// parameters without adding it, since the list view attaches rows itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_purchase_details_listitem, parent, false);
			holder = new ViewHolder();
			holder.layout_backdrop = (RelativeLayout)convertView.findViewById(R.id.layout_backdrop);
			holder.buy_head = (CircleImageView) convertView.findViewById(R.id.buy_head);
			holder.tv_buyName = (TextView) convertView.findViewById(R.id.tv_buyName);
			holder.tv_buyContent = (TextView) convertView.findViewById(R.id.tv_buyContent);
			holder.btn_buy = (TextView) convertView.findViewById(R.id.btn_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BuyStudent buyStudent = infoList.get(position);
		FileCacheForImage.setImageUrl(holder.buy_head, buyStudent.img_thumbnail, drawable);
		holder.tv_buyName.setText(buyStudent.student_name);
		holder.tv_buyContent.setText(MyDateUtils.formatDateTime4(StringFormatUtil.getDate(buyStudent.createtime)));
		// A change_status of 4 shows the str_drop_out_class label in red_text_bg over the
		// app_body_background colour; any other value shows str_buy in black on white. Both
		// branches set the backdrop, text colour and text, because a recycled row keeps the
		// previous row's look.
		if(buyStudent.change_status == 4){
			holder.layout_backdrop.setBackgroundResource(R.color.app_body_background);
			holder.btn_buy.setTextColor(context.getResources().getColor(R.color.red_text_bg));
			holder.btn_buy.setText(R.string.str_drop_out_class);
		}else{
			holder.layout_backdrop.setBackgroundColor(Color.WHITE);
			holder.btn_buy.setTextColor(context.getResources().getColor(R.color.common_text_black_color));
			holder.btn_buy.setText(R.string.str_buy);
		}
		return convertView;
	}
	class ViewHolder {
		CircleImageView buy_head;
		TextView tv_buyName,tv_buyContent,btn_buy;
		RelativeLayout layout_backdrop;
	}
}
