/*
 * Lets the user pick a growth range: the list filter when the intent's range_id is 1, or the
 * publish visibility when it is 2. The activity keeps a working FilterData and two id sets for
 * selected classes and schools. It seeds them from the static caches in GrowthDBImpl, changes them
 * through taps and the class and school picker results, and writes them back into those caches and
 * the database only when the title's right button is pressed. It also registers for DB cache
 * changes so that it can drop ids that are no longer valid. The "part" section opens and closes
 * through a ValueAnimator that drives both its scaleY and its height.
 */
package garneRio.EduYunClient.plugin.plugin_growth.filter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.db.ClassSelectData;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterDataDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.db.SchoolP;
import garneRio.EduYunClient.plugin.plugin_growth.db.SchoolR;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthRangeClassActivity;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthRangeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 成长列表的筛选范围（range_id 1）或发布成长的可见范围（range_id 2）的选择页面
 */
public class GrowthFilterActivity extends BaseTitleActivity implements DBCacheChange.onDBCacheChangeListener {
	/**
	 * Intent extra read in onCreate, where any value other than 1 or 2 closes the page. The value
	 * is also forwarded to the school picker.
	 */
	public static final String RANGE_ID_KEY = "range_id";

	private TextView labelAll, labelPart, labelSelf;
	private TextView textAll, textPart;
	private ImageView allIcon, partIcon, partFlag, selfIcon;
	private View teacherBox, parentBox, studentBox;
	private LinearLayout partlayout, schoolLayout;
	private RelativeLayout classBtn, schoolBtn;
	private ImageView familyIcon, classIcon, schoolIcon;
	private TextView classText, schoolText;

	/**
	 * Request codes that onActivityResult uses to tell the class picker result from the school
	 * picker result.
	 */
	private final int REQUESTCODE_CLASS = 3, REQUESTCODE_SCHOOL = 2;
	/**
	 * Working selections held only by this page. They reach the flags in GrowthDBImpl's arrays
	 * only in onClickRight, so backing out leaves those flags unchanged.
	 */
	private final Set<Integer> selectedClassIds = new HashSet<>();
	private final Set<Integer> selectedSchoolIds = new HashSet<>();

