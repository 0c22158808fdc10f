/*
 * Drives the class screens end to end under Robolectric against a stub server that is started
 * before each test and stopped after it, so every test begins from the seeded store. Each test
 * logs in through AppHost, moves through screens with the Screens helpers, and then checks two
 * things: what the screens show or toast, and the rows the server store holds afterwards. The
 * shared helpers classList, joinAsParent, classMembers and classSettings hold the common
 * navigation prefixes. inClass, memberRow and applyTo read store rows or view trees. Several tests
 * change seeded store rows before logging in, so the app loads that changed state. Others change
 * rows while a screen is open, to make the server answer differently.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.andview.refreshview.XRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberSetAdminActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentDataActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentDataDetailActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentRemarkActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactJobsTest;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildOprateActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs of plugin_class, from the home screen's class module. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {
    /**
     * Replaced in each test's setup. Tests both read it and write its store rows, relying on find
     * and table returning the store's own JSON objects, so changes go both ways.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /**
     * Opens the class list through the user centre tab: log in, show that tab, wait for its class
     * entry, tap it, and insist the next activity is the class list.
     */
    private static ClassListActivity classList(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        AppHost.next(home, 3000);
        Screens.tapView(home, R.id.user_center);
        // findViewById may return null until the user centre content exists, so the null check
        // comes first. isShown then makes sure the entry is really visible before it is tapped.
        assertTrue(Screens.waitFor(3000, () -> home.findViewById(R.id.user_class) != null && home.findViewById(R.id.user_class).isShown()));
        Screens.tapView(home, R.id.user_class);
        Activity list = AppHost.next(home, 2000);
        // String.valueOf in the assertion message names whichever activity opened instead, or
        // prints null if none did.
        assertTrue(String.valueOf(list), list instanceof ClassListActivity);
        return (ClassListActivity) list;
    }

    /** The seeded school class is its head teacher's (the server names 10001 its creator); the parent joined it. */
    @Test
    public void parentSeesTheSeededClassInTheJoinedTab() throws Exception {
        ClassListActivity list = classList("13900000001", "parent123");

        // The parent did not create the seeded class, so it appears only under the tab for classes
        // created by others.
        list.findViewById(R.id.radio_create_by_others).performClick();
        assertTrue(Screens.texts(list), Screens.waitFor(5000, () -> Screens.shows(list, "一年级(1)班")));
    }

    /**
     * A tab without a class shows the no-class panel with its button, after a sync too; the join button opens the class
     * search, and the tab with the class shows it without the panel.
     */
    @Test
    public void theTabWithoutAClassOffersToJoinOne() throws Exception {
        ClassListActivity list = classList("13800000001", "teacher123");
        // The no-class text is read from resources so the check follows the app's own wording
        // rather than a copied string.
        String none = list.getString(R.string.class_list_no_enter_class_text);
        Screens.await(list, none);
        // A one-element array lets the lambda below change the flag, since a captured local must
        // be effectively final.
        boolean[] synced = {false};
        // The flag becomes true once any cache change of type 2 is reported after the refresh
        // starts. The |= keeps it true even if later changes of other types arrive.
        DBCacheChange.addDBCacheChangeListener((type, subType, id) -> synced[0] |= type == 2);
        ((XRefreshView) list.findViewById(R.id.class_list_swipeRefreshLayout)).startRefresh();
        assertTrue(Screens.waitFor(5000, () -> synced[0]));
        // Checked again only after the sync has reached the cache, so the panel must survive a
        // reload and not just the first empty load.
        assertTrue(Screens.texts(list), Screens.shows(list, none));
        Screens.tap(list, list.getString(R.string.join_class));
        // Tapping the panel's join button must start the class search.
        Activity search = AppHost.next(list, 1000);
        assertTrue(String.valueOf(search), search instanceof ClassUserEnterSearchActivity);

        // The teacher heads the seeded class, so their create-by-me tab lists it and must hide the
        // no-class text and layout.
        Screens.tapView(list, R.id.radio_create_by_me);
        Screens.await(list, "一年级(1)班");
        assertTrue(!Screens.shows(list, none) && !list.findViewById(R.id.class_list_no_class_layout).isShown());
    }

    /**
     * A new class's card opens; its address is picked on the map and kept, its name changed; a certified class's
     * address stays as it is.
     */
    @Test
    public void teacherCreatesAClassAndEditsItsAddressAndName() throws Exception {
        ClassListActivity list = classList("13800000001", "teacher123");
        // The right title button opens a dialog menu, and tapInDialog picks its create entry by
        // label.
        list.onClickRight();
        assertTrue(Screens.tapInDialog(list.getString(R.string.create_new_class)));
        Activity create = AppHost.next(list, 1000);
        assertTrue(String.valueOf(create), create instanceof ClassCreateActivity);

        ((EditText) create.findViewById(R.id.class_create_name)).setText("三年级(2)班");
        create.findViewById(R.id.class_create_comfirm).performClick();
        // Creating goes through the server before the class card opens, which is why the wait here
        // is longer than for plain navigation.
        Activity card = AppHost.next(create, 5000);

        assertTrue(String.valueOf(card), card instanceof ClassSettingNoticeActivity);
        Screens.await(card, "三年级(2)班");
        list.findViewById(R.id.radio_create_by_others).performClick();
        // Switching tabs away and back makes the list show its data again, and the new class must
        // then appear in the create-by-me tab.
        list.findViewById(R.id.radio_create_by_me).performClick();
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(list, "三年级(2)班")));

        Screens.tapRight((ClassSettingNoticeActivity) card);
        Activity edit = AppHost.next(card, 2000);
        assertTrue(String.valueOf(edit), edit instanceof ClassSettingNoticeEditActivity);
        Screens.tapView(edit, R.id.class_setting_notice_edit_address_panel);
        // Robolectric records the map picker's intent instead of running it. receiveResult then
        // delivers the picked address to the edit screen as the picker's OK result, with the
        // address under the key "address".
        Intent map = Shadows.shadowOf(edit).getNextStartedActivity();
        assertEquals(MapSelectAddressActivity.class.getName(), map.getComponent().getClassName());
        // The map has no tiles here: the picker answers as it does when a person picks a place.
        Shadows.shadowOf(edit).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("address", "人民路18号"));
        // The class id arrives as an int extra, defaulting to 0, and is widened to long for the
        // store lookup.
        long id = card.getIntent().getIntExtra("classId", 0);
        JsonObject stored = server.store().find("classes", "id", id);
        // The store row is polled until its class_addr equals the picked address, which proves the
        // edit screen sent it to the server without any further tap.
        assertTrue(Screens.waitFor(3000, () -> "人民路18号".equals(stored.get("class_addr").getAsString())));
        // its name too, which can't be left empty
        Screens.tapView(edit, R.id.class_setting_notice_edit_panel);
        Activity name = AppHost.next(edit, 2000);
        assertTrue(String.valueOf(name), name instanceof ClassSettingNoticeEditNameActivity);
        EditText newName = name.findViewById(R.id.class_setting_notice_edit_class_name);
        // A name of one space counts as empty and gets the cannot-be-empty toast, so the name is
        // checked after trimming.
        newName.setText(" ");
        Screens.tapRight((ClassSettingNoticeEditNameActivity) name);
        assertEquals(name.getString(R.string.tips_name_cannot_null), ShadowToast.getTextOfLatestToast());
        newName.setText("三年级(3)班");
        Screens.tapRight((ClassSettingNoticeEditNameActivity) name);
        // The name screen closes only after the save. The new name is then read straight from the
        // same store row.
        Screens.awaitFinish(name);
        assertEquals("三年级(3)班", stored.get("name").getAsString());
        // When the edit screen comes back to the front it must show the new name from its
        // refreshed data.
        Screens.comeBack(edit);
        Screens.await(edit, "三年级(3)班");

        // once the school has certified the class, the card shown again says so and its address stays
        stored.addProperty("is_validated", 1);
        // Closing the edit screen and calling the card's onStart by hand makes the card load the
        // class again, now certified. The pause gives that load time to finish.
        edit.finish();
        ((ClassSettingNoticeActivity) card).onStart();
        Screens.pass(1000);
        Screens.tapRight((ClassSettingNoticeActivity) card);
        Activity again = AppHost.next(card, 2000);
        Screens.tapView(again, R.id.class_setting_notice_edit_address_panel);
        // On the certified class's edit screen, tapping the address only toasts; no map picker is
        // started.
        assertEquals(again.getString(R.string.tips_class_address_can_not_modify), ShadowToast.getTextOfLatestToast());
    }

    /** Finds class 2002 by its id (a wrong id first) and answers as a parent; the screen that picks the children. */
    private static Activity joinAsParent(String phone, String password) throws Exception {
        // Walks the join path by class id. A wrong id is tried first and must toast that no such
        // class exists, or that it was dismissed. Then class 2002 is found, confirmed, and joined
        // with the parent identity.
        ClassListActivity list = classList(phone, password);
        list.onClickRight();
        assertTrue(Screens.tapInDialog(list.getString(R.string.join_class)));
        Activity search = AppHost.next(list, 1000);
        assertTrue(String.valueOf(search), search instanceof ClassUserEnterSearchActivity);
        EditText target = search.findViewById(R.id.class_search_target);
        target.setText("2999");
        Screens.tapView(search, R.id.class_search_comfirm);
        String gone = search.getString(R.string.tips_no_class_or_dismiss);
        // The not-found answer comes from the server, so the test waits on the toast text instead
        // of reading it at once.
        assertTrue(Screens.waitFor(5000, () -> gone.equals(ShadowToast.getTextOfLatestToast())));

        target.setText("2002");
        Screens.tapView(search, R.id.class_search_comfirm);
        Activity result = AppHost.next(search, 3000);
        assertTrue(String.valueOf(result), result instanceof ClassUserEnterSearchResultActivity);
        Screens.await(result, "二年级(1)班");
        Screens.tapView(result, R.id.class_search_result_comfirm);
        Activity identity = AppHost.next(result, 2000);
        assertTrue(String.valueOf(identity), identity instanceof ClassUserEnterIdentityActivity);
        // The pause lets the identity options load before their texts are read. The assertion
        // requires teacher, parent and student to be the last three labels, in that order.
        Screens.pass(1000);
        assertTrue(Screens.texts(identity), Screens.texts(identity).endsWith("[教师] [家长] [学生]"));
        Screens.tap(identity, identity.getString(R.string.str_parent));
        Activity bind = AppHost.next(identity, 2000);
        assertTrue(String.valueOf(bind), bind instanceof ClassUserEnterBindChildActivity);
        return bind;
    }

    /** A parent finds a class by its id, answers as a parent, picks their child and applies to its admin. */
    @Test
    public void parentAppliesToJoinAClassWithTheirChild() throws Exception {
        Activity bind = joinAsParent("13900000001", "parent123");
        ListView children = bind.findViewById(R.id.class_bind_child_child_list);
        // Finds the position of the seeded child's row; a negative result means the row is
        // missing, and the assertion rejects that.
        int child = Screens.row(children, "小明");
        assertTrue(Screens.texts(bind), child >= 0);
        Screens.await(bind, "选择加入班级的孩子");

        // no child picked yet
        Screens.tapView(bind, R.id.class_bind_child_comfirm);
        assertEquals(bind.getString(R.string.tips_select_join_class_student), ShadowToast.getTextOfLatestToast());
        // getChildAt takes an index among the rows already laid out. It equals the adapter
        // position only while the list's first row sits at the top, which holds for this short
        // seeded list.
        Screens.tap(children.getChildAt(child).findViewById(R.id.item_class_bind_child_select_panel));
        Screens.tapView(bind, R.id.class_bind_child_comfirm);
        Activity apply = AppHost.next(bind, 2000);
        assertTrue(String.valueOf(apply), apply instanceof ClassUserEnterApplyActivity);
        ((EditText) apply.findViewById(R.id.class_user_enter_apply_content)).setText("我是张小明的家长");
        // The pause comes after the text is entered and before the confirm tap, so the apply
        // screen is ready when confirm is tapped.
        Screens.pass(1000);
        Screens.tapView(apply, R.id.class_user_enter_apply_confirm);

        // applyTo is polled because the application reaches the store asynchronously. The sender
        // must be user 20001, and child_ids must carry the picked child's id as text.
        assertTrue(Screens.waitFor(3000, () -> applyTo(2002) != null));
        assertEquals(20001, applyTo(2002).get("from").getAsLong());
        assertEquals("30001", applyTo(2002).get("child_ids").getAsString());
    }

    /** Someone with no child who answers as a parent is asked to add one. */
    @Test
    public void aParentWithoutAChildIsAskedToAddOne() throws Exception {
        // The teacher account has no child, so the same path ends on the bind screen's add-a-child
        // prompt instead of the child list.
        Activity bind = joinAsParent("13800000001", "teacher123");
        Screens.await(bind, "你还没有添加孩子");
        assertTrue(Screens.texts(bind), !Screens.shows(bind, "选择加入班级的孩子"));
    }

    /** The member list of the seeded class 2001, from the address book's class list. */
    private static ClassMemberActivity classMembers(String phone, String password) throws Exception {
        // Goes through the address book instead of the class list. ContactJobsTest.contacts opens
        // the contacts screen, and Screens.await returns the view showing the class name, which is
        // then tapped.
        Activity home = AppHost.home(phone, password);
        AppHost.next(home, 3000);
        Activity contacts = ContactJobsTest.contacts(home);
        Screens.tapView(contacts, R.id.item_select_class);
        Activity classes = AppHost.next(contacts, 2000);
        Screens.tap(Screens.await(classes, "一年级(1)班"));
        Activity members = AppHost.next(classes, 2000);
        assertTrue(String.valueOf(members), members instanceof ClassMemberActivity);
        return (ClassMemberActivity) members;
    }

    /** The class data screen of the seeded class 2001, from its members' menu, once the server has answered it. */
    private static ClassSettingActivity classSettings(String phone, String password) throws Exception {
        ClassMemberActivity members = classMembers(phone, password);
        // The members screen's right button opens a menu, and its class-data entry opens the
        // settings for the seeded class 2001.
        Screens.tapRight(members);
        assertTrue(Screens.tapInDialog(members.getString(R.string.str_class_data)));
        Activity settings = AppHost.next(members, 2000);
        assertTrue(String.valueOf(settings), settings instanceof ClassSettingActivity);
        Screens.await(settings, "阳光实验小学"); // the class's data has come
        return (ClassSettingActivity) settings;
    }

    /** The teacher invites a colleague into the class by phone number, once before giving any; the colleague gets the invite. */
    @Test
    public void teacherInvitesAColleagueIntoTheClass() throws Exception {
        ClassMemberActivity members = classMembers("13800000001", "teacher123");
        Screens.tapRight(members);
        assertTrue(Screens.tapInDialog(members.getString(R.string.add_or_invite)));
        Activity invite = AppHost.next(members, 2000);
        assertTrue(String.valueOf(invite), invite instanceof ClassCreateSendNoticeActivity);

        // Sending with no number entered must only toast.
        Screens.tapView(invite, R.id.class_create_send_notice_send);
        assertEquals(invite.getString(R.string.tips_please_input_or_select_person), ShadowToast.getTextOfLatestToast());
        // Screens.first returns the first EditText inside the target container, which takes a
        // phone number.
        Screens.first(invite.findViewById(R.id.class_create_send_notice_target), EditText.class).setText("13800000002");
        Screens.tapView(invite, R.id.class_create_send_notice_send);
        // The invite screen closes only on success. Afterwards the success toast must be the
        // latest one.
        Screens.awaitFinish(invite);
        assertEquals(invite.getString(R.string.tips_invite_success), ShadowToast.getTextOfLatestToast());
        // Scans the stored applications for one whose JSON text mentions both the invited user
        // 10002 and class 2001. If several match, the last one is kept.
        JsonObject sent = null;
        for (JsonElement e : server.store().table("contact_applies"))
            if (e.getAsJsonObject().toString().contains("10002") && e.getAsJsonObject().toString().contains("2001"))
                sent = e.getAsJsonObject();
        // On failure the message prints the whole table, to show what was stored instead.
        assertNotNull(server.store().table("contact_applies").toString(), sent);
    }

    /** Two numbers not yet registered, invited into the class, are offered one SMS that goes to both. */
    @Test
    public void teacherInvitesTwoUnregisteredNumbersBySms() throws Exception {
        ClassMemberActivity members = classMembers("13800000001", "teacher123");
        Screens.tapRight(members);
        assertTrue(Screens.tapInDialog(members.getString(R.string.add_or_invite)));
        Activity invite = AppHost.next(members, 2000);
        assertTrue(String.valueOf(invite), invite instanceof ClassCreateSendNoticeActivity);

        // The trailing space ends the first number so it is kept as its own entry. The next
        // setText then puts the second number into the field. The expected prompt lists both
        // numbers, joined by a comma.
        Screens.first(invite.findViewById(R.id.class_create_send_notice_target), EditText.class).setText("13911112222 ");
        Screens.first(invite.findViewById(R.id.class_create_send_notice_target), EditText.class).setText("13933334444");
        Screens.tapView(invite, R.id.class_create_send_notice_send);
        String ask = invite.getString(R.string.tips_some_not_in_system_and_sure_sms, "13911112222,13933334444");
        // The dialog is found through Robolectric's record of the latest dialog. It must be
        // showing and must contain the exact formatted prompt.
        assertTrue(Screens.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ask) != null));
        // Accepting sends one SMS intent whose smsto data joins both numbers with a semicolon.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.next));
        assertEquals("smsto:13911112222;13933334444", Shadows.shadowOf(invite).getNextStartedActivity().getDataString());
    }

    /**
     * A teacher of a school class is its second admin: the announcement the school keeps is only shown to them, not
     * open to editing; the school's agent shows with their phone; their own nickname in the class they set, and the
     * server keeps it.
     */
    @Test
    public void teacherReadsTheClassDataAndSetsTheirNickname() throws Exception {
        // The topic is set before login, so the announcement the app loads already carries it.
        server.store().find("classes", "id", 2001).addProperty("topic", "周五下午开家长会");
        ClassSettingActivity settings = classSettings("13800000001", "teacher123");
        // For this teacher the news entry opens the read-only news screen; the creator case
        // further down gets the edit screen instead.
        Screens.tapView(settings, R.id.setting_class_news);
        Activity news = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(news), news instanceof ClassSettingNewsActivity);
        Screens.await(news, "周五下午开家长会");
        // The school's agent is listed on the settings screen by name, and tapping that name opens
        // the agent screen with its phone number.
        Screens.tap(Screens.await(settings, "育才教育服务部"));
        Activity agent = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(agent), agent instanceof ClassAgencyActivity);
        Screens.await(agent, "02988886666");

        Screens.tapView(settings, R.id.setting_my_card);
        Activity card = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(card), card instanceof ClassSettingGroupCardActivity);
        ((EditText) card.findViewById(R.id.class_setting_group_card_name)).setText("班主任王老师");
        // Saving the nickname closes the card screen. The class roles table, read as text, must
        // then contain the new nickname.
        Screens.tapRight((ClassSettingGroupCardActivity) card);
        Screens.awaitFinish(card);
        assertTrue(server.store().table("contact_class_roles").toString().contains("班主任王老师"));
    }

    /** The roster lists the class's students; a remark name given to one is kept and shown in the roster. */
    @Test
    public void teacherGivesAStudentARemarkNameInTheRoster() throws Exception {
        ClassSettingActivity settings = classSettings("13800000001", "teacher123");
        Screens.tapView(settings, R.id.setting_student_info);
        Activity roster = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(roster), roster instanceof StudentDataActivity);
        // The roster row is found by the student's name; its detail screen must show the parent's
        // name before the remark is edited.
        Screens.tap(Screens.await(roster, "张小明"));
        Activity detail = AppHost.next(roster, 2000);
        assertTrue(String.valueOf(detail), detail instanceof StudentDataDetailActivity);
        Screens.await(detail, "张家长");
        Screens.tapView(detail, R.id.remark_student);
        Activity remark = AppHost.next(detail, 2000);
        assertTrue(String.valueOf(remark), remark instanceof StudentRemarkActivity);
        ((EditText) remark.findViewById(R.id.remark_edit)).setText("小明（班长）");
        // Saving the remark closes its screen with a success toast. The roster then shows the
        // remark in place of the student's name once it resumes.
        Screens.tapRight((StudentRemarkActivity) remark);
        Screens.awaitFinish(remark);
        assertEquals(remark.getString(R.string.tips_remark_success), ShadowToast.getTextOfLatestToast());
        Screens.comeBack(roster);
        Screens.await(roster, "小明（班长）");
    }

    /** The class's second admin can't change their own role; a member's row, pressed long, removes them from the class. */
    @Test
    public void teacherRemovesAMemberFromTheClass() throws Exception {
        ClassSettingActivity settings = classSettings("13800000001", "teacher123");
        Screens.tapView(settings, R.id.setting_class_member);
        Activity members = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(members), members instanceof ClassMemberCreateActivity);

        // The teacher's own row has an edit button, but tapping it only toasts that one's own role
        // can't be changed.
        Screens.tap(memberRow(members, "王老师").findViewById(R.id.member_edit));
        assertEquals(members.getString(R.string.tips_not_modify_self_power), ShadowToast.getTextOfLatestToast());
        // The class's member count is taken from the store before the removal, so the check
        // afterwards is relative and not a fixed number.
        int before = inClass(2001);
        // A long press opens the delete dialog. Its delete button leads to a second confirmation,
        // which Screens.confirm accepts.
        memberRow(members, "张小明").performLongClick();
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_class_delete_delete_button));
        Screens.confirm();
        assertTrue(Screens.waitFor(3000, () -> !Screens.shows(members, "张小明")));
        // Removing one member must take exactly one user's place in class 2001 out of the store.
        assertEquals(before - 1, inClass(2001));
    }

    /** A class the teacher created they dismiss from its data: the server drops it and its screens close. */
    @Test
    public void teacherDismissesTheClassTheyCreated() throws Exception {
        ClassListActivity list = classList("13800000001", "teacher123");
        list.onClickRight();
        assertTrue(Screens.tapInDialog(list.getString(R.string.create_new_class)));
        Activity create = AppHost.next(list, 1000);
        ((EditText) create.findViewById(R.id.class_create_name)).setText("兴趣小组");
        // The class is made here rather than seeded, so the teacher is its creator and the
        // settings' exit entry dismisses it instead of leaving it.
        Screens.tapView(create, R.id.class_create_comfirm);
        Activity card = AppHost.next(create, 5000);
        assertTrue(String.valueOf(card), card instanceof ClassSettingNoticeActivity);
        long id = card.getIntent().getIntExtra("classId", 0);
        // The card is closed so the class list is again the screen under test.
        card.finish();

        // the list has it as soon as the app's own class sync has reached the cache
        Screens.tapView(list, R.id.radio_create_by_me);
        ListView rows = list.findViewById(R.id.class_list_listview);
        int row = Screens.row(rows, "兴趣小组");
        assertTrue(Screens.texts(list), row >= 0);
        // The row view for that position is built from the adapter rather than taken from the
        // laid-out rows, so it need not be on screen to be tapped.
        Screens.tap(rows.getAdapter().getView(row, null, rows));
        Activity detail = AppHost.next(list, 2000);
        assertTrue(String.valueOf(detail), detail instanceof ClassDetailActivity);
        Screens.tapRight((ClassDetailActivity) detail);
        assertTrue(Screens.tapInDialog(detail.getString(R.string.str_class_data)));
        Activity settings = AppHost.next(detail, 2000);
        assertTrue(String.valueOf(settings), settings instanceof ClassSettingActivity);
        Screens.tapView(settings, R.id.setting_class_exit);
        // The dismissal needs a confirmation. Afterwards the settings must close with the success
        // toast, and the class detail under it must be finishing too.
        Screens.confirm();
        Screens.awaitFinish(settings);
        assertEquals(settings.getString(R.string.tips_dismiss_class_success), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // find returns null once the server has deleted the class row.
        assertTrue(server.store().find("classes", "id", id) == null);
    }

    /**
     * The teacher's own class, in no school, applies to enter the school found by its number: an unknown number
     * finds none, and the application needs a class picked.
     */
    @Test
    public void teacherAppliesForTheirClassToEnterTheSchool() throws Exception {
        JsonObject own = server.store().find("classes", "id", 2002);
        // Before login, class 2002 is made the logged-in teacher's own class (creator 10002) with
        // no school (school_id 0), so it can apply to enter one.
        own.addProperty("creator", 10002);
        own.addProperty("school_id", 0);
        ClassListActivity list = classList("13800000002", "teacher123");
        list.onClickRight();
        assertTrue(Screens.tapInDialog(list.getString(R.string.join_school)));
        Activity search = AppHost.next(list, 1000);
        assertTrue(String.valueOf(search), search instanceof ClassEnterSchoolActivity);
        EditText key = search.findViewById(R.id.class_enter_school_search_content);
        // The no-result panel must stay hidden until a search has run.
        assertTrue(!search.findViewById(R.id.school_no_result).isShown());
        key.setText("9999");
        // onEditorAction with the search action acts as the keyboard's search key, which is what
        // starts the lookup.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A school number the seed lacks must show the no-result panel. The method reference polls
        // its visibility.
        assertTrue(Screens.waitFor(3000, search.findViewById(R.id.school_no_result)::isShown));
        key.setText("1001");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.tap(Screens.await(search, "阳光实验小学"));
        Activity school = AppHost.next(search, 2000);
        assertTrue(String.valueOf(school), school instanceof ClassEnterSchoolSearchResultActivity);
        Screens.tapView(school, R.id.class_school_search_result_comfirm);
        Activity pick = AppHost.next(school, 2000);
        assertTrue(String.valueOf(pick), pick instanceof ClassEnterSchoolSelectClassActivity);

        Screens.await(pick, "二年级(1)班");
        Screens.tapView(pick, R.id.class_enter_school_select_class_comfirm);
        // Confirming with no class picked must only toast.
        assertEquals(pick.getString(R.string.select_class_please), ShadowToast.getTextOfLatestToast());
        Screens.tapView(pick, R.id.class_enter_school_select_class_all_panel);
        Screens.tapView(pick, R.id.class_enter_school_select_class_comfirm);
        Activity apply = AppHost.next(pick, 2000);
        assertTrue(String.valueOf(apply), apply instanceof ClassEnterSchoolApplyActivity);
        ((EditText) apply.findViewById(R.id.class_enter_school_apply_content)).setText("二年级(1)班申请加入学校");
        Screens.tapView(apply, R.id.class_enter_school_apply_confirm);
        // Sending the application closes the class picker, and with it the search and school
        // screens, so the whole path is closed.
        assertTrue(Screens.waitFor(3000, pick::isFinishing));
        assertTrue(search.isFinishing() && school.isFinishing());
        // get(0) relies on the seeded table having no applications; the refusal test below asserts
        // that size 0 stays after a refused send.
        JsonObject applied = server.store().table("contact_school_applies").get(0).getAsJsonObject();
        assertEquals(2002, applied.get("class_id").getAsLong());
        assertEquals(1001, applied.get("school_id").getAsLong());
    }

    /** An application to enter the school that the server refuses shows why and leaves no loading over the screen. */
    @Test
    public void aRefusedApplicationToEnterTheSchoolEndsItsLoading() throws Exception {
        JsonObject own = server.store().find("classes", "id", 2002);
        own.addProperty("creator", 10002);
        own.addProperty("school_id", 0);
        ClassListActivity list = classList("13800000002", "teacher123");
        list.onClickRight();
        assertTrue(Screens.tapInDialog(list.getString(R.string.join_school)));
        Activity search = AppHost.next(list, 1000);
        EditText key = search.findViewById(R.id.class_enter_school_search_content);
        key.setText("1001");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.tap(Screens.await(search, "阳光实验小学"));
        Activity school = AppHost.next(search, 2000);
        Screens.tapView(school, R.id.class_school_search_result_comfirm);
        Activity pick = AppHost.next(school, 2000);
        Screens.await(pick, "二年级(1)班");
        Screens.tapView(pick, R.id.class_enter_school_select_class_all_panel);
        Screens.tapView(pick, R.id.class_enter_school_select_class_comfirm);
        Activity apply = AppHost.next(pick, 2000);
        assertTrue(String.valueOf(apply), apply instanceof ClassEnterSchoolApplyActivity);
        // meanwhile the class has passed to a colleague, so the server refuses its creator's former application
        own.addProperty("creator", 10001);
        ((EditText) apply.findViewById(R.id.class_enter_school_apply_content)).setText("二年级(1)班申请加入学校");
        // The toast record is cleared so that the wait below passes only on a toast raised by this
        // send.
        ShadowToast.reset();
        Screens.tapView(apply, R.id.class_enter_school_apply_confirm);
        // the refusal shows as a toast
        assertTrue(Screens.waitFor(3000, () -> ShadowToast.getTextOfLatestToast() != null));
        // The loading state must end even though the send failed, and no application row may be
        // stored.
        assertTrue(!((ClassEnterSchoolApplyActivity) apply).isloading());
        assertEquals(0, server.store().table("contact_school_applies").size());
    }

    /** A school search whose field is cleared before the answer comes leaves no loading over the screen. */
    @Test
    public void clearingTheSchoolSearchEndsItsLoading() throws Exception {
        ClassListActivity list = classList("13800000002", "teacher123");
        list.onClickRight();
        assertTrue(Screens.tapInDialog(list.getString(R.string.join_school)));
        Activity search = AppHost.next(list, 1000);
        assertTrue(String.valueOf(search), search instanceof ClassEnterSchoolActivity);
        EditText key = search.findViewById(R.id.class_enter_school_search_content);
        key.setText("1001");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Read straight after the search key, before any answer arrives, so loading must already
        // be on.
        assertTrue(((ClassEnterSchoolActivity) search).isloading());
        // Emptying the field while the answer is pending must end the loading within the pause
        // that follows.
        key.setText("");
        Screens.pass(2000);
        assertTrue(!((ClassEnterSchoolActivity) search).isloading());
    }

    /**
     * The class's creator, from its data, posts its announcement, sets the class to refuse joins, makes a member its
     * admin (not themself), and sees the school their class belongs to and takes the class out of it.
     */
    @Test
    public void creatorManagesTheirClassFromItsData() throws Exception {
        // Class 2002 is made the logged-in teacher's own class in school 1001. User 10001 gets an
        // identity in it (user_type 4, no child) so there is another member to make admin.
        JsonObject own = server.store().find("classes", "id", 2002);
        own.addProperty("creator", 10002);
        own.addProperty("school_id", 1001);
        JsonObject colleague = new JsonObject();
        colleague.addProperty("class_id", 2002);
        colleague.addProperty("user_type", 4);
        colleague.addProperty("uid_child", 0);
        server.store().user(10001).getAsJsonArray("identities").add(colleague);
        ClassListActivity list = classList("13800000002", "teacher123");
        Screens.tapView(list, R.id.radio_create_by_me);
        Screens.tap(Screens.await(list, "二年级(1)班"));
        Activity detail = AppHost.next(list, 2000);
        assertTrue(String.valueOf(detail), detail instanceof ClassDetailActivity);
        Screens.tapRight((ClassDetailActivity) detail);
        assertTrue(Screens.tapInDialog(detail.getString(R.string.str_class_data)));
        Activity settings = AppHost.next(detail, 2000);
        assertTrue(String.valueOf(settings), settings instanceof ClassSettingActivity);
        Screens.await(settings, "阳光实验小学");
        Screens.tapView(settings, R.id.setting_class_news);
        Activity news = AppHost.next(settings, 2000);
        // The creator gets the editable news screen. The saved text must land in the class row's
        // topic.
        assertTrue(String.valueOf(news), news instanceof ClassSettingNewsEditActivity);
        ((EditText) news.findViewById(R.id.class_setting_news_content)).setText("下周一开学典礼");
        Screens.tapRight((ClassSettingNewsEditActivity) news);
        Screens.awaitFinish(news);
        assertEquals("下周一开学典礼", own.get("topic").getAsString());

        Screens.tapView(settings, R.id.setting_class_check);
        Activity check = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(check), check instanceof ClassSettingCheckActivity);
        // Picking the refuse option and saving must store validate_type 2. The settings screen
        // must show the refuse label once it is in front again.
        Screens.tapView(check, R.id.class_setting_check_refuse_panel);
        Screens.tapRight((ClassSettingCheckActivity) check);
        Screens.awaitFinish(check);
        assertEquals(2, own.get("validate_type").getAsInt());
        Screens.comeBack(settings);
        Screens.await(settings, settings.getString(R.string.class_setting_check_refuse));

        Screens.tapView(settings, R.id.setting_class_member);
        Activity members = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(members), members instanceof ClassMemberCreateActivity);
        // The first member row is the logged-in creator's, and editing it only toasts. The other
        // teacher's row opens the screen that sets their admin type.
        Screens.tap(memberRow(members, "李老师").findViewById(R.id.member_edit));
        assertEquals(members.getString(R.string.tips_not_modify_self_power), ShadowToast.getTextOfLatestToast());
        Screens.tap(memberRow(members, "王老师").findViewById(R.id.member_edit));
        Activity admin = AppHost.next(members, 2000);
        assertTrue(String.valueOf(admin), admin instanceof ClassMemberSetAdminActivity);
        Screens.tapView(admin, R.id.class_member_setadmin_type_one_panel);
        Screens.tapRight((ClassMemberSetAdminActivity) admin);
        Screens.awaitFinish(admin);
        // The stored role is matched as JSON text, so the check depends on class_id, uid and
        // user_identity being written in that order, one after another.
        assertTrue(server.store().table("contact_class_roles").toString(), server.store().table("contact_class_roles")
                .toString().contains("\"class_id\":2002,\"uid\":10001,\"user_identity\":1"));
        // The members screen is closed so the settings screen takes the next tap.
        members.finish();

        Screens.tapView(settings, R.id.setting_school_in);
        Activity school = AppHost.next(settings, 2000);
        assertTrue(String.valueOf(school), school instanceof ClassSettingSchoolInfoActivity);
        Screens.await(school, "阳光实验小学");
        // Quitting the school needs a confirmation. Afterwards the class row's school_id must be
        // 0.
        Screens.tapView(school, R.id.class_setting_school_info_quit);
        Screens.confirm();
        Screens.awaitFinish(school);
        assertEquals(school.getString(R.string.tips_quit_school_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, own.get("school_id").getAsLong());
    }

    /** A parent's class data leads to their child in the class. */
    @Test
    public void parentOpensTheirChildFromTheClassData() throws Exception {
        ClassSettingActivity settings = classSettings("13900000001", "parent123");
        // For the parent account the settings offer their children; the entry opens the child
        // screen for the seeded child.
        Screens.tapView(settings, R.id.setting_my_children);
        Activity child = AppHost.next(settings, 3000);
        assertTrue(String.valueOf(child), child instanceof ChildOprateActivity);
        Screens.await(child, "张小明");
    }

    /**
     * The class's members, from the class list, with how close each is to the teacher; a teacher's row opens their
     * closeness to each member, and the menu starts the class chat.
     */
    @Test
    public void teacherSeesTheMembersClosenessAndStartsTheClassChat() throws Exception {
        ClassListActivity list = classList("13800000001", "teacher123");
        Screens.tapView(list, R.id.radio_create_by_me);
        Screens.tap(Screens.await(list, "一年级(1)班"));
        Activity detail = AppHost.next(list, 2000);
        assertTrue(String.valueOf(detail), detail instanceof ClassDetailActivity);
        ListView members = detail.findViewById(R.id.class_detail_list_view);
        // The parent's row is found by name. Its closeness percent arrives in a separate server
        // answer, so the row is built again from the adapter on each poll for up to 8000 ms, until
        // it reads 90%.
        int parent = Screens.row(members, "张家长");
        assertTrue(parent >= 0);
        // the closeness comes in its own answer
        assertTrue(Screens.waitFor(8000, () -> "90%".equals(((TextView) members.getAdapter().getView(parent, null, members)
                .findViewById(R.id.item_class_detail_intimacy_percent)).getText().toString())));
        // Climbs from the text view of the teacher's own name to the ancestor that holds the
        // closeness icon, that is, their row. The icon is then tapped.
        View me = Screens.await(detail, "王老师");
        while (me.findViewById(R.id.item_class_detail_intimacy_sign) == null)
            me = (View) me.getParent();
        Screens.tap(me.findViewById(R.id.item_class_detail_intimacy_sign));
        Activity closeness = AppHost.next(detail, 2000);
        assertTrue(String.valueOf(closeness), closeness instanceof ClassDetailClosenessActivity);
        Screens.await(closeness, "张家长");
        // The closeness screen must list the parent, the student line formatted with the child's
        // name, and the same 90%.
        Screens.await(closeness, closeness.getString(R.string.str_student_c, "张小明"));
        Screens.await(closeness, "90%");

        Screens.tapRight((ClassDetailActivity) detail);
        assertTrue(Screens.tapInDialog(detail.getString(R.string.initiation_session)));
        // The chat is not run; its intent is recorded. It must target ChatActivity and carry group
        // intent data for class 2001.
        Intent chat = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2001, ((ActivityChatIntentDataForGroup) chat.getSerializableExtra("IntentData")).classID);
    }

    /** How many users have a place in the class. */
    private int inClass(long classId) {
        int count = 0;
        for (JsonElement e : server.store().table("users"))
            if (e.getAsJsonObject().get("identities").toString().contains("\"class_id\":" + classId))
                count++;
        return count;
    }

    /** The row of the member list that shows {@code name}. */
    private static View memberRow(Activity members, String name) throws InterruptedException {
        // Climbs from the view that shows the name until the parent is the RecyclerView, so the
        // result is the item view that holds that member's buttons.
        View row = Screens.await(members, name);
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        return row;
    }

    /**
     * Returns the first stored application for the class, or null while there is none; that is
     * what lets waitFor poll it until the app's send arrives.
     */
    private JsonObject applyTo(long classId) {
        for (JsonElement e : server.store().table("contact_applies"))
            if (e.getAsJsonObject().get("class_id").getAsLong() == classId)
                return e.getAsJsonObject();
        return null;
    }
}
