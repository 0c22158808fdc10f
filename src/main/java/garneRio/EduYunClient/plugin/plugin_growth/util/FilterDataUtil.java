/*
 * Static helpers that edit and read a FilterData used to filter the growth list and to set the
 * visible range of a post. selectRange, clickFamily and clickIdentity change range, flag_family
 * and flag_identity in place. getRangeStr turns those fields into the comma-separated range_ids
 * string that GrowthRequest.doRequestGrowth sends. The class and school helpers compare or fill a
 * set of chosen ids against the keys of GrowthDBImpl's static classArray, schoolRArray and
 * schoolPArray. getGrowthDatasLastId picks the paging cursor from a loaded list.
 */
package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.support.bean.growth.GrowthData;

public class FilterDataUtil {
	/**
	 * 判断是否选中新的发布范围
	 */
	public static boolean selectRange(FilterData filterData,int newRange){
		// A null filter is reported as unchanged, so the caller does nothing.
		if(filterData == null)return false;
		// Cases 1, 2 and 3 fall through to one shared body. Any other value returns false and
		// leaves the filter untouched.
		switch (newRange) {
		case 1:
			//全部人可见
		case 2:
			//部分人可见
		case 3:
			//仅自己可见
			if (filterData.range == newRange) {
				//选中一样的，就不需要处理
			}else{
				// The new range is stored before the check below, so the check tests the newly
				// chosen value.
				filterData.range = newRange;
				// Switching into range 2 turns on every identity and the family flag, so the
				// partial view starts fully selected. Switching to 1 or 3 keeps whatever flags
				// were set before.
				if (filterData.range == 2) {
					//部分可见
					filterData.flag_identity = GrowthRangeEnum.IdentityAll();
					filterData.flag_family = 1;
				}
				// True only when the range really changed. Choosing the current range again breaks
				// out and returns false.
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * 点击部分人可见中的家长，将它的状态改变
	 */
	public static void clickFamily(FilterData filterData){
		if(filterData == null)return;
		// Any nonzero value counts as on and becomes 0. Only 0 becomes 1, so a stored 5 flips to
		// 0.
		if (filterData.flag_family == 0) {
			filterData.flag_family = 1;
		}else{
			filterData.flag_family = 0;
		}
	}
	/**
	 * 点击身份，切换该身份位
	 */
	public static void clickIdentity(FilterData filterData,int identity){
		if(filterData == null)return;
		// Each accepted identity is one bit (1, 2 or 4), and its case flips only that bit.
		// Example: flag_identity 5 with identity 4 gives 5&4 != 0, so the result is 5&~4 = 1.
		// Combined values such as 3 are ignored.
		switch (identity) {
		case 1:
			if((filterData.flag_identity&1)==0){
				//不包含该身份
				filterData.flag_identity |= 1;
			}else{
				filterData.flag_identity &= ~1;
			}
			break;
		case 2:
			if((filterData.flag_identity&2)==0){
				//不包含该身份
				filterData.flag_identity |= 2;
			}else{
				filterData.flag_identity &= ~2;
			}
			break;
		case 4:
			if((filterData.flag_identity&4)==0){
				//不包含该身份
				filterData.flag_identity |= 4;
			}else{
				filterData.flag_identity &= ~4;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 获取成长列表请求中的范围，只取范围时用此方法
	 */
	public static String getRangeStr(FilterData filterData){
		// With no ids, range 2 can produce only "0" (from the family flag) or an empty string.
		return getRangeStr(filterData, null, null);
	}
	/**
	 * 获取成长列表请求中的范围，范围值由filterData确定
	 */
	public static String getRangeStr(FilterData filterData,String classids,String schoolids){
		// The result stays empty when the filter is null or its range is not 1, 2 or 3.
		StringBuilder sb = new StringBuilder();
		if (filterData != null) {
			switch (filterData.range) {
			case 1:
				sb.append("0,1,2");
				break;
			case 2:
				// Each part is appended with a trailing comma, and the last comma is removed at
				// the end. Example: family on, classids "12", schoolids empty gives "0,1," and
				// then "0,1". With every part off, the result is "".
				if (filterData.flag_family !=0) {
					sb.append(0).append(',');
				}
				if (!TextUtils.isEmpty(classids)) {
					sb.append(1).append(',');
				}
				if (!TextUtils.isEmpty(schoolids)) {
					sb.append(2).append(',');
				}
				if(sb.length() >0){
					sb.deleteCharAt(sb.length() - 1);
				}
				break;
			case 3:
				// Range 3 gives "3" only when range_id is 2; any other range_id gives "".
				if (filterData.range_id == 2) {
					sb.append(3);
				}
				break;
			default:
				break;
			}
		}
		return sb.toString();
	}
	/**
	 * 做发布的话题可见范围
	 */
	public static int getPublishRangeText(){
		FilterData filterData = null;
		if (GrowthDBImpl.filterArray != null) {
			// Key 2 of filterArray holds the publish filter; doRequestGrowth reads key 1. A missing
			// filter, range 1 or any other range shows see_in_all.
			filterData = GrowthDBImpl.filterArray.get(2, null);
		}
		if(filterData != null){
			// There is no default case, so range 1 and unknown ranges both reach see_in_all below.
			switch(filterData.range){
				case 2:
					return R.string.see_in_part;
				case 3:
					return R.string.see_only_myself;
			}
		}
		return R.string.see_in_all;
	}
	/**
	 * 判断已选班级里是否是全部班级
	 */
	public static boolean allClassesSelected(Set<Integer> listChoosenId){
		// Only the counts are compared, not the ids themselves. An empty classArray always gives
		// false.
		if (GrowthDBImpl.classArray != null && listChoosenId != null) {
			int size = GrowthDBImpl.classArray.size();
			if (size != 0 && size == listChoosenId.size()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 将已选班级设置成 全选班级
	 */
	public static void selectedAllClass(Set<Integer> listChoosenId){
		// Every class key is added to the set. Ids already present are neither duplicated nor
		// removed.
		if (listChoosenId!=null&&GrowthDBImpl.classArray != null) {
			for (int i = 0; i < GrowthDBImpl.classArray.size(); i++) {
				listChoosenId.add(GrowthDBImpl.classArray.keyAt(i));
			}
		}
	}
	
	/**
	 * 判断是否已选中了全部的学校,
	 */
	public static boolean allSchoolSelected(FilterData filterData,Set<Integer> listChoosenId){
		if (listChoosenId !=null&&filterData != null) {
			// range_id picks the school source: 1 uses schoolRArray and 2 uses schoolPArray. Other
			// values return false, as do an empty or missing array.
			switch (filterData.range_id) {
			case 1:
				if (GrowthDBImpl.schoolRArray == null) {
					return false;
				}
				int size_r = GrowthDBImpl.schoolRArray.size();
				if (size_r > 0 && size_r == listChoosenId.size()) {
					return true;
				}
				break;
			case 2:
				if (GrowthDBImpl.schoolPArray == null) {
					return false;
				}
				int size = GrowthDBImpl.schoolPArray.size();
				if (size > 0 && size == listChoosenId.size()) {
					return true;
				}
				break;
			default:
				break;
			}
		}
		return false;
	}
	/**
	 * Uses the same range_id choice as allSchoolSelected to add every key from that school array.
	 * Any other range_id leaves the set unchanged.
	 */
	public static void selectedAllSchool(FilterData filterData,Set<Integer> listChoosenId){
		if (listChoosenId !=null && filterData != null) {
			switch (filterData.range_id) {
			case 1:
				if (GrowthDBImpl.schoolRArray == null) {
					return;
				}
				for (int i = 0; i < GrowthDBImpl.schoolRArray.size(); i++) {
					listChoosenId.add(GrowthDBImpl.schoolRArray.keyAt(i));
				}
				break;
			case 2:
				if (GrowthDBImpl.schoolPArray == null) {
					return;
				}
				for (int i = 0; i < GrowthDBImpl.schoolPArray.size(); i++) {
					listChoosenId.add(GrowthDBImpl.schoolPArray.keyAt(i));
				}
				break;
			}
		}
	}
	/**
	 * 获取列表的最后一个id，
	 */
	public static int getGrowthDatasLastId(List<GrowthData>growthlist){
		int last_id = 0;
		if (growthlist != null) {
			int size = growthlist.size();
			if (size > 0) {
				// Scans from the end and returns the last id above 0, skipping entries whose id is
				// 0 or less. Example: ids [30, 25, 0] give 25. A null list, an empty list or all
				// non-positive ids give 0.
				for (int i = size - 1; i >= 0; i--) {
					last_id = growthlist.get(i).id;
					if (last_id > 0) {
						return last_id;
					}
				}
			}
		}
		return 0;
	}
}