	/**
	 * Working copy built for the validated range_id. initData overwrites its fields from the
	 * cached entry for the same range_id when one exists.
	 */
	private FilterData filterData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growth_filter);
		// A missing extra yields 0, which the check below rejects.
		int range_id = getIntent().getIntExtra(RANGE_ID_KEY, 0);
		if (range_id != 1 && range_id != 2) {
			showMessage("invalid range");
			finish();
			return;
		}
		filterData = new FilterData(range_id);
		init();
		initUi();
		// Registered before any data is shown, so change() may arrive early; it is removed again
		// in onDestroy.
		DBCacheChange.addDBCacheChangeListener(this);

		// When the filter cache is not yet loaded, a loading indicator is shown and initData is
		// deferred to the callback handed to GrowthDBImpl.initData. Otherwise the page fills in at
		// once.
		if (GrowthDBImpl.filterArray == null) {
			showLoad();
			GrowthDBImpl.initData(this, new Runnable() {
				@Override
				public void run() {
					dismissLoad();
					initData();
				}
			});
		} else {
			initData();
		}
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate, so change() is not delivered to this activity
		// after it is destroyed.
		DBCacheChange.removeDBCacheChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void change(int changeType, int changeId, long changetime) {
		// Type 2 refreshes both the class and school parts; type 10 refreshes only the school
		// part. Other types are ignored.
		switch (changeType) {
			case 2:
				// new Handler() binds to the looper of the calling thread, so the refresh runs
				// after the current change() call has returned rather than inside it.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						checkSelectedValid();
						updateLayout();
						updateClassText();
						updateSchoolName();
					}
				});
				break;
			case 10:
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						checkSelectedValid();
						updateLayout();
						updateSchoolName();
					}
				});
				break;
			default:
				break;
		}
	}

	private void initUi() {
		// Only labels and the title differ between the two modes. The range_id has already been
		// limited to 1 or 2 in onCreate.
		switch (filterData.range_id) {
			case 2:
				setTitleMiddle(R.string.str_visible_range);
				labelAll.setText(R.string.see_in_all);
				textAll.setText(R.string.all_can_view_your_growth);
				labelPart.setText(R.string.see_in_part);
				textPart.setText(R.string.selected_user_can_view);
				labelSelf.setText(R.string.see_only_myself);
				break;
			case 1:
				setTitleMiddle(R.string.str_screening_scope);
				labelAll.setText(R.string.str_view_all);
				textAll.setText(R.string.view_all_growth);
				labelPart.setText(R.string.str_view_part);
				textPart.setText(R.string.view_select_part_growth);
				labelSelf.setText(R.string.only_view_myself);
				break;
		}
	}

	/**
	 * Merges the cached filter, sets the part section's open state without animating, seeds both
	 * id sets from the cached flags, prunes them, and then refreshes the icons and texts.
	 */
	private void initData() {
		FilterData cur = null;
		if (GrowthDBImpl.filterArray != null) {
			cur = GrowthDBImpl.filterArray.get(filterData.range_id);
		}
		if (cur != null) {
			filterData.copyData(cur);
		}
		// Range 2 is the "part" choice. Its section starts fully open (scale 1, arrow -90); any
		// other range starts collapsed (scale 0, height 0, arrow 90). These values match the
		// animator formula 90 - 180 * scale at its two ends.
		if (filterData.range == 2) {
			partlayout.setScaleY(1);
			partFlag.setRotation(-90);
		} else {
			partlayout.setScaleY(0);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) partlayout.getLayoutParams();
			layoutParams.height = 0;
			partlayout.setLayoutParams(layoutParams);
			partFlag.setRotation(90);
		}
		// Must run before the seeding and text updates, because it sets the button visibility that
		// updateClassText and upState check. It also computes mViewHeight, which later animations
		// use.
		updateLayout();
		// Mode 2 reads flag_publish and the schoolPArray entries; mode 1 reads flag_list and the
		// schoolRArray entries.
		switch (filterData.range_id) {
			case 2:
				if (GrowthDBImpl.classArray != null) {
					int size = GrowthDBImpl.classArray.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							ClassSelectData data = GrowthDBImpl.classArray.valueAt(i);
							if (data.flag_publish != 0) {
								selectedClassIds.add(data.class_id);
							}
						}
					}
				}
				if (GrowthDBImpl.schoolPArray != null) {
					int size = GrowthDBImpl.schoolPArray.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							SchoolP data = GrowthDBImpl.schoolPArray.valueAt(i);
							if (data.flag != 0) {
								selectedSchoolIds.add(data.school_id);
							}
						}
					}
				}
				break;
			case 1:
				if (GrowthDBImpl.classArray != null) {
					int size = GrowthDBImpl.classArray.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							ClassSelectData data = GrowthDBImpl.classArray.valueAt(i);
							if (data.flag_list != 0) {
								selectedClassIds.add(data.class_id);
							}
						}
					}
				}
				if (GrowthDBImpl.schoolRArray != null) {
					int size = GrowthDBImpl.schoolRArray.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							SchoolR data = GrowthDBImpl.schoolRArray.valueAt(i);
							if (data.flag != 0) {
								selectedSchoolIds.add(data.school_id);
							}
						}
					}
				}
				break;
			default:
				return;
		}
		// Pruning comes before upState, so the checkbox icons reflect only ids that still exist.
		checkSelectedValid();
		upState();
		updateClassText();
		updateSchoolName();
	}

	/**
	 * Removes from set1 every id that is not in set2. Only one id is removed per pass, and the
	 * loop breaks before the next step, because continuing a for-each over a HashSet after
	 * remove() would throw ConcurrentModificationException. The method then recurses until a pass
	 * removes nothing. Example: set1 {3, 5, 7} with set2 {5} takes three calls: two remove 3 and
	 * 7, and the last finds nothing to remove.
	 */
	private void deleteInvalidId(Set<Integer> set1, Set<Integer> set2) {
		if (set1 == null || set2 == null || set1.size() == 0) {
			return;
		}
		boolean deleted = false;
		for (int id : set1) {
			if (!set2.contains(id)) {
				deleted = true;
				set1.remove(id);
				break;
			}
		}
		if (deleted) {
			deleteInvalidId(set1, set2);
		}
	}

	//剔除selected中不合法的成员
	private void checkSelectedValid() {
		//validIds 依次存放合法的班级id和学校id，用完后要clear
		final Set<Integer> validIds = new HashSet<>();
		// The valid class ids are the keys of classArray. A null array leaves the selection as it
		// is, while an empty array clears it.
		if (GrowthDBImpl.classArray != null) {
			int size = GrowthDBImpl.classArray.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					validIds.add(GrowthDBImpl.classArray.keyAt(i));
				}
				deleteInvalidId(selectedClassIds, validIds);
			} else {
				selectedClassIds.clear();
			}
		}
		// The same set is reused for the school ids, so the class ids must be cleared out first.
		validIds.clear();
		switch (filterData.range_id) {
			case 2:
				if (GrowthDBImpl.schoolPArray != null) {
					int size = GrowthDBImpl.schoolPArray.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							validIds.add(GrowthDBImpl.schoolPArray.keyAt(i));
						}
						deleteInvalidId(selectedSchoolIds, validIds);
					} else {
						selectedSchoolIds.clear();
					}
				}
				break;
			case 1:
				if (GrowthDBImpl.schoolRArray != null) {
					int size = GrowthDBImpl.schoolRArray.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							validIds.add(GrowthDBImpl.schoolRArray.keyAt(i));
						}
						deleteInvalidId(selectedSchoolIds, validIds);
					} else {
						selectedSchoolIds.clear();
					}
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker result replaces the whole set. An absent or empty list leaves the set empty.
		// checkPartSelected then runs before upState, so the family icon shows the forced flag.
		switch (requestCode) {
			case REQUESTCODE_CLASS:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						selectedClassIds.clear();
						ArrayList<Integer> classIds = data.getIntegerArrayListExtra("classids");
						if (classIds != null && classIds.size() > 0) {
							selectedClassIds.addAll(classIds);
						}
						checkPartSelected();
						updateClassText();
						upState();
					}
				}
				break;
			case REQUESTCODE_SCHOOL:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						selectedSchoolIds.clear();
						ArrayList<Integer> schoolIds = data.getIntegerArrayListExtra("schoolids");
						if (schoolIds != null && schoolIds.size() > 0) {
							selectedSchoolIds.addAll(schoolIds);
						}
						checkPartSelected();
						updateSchoolName();
						upState();
					}
				}
				break;
			default:
				break;
		}
	}

	//根据班级和学校数据决定显示哪些选项，并重新测量部分可见布局的高度
	private void updateLayout() {
		// The school source follows the mode: schoolPArray for publishing and schoolRArray for the
		// list filter.
		boolean hasClass = (GrowthDBImpl.classArray != null && GrowthDBImpl.classArray.size() > 0);
		boolean hasSchool;
		switch (filterData.range_id) {
			case 2:
				hasSchool = (GrowthDBImpl.schoolPArray != null && GrowthDBImpl.schoolPArray.size() > 0);
				break;
			case 1:
				hasSchool = (GrowthDBImpl.schoolRArray != null && GrowthDBImpl.schoolRArray.size() > 0);
				break;
			default:
				hasSchool = false;
				break;
		}

		if (!hasClass && !hasSchool) {//两个都不存在，直接隐藏父layout
			schoolLayout.setVisibility(View.GONE);
		} else {
			schoolLayout.setVisibility(View.VISIBLE);
			if (hasClass) {
				classBtn.setVisibility(View.VISIBLE);
			} else {
				classBtn.setVisibility(View.GONE);
			}

			if (hasSchool) {
				schoolBtn.setVisibility(View.VISIBLE);
			} else {
				schoolBtn.setVisibility(View.GONE);
			}
		}
		// measure(0, 0) passes UNSPECIFIED specs, giving the content's natural height even while
		// the layout params hold height 0. This runs after the visibility changes, so GONE buttons
		// are not counted. The result is the target height for openPartLayout.
		partlayout.measure(0, 0);
		mViewHeight = partlayout.getMeasuredHeight();
	}

	private void updateSchoolName() {
		// A hidden button keeps whatever text it had.
		if (schoolBtn.getVisibility() != View.VISIBLE) {
			return;
		}
		if (selectedSchoolIds.size() == 0) {
			schoolText.setText(R.string.not_select_school);
			return;
		}
		if (FilterDataUtil.allSchoolSelected(filterData, selectedSchoolIds)) {
			schoolText.setText(R.string.str_all_school);
			return;
		}

		// Joins at most 5 names with a full-width comma. Ids with no name are skipped and do not
		// count toward the 5. The order follows HashSet iteration, not the order of selection. If
		// none of the ids has a name, the text is empty.
		StringBuilder sb = new StringBuilder();
		//显示前5个名称
		int max = 5;
		for (int school_id : selectedSchoolIds) {
			if (max <= 0) {
				break;
			}
			String name = GrowthDBImpl.getSchoolName(school_id);
			if (!TextUtils.isEmpty(name)) {
				sb.append(name);
				sb.append('，');
				max--;
			}
		}
		if (sb.length() > 0) {
			// Drops the trailing separator left by the last appended name.
			sb.deleteCharAt(sb.length() - 1);
		}
		schoolText.setText(sb.toString());
	}

	/**
	 * Same rules as updateSchoolName, with names taken from DBCacheImpl instead.
	 */
	private void updateClassText() {
		if (classBtn.getVisibility() != View.VISIBLE) {
			return;
		}
		if (selectedClassIds.size() == 0) {
			classText.setText(R.string.not_select_class);
			return;
		}
		if (FilterDataUtil.allClassesSelected(selectedClassIds)) {
			classText.setText(R.string.str_all_classes);
			return;
		}

		StringBuilder sb = new StringBuilder();
		//显示前5个名称
		int max = 5;
		for (int class_id : selectedClassIds) {
			if (max <= 0) {
				break;
			}
			String name = DBCacheImpl.getClassName(class_id);
			if (!TextUtils.isEmpty(name)) {
				sb.append(name);
				sb.append('，');
				max--;
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		classText.setText(sb.toString());
	}

	private void upState() {
		// Range 1, 2 and 3 light the all, part and self icons. Only range 2 opens the part
		// section; the other two close it. Any other value leaves these icons as they are, but the
		// rest of the method still runs.
		switch (filterData.range) {
			case 1:
				allIcon.setImageResource(R.drawable.checkbox_1_on_a);
				partIcon.setImageResource(R.drawable.checkbox_1_off);
				selfIcon.setImageResource(R.drawable.checkbox_1_off);
				closePartLayout();
				break;
			case 2:
				allIcon.setImageResource(R.drawable.checkbox_1_off);
				partIcon.setImageResource(R.drawable.checkbox_1_on_a);
				selfIcon.setImageResource(R.drawable.checkbox_1_off);
				openPartLayout();
				break;
			case 3:
				allIcon.setImageResource(R.drawable.checkbox_1_off);
				partIcon.setImageResource(R.drawable.checkbox_1_off);
				selfIcon.setImageResource(R.drawable.checkbox_1_on_a);
				closePartLayout();
				break;
		}

		// Bits of flag_identity. For example, 6 selects the teacher and parent boxes and clears
		// the student box.
		final int studentFlag = 0x00000001;
		final int parentFlag = 0x00000002;
		final int teacherFlag = 0x00000004;

		teacherBox.setSelected((filterData.flag_identity & teacherFlag) != 0);
		parentBox.setSelected((filterData.flag_identity & parentFlag) != 0);
		studentBox.setSelected((filterData.flag_identity & studentFlag) != 0);

		// Icons of hidden buttons are left alone, matching how schoolSelected and classSelected
		// ignore hidden buttons.
		if (classBtn.getVisibility() == View.VISIBLE) {
			if (selectedClassIds.size() > 0) {
				classIcon.setImageResource(R.drawable.checkbox_1_on);
			} else {
				classIcon.setImageResource(R.drawable.checkbox_1_off);
			}
		}
		if (schoolBtn.getVisibility() == View.VISIBLE) {
			if (selectedSchoolIds.size() > 0) {
				schoolIcon.setImageResource(R.drawable.checkbox_1_on);
			} else {
				schoolIcon.setImageResource(R.drawable.checkbox_1_off);
			}
		}

		if (filterData.flag_family == 0) {
			familyIcon.setImageResource(R.drawable.checkbox_1_off);
		} else {
			familyIcon.setImageResource(R.drawable.checkbox_1_on);
		}
	}

	/**
	 * Binds the views. The option rows and identity boxes pass this activity as their listener, so
	 * their taps arrive in onClick. The class and school buttons open picker activities instead.
	 */
	private void init() {
		labelAll = (TextView) findViewById(R.id.label_all);
		labelPart = (TextView) findViewById(R.id.label_part);
		labelSelf = (TextView) findViewById(R.id.label_self);
		textAll = (TextView) findViewById(R.id.text_all);
		textPart = (TextView) findViewById(R.id.text_part);

		allIcon = (ImageView) findViewById(R.id.growth_range_all_check);
		partIcon = (ImageView) findViewById(R.id.growth_range_part_check);
		partFlag = (ImageView) findViewById(R.id.growth_range_part_open_flag);
		selfIcon = (ImageView) findViewById(R.id.growth_range_self_check);

		findViewById(R.id.growth_range_all).setOnClickListener(this);
		findViewById(R.id.growth_range_part).setOnClickListener(this);
		findViewById(R.id.growth_range_self).setOnClickListener(this);
		findViewById(R.id.growth_range_school_check_layout).setOnClickListener(this);
		findViewById(R.id.growth_range_class_check_layout).setOnClickListener(this);
		findViewById(R.id.growth_range_part_family).setOnClickListener(this);

		teacherBox = findViewById(R.id.filter_check_teacher);
		parentBox = findViewById(R.id.filter_check_parent);
		studentBox = findViewById(R.id.filter_check_student);

		teacherBox.setOnClickListener(this);
		parentBox.setOnClickListener(this);
		studentBox.setOnClickListener(this);

		partlayout = (LinearLayout) findViewById(R.id.growth_range_part_layout);
		schoolLayout = (LinearLayout) findViewById(R.id.growth_range_part_school_layout);
		classBtn = (RelativeLayout) findViewById(R.id.growth_range_class);
		schoolBtn = (RelativeLayout) findViewById(R.id.growth_range_school);
		familyIcon = (ImageView) findViewById(R.id.growth_range_part_family_check);
		classIcon = (ImageView) findViewById(R.id.growth_range_class_check);
		schoolIcon = (ImageView) findViewById(R.id.growth_range_school_check);

		classText = (TextView) findViewById(R.id.growth_range_class_text);
		schoolText = (TextView) findViewById(R.id.growth_range_school_text);

		classBtn.setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View v) {
				// The current selection is sent as "classids" only when it is non-empty. The
				// picker's answer comes back under the same key in onActivityResult.
				Intent i = new Intent(GrowthFilterActivity.this, GrowthRangeClassActivity.class);
				if (selectedClassIds.size() > 0) {
					ArrayList<Integer> classIds = new ArrayList<>(selectedClassIds);
					i.putIntegerArrayListExtra("classids", classIds);
				}
				startActivityForResult(i, REQUESTCODE_CLASS);
			}
		});
		schoolBtn.setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View v) {
				Intent i = new Intent(GrowthFilterActivity.this, GrowthRangeSchoolActivity.class);
				// The school picker also gets range_id.
				i.putExtra(RANGE_ID_KEY, filterData.range_id);
				if (selectedSchoolIds.size() > 0) {
					ArrayList<Integer> schoolIds = new ArrayList<>(selectedSchoolIds);
					i.putIntegerArrayListExtra("schoolids", schoolIds);
				}
				startActivityForResult(i, REQUESTCODE_SCHOOL);
			}
		});
	}

	@Override
	public void initTitle() {
		setDefaultBack();
		setTitleRight(R.string.str_complete);
	}

	@Override
	public void onClickRight() {
		// Commits the page. With no cached entry, the working object itself becomes the cache
		// entry; otherwise its values are copied into the existing one.
		FilterData cur = GrowthDBImpl.filterArray.get(filterData.range_id);
		if (cur == null) {
			GrowthDBImpl.filterArray.put(filterData.range_id, filterData);
		} else {
			cur.copyData(filterData);
		}
		// Sets every cached entry's flag to 1 or 0 from the working sets, so deselected ids are
		// cleared as well. The save call matches the mode.
		switch (filterData.range_id) {
			case 2:
				if (GrowthDBImpl.classArray != null) {
					int size = GrowthDBImpl.classArray.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							ClassSelectData data = GrowthDBImpl.classArray.valueAt(i);
							if (selectedClassIds.contains(data.class_id)) {
								data.flag_publish = 1;
							} else {
								data.flag_publish = 0;
							}
						}
					}
				}
				if (GrowthDBImpl.schoolPArray != null) {
					int size = GrowthDBImpl.schoolPArray.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							SchoolP data = GrowthDBImpl.schoolPArray.valueAt(i);
							if (selectedSchoolIds.contains(data.school_id)) {
								data.flag = 1;
							} else {
								data.flag = 0;
							}
						}
					}
				}
				GrowthDBImpl.savePublishFlag(this);
				break;
			case 1:
				if (GrowthDBImpl.classArray != null) {
					int size = GrowthDBImpl.classArray.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							ClassSelectData data = GrowthDBImpl.classArray.valueAt(i);
							if (selectedClassIds.contains(data.class_id)) {
								data.flag_list = 1;
							} else {
								data.flag_list = 0;
							}
						}
					}
				}
				if (GrowthDBImpl.schoolRArray != null) {
					int size = GrowthDBImpl.schoolRArray.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							SchoolR data = GrowthDBImpl.schoolRArray.valueAt(i);
							if (selectedSchoolIds.contains(data.school_id)) {
								data.flag = 1;
							} else {
								data.flag = 0;
							}
						}
					}
				}
				GrowthDBImpl.saveListFlag(this);
				break;
			default:
				return;
		}
		// A snapshot is persisted on the growth DB thread, so the background write does not share
		// the object that may now sit in filterArray. The application context is passed to the
		// task rather than the activity.
		final FilterData newData = new FilterData(filterData);
		final Context context = getApplicationContext();
		GrowthDBImpl.GROWTH_DB_THREAD.execute(new Runnable() {
			@Override
			public void run() {
				new FilterDataDBImpl(context).replace(newData);
			}
		});
		// Callers learn only that the result was OK; no intent data is attached.
		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the same handler as the title's left button. Nothing is
		// committed on this path.
		onClickLeft();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.growth_range_all:
				// upState runs only when selectRange returns true.
				if (FilterDataUtil.selectRange(filterData, 1)) {
					upState();
				}
				break;
			case R.id.growth_range_part:
				// When selectRange returns true for "part", both sets are reset to "all" and the
				// method returns. Otherwise the tap toggles the section, and any scale above 0,
				// including a collapse still in progress, counts as open.
				if (FilterDataUtil.selectRange(filterData, 2)) {
					selectedClassIds.clear();
					FilterDataUtil.selectedAllClass(selectedClassIds);
					selectedSchoolIds.clear();
					FilterDataUtil.selectedAllSchool(filterData, selectedSchoolIds);
					upState();
					updateClassText();
					updateSchoolName();
					return;
				}

				if (partlayout.getScaleY() > 0) {
					closePartLayout();
				} else {
					openPartLayout();
				}
				break;
			case R.id.growth_range_self:
				if (FilterDataUtil.selectRange(filterData, 3)) {
					upState();
				}
				break;
			case R.id.growth_range_class_check_layout:
				// The checkbox toggles between all classes and none.
				if (selectedClassIds.size() == 0) {
					FilterDataUtil.selectedAllClass(selectedClassIds);
				} else {
					selectedClassIds.clear();
				}
				checkPartSelected();
				upState();
				updateClassText();
				break;
			case R.id.growth_range_school_check_layout:
				if (selectedSchoolIds.size() == 0) {
					FilterDataUtil.selectedAllSchool(filterData, selectedSchoolIds);
				} else {
					selectedSchoolIds.clear();
				}
				checkPartSelected();
				upState();
				updateSchoolName();
				break;
			case R.id.filter_check_teacher:
				//至少保留一种身份
				if (filterData.flag_identity == 4) {
					showMessage(R.string.tips_at_last_select_one_section);
					return;
				}
				FilterDataUtil.clickIdentity(filterData, 4);
				teacherBox.setSelected((filterData.flag_identity & 4) != 0);
				break;
			case R.id.filter_check_parent:
				if (filterData.flag_identity == 2) {
					showMessage(R.string.tips_at_last_select_one_section);
					return;
				}
				FilterDataUtil.clickIdentity(filterData, 2);
				parentBox.setSelected((filterData.flag_identity & 2) != 0);
				break;
			case R.id.filter_check_student:
				if (filterData.flag_identity == 1) {
					showMessage(R.string.tips_at_last_select_one_section);
					return;
				}
				FilterDataUtil.clickIdentity(filterData, 1);
				studentBox.setSelected((filterData.flag_identity & 1) != 0);
				break;
			case R.id.growth_range_part_family:
				//学校和班级都未选时，不能取消家庭
				if (filterData.flag_family != 0 && !schoolSelected() && !classSelected()) {
					showMessage(R.string.tips_at_last_select_one_section);
					return;
				}
				FilterDataUtil.clickFamily(filterData);
				upState();
				break;
			default:
				break;
		}
	}

	/**
	 * A non-empty set behind a hidden button does not count as selected.
	 */
	private boolean schoolSelected() {
		return schoolBtn.getVisibility() == View.VISIBLE && selectedSchoolIds.size() > 0;
	}

	private boolean classSelected() {
		return classBtn.getVisibility() == View.VISIBLE && selectedClassIds.size() > 0;
	}

	/**
	 * Keeps at least one of family, class or school chosen. It only ever sets the family flag and
	 * never clears it.
	 */
	private void checkPartSelected() {
		//学校和班级都未选择时，选中家庭
		if (!schoolSelected() && !classSelected()) {
			filterData.flag_family = 1;
		}
	}

	/**
	 * Maps the animated scale onto the section's scaleY, its height and the arrow. Example: with
	 * mViewHeight 300 and scale 0.5, the height is 150 and the rotation is 0.
	 */
	private class AnimatorListener implements ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float scale = (float) animation.getAnimatedValue();
			partlayout.setScaleY(scale);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) partlayout.getLayoutParams();
			layoutParams.height = (int) (mViewHeight * scale);
			partlayout.setLayoutParams(layoutParams);
			partFlag.setRotation(90 - 180 * scale);
		}
	}

	/**
	 * Shared by openPartLayout and closePartLayout; each cancels a running animation before
	 * starting its own.
	 */
	ValueAnimator mAnimator;
	public final int DURATION = 400;
	/**
	 * Full height of the open section, computed in updateLayout.
	 */
	public int mViewHeight = 0;

	/**
	 * Animates from the current scale up to 1. The duration is the remaining fraction of DURATION,
	 * so a scale of 0.25 takes 300 ms. A pivot of 0 keeps the top edge fixed.
	 */
	private void openPartLayout() {
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.cancel();
		}
		float curScale = partlayout.getScaleY();
		if (curScale == 1) {
			return;
		}
		partlayout.setPivotY(0);
		mAnimator = ValueAnimator.ofFloat(curScale, 1);
		mAnimator.setDuration((long) (DURATION * (1 - curScale)));
		mAnimator.addUpdateListener(new AnimatorListener());
		mAnimator.start();
	}

	/**
	 * Animates from the current scale down to 0 over DURATION times the current scale, so 0.5
	 * takes 200 ms. It returns at once if the section is already collapsed.
	 */
	private void closePartLayout() {
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.cancel();
		}
		float curScale = partlayout.getScaleY();
		if (curScale == 0) {
			return;
		}
		partlayout.setPivotY(0);
		mAnimator = ValueAnimator.ofFloat(curScale, 0);
		mAnimator.setDuration((long) (DURATION * curScale));
		mAnimator.addUpdateListener(new AnimatorListener());
		mAnimator.start();
	}
}
