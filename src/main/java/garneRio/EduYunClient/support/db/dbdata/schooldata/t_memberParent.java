/*
 * Pairs a member with one child, so the same uid can yield several entries with distinct keys and
 * child-specific labels. A null child behaves like a plain member.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.text.TextUtils;

import java.util.Locale;

import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;

public class t_memberParent extends t_member {
    public ChildClassData child;

    public t_memberParent(t_member member, ChildClassData child) {
        super(member);
        this.child = child;
    }

    @Override
    public String getKey() {
        // For uid 42 and child 7 the key is "42-7"; with no child it is "42-0", the same as the
        // base class.
        return String.format(Locale.getDefault(), "%d-%d", uid, child==null?0L:child.uid_child);
    }

    @Override
    public long getChildUid() {
        return child==null?0L:child.uid_child;
    }
    /**
     * The child name falls back from real name to nick name to the child's uid.
     */
    @Override
    public String getChildName() {
        if (child == null)
            return "";
        if (!TextUtils.isEmpty(child.real_name))
            return child.real_name;
        if (!TextUtils.isEmpty(child.nick_name))
            return child.nick_name;
        return String.valueOf(child.uid_child);
    }
}
