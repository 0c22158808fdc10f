/*
 * Turns millisecond timestamps into display text for the growth list, the detail page and
 * comments. Each method compares the timestamp with System.currentTimeMillis or calendar days
 * (DateUtils.isToday and MyDateUtils.afterYesterday / isThisYear), then picks a localized string
 * or one of MyDateUtils' formatters.
 */
package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.util.MyDateUtils;

public class GrowthDateUtils {
	/**
	 * 获取成长列表字符串日期
	 */
	public static String getGrowthListDateString(Context context, long datedata) {
		// In the list a missing (non-positive) time shows as "just now"; the detail and comment
		// methods return null instead.
		if (datedata <= 0) {
			return context.getString(R.string.str_just_now);
		}
		long date_cha = System.currentTimeMillis() - datedata;
		// A timestamp in the future gives a negative gap, so the full date is shown rather than a
		// negative age.
		if (date_cha < 0) {
			return MyDateUtils.formatDate(new Date(datedata));
		} else {
			if (date_cha < 1000 * 60) {
				return context.getString(R.string.str_just_now);
			} else if (date_cha < 1000 * 60 * 60) {
				// Integer division rounds down: a gap of 150000 ms shows 2 minutes, and 90 minutes
				// shows 1 hour on the next branch.
				return context.getString(R.string.count_min_ago,
						date_cha / (1000 * 60));
			} else if (date_cha < 1000 * 60 * 60 * 24) {
				return context.getString(R.string.count_hour_ago,
						date_cha / (1000 * 60 * 60));
			} else if (date_cha < 1000 * 60 * 60 * 48) {
				// From 24 to 48 hours old, a time that afterYesterday accepts shows "yesterday".
				// Otherwise the day count rounds down to 1.
				if (MyDateUtils.afterYesterday(datedata)) {
					return context.getString(R.string.str_yesterday);
				} else {
					return context.getString(R.string.count_day_ago,
							date_cha / (1000 * 60 * 60 * 24));
				}
			} else if (date_cha < 1000L * 60 * 60 * 24 * 365) {
				return context.getString(R.string.count_day_ago,
						date_cha / (1000 * 60 * 60 * 24));
			} else {
				// Years are whole 365-day blocks rounded down, so 400 days shows 1 year.
				return context.getString(R.string.count_year_ago,
						date_cha / (1000L * 60 * 60 * 24 * 365));
			}
		}
	}
	/**
	 * 获取成长详情页的日期显示
	 */
	public static String getGrowthDetailDate(Context context,long datedata){
		if(datedata<=0){
			return null;
		}
		long date_cha = System.currentTimeMillis() - datedata;
		Date data = new Date(datedata);
		// Inside 24 hours the calendar decides between today and yesterday, and both show the time
		// of day.
		if(date_cha<24*1000*60*60){
			//一天以内展示今天或者昨天
			if(DateUtils.isToday(datedata)){
				return  context.getString(R.string.str_today_with_time_s,MyDateUtils.formatTime1(data));
			}else{
				return context.getString(R.string.str_yesterday_with_time_s,MyDateUtils.formatTime1(data));
			}
		}else if(date_cha<24*1000*60*60*2){
			//二天以内，显示昨天，或者指定时间
			if(MyDateUtils.afterYesterday(datedata)){
				return context.getString(R.string.str_yesterday_with_time_s,MyDateUtils.formatTime1(data));
			}else{
				return MyDateUtils.formatDateTime3(data);
			}
		}else if(date_cha<24L*1000*60*60*365){
			//一年以内
			return MyDateUtils.formatDateTime3(data);
		}else{
			//超过一年
			return MyDateUtils.formatDateTime4(data);
		}
	}
	/**
	 * 获取成长评论中的日期
	 */
	public static String getGrowthCommentDate(Context context, long datedata) {
		if (datedata <= 0) {
			return null;
		}
		Date data = new Date(datedata);
		// Comment dates use calendar days only, with no elapsed-time thresholds.
		if (DateUtils.isToday(datedata)) {
			return context.getString(R.string.str_today_with_time_s,
					MyDateUtils.formatTime1(data));
		} else if (MyDateUtils.afterYesterday(datedata)) {
			return context.getString(R.string.str_yesterday_with_time_s,
					MyDateUtils.formatTime1(data));
		}
		// 以下区分是否同年
		else if (MyDateUtils.isThisYear(datedata)) {
			return MyDateUtils.formatDateTime3(data);
		} else {
			return MyDateUtils.formatDateTime4(data);
		}
	}
}
