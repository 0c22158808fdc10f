/*
 * Static readers and writers over the in-memory caches held in DBCache. These caches cover
 * relations, classes, circles, groups, group members, parent-child lists, school data, notify
 * settings and unread counts. Readers look up sparse arrays or maps keyed by class, group or
 * circle id, or by uid. When a cache or an entry is missing, they fall back to null, 0, 4, an
 * empty list or the id as text. Writers that persist first change the cached object, usually
 * announce it through DBCacheChange.dataChange with a numeric code, and then queue the database
 * write on DBUtils.DB_THREAD, so memory is updated before the database is.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInitDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.MemberDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_memberParent;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;

public class DBCacheImpl {
	public static boolean isDataInitFinish() {
		// Returns false while dataInit has not been loaded, instead of failing on a null cache.
		if (DBCache.dataInit == null)
			return false;
		return DBCache.dataInit.isInitFinish();
	}

	public static boolean isDataInitFail() {
		// True while any state queued by InitStateChange with value == 1 is still in
		// needRequest.
		return DBCache.needRequest.size() != 0;
	}

	public static RelationData getRelationData(long uid) {
		if (DBCache.relationArray != null) {
			// LongSparseArray.get with a null default returns null for an unknown uid, so callers
			// must check the result.
			return DBCache.relationArray.get(uid, null);
		}
		return null;
	}

	public static BaseClass getBaseClass(int classid) {
		if (DBCache.classArray == null)
			return null;
		return DBCache.classArray.get(classid, null);
	}

	public static ClassData getClassUserData(int classid) {
		if (DBCache.classUserArray == null)
			return null;
		return DBCache.classUserArray.get(classid, null);
	}

	public static ClassData getClassStudentData(int classid) {
		if (DBCache.classStudentArray == null)
			return null;
		return DBCache.classStudentArray.get(classid, null);
	}

	public static GroupData getGroupUserData(int classid) {
		if (DBCache.groupUserArray == null)
			return null;
		return DBCache.groupUserArray.get(classid, null);
	}

	/**
	 * Three-level lookup: class id to parent uid to child uid; any missing level gives null.
	 */
	private static ChildClassData getChildClassData(int class_id, long parentuid, long childuid) {
		if (DBCache.classChildrenArray == null) {
			return null;
		}
		LongSparseArray<LongSparseArray<ChildClassData>> childlist = DBCache.classChildrenArray.get(class_id, null);
		if (childlist != null) {
			LongSparseArray<ChildClassData> cds = childlist.get(parentuid, null);
			if (cds != null) {
				return cds.get(childuid, null);
			}
		}
		return null;
	}

	public static int getUser_identity(int class_id, long uid) {
		if (DBCache.groupMembers != null) {
			LongSparseArray<MemberData> item = DBCache.groupMembers.get(class_id, null);
			if (item != null) {
				MemberData mb = item.get(uid, null);
				if (mb != null) {
					return mb.user_identity;
				}
			}
		}
		// 4 is the fallback identity when the cache, the class or the member is missing;
		// getClassIdentity uses the same fallback.
		return 4;
	}

	public static int getIs_student(int class_id, long uid) {
		if (DBCache.groupMembers != null) {
			LongSparseArray<MemberData> item = DBCache.groupMembers.get(class_id, null);
			if (item != null) {
				MemberData mb = item.get(uid, null);
				if (mb != null) {
					return mb.is_student;
				}
			}
		}
		// 0 is returned when the member cannot be found, the same as a cached is_student of 0.
		return 0;
	}

	public static void setUser_identity(final Context context, final int classid, final long uid, final int user_identity) {
		// The cached member changes first, so readers see the new identity at once, before the
		// database write runs.
		if (DBCache.groupMembers != null) {
			LongSparseArray<MemberData> item = DBCache.groupMembers.get(classid, null);
			if (item != null) {
				MemberData mb = item.get(uid, null);
				if (mb != null) {
					mb.user_identity = user_identity;
					// Member type 0, 1 and 2 map to change codes 5, 6 and 7, with class id and uid
					// as arguments; any other type changes the cache silently.
					switch (mb.type) {
						case 0:
							DBCacheChange.dataChange(5, classid, uid);
							break;
						case 1:
							DBCacheChange.dataChange(6, classid, uid);
							break;
						case 2:
							DBCacheChange.dataChange(7, classid, uid);
							break;
					}
				}
			}
		}
		// The update is queued even when the member is not cached, so the database row is still
		// targeted by class_id and uid.
		DBUtils.DB_THREAD.execute(new Runnable() {
			public void run() {
				MemberData md = new MemberData();
				md.class_id = classid;
				md.uid = uid;
				md.user_identity = user_identity;
				// The own uid is read when the task runs, not when it is queued, and selects which
				// per-user member database is opened.
				long muid = BaseData.getInstance(context).uid;
				MemberDBImpl db = new MemberDBImpl(context, muid);
				// Only the user_identity column is written; the other fields of this fresh
				// MemberData are left unset and are not part of the update.
				db.update(md, new String[]{"user_identity"});
			}
		});
	}

	public static List<MemberData> getGroupMembers(int classid) {
		// A new list is filled on every call, so callers get an empty list rather than null and
		// can change it without touching the cache.
		List<MemberData> members = new ArrayList<MemberData>();
		if (DBCache.groupMembers != null) {
			LongSparseArray<MemberData> item = DBCache.groupMembers.get(classid, null);
			if (item != null) {
				for (int i = 0; i < item.size(); i++) {
					members.add(item.valueAt(i));
				}
			}
		}
		return members;
	}

	// ---------------------获取ClassName------------------------------------------------------------------
	/**
	 * 请提供classmember的id，返回班级name
	 */
	public static String getClassName(int id) {
		// Class membership is searched before student membership; if both hold the id, the
		// membership entry wins.
		if (DBCache.classUserArray != null) {
			ClassData cd = DBCache.classUserArray.get(id, null);
			if (cd != null) {
				return cd.getClassName();
			}
		}
		if (DBCache.classStudentArray != null) {
			ClassData cd = DBCache.classStudentArray.get(id, null);
			if (cd != null) {
				return cd.getClassName();
			}
		}
		// Fallback example: id 123 found in neither cache returns "123", so the caller always gets
		// non-null text.
		return String.valueOf(id);
	}

	/**
	 * 请提供classmember的id，返回学生所在班级name
	 */
	public static String getStudentClassName(int id) {
		// Only student membership is searched, unlike getClassName.
		if (DBCache.classStudentArray != null) {
			ClassData cd = DBCache.classStudentArray.get(id, null);
			if (cd != null) {
				return cd.getClassName();
			}
		}
		return String.valueOf(id);
	}

	public static String getSchoolName(int id) {
		if (DBCache.classUserArray != null) {
			ClassData cd = DBCache.classUserArray.get(id, null);
			if (cd != null) {
				return cd.school_name;
			}
		}
		if (DBCache.classStudentArray != null) {
			ClassData cd = DBCache.classStudentArray.get(id, null);
			if (cd != null) {
				return cd.school_name;
			}
		}
		// Unlike the name getters, a miss returns null rather than the id as text.
		return null;
	}

	public static String getCircleName(int circlemember_id) {
		if (DBCache.circleUserArray != null) {
			CircleData cd = DBCache.circleUserArray.get(circlemember_id, null);
			if (cd != null) {
				return cd.getClassName();
			}
		}
		return String.valueOf(circlemember_id);
	}

	public static String getGroupName(int groupmember_id) {
		if (DBCache.groupUserArray != null) {
			GroupData gd = DBCache.groupUserArray.get(groupmember_id, null);
			if (gd != null) {
				return gd.getGroupName();
			}
		}
		return String.valueOf(groupmember_id);
	}

	public static int getClassIdentity(int class_id) {
		if (DBCache.classUserArray != null) {
			ClassData cd = DBCache.classUserArray.get(class_id, null);
			if (cd != null) {
				return cd.user_identity;
			}
		}
		if (DBCache.classStudentArray != null) {
			ClassData cd = DBCache.classStudentArray.get(class_id, null);
			if (cd != null) {
				return cd.user_identity;
			}
		}
		// Same lookup order as getClassName; 4 is the fallback identity.
		return 4;
	}

	public static List<ChildClassData> getClassParentChildren(int class_id, long parentuid) {
		// Returns null, not an empty list, when any level of the class to parent lookup is
		// missing; an empty child map yields an empty list.
		if (DBCache.classChildrenArray == null)
			return null;
		LongSparseArray<LongSparseArray<ChildClassData>> tempmembers = DBCache.classChildrenArray.get(class_id, null);
		if (tempmembers == null)
			return null;
		LongSparseArray<ChildClassData> children = tempmembers.get(parentuid, null);
		if (children == null)
			return null;
		List<ChildClassData> cdlist = new ArrayList<ChildClassData>();
		for (int i = 0; i < children.size(); i++) {
			cdlist.add(children.valueAt(i));
		}
		return cdlist;
	}

	/**
	 * 获取班级内家长的孩子姓名或备注，以，分割的字符串
	 */
	public static String getClassParentChildrenNames(int class_id, long parentuid) {
		// Null when the class or parent is unknown; an empty string when the parent is known but
		// no child has any usable name.
		if (DBCache.classChildrenArray == null)
			return null;
		LongSparseArray<LongSparseArray<ChildClassData>> tempmembers = DBCache.classChildrenArray.get(class_id, null);
		if (tempmembers == null)
			return null;
		LongSparseArray<ChildClassData> children = tempmembers.get(parentuid, null);
		if (children == null)
			return null;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < children.size(); i++) {
			ChildClassData cd = children.valueAt(i);
			if (cd != null) {
				// Each child gives one name, chosen as class_remark, then real_name, then
				// nick_name. A child with all three empty is skipped, and each name is followed by
				// a full-width comma.
				if (!TextUtils.isEmpty(cd.class_remark)) {
					builder.append(cd.class_remark);
					builder.append('，');
				} else if (!TextUtils.isEmpty(cd.real_name)) {
					builder.append(cd.real_name);
					builder.append('，');
				} else if (!TextUtils.isEmpty(cd.nick_name)) {
					builder.append(cd.nick_name);
					builder.append('，');
				}
			}
		}
		// Drops the trailing separator. Example: remarks "A" and "B" build "A，B，", which becomes
		// "A，B".
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	public static List<RelationData> getFriendList() {
		List<RelationData> members = new ArrayList<RelationData>();
		if (DBCache.relationArray != null) {
			int size = DBCache.relationArray.size();
			for (int i = 0; i < size; i++) {
				RelationData rd = DBCache.relationArray.valueAt(i);
				// Entries whose friend flag is 0 are kept in relationArray but left out of the
				// friend list.
				if (rd.friend != 0) {
					members.add(rd);
				}
			}
		}
		return members;
	}

	public static boolean isFriend(long selectid) {
		boolean isfriend = false;
		if (DBCache.relationArray != null) {
			RelationData rd = DBCache.relationArray.get(selectid, null);
			if (rd != null) {
				// Any non-zero friend value counts as a friend, the same test used by
				// getFriendList and getfriend.
				if (rd.friend != 0) {
					isfriend = true;
				}
			}
		}
		return isfriend;
	}

	public static RelationData getfriend(long selectid) {
		if (DBCache.relationArray != null) {
			RelationData rd = DBCache.relationArray.get(selectid, null);
			if (rd != null) {
				// A cached relation that is not a friend returns null, the same as an unknown uid.
				if (rd.friend != 0) {
					return rd;
				}
			}
		}
		return null;
	}

	/**
	 * group_card > 真实姓名 > 昵称 > uid
	 */
	public static String getUserGroupCard(int group_id, long uid) {
		if (DBCache.groupMembers != null) {
			LongSparseArray<MemberData> groupmembers = DBCache.groupMembers.get(group_id, null);
			if (groupmembers != null) {
				MemberData member = groupmembers.get(uid, null);
				if (member != null) {
					// Falls back from group_card to real_name to nick_name, and finally to the uid
					// as text below.
					if (!TextUtils.isEmpty(member.group_card)) {
						return member.group_card;
					}
					if (!TextUtils.isEmpty(member.getPersonData().real_name)) {
						return member.getPersonData().real_name;
					}
					if (!TextUtils.isEmpty(member.getPersonData().nick_name)) {
						return member.getPersonData().nick_name;
					}
				}
			}
		}
		return String.valueOf(uid);
	}

	public static void setUserGroupCard(final Context context, final int classid, final long uid, final String groupcard) {
		// Same flow as setUser_identity: the cache is updated and change code 5, 6 or 7 is sent by
		// member type, then only the group_card column is written.
		if (DBCache.groupMembers != null) {
			LongSparseArray<MemberData> groupmembers = DBCache.groupMembers.get(classid, null);
			if (groupmembers != null) {
				MemberData member = groupmembers.get(uid, null);
				if (member != null) {
					member.group_card = groupcard;
					switch (member.type) {
						case 0:
							DBCacheChange.dataChange(5, classid, uid);
							break;
						case 1:
							DBCacheChange.dataChange(6, classid, uid);
							break;
						case 2:
							DBCacheChange.dataChange(7, classid, uid);
							break;
					}
				}
			}
		}
		// Queued whether or not the member was cached.
		DBUtils.DB_THREAD.execute(new Runnable() {
			public void run() {
				MemberData md = new MemberData();
				md.class_id = classid;
				md.uid = uid;
				md.group_card = groupcard;
				long muid = BaseData.getInstance(context).uid;
				MemberDBImpl db = new MemberDBImpl(context, muid);
				db.update(md, new String[]{"group_card"});
			}
		});
	}

	public static IMEIChild getWatchUser(String selectimei) {
		// An empty or null IMEI returns null before the map is consulted.
		if (TextUtils.isEmpty(selectimei)) {
			return null;
		}
		if (DBCache.watchChildren == null) {
			return null;
		}
		return DBCache.watchChildren.get(selectimei);
	}

	public static String getUserName(long uid) {
		if (DBCache.relationArray != null) {
			RelationData rd = DBCache.relationArray.get(uid, null);
			if (rd != null) {
				// getShowName chooses the display text; an unknown uid falls back to the uid as
				// text.
				return rd.getShowName();
			}
		}
		return String.valueOf(uid);
	}

	public static int getClassAlbumNotifyType(int classid) {
		if (DBCache.albumNotifyType != null) {
			// SparseIntArray returns the given default 0 for a class with no stored notify type.
			return DBCache.albumNotifyType.get(classid, 0);
		}
		return 0;
	}

	public static void setClassAlbumNotifyType(int classid, int notifytype) {
		// The map is created on first write, so a later get for this class finds the stored value;
		// nothing is written to the database.
		if (DBCache.albumNotifyType == null) {
			DBCache.albumNotifyType = new SparseIntArray();
		}
		DBCache.albumNotifyType.put(classid, notifytype);
	}

	public static int getClassInfoNotifyType(int classid) {
		if (DBCache.classInfoNotifyType != null) {
			return DBCache.classInfoNotifyType.get(classid, 0);
		}
		return 0;
	}

	/**
	 * 初始化状态改变
	 *
	 * @param state
	 *         1:学校，2:班级，4:圈，8:群，16:联系人
	 */
	public static void InitStateChange(final Context context, int state, int value) {
		// Does nothing, and sends no change event, until dataInit is loaded.
		if (DBCache.dataInit == null)
			return;
		// value == 1 only queues the state in needRequest, which makes isDataInitFail()
		// true. The matching dataInit field is left untouched and nothing is persisted.
		if (value == 1) {
			DBCache.needRequest.add(state);
		} else {
			int isChanged = 0;
			// State values are bit flags, 1, 2, 4, 8 and 16; an unknown state changes nothing and
			// persists nothing, but still sends the event below.
			switch (state) {
				case 1:
					// A field is rewritten, and the database touched, only when the value really
					// differs, which avoids repeated writes for repeated reports.
					if (DBCache.dataInit.data_school != value) {
						DBCache.dataInit.data_school = value;
						isChanged = 1;
					}
					break;
				case 2:
					if (DBCache.dataInit.data_class != value) {
						DBCache.dataInit.data_class = value;
						isChanged = 1;
					}
					break;
				case 4:
					if (DBCache.dataInit.data_circle != value) {
						DBCache.dataInit.data_circle = value;
						isChanged = 1;
					}
					break;
				case 8:
					if (DBCache.dataInit.data_group != value) {
						DBCache.dataInit.data_group = value;
						isChanged = 1;
					}
					break;
				case 16:// 联系人
					if (DBCache.dataInit.data_friend != value) {
						DBCache.dataInit.data_friend = value;
						isChanged = 1;
					}
					break;
			}
			if (isChanged != 0) {
				DBUtils.DB_THREAD.execute(new Runnable() {
					public void run() {
						// The whole dataInit record is replaced on the DB thread. The task reads
						// DBCache.dataInit when it runs, so it stores whatever that object holds
						// at that moment.
						new DataInitDBImpl(context).replace(DBCache.dataInit);
					}
				});
			}
		}
		// Change code 1 is sent for every call past the null check, including the value == 1
		// queueing path and no-op updates.
		DBCacheChange.dataChange(1, state,value);
	}

	public static int getUnreadCount(String id) {
		if (DBCache.unreadCount != null) {
			// Counts are keyed by string id; a missing key or a missing map gives 0.
			Integer count = DBCache.unreadCount.get(id);
			if (count != null) {
				return count.intValue();
			}
		}
		return 0;
	}

	public static CircleData getCircleUserData(int circle_member_id) {
		if (DBCache.circleUserArray == null)
			return null;
		return DBCache.circleUserArray.get(circle_member_id, null);
	}

	public static void deleteUserClass(final Context context, final int classid) {
		if (DBCache.classUserArray != null) {
			// Nothing happens, not even a database delete, when the class is not in the cache.
			final ClassData cd = DBCache.classUserArray.get(classid, null);
			if (cd != null) {
				DBCache.classUserArray.remove(classid);
				// Listeners are told, with change code 2, after the entry is removed, so a reload
				// during the callback no longer sees the class.
				DBCacheChange.dataChange(2);
				// Unlike the setters, the own uid is captured on the calling thread before the
				// delete is queued.
				final long uid = BaseData.getInstance(context).uid;
				DBUtils.DB_THREAD.execute(new Runnable() {
					public void run() {
						new ClassDataDBImpl(context, uid).delete(cd);
					}
				});
			}
		}
	}

	public static void deleteUserCircle(final Context context, final int circle_member_id) {
		if (DBCache.circleUserArray != null) {
			final CircleData cd = DBCache.circleUserArray.get(circle_member_id, null);
			if (cd != null) {
				// Same pattern as deleteUserClass, with change code 3 for circles.
				DBCache.circleUserArray.remove(circle_member_id);
				DBCacheChange.dataChange(3);
				final long uid = BaseData.getInstance(context).uid;
				DBUtils.DB_THREAD.execute(new Runnable() {
					public void run() {
						new CircleDataDBImpl(context, uid).delete(cd);
					}
				});
			}
		}
	}

	public static void deleteUserGroup(final Context context, final int group_member_id) {
		if (DBCache.groupUserArray != null) {
			final GroupData gd = DBCache.groupUserArray.get(group_member_id, null);
			if (gd != null) {
				// Same pattern as deleteUserClass, with change code 4 for groups.
				DBCache.groupUserArray.remove(group_member_id);
				DBCacheChange.dataChange(4);
				final long uid = BaseData.getInstance(context).uid;
				DBUtils.DB_THREAD.execute(new Runnable() {
					public void run() {
						new GroupDataDBImpl(context, uid).delete(gd);
					}
				});
			}
		}
	}

	public static void deleteFriend(final Context context, final long uid) {
		if (DBCache.relationArray != null) {
			RelationData rd = DBCache.relationArray.get(uid, null);
			if (rd != null) {
				// The relation stays cached with friend set to 0, so getUserName still resolves
				// this uid, while getFriendList and isFriend drop it.
				rd.friend = 0;
				DBCacheChange.dataChange(8, 0, uid);
			}
		}
		// The database flag is cleared even if the relation was not cached.
		DBUtils.DB_THREAD.execute(new Runnable() {
			public void run() {
				RelationData rd = new RelationData();
				rd.uid = uid;
				rd.friend = 0;
				long myuid = BaseData.getInstance(context).uid;
				RelationDBImpl db = new RelationDBImpl(context, myuid);
				db.update(rd, new String[]{"friend"});
			}
		});
	}

	public static void clearUnreadCount() {
		if (DBCache.unreadCount != null) {
			DBCache.unreadCount.clear();
		}
	}

	/**
	 * 获取班级通讯录中孩子名称
	 *
	 * @param hasremark
	 *         是否获取备注
	 */
	public static String getClassChildName(int class_id, long parentuid, long childuid, boolean hasremark) {
		ChildClassData cd = getChildClassData(class_id, parentuid, childuid);
		if (cd != null) {
			// With hasremark false the class remark is skipped and real_name is tried first.
			if (hasremark && !TextUtils.isEmpty(cd.class_remark)) {
				return cd.class_remark;
			} else if (!TextUtils.isEmpty(cd.real_name)) {
				return cd.real_name;
			} else if (!TextUtils.isEmpty(cd.nick_name)) {
				return cd.nick_name;
			}
		}
		// An unknown child, or one with no name, falls back to the child uid as text.
		return String.valueOf(childuid);
	}

	public static int getgereach_id(int class_id, long parentuid, long childuid) {
		ChildClassData cd = getChildClassData(class_id, parentuid, childuid);
		if (cd != null) {
			return cd.gereach_id;
		}
		// 0 is returned when the child record is not found.
		return 0;
	}

	public static void addFriend(final Context context, final long uid) {
		if (DBCache.relationArray != null) {
			RelationData rd = DBCache.relationArray.get(uid, null);
			if (rd != null) {
				// Mirrors deleteFriend: the cached flag becomes 1, change code 8 is sent, and the
				// database update is queued even for an uncached uid.
				rd.friend = 1;
				DBCacheChange.dataChange(8, 0, uid);
			}
		}
		DBUtils.DB_THREAD.execute(new Runnable() {
			public void run() {
				RelationData rd = new RelationData();
				rd.uid = uid;
				rd.friend = 1;
				long myuid = BaseData.getInstance(context).uid;
				RelationDBImpl db = new RelationDBImpl(context, myuid);
				db.update(rd, new String[]{"friend"});
			}
		});
	}

	public static List<t_memberParent> getSchoolClassMembers(int class_id) {
		List<t_memberParent> members = new ArrayList<t_memberParent>();
		if (DBCache.schoolClassMembers != null) {
			Map<String, t_memberParent> tempmembers = DBCache.schoolClassMembers.get(class_id, null);
			if (tempmembers != null) {
				// Copies the map values into a new list; the list order follows the map's
				// iteration order.
				members.addAll(tempmembers.values());
			}
		}
		return members;
	}

	public static int getSchoolClassMembersCount(int class_id) {
		int count = 0;
		if (DBCache.schoolClassMembers != null) {
			Map<String, t_memberParent> tempmembers = DBCache.schoolClassMembers.get(class_id, null);
			// A missing class counts as 0 members.
			if (tempmembers != null) {
				count = tempmembers.size();
			}
		}
		return count;
	}

	public static void DeleteGroupMemeber(final Context context, final int classid, final long uid) {
		if (DBCache.groupMembers != null) {
			LongSparseArray<MemberData> item = DBCache.groupMembers.get(classid, null);
			if (item != null) {
				// Unlike setUser_identity, nothing is deleted from the database when the member is
				// not cached.
				final MemberData mb = item.get(uid, null);
				if (mb != null) {
					// Removed from the cache first, so listeners notified below no longer find the
					// member.
					item.remove(uid);
					final long muid = BaseData.getInstance(context).uid;
					DBUtils.DB_THREAD.execute(new Runnable() {
						public void run() {
							MemberData md = new MemberData();
							// The delete key is built from the cached member's uid and class_id;
							// only these two fields are set.
							md.uid = mb.uid;
							md.class_id = mb.class_id;
							MemberDBImpl db = new MemberDBImpl(context, muid);
							db.delete(md);
						}
					});
					// Sent after the delete is queued but possibly before it runs, so listeners
					// that reread the database may still see the row.
					switch (mb.type) {
						case 0:
							DBCacheChange.dataChange(5, classid, uid);
							break;
						case 1:
							DBCacheChange.dataChange(6, classid, uid);
							break;
						case 2:
							DBCacheChange.dataChange(7, classid, uid);
							break;
					}
				}
			}
		}
	}

	public static List<MemberData> getGroupMemberExs(int classid) {
		List<MemberData> members = new ArrayList<MemberData>();
		if (DBCache.groupMembers != null) {
			// Builds a fresh list of all cached members of the class, in the same way as
			// getGroupMembers.
			LongSparseArray<MemberData> item = DBCache.groupMembers.get(classid, null);
			if (item != null) {
				for (int i = 0; i < item.size(); i++) {
					members.add(item.valueAt(i));
				}
			}
		}
		return members;
	}

	public static t_school get_school(int school_id) {
		if (DBCache.schoolArray != null) {
			return DBCache.schoolArray.get(school_id, null);
		}
		return null;
	}

	public static t_class getSchoolClass(int class_id) {
		if (DBCache.schoolclassData != null) {
			return DBCache.schoolclassData.get(class_id, null);
		}
		return null;
	}

	public static List<PersonData> getSchoolTeachers(int class_id) {
		List<PersonData> mlist = new ArrayList<PersonData>();
		if (DBCache.schoolTeachers != null) {
			LongSparseArray<t_member> teachers = DBCache.schoolTeachers.get(class_id, null);
			if (teachers != null) {
				for (int i = 0; i < teachers.size(); i++) {
					// Teachers without person data are skipped, so the list can be shorter than
					// the cached teacher count.
					if (teachers.valueAt(i).getPersonData() != null)
						mlist.add(teachers.valueAt(i).getPersonData());
				}
			}

		}
		return mlist;
	}

	public static String gett_school_name(int school_id) {
		if (DBCache.schoolArray != null) {
			// A missing school returns null rather than the id as text.
			if (DBCache.schoolArray.get(school_id, null) != null)
				return DBCache.schoolArray.get(school_id).school_name;
		}
		return null;
	}

	public static List<PersonData> getSchoolGroupTeachers(int group_id) {
		List<PersonData> mlist = new ArrayList<PersonData>();
		if (DBCache.schoolGroupTeachers != null) {
			LongSparseArray<t_member> teachers = DBCache.schoolGroupTeachers.get(group_id, null);
			if (teachers != null) {
				for (int i = 0; i < teachers.size(); i++) {
					// Same filtering as getSchoolTeachers, keyed by group id.
					if (teachers.valueAt(i).getPersonData() != null)
						mlist.add(teachers.valueAt(i).getPersonData());
				}
			}

		}
		return mlist;
	}

	public static void setClassGagState(final Context mContext, final int class_id, final int is_gag) {

		if (DBCache.classArray != null) {
			// The single-argument get returns null for an unknown class, and in that case nothing
			// is persisted.
			BaseClass mbc = DBCache.classArray.get(class_id);
			if (mbc != null) {
				mbc.is_gag = is_gag;
				// A separate object holding only class_id and is_gag is passed to the DB thread,
				// so only the is_gag column is written. No change event is sent, so listeners are
				// not told about the new state.
				final BaseClass fclass = new BaseClass();
				fclass.class_id = class_id;
				fclass.is_gag = is_gag;
				DBUtils.DB_THREAD.execute(new Runnable() {
					public void run() {
						BaseClassDBImpl db = new BaseClassDBImpl(mContext);
						db.update(fclass, new String[]{"is_gag"});
					}
				});
			}
		}
	}

}
