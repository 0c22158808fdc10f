/*
 * Keeps the signed-in user's account, uid, profile fields and list of school identities, backed by
 * Android AccountManager user data so they survive restarts. The constructor reloads the first
 * account of the given type, with its uid, selected identity index and profile JSON. It also loads
 * identities from IdentityBeanDB on a background executor and posts them back to the main thread.
 * Profile JSON is read by parseData and written by SaveData using the same keys, while identity
 * changes are stored as an index and announced to registered listeners. Every method that writes
 * to AccountManager skips the write while no account is set, so setAccount has to come before
 * SaveAccount.
 */
package garneRio.EduYunClient.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.net.NetworkRequest;

/**
 * getInstance returns the instance held by the application object; the fields are public and
 * callers change them directly, but those changes reach AccountManager only when SaveData() or
 * SaveAccount runs.
 */
public class BaseData {
    //登录时返回到客户端基本数据到设置
    public static final String VISITOR_AC = "visitor";
    public static final String VISITOR_TOKEN = "725BF125-0D08-4D8B-9483-73E006044890";
    /**
     * isVisitor treats this uid, as well as 0, as a visitor, and setVisitorAccount assigns it.
     */
    public static final long VISITOR_UID = 85415508;
    /**
     * AccountManager user-data keys; the uid and identity index are stored as decimal strings and
     * the profile as a JSON string.
     */
    private final static String USER_BASE_DATA = "user_base_data";
    private final static String USER_BASE_DATA_ID = "user_base_data_id";
    private final static String USER_VISITOR_DATA = "user_visitor_data";
    private final static String USER_BASE_DATA_IDENTITY = "user_base_data_identity";
    public int id_schoolId;
    public int id_classId;
    public int id_gradeId;
    public long id_uidChild;
    public int id_hasClass;
    public int id_userType;
    public int id_hasCoursetest;
    public String id_schollName;
    public String id_classRemark;
    public String id_className;
    public String id_noModules;
    public int teacher_id;
    /**
     * 0 means no user: the constructor, hasData and Saveuid all treat 0 as unset.
     */
    public long uid = 0;
    /**
     * Stored in the profile JSON as epoch milliseconds, with 0 read back as null.
     */
    public Date birth = null;

    public String login_key_mark = null;

    public static final long NOTICE_SENDER_ID = 1000;
    public static final long SYSTEM_SENDER_ID = 10000;
    public static final long COACH_SENDER_ID = 9999;

    /**
     * Requires the application context to be an EduYunClientApp; with any other Application class
     * the cast throws ClassCastException.
     */
    public static BaseData getInstance(Context context) {
        return ((EduYunClientApp) context.getApplicationContext()).baseData;
    }
    private Account account = null;
    private AccountManager accountManager;
    private String accountType;

