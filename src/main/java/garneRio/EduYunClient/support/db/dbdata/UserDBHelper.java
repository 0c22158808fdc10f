/*
 * Describes one database per account to the base DBHelper. The constructor passes it a version and
 * a file name derived from the account uid. getModelClasses returns the model classes for the
 * school, class, group, member and chat data that the database holds.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassAlbumChat;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassInformationChat;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.support.impl.HostImpl;

public class UserDBHelper extends DBHelper{
    //数据库名与数据库版本  每个账号一个数据库
    private static final String DB_NAME = "eduyunclient_db_";
    private static final int DB_VERSION = 7;
    /**
     * One static array shared by every instance for every account, so each one reports the same
     * thirteen model classes.
     */
    private static final Class<?>[] clazz = new Class[] { ClassData.class, CircleData.class, GroupData.class,
                    MemberData.class, RelationData.class, t_class.class, t_grade.class, t_member.class,
                    t_school.class, t_tgroup.class, IMEIChild.class,
                    ClassInformationChat.class, ClassAlbumChat.class};

    public UserDBHelper(Context context,long uid) {
        // The name is the host interface's MD5 of the prefix with the uid appended. Different uids
        // give different inputs, so each account gets its own file name; the third argument is
        // passed as null.
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME+uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
