/*
 * Holds one group together with its member list, and counts how many of the members' uids appear
 * in a set of selected ids that the caller owns. checkSelect recomputes that count from the set.
 * selectAll and clearSelect add every member's uid to the set or remove it, then set the count
 * directly, so the bean and the set agree as long as changes go through these methods. Two factory
 * methods build placeholder teacher and parent groups with negative ids, and the comparator orders
 * groups for display.
 */
package garneRio.EduYunClient.plugin.plugin_notice.group;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.util.ComparatorUtils;

public class SelectGroupBean implements Serializable {
    public t_tgroup mGroup;
    private boolean selected;       //是否选中，此处并非指选中复选框，也可表示父View是否被选，此处必须选中复选框，于是修此bean只是告诉activity是否全选
    public int selectCount;
    public final ArrayList<PersonData> mPersions;
    /**
     * Negative ids that the factory methods below give to the placeholder parent and teacher
     * groups.
     */
    public final static int GROUP_ID_GENEARCH = -1;
    public final static int GROUP_ID_TEACHER = -2;

    public SelectGroupBean() {
        selected = false;
        selectCount = 0;
        mPersions = new ArrayList<>();
    }

    public boolean isSelect() {
        return selected;
    }

    /**
     * 检查选中
     */
    public void checkSelect(Set<Long> datas) {
        // With no members the method returns without touching selected or selectCount, so an empty
        // group keeps its previous state. Otherwise selected becomes true only when every member
        // is in the set: 3 of 3 members gives true, 2 of 3 gives false.
        int count = mPersions.size();
        if (count > 0) {
            selectCount = 0;
            for (PersonData persionData : mPersions) {
                if (datas.contains(persionData.uid))
                    ++selectCount;
            }
            selected = selectCount == count;
        }
    }

    /**
     * Takes each member's uid out of the shared set, so a member that also belongs to another
     * group reads as unselected there on that group's next checkSelect.
     */
    public void clearSelect(Set<Long> datas) {
        selected = false;
        for (PersonData persionData : mPersions)
            datas.remove(persionData.uid);
        selectCount = 0;
    }

    public void selectAll(Set<Long> datas) {
        selected = true;
        for (PersonData persionData : mPersions)
            datas.add(persionData.uid);
        selectCount = mPersions.size();
    }

    static SelectGroupBean newTeacherGroup(Context context) {
        SelectGroupBean group = new SelectGroupBean();
        t_tgroup tGroup = new t_tgroup();
        tGroup.teacher_group_id = GROUP_ID_TEACHER;
        tGroup.name = context.getString(R.string.str_teacher);
        group.mGroup = tGroup;
        return group;
    }

    static SelectGroupBean newGenearchGroup(Context context) {
        SelectGroupBean group = new SelectGroupBean();
        t_tgroup tGroup = new t_tgroup();
        tGroup.teacher_group_id = GROUP_ID_GENEARCH;
        tGroup.name = context.getString(R.string.str_parent);
        group.mGroup = tGroup;
        return group;
    }

    /**
     * Groups with equal ids compare as equal. Otherwise the parent placeholder sorts before every
     * other group, and the remaining groups are ordered by name through
     * ComparatorUtils.compareUserName.
     */
    static Comparator<SelectGroupBean> createComparator() {
        return new Comparator<SelectGroupBean>() {
            @Override
            public int compare(SelectGroupBean s, SelectGroupBean f) {
                int sGroupId = s.mGroup.teacher_group_id;
                int fGroupId = f.mGroup.teacher_group_id;
                int sf_diff = sGroupId - fGroupId;
                if (sf_diff != 0) {
                    if (sGroupId == GROUP_ID_GENEARCH) {
                        return -1;  //让家长为最低
                    } else if (fGroupId == GROUP_ID_GENEARCH) {
                        return 1;   //让家长为最低
                    } else return ComparatorUtils.compareUserName(s.mGroup.name, f.mGroup.name);
                } else return 0;
            }
        };
    }
}
