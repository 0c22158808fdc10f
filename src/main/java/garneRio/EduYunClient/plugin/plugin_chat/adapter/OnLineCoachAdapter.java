/*
 * Binds a list of MyApplyEntity requests to rows that show the requester, the course time and
 * either a changed time or a refund amount, plus agree and refuse buttons. apply_type 1 is laid
 * out as a course change request and any other type as a drop request. audit_status 0 gets two
 * active buttons, 1 the agreed look and any other value the refused look. Tapping a button while
 * the entry is 0 sends the decision through ConfirmRefundEntity, after a confirmation dialog for
 * type 2. On a successful answer the entry's status is updated in the shared list and the tapped
 * row's buttons are restyled in place.
 */
package garneRio.EduYunClient.plugin.plugin_chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.data.MyApplyEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

public class OnLineCoachAdapter extends BaseAdapter {
    private Activity activity;
    private final List<MyApplyEntity> infoList;
    /**
     * Loaded once in the constructor and passed to every row's image load together with its
     * thumbnail URL.
     */
    private Drawable drawable;

    public OnLineCoachAdapter(Activity activity, List<MyApplyEntity> list) {
        this.activity = activity;
        infoList = list;
        drawable = activity.getResources().getDrawable(R.drawable.default_head);
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with its entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row caches its views in a ViewHolder tag, and a reused row
        // reads them back.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_online_coach_listitem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_Photo = (ImageView) convertView.findViewById(R.id.iv_Photo);
            viewHolder.course_name = (TextView) convertView.findViewById(R.id.course_name);
            viewHolder.apply_type = (TextView) convertView.findViewById(R.id.apply_type);
            viewHolder.apply_time = (TextView) convertView.findViewById(R.id.apply_time);
            viewHolder.backandname = (TextView) convertView.findViewById(R.id.backandname);
            viewHolder.back_name = (TextView) convertView.findViewById(R.id.back_name);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_datatime = (TextView) convertView.findViewById(R.id.tv_datatime);
            viewHolder.backandchange = (TextView) convertView.findViewById(R.id.backandchange);
            viewHolder.moneyanddate = (TextView) convertView.findViewById(R.id.moneyanddate);
            viewHolder.tv_cause = (TextView) convertView.findViewById(R.id.tv_cause);
            viewHolder.btn_refuse = (TextView) convertView.findViewById(R.id.btn_refuse);
            viewHolder.btn_agree = (TextView) convertView.findViewById(R.id.btn_agree);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MyApplyEntity entity = infoList.get(position);
        FileCacheForImage.setImageUrl(viewHolder.iv_Photo, entity.img_thumbnail, drawable);
        viewHolder.course_name.setText(entity.name);
        // Each branch sets every label and color it touches, because a recycled row still carries
        // the previous row's styling; this is why the tv_datatime and moneyanddate colors are set
        // in both branches.
        if (entity.apply_type == 1) {
            viewHolder.apply_type.setText(R.string.course_change_apply);
            viewHolder.backandname.setText(R.string.str_course_name_m);
            viewHolder.tv_date.setText(R.string.str_order_time_m);
            viewHolder.tv_datatime.setTextColor(activity.getResources().getColor(R.color.app_text_color_content));
            viewHolder.backandchange.setText(R.string.str_change_to_m);
            viewHolder.moneyanddate.setTextColor(activity.getResources().getColor(R.color.common_button_set));
            // The begin time uses formatDateTime2 and the end time formatTime1, joined as
            // begin-end; the old time range below uses the same layout.
            String new_begin = MyDateUtils.formatDateTime2(StringFormatUtil.getDate(entity.new_begin));
            String new_end = MyDateUtils.formatTime1(StringFormatUtil.getDate(entity.new_end));
            viewHolder.moneyanddate.setText(String.format("%s-%s", new_begin, new_end));
        } else {
            viewHolder.apply_type.setText(R.string.str_drop_class_apply);
            viewHolder.backandname.setText(R.string.str_drop_course_name_m);
            viewHolder.tv_date.setText(R.string.str_course_time_m);
            viewHolder.tv_datatime.setTextColor(activity.getResources().getColor(R.color.common_button_set));
            viewHolder.backandchange.setText(R.string.str_drop_course_money_m);
            viewHolder.moneyanddate.setTextColor(activity.getResources().getColor(R.color.common_button_set));
            // The price goes through double2TwoDecimal and then into a currency string resource.
            viewHolder.moneyanddate.setText(activity.getString(R.string.str_char_money_sign_with_count, MyTextUtil.double2TwoDecimal(entity.price)));
        }
        String apply_time = MyDateUtils.formatDateTime2(StringFormatUtil.getDate(entity.apply_time));
        viewHolder.apply_time.setText(apply_time);
        viewHolder.back_name.setText(entity.course_name);
        String old_begin = MyDateUtils.formatDateTime2(StringFormatUtil.getDate(entity.old_begin));
        String old_end = MyDateUtils.formatTime1(StringFormatUtil.getDate(entity.old_end));
        viewHolder.tv_datatime.setText(String.format("%s-%s", old_begin, old_end));
        viewHolder.tv_cause.setText(entity.reason);
        // Each status branch sets text, background and color for both buttons so nothing leaks in
        // from a recycled row; the styles for status 1 and for other values must stay in step with
        // ConfirmRefundEntity, which applies them after a decision.
        if (entity.audit_status == 0) {
            viewHolder.btn_refuse.setBackgroundResource(R.drawable.selector_orange_white_button);
            ColorStateList colorStateList = activity.getResources().getColorStateList(R.color.selector_orange_text);
            viewHolder.btn_refuse.setTextColor(colorStateList);
            viewHolder.btn_agree.setBackgroundResource(R.drawable.selector_orange_white_button);
            viewHolder.btn_agree.setTextColor(colorStateList);
            viewHolder.btn_agree.setText(R.string.str_agree);
            viewHolder.btn_refuse.setText(R.string.str_refuse);
        } else if (entity.audit_status == 1) {
            viewHolder.btn_agree.setText(R.string.str_agree_g);
            viewHolder.btn_agree.setBackgroundResource(R.drawable.shape_bg_dark_grey);
            viewHolder.btn_agree.setTextColor(activity.getResources().getColor(R.color.app_text_color_content));
            viewHolder.btn_refuse.setText(R.string.str_refuse);
            viewHolder.btn_refuse.setBackgroundResource(R.drawable.shape_bg_light_grey);
            viewHolder.btn_refuse.setTextColor(activity.getResources().getColor(R.color.loach_refuse));
        } else {
            viewHolder.btn_agree.setText(R.string.str_agree);
            viewHolder.btn_agree.setBackgroundResource(R.drawable.shape_bg_light_grey);
            viewHolder.btn_agree.setTextColor(activity.getResources().getColor(R.color.loach_refuse));
            viewHolder.btn_refuse.setText(R.string.str_refuse_g);
            viewHolder.btn_refuse.setBackgroundResource(R.drawable.shape_bg_dark_grey);
            viewHolder.btn_refuse.setTextColor(activity.getResources().getColor(R.color.app_text_color_content));
        }
        // holder, holder1 and holder2 all refer to the same row views, captured as finals for the
        // listeners.
        final ViewHolder holder = viewHolder;
        final ViewHolder holder1 = viewHolder;
        // Listeners are replaced on every bind so they close over this row's entity, not the one a
        // recycled row showed last.
        viewHolder.btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pending entries react; once a request is decided, both buttons do nothing.
                if (entity.audit_status == 0) {
                    // Refusing a type 2 request asks for confirmation first; other types send
                    // status 2 at once.
                    if (entity.apply_type == 2) {
                        CommonDialog.Build(activity)
                                .setMessage(activity.getString(R.string.tips_refuse_drop_course_apply))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ConfirmRefundEntity(holder1.btn_refuse, holder1.btn_agree, entity.apply_id, entity.apply_type, 2);
                                    }
                                }).showconfirm();
                        return;
                    } else {
                        ConfirmRefundEntity(holder.btn_refuse, holder.btn_agree, entity.apply_id, entity.apply_type, 2);
                    }
                }

            }
        });
        final ViewHolder holder2 = viewHolder;
        viewHolder.btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.audit_status == 0) {
                    // Approving a type 2 request first shows a dialog with the amount that will be
                    // returned; confirming sends status 1.
                    if (entity.apply_type == 2) {
                        CommonDialog.Build(activity)
                                .setTitle(activity.getString(R.string.tips_sure_drop_course_n))
                                .setMessage(activity.getString(R.string.tips_will_return_count_money, MyTextUtil.double2TwoDecimal(entity.price)))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ConfirmRefundEntity(holder2.btn_refuse, holder2.btn_agree, entity.apply_id, entity.apply_type, 1);
                                    }
                                }).showconfirm();
                        return;
                    } else {
                        ConfirmRefundEntity(holder.btn_refuse, holder.btn_agree, entity.apply_id, entity.apply_type, 1);
                    }
                }
            }
        });
        viewHolder.iv_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the requester's user center for entity.from.
                HostImpl.getHostInterface(activity).goUserCenterActivity(activity, entity.from);
            }
        });
        return convertView;
    }


    /**
     * Cache of one row's views, stored as that row's tag.
     */
    static class ViewHolder {
        ImageView iv_Photo;
        TextView course_name, apply_type, apply_time, backandname, back_name;
        TextView tv_date, tv_datatime, backandchange, moneyanddate, tv_cause;
        TextView btn_refuse;//不同意
        TextView btn_agree;//同意
    }

    /**
     * Sends the decision for one request. res 0 shows the server's reason, and res 1 records the
     * decision on the request's entry (so a redrawn row keeps it) and restyles the two buttons
     * passed in. Any other res, a failed result or unparsable JSON changes nothing on screen; the
     * last only prints a trace.
     */
    private void ConfirmRefundEntity(final TextView btn_refuse, final TextView btn_agree, int apply_id, int apply_type, final int audit_status) {
        try {
            // The request body carries the entry's id, its type and the chosen status, which the
            // buttons send as 1 for agree and 2 for refuse.
            JSONObject js = new JSONObject();
            js.put("apply_id", apply_id);
            js.put("apply_type", apply_type);
            js.put("audit_status", audit_status);
            // Runs the exchange through the host's startTcp with the fixed arguments 26 and 4; the
            // answer arrives in onResult.
            HostImpl.getHostInterface(activity).startTcp(activity, 26, 4, js.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject data = new JSONObject(result.getContent());
                            // A missing res reads as 0, which shows the reason text; optString
                            // gives an empty string when that is absent.
                            int ret = data.optInt("res");
                            switch (ret) {
                                case 0: {
                                    HostImpl.getHostInterface(context).showMessage(data.optString("reason"));
                                    break;
                                }
                                case 1: {
                                    // Matches on both id and type and updates every matching
                                    // entry, so a later getView draws the decided state even in a
                                    // recycled row.
                                    for (MyApplyEntity entity : infoList)
                                        if (entity.apply_id == apply_id && entity.apply_type == apply_type)
                                            entity.audit_status = audit_status;
                                    // Status 1 applies the same agreed styling as getView; the
                                    // else branch, reached with status 2, applies the refused
                                    // styling.
                                    if (audit_status == 1) {
                                        btn_agree.setText(R.string.str_agree_g);
                                        btn_agree.setBackgroundResource(R.drawable.shape_bg_dark_grey);
                                        btn_agree.setTextColor(activity.getResources().getColor(R.color.app_text_color_content));
                                        btn_refuse.setText(R.string.str_refuse);
                                        btn_refuse.setBackgroundResource(R.drawable.shape_bg_light_grey);
                                        btn_refuse.setTextColor(activity.getResources().getColor(R.color.loach_refuse));
                                    } else {
                                        btn_agree.setText(R.string.str_agree);
                                        btn_agree.setBackgroundResource(R.drawable.shape_bg_light_grey);
                                        btn_agree.setTextColor(activity.getResources().getColor(R.color.loach_refuse));
                                        btn_refuse.setText(R.string.str_refuse_g);
                                        btn_refuse.setBackgroundResource(R.drawable.shape_bg_dark_grey);
                                        btn_refuse.setTextColor(activity.getResources().getColor(R.color.app_text_color_content));
                                    }
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