     /**
      * Only the first account of the type is used. A uid that is missing or not a number becomes
      * 0, and then neither the identity index nor the profile is loaded.
      */
     public BaseData(Context context, String type) {
        accountManager = AccountManager.get(context);
        accountType = type;
        Account[] accounts = accountManager.getAccountsByType(type);
        if (accounts.length > 0) {
            account = accounts[0];
            String userID = accountManager.getUserData(account, USER_BASE_DATA_ID);
            try {
                uid = Long.parseLong(userID);
            } catch (Exception e) {
                uid = 0;
            }
            if (uid != 0) {
                String identity = accountManager.getUserData(account, USER_BASE_DATA_IDENTITY);
                try {
                    identity_index = Integer.parseInt(identity);
                } catch (Exception ignored) {
                    identity_index = 0;
                }
                // Captured so the posted callback can tell whether the uid changed while the
                // database was being read.
                final long fuid = uid;
                // The database read happens off the main thread, and the result is applied through
                // the main looper, so identityBeans is only touched on the main thread here.
                IdentityBeanDB.IDENTITY_SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<IdentityBean> list = new IdentityBeanDB(context, fuid).find();
                        if (list != null && list.size() > 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops the loaded list if another uid is now set or
                                    // identities were already filled in, so stale database rows
                                    // never overwrite a newer list.
                                    if (fuid == uid && identityBeans.size() == 0) {
                                        setIdentity(list);
                                    }
                                }
                            });
                        }
                    }
                });
            }
            // The profile is parsed right away, before the identities arrive, so fields like
            // nick_name are ready after construction while identity calls may still see an empty
            // list.
            if (uid != 0) {
                //从账户数据中获取
                String value = accountManager.getUserData(account, USER_BASE_DATA);
                parseData(value);
            }
        }
    }


    private List<OnIdentityChangeListener> identityChangeListeners = new ArrayList<>();

    /**
     * Null and already-registered listeners are ignored, so each listener is notified at most once
     * per change.
     */
    public void addOnIdentityChangeListener(OnIdentityChangeListener l) {
        if (l != null && !identityChangeListeners.contains(l)) {
            identityChangeListeners.add(l);
        }
    }

    public void removeOnIdentityChangeListener(OnIdentityChangeListener l) {
        if (l != null) {
            identityChangeListeners.remove(l);
        }
    }

    /**
     * Listeners are called synchronously in registration order; a listener must not add or remove
     * listeners during the callback because the list is iterated directly.
     */
    private void onIdentityChange(IdentityBean bean) {
        for (OnIdentityChangeListener listener : identityChangeListeners) {
            listener.onIdentityChange(bean);
        }
    }

    /**
     * The profile counts as complete once nick_name is non-empty; no other field is checked.
     */
    public boolean isDataPerfected() {
        return !TextUtils.isEmpty(nick_name);
    }

    //是否有用户的所有数据，如果没有必须重新登录获取
    public boolean hasData() {
        // True only when an account and a non-zero uid exist, stored profile JSON is present and
        // is not the literal text null, and at least one identity is loaded; while the background
        // identity load is still running this returns false.
        if (account == null) {
            return false;
        }
        if (uid == 0) {
            return false;
        }
        String value = accountManager.getUserData(account, USER_BASE_DATA);
        return !TextUtils.isEmpty(value) && !value.equals("null") && hasIdentity();
    }

    /**
     * Only builds the Account object, and nothing reaches AccountManager until SaveAccount. An
     * empty name is ignored, keeping the previous account.
     */
    public void setAccount(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        account = new Account(name, accountType);
    }

    /**
     * The account name and uid are set before the request so that it is made for the visitor uid;
     * the account itself is not saved here.
     */
    public void setVisitorAccount(Context context) {
        setAccount(VISITOR_AC);
        setUid(VISITOR_UID);
        NetworkRequest.requestUserData(context, uid);
    }

    /**
     * A uid of 0, meaning nobody is logged in, also counts as visitor.
     */
    public boolean isVisitor() {
        return uid == 0 || uid == VISITOR_UID;
    }

    /**
     * Keeps only the current account of this type: it gets the new password, every other account
     * of the type is removed, and it is added if it was not found. After that, the uid, identity
     * index and profile JSON are written to it.
     */
    public void SaveAccount(String password) {
        if (account == null) {
            return;
        }
        Account[] accounts = accountManager.getAccountsByType(accountType);
        if (accounts.length > 0) {
            boolean save = false;
            for (Account item : accounts) {
                if (item.equals(account)) {
                    accountManager.setPassword(account, password);
                    save = true;
                } else {
                    // Removal passes no callback and no handler, so its completion is not awaited.
                    accountManager.removeAccount(item, null, null);
                }
            }
            if (!save) {
                accountManager.addAccountExplicitly(account, password, null);
            }
        } else {
            accountManager.addAccountExplicitly(account, password, null);
        }
        // Written after the account step so the data lands on the account just added or updated.
        Saveuid();
        saveIdentity();
        SaveData();
    }

    public String getAccount() {
        if (account == null) {
            return null;
        }
        return account.name;
    }

    /**
     * Looks up the password for the current account name, so right after setAccount it returns
     * whatever is stored for the new name.
     */
    public String getPassword() {
        if (account == null) {
            return null;
        }
        return accountManager.getPassword(account);
    }

    public void clearPwd() {
        if (account == null) {
            return;
        }
        accountManager.clearPassword(account);
    }

    /**
     * Changes only the in-memory uid; Saveuid must be called to persist it.
     */
    public void setUid(long id) {
        if (this.uid != id) {
            this.uid = id;
        }
    }

    /**
     * A uid of 0 is never written, so an id already stored stays in AccountManager.
     */
    public void Saveuid() {
        if (account != null) {
            if (uid != 0) {
                accountManager.setUserData(account, USER_BASE_DATA_ID, uid + "");
            }
        }
    }

    /**
     * Index into identityBeans of the selected identity, persisted by saveIdentity. It may point
     * past the end of the list, in which case getIdentity falls back to a default bean.
     */
    private int identity_index = 0;
    private final List<IdentityBean> identityBeans = new ArrayList<>();

    /**
     * Returns true only when the index actually changes; it then persists the index, refreshes
     * mCurrentIdentity and notifies listeners. Setting the current index again does nothing and
     * returns false, which setIdentity(list, reset) relies on.
     */
    public boolean setIdentity(int index) {
        if (identity_index != index) {
            identity_index = index;
            saveIdentity();
            mCurrentIdentity = getIdentity();
            checkIdentityUid(mCurrentIdentity);
            onIdentityChange(mCurrentIdentity);
            return true;
        }
        return false;
    }

    /**
     * Keeps the stored index when it still fits inside the new list.
     */
    public void setIdentity(List<IdentityBean> list) {
        setIdentity(list, false);
    }

    /**
     * Replaces the list and decides who notifies. With index 1, a list of 3 and reset false, the
     * index is kept, reset becomes true, and the block below notifies only if the bean at 1
     * differs from mCurrentIdentity. With index 3 and a list of 2, setIdentity(0) changes the
     * index, notifies and returns true, so reset turns false and no second notice follows. If the
     * index was already 0, setIdentity(0) returns false and the block below does the compare.
     * Passing reset true always selects index 0.
     */
    public void setIdentity(List<IdentityBean> list, boolean reset) {
        if (list == null || list.size() == 0) {
            return;
        }
        identityBeans.clear();
        identityBeans.addAll(list);
        if (!reset && identity_index < list.size()) {
            reset = true;
        } else {
            //默认选择第一个校园
            reset = !setIdentity(0);
        }
        if (reset) {
            IdentityBean oldBean = mCurrentIdentity;
            IdentityBean newBean = getIdentity();
            // oldBean is null before the first selection, and equals(null) is false, so the first
            // list always notifies.
            if (!newBean.equals(oldBean)) {
                checkIdentityUid(newBean);
                onIdentityChange(newBean);
            }
            mCurrentIdentity = newBean;
        }
    }

    /**
     * The identity last announced to listeners, used to suppress a repeat notice when a new list
     * yields an equal bean.
     */
    private IdentityBean mCurrentIdentity = null;

    /**
     * Returns the live bean at the stored index and stamps the current uid into it if its own uid
     * is 0. When the list is empty or the index is out of range, a fresh default bean with
     * user_type 4 is built on each call, so changes made to it are not kept.
     */
    public IdentityBean getIdentity() {
        int size = identityBeans.size();
        if (size > 0 && identity_index < size) {
            IdentityBean bean = identityBeans.get(identity_index);
            checkIdentityUid(bean);
            return bean;
        } else {
            IdentityBean bean = new IdentityBean();
            checkIdentityUid(bean);
            return bean;
        }
    }
    /**
     * True if any identity is a student or has a child uid.
     */
    public boolean hasStudent() {
        for (IdentityBean bean : identityBeans) {
            if (bean.hasStudent()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Only fills a zero uid; a bean that carries another uid keeps it.
     */
    private void checkIdentityUid(IdentityBean identity) {
        if (identity != null) {
            if (identity.uid == 0) {
                identity.uid = uid;
            }
        }
    }

    /**
     * Returns the internal list itself, so a caller's edits change the identities held here.
     */
    public List<IdentityBean> getIdentityList() {
        return identityBeans;
    }

    public int getIdentityIndex() {
        return identity_index;
    }

    /**
     * Stores the index as a decimal string; the constructor parses it back and uses 0 if it is
     * missing or invalid.
     */
    public void saveIdentity() {
        if (account == null) {
            return;
        }
        accountManager.setUserData(account, USER_BASE_DATA_IDENTITY, String.valueOf(identity_index));
    }

    /**
     * The fields are updated from the JSON even without an account, and the raw string is stored
     * as given rather than re-serialised from the fields.
     */
    public void SaveData(String userData) {
        //设置数据
        parseData(userData);
        //保存数据
        if (account != null) {
            accountManager.setUserData(account, USER_BASE_DATA, userData);
        }
    }

    /**
     * Serialises the profile and the numeric identity fields under the keys parseData reads, so a
     * save followed by a load restores them. The identity name strings, id_url and id_message are
     * not included. A JSON error is printed and the stored data stays as it was.
     */
    public void SaveData() {
        if (account != null) {
            try {
                JSONObject object = new JSONObject();

                object.put("real_name", realName);
                object.put("nick_name", nick_name);
                object.put("tel", tel);
                object.put("gender", gender);
                // Epoch milliseconds; 0 stands for no birth date, and parseData turns it back into
                // null.
                object.put("birth", birth != null ? birth.getTime() : 0);
                object.put("weixin", weixin);
                object.put("remark", remark);
                object.put("qr_code", qr_code);
                object.put("img", img);
                object.put("img_thumbnail", img_thumbnail);
                object.put("full_address", full_address);
                // Written as 1 or 0 because parseData reads it with optInt and treats any non-zero
                // value as true.
                object.put("is_validated", is_validated ? 1 : 0);
                object.put("integral", integral);
                object.put("care_coin", care_coin);
                object.put("gift_number", gift_number);
                object.put("today_task", today_task);
                object.put("is_tel_published", is_tel_published);
                object.put("is_receive_stranger", is_receive_stranger);
                object.put("is_home_tutor", is_home_tutor);
                object.put("train_center_id", train_center_id);
                object.put("train_center_status", train_center_status);

                // This key is what makes parseData restore the identity numbers below, because it
                // only reads them when firs_login is present.
                object.put("firs_login", id_firstLogin);
                object.put("school_id", id_schoolId);
                object.put("class_id", id_classId);
                object.put("grade_id", id_gradeId);
                object.put("uid_child", id_uidChild);
                object.put("has_class", id_hasClass);
                object.put("user_type", id_userType);
                object.put("has_course_test", id_hasCoursetest);

                // care_num and device_num are written under child_count and terminal_count, the
                // keys parseData reads them from.
                object.put("login_type", login_type);
                object.put("child_count", care_num);
                object.put("terminal_count", device_num);
                object.put("teacher_id", teacher_id);

                //保存数据
                accountManager.setUserData(account, USER_BASE_DATA, object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the profile from the stored JSON; the key literal has the same value as
     * USER_BASE_DATA.
     */
    public void parseData() {
        if (account != null) {
            String value = accountManager.getUserData(account, "user_base_data");
            parseData(value);
        }
    }

    /**
     * Stays at 3 unless the profile JSON holds a non-null login_type.
     */
    public long login_type = 3;

    //用户身份信息
    public String id_url = null, id_message = null;
    public boolean id_firstLogin = false;

    /**
     * Sets the identity fields from an identity JSON object and persists nothing. A missing or
     * JSON-null string becomes null rather than the text null that optString would give; missing
     * numbers become 0 and firs_login becomes false.
     */
    public void setUserIdentity(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            if (object.isNull("url")) {
                id_url = null;
            } else {
                id_url = object.optString("url");
            }
            if (object.isNull("message")) {
                id_message = null;
            } else {
                id_message = object.optString("message");
            }
            if (object.isNull("school_name")) {
                id_schollName = null;
            } else {
                id_schollName = object.optString("school_name");
            }
            if (object.isNull("class_remark")) {
                id_classRemark = null;
            } else {
                id_classRemark = object.optString("class_remark");
            }
            if (object.isNull("class_name")) {
                id_className = null;
            } else {
                id_className = object.optString("class_name");
            }
            if (object.isNull("no_modules")) {
                id_noModules = null;
            } else {
                id_noModules = object.optString("no_modules");
            }
            id_firstLogin = object.optBoolean("firs_login");
            id_schoolId = object.optInt("school_id");
            id_classId = object.optInt("class_id");
            id_gradeId = object.optInt("grade_id");

            id_uidChild = object.optLong("uid_child");
            id_hasClass = object.optInt("has_class");
            id_userType = object.optInt("user_type");
            id_hasCoursetest = object.optInt("has_course_test");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int train_center_status = 0;
    public int care_num = 0;
    public int device_num = 0;

    /**
     * Empty input and the literal text null are ignored, leaving every field as it was. Malformed
     * JSON makes the JSONObject constructor throw before any field is set, so it is only printed.
     * String fields are checked with isNull first because optString turns a JSON null into the
     * text null; a missing key also gives null.
     */
    private void parseData(String value) {
        if (TextUtils.isEmpty(value) || value.equals("null")) {
            return;
        }
        try {
            JSONObject object = new JSONObject(value);
            if (object.isNull("real_name")) {
                realName = null;
            } else {
                realName = object.optString("real_name");
            }
            if (object.isNull("nick_name")) {
                nick_name = null;
            } else {
                nick_name = object.optString("nick_name");
            }
            if (object.isNull("tel")) {
                tel = null;
            } else {
                tel = object.optString("tel");
            }
            if (object.isNull("weixin")) {
                weixin = null;
            } else {
                weixin = object.optString("weixin");
            }
            // A missing gender becomes 2, the same as the field's default.
            gender = object.optInt("gender", 2);
            // A missing key or 0 gives a null date; any other value is taken as epoch
            // milliseconds.
            long birthLong = object.optLong("birth");
            if (birthLong == 0) {
                birth = null;
            } else {
                birth = new Date(birthLong);
            }
            if (object.isNull("remark")) {
                remark = null;
            } else {
                remark = object.optString("remark");
            }
            if (object.isNull("qr_code")) {
                qr_code = null;
            } else {
                qr_code = object.optString("qr_code");
            }
            if (object.isNull("img")) {
                img = null;
            } else {
                img = object.optString("img");
            }
            if (object.isNull("img_thumbnail")) {
                img_thumbnail = null;
            } else {
                img_thumbnail = object.optString("img_thumbnail");
            }
            if (object.isNull("full_address")) {
                full_address = null;
            } else {
                full_address = object.optString("full_address");
            }
            // Any non-zero number counts as validated.
            is_validated = object.optInt("is_validated") != 0;
            integral = object.optInt("integral");
            care_coin = object.optDouble("care_coin", 0);
            gift_number = object.optInt("gift_number");
            today_task = object.optInt("today_task");
            is_tel_published = object.optInt("is_tel_published");
            is_receive_stranger = object.optInt("is_receive_stranger");
            is_home_tutor = object.optInt("is_home_tutor", 0);
            train_center_id = object.optInt("train_center_id", 0);
            train_center_status = object.optInt("train_center_status", 0);

            if (!object.isNull("login_type")) {
                login_type = object.optLong("login_type");
            }
            care_num = object.optInt("child_count", 0);
            device_num = object.optInt("terminal_count", 0);
            // Identity numbers are only overwritten when firs_login is present, so profile JSON
            // without identity data keeps the values set by setUserIdentity.
            if (!object.isNull("firs_login")) {
                id_firstLogin = object.optBoolean("firs_login");
                id_schoolId = object.optInt("school_id");
                id_classId = object.optInt("class_id");
                id_gradeId = object.optInt("grade_id");

                id_uidChild = object.optLong("uid_child");
                id_hasClass = object.optInt("has_class");
                id_userType = object.optInt("user_type");
                id_hasCoursetest = object.optInt("has_course_test");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //用户信息
    public String realName = null;

    public String nick_name = null;

    public String tel = null;


    public int gender = 2;

    public String remark = null;

    public int is_home_tutor = 0; //是否是居家职教老师，0不是，1是
    public int train_center_id = 0; //自己就是机构负责人（校长）时为id，否则为0

    public String qr_code = null;
    public String img = null, img_thumbnail = null, full_address = null;
    public boolean is_validated = false;

    public int integral = 0;
    public double care_coin = 0;
    public int gift_number = 0;
    public int today_task = 0;
    public int is_tel_published = 0, is_receive_stranger = 0;

    public String weixin = null;

    /**
     * The password is read before setAccount because getPassword looks up the current account.
     * SaveAccount then removes the old account and registers the new name with that password and
     * the current data.
     */
    public void UpdateAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        String password = getPassword();
        setAccount(account);
        SaveAccount(password);
    }

    /**
     * Login is needed when the name or password is empty or hasData fails, which includes the
     * identity list still being empty.
     */
    public boolean needLogin() {
        return TextUtils.isEmpty(getAccount()) || TextUtils.isEmpty(getPassword()) || !hasData();
    }

    /**
     * Same check as needLogin, but without the password.
     */
    public boolean needLoginIsWX() {
        return TextUtils.isEmpty(getAccount()) || !hasData();
    }

    public boolean hasIdentity() {
        return identityBeans.size() > 0;
    }
}
