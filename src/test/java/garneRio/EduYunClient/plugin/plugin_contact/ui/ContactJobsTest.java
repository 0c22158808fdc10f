/*
 * Drives the address book's screens end to end under Robolectric against a stub server that is
 * started before each test and stopped after it. Most tests reach ContactsActivity through the
 * contacts helpers: these log in, open the screen from the message tab and wait until its synced
 * rows show. From there the tests walk the class, friend, school, group, family, search and "more"
 * screens. They tap views and dialog items through Screens and catch each newly started activity
 * with AppHost.next and a time limit. Results are checked on screen, in toasts and dialogs, in the
 * intents started, and in the stub server's store tables, which hold what the app sent.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;


import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfHostActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateSendNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs of plugin_contact, from the address book the message tab opens. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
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
     * Uses the teacher login, which most tests here run as.
     */
    private static Activity contacts() throws Exception {
        return contacts("13800000001", "teacher123");
    }

    /** Logs in and opens the address book from the message tab's title. */
    private static Activity contacts(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        // Waits for the screen that login starts before the message tab is tapped; the returned
        // activity is dropped.
        AppHost.next(home, 3000);
        return contacts(home);
    }

    /** Opens the address book from home's message tab title, as a person does, once its contacts have synced. */
    public static Activity contacts(Activity home) throws Exception {
        // Opens the message tab, then waits for the address-book title text to show before tapping
        // it.
        Screens.tapView(home, R.id.message);
        Screens.tap(Screens.await(home, "通讯录"));
        Activity contacts = AppHost.next(home, 2000);
        assertTrue(String.valueOf(contacts), contacts instanceof ContactsActivity);
        // its rows show once the contacts have synced
        assertTrue(Screens.waitFor(8000, () -> contacts.findViewById(R.id.contact_button_layout).isShown()));
        return contacts;
    }

    @Test
    public void classContactsListShowsTheSeededMembersAndMutesTheClass() throws Exception {
        Activity contacts = contacts();
        Screens.pause();
        contacts.findViewById(R.id.item_select_class).performClick();
        Activity classes = AppHost.next(contacts, 2000);
        assertTrue(String.valueOf(classes), classes instanceof ContactsClassActivity);

        // Polls up to 3000 ms for the class row, since the class list fills in after the screen
        // opens.
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(classes, "一年级(1)班")));
        Screens.pause();
        Screens.tap(classes.getWindow().getDecorView(), "一年级(1)班");
        Activity members = AppHost.next(classes, 2000);

        assertTrue(String.valueOf(members), members instanceof ClassMemberActivity);
        assertTrue(Screens.texts(members),
                Screens.waitFor(3000, () -> Screens.shows(members, "张小明") && Screens.shows(members, "刘小红")));
        // a member's number offers to reach them (here by SMS); one's own number offers nothing
        Screens.tap(Screens.await(members, "138****0001"));
        // tapInDialog is expected to find no SMS item for the logged-in teacher's own number.
        assertTrue(!Screens.tapInDialog(members.getString(R.string.sending_sms)));
        Screens.tap(Screens.await(members, "137****0001"));
        assertTrue(Screens.tapInDialog(members.getString(R.string.sending_sms)));
        // The SMS intent carries the full number, though the list shows it masked.
        assertEquals("smsto:13700000001", Shadows.shadowOf(members).getNextStartedActivity().getDataString());

        // the class's data: its messages are muted for the teacher, as the server keeps it
        Screens.tapRight((ClassMemberActivity) members);
        assertTrue(Screens.tapInDialog(members.getString(R.string.str_class_data)));
        Activity settings = AppHost.next(members, 2000);
        assertTrue(String.valueOf(settings), settings instanceof ClassSettingActivity);
        // Turning the switch on mutes the class, which the do-not-disturb toast confirms.
        Screens.tapView(settings, R.id.setting_my_message_switch);
        assertTrue(Screens.waitFor(3000, () -> settings.getString(R.string.tips_msg_no_disturb_open)
                .equals(ShadowToast.getTextOfLatestToast())));
        // The server's row for the teacher's class role now holds mode_type 1, so the mute reached
        // the server and was not only shown.
        assertTrue(server.store().table("contact_class_roles").toString().contains("\"mode_type\":1"));
    }

    /** The class's members, all picked, are group-sent to: the parent is reached by their child's place, the others by uid. */
    @Test
    public void groupSendFromTheClassMembersReachesTheParentToo() throws Exception {
        Activity contacts = contacts();
        Screens.tapView(contacts, R.id.item_select_class);
        Activity classes = AppHost.next(contacts, 2000);
        Screens.tap(Screens.await(classes, "一年级(1)班"));
        ClassMemberActivity members = (ClassMemberActivity) AppHost.next(classes, 2000);
        Screens.await(members, "刘小红");
        // Ticks every member before the title menu is opened.
        Screens.tapView(members, R.id.all_check);
        Screens.tapRight(members);
        assertTrue(Screens.tapInDialog(members.getString(R.string.group_send_assistant)));
        Activity send = AppHost.next(members, 2000);
        assertTrue(String.valueOf(send), send instanceof BatchSendingActivity);
        Screens.await(send, "张家长");

        ((EditText) send.findViewById(R.id.text_batch_msg_send)).setText("明天带水彩笔");
        Screens.tapView(send, R.id.message_batch_send);
        // Waits up to 5000 ms for exactly one stored mass message, so all the receivers go out
        // together in one send.
        assertTrue(Screens.waitFor(5000, () -> server.store().table("contact_mass_messages").size() == 1));
        // Reads the receivers array of that single message as JSON text.
        String receivers = server.store().table("contact_mass_messages").get(0).getAsJsonObject().get("receivers").toString();
        // Each of the four uids must appear as a uid_get entry in the receivers; a missing one
        // means that member was not reached.
        for (String uid : new String[]{"20001", "30001", "30002", "40001"})
            assertTrue(receivers, receivers.contains("\"uid_get\":" + uid));
    }

    @Test
    public void searchingAPhoneNumberOpensThatPersonsProfile() throws Exception {
        Activity contacts = contacts();
        Screens.pause();
        contacts.findViewById(R.id.item_select_friend).performClick();
        Activity friends = AppHost.next(contacts, 2000);
        assertTrue(String.valueOf(friends), friends instanceof ContactsFriendActivity);
        Screens.pause();
        friends.findViewById(R.id.add_friend).performClick();
        Activity add = AppHost.next(friends, 2000);
        assertTrue(String.valueOf(add), add instanceof AddContactActivity);

        ((EditText) add.findViewById(R.id.add_contact_search)).setText("13800000002");
        Screens.pause();
        add.findViewById(R.id.add_contact_search_bar).performClick();
        // Allows 5000 ms, because the number is looked up on the server before the profile starts.
        Activity profile = AppHost.next(add, 5000);

        assertTrue(String.valueOf(profile), profile instanceof HecenterActivity);
        // The profile is keyed by the uid extra; if no uid is passed, the default of 0 fails the
        // check.
        assertTrue(profile.getIntent().getLongExtra("uid", 0) == 10002);
    }

    @Test
    public void createdChatGroupOpensItsCardAndIsStored() throws Exception {
        ContactsActivity contacts = (ContactsActivity) contacts();
        // The title bar's right button opens the "more" screen, which holds both group creation
        // and the id search.
        contacts.onClickRight();
        Activity more = AppHost.next(contacts, 2000);
        assertTrue(String.valueOf(more), more instanceof ContactsMoreActivity);
        Screens.pause();
        more.findViewById(R.id.create_group_panel).performClick();
        Activity create = AppHost.next(more, 2000);
        assertTrue(String.valueOf(create), create instanceof GroupCreateActivity);

        ((EditText) create.findViewById(R.id.group_create_name)).setText("教研交流群");
        Screens.pause();
        create.findViewById(R.id.group_create_comfirm).performClick();
        // Allows 5000 ms, because the group is created on the server before its card opens.
        Activity card = AppHost.next(create, 5000);

        assertTrue(String.valueOf(card), card instanceof ClassSettingNoticeActivity);
        assertTrue(Screens.texts(card), Screens.waitFor(3000, () -> Screens.shows(card, "教研交流群")));
        // The group name is also in the server's group table, so the card does not show only local
        // state.
        assertTrue(server.store().table("contact_groups").toString().contains("教研交流群"));
    }

    @Test
    public void schoolDirectoryShowsTheTeachersAndTheirGroups() throws Exception {
        Activity contacts = contacts();
        Screens.pause();
        contacts.findViewById(R.id.item_select_school).performClick();
        Activity schools = AppHost.next(contacts, 2000);
        assertTrue(String.valueOf(schools), schools instanceof ContactsSchoolActivity);
        assertTrue(Screens.texts(schools), Screens.waitFor(3000, () -> Screens.shows(schools, "阳光实验小学")));
        Screens.pause();
        // Taps the school by its text inside the window's decor view.
        Screens.tap(schools.getWindow().getDecorView(), "阳光实验小学");
        Activity directory = AppHost.next(schools, 2000);

        assertTrue(String.valueOf(directory), directory instanceof SchoolContactsDetailActivity);
        assertTrue(Screens.texts(directory), Screens.waitFor(3000, () -> Screens.shows(directory, "李老师")));
        Screens.pause();
        // The teacher-group button opens the school's teaching groups, of which two are expected.
        directory.findViewById(R.id.teacher_group).performClick();
        Activity groups = AppHost.next(directory, 2000);
        assertTrue(String.valueOf(groups), groups instanceof SchoolTeacherGroupActivity);
        assertTrue(Screens.texts(groups), Screens.waitFor(3000, () -> Screens.shows(groups, "语文教研组")
                && Screens.shows(groups, "数学教研组")));
    }

    /** The school list with its one school shows it, without the panel that offers to apply to a school. */
    @Test
    public void theSchoolListShowsItsSchoolWithoutTheApplyPanel() throws Exception {
        Activity contacts = contacts();
        Screens.tapView(contacts, R.id.item_select_school);
        Activity schools = AppHost.next(contacts, 2000);
        assertTrue(String.valueOf(schools), schools instanceof ContactsSchoolActivity);
        Screens.await(schools, "阳光实验小学");
        // The school list is shown for a teacher who already has a school.
        assertTrue(schools.findViewById(R.id.school_list_content).isShown());
        // The apply panel stays hidden while the list is shown.
        assertTrue(!schools.findViewById(R.id.action_apply_add_school).isShown());
    }

    /**
     * The school directory's parents: with no one picked its menu asks for someone; a grade's box picks the parents
     * of its classes, and the select-all box those of every grade.
     */
    @Test
    public void theSchoolDirectoryPicksParentsByGradeAndAll() throws Exception {
        Activity contacts = contacts();
        Screens.tapView(contacts, R.id.item_select_school);
        Activity schools = AppHost.next(contacts, 2000);
        Screens.tap(Screens.await(schools, "阳光实验小学"));
        Activity directory = AppHost.next(schools, 2000);
        assertTrue(String.valueOf(directory), directory instanceof SchoolContactsDetailActivity);
        Screens.tapView(directory, R.id.school_contact_parents);
        // The "(0/" prefix shows that the parent list has loaded with nobody picked yet; the total
        // after the slash is left open.
        Screens.await(directory, "二年级(0/");

        // With nobody picked, the title menu answers with a dialog that asks for at least one
        // contact.
        Screens.tapRight((SchoolContactsDetailActivity) directory);
        assertTrue(Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                directory.getString(R.string.tips_last_select_one_contact)) != null);
        // Dismisses that dialog so the later taps reach the directory.
        ShadowDialog.getLatestDialog().dismiss();
        TextView first = Screens.await(directory, "一年级(0/");
        TextView second = Screens.await(directory, "二年级(0/");
        // The grade's box is the first CheckBox under the parent of its label.
        Screens.tap(Screens.first((View) first.getParent(), CheckBox.class));
        // the grade's members but the teacher themself, who counts in neither number
        assertEquals("一年级(4/4) 二年级(0/1)", first.getText() + " " + second.getText());
        // Select-all adds the second grade's one parent, so the label moves from 0/1 to 1/1 while
        // the first grade stays at 4/4.
        Screens.tap(directory, directory.getString(R.string.core_app_select_all));
        assertEquals("一年级(4/4) 二年级(1/1)", first.getText() + " " + second.getText());
    }

    /**
     * Pulled down, the address book clears itself and syncs again: a pull while it syncs is asked to wait; once
     * synced, its lists show the classes again.
     */
    @Test
    public void pullingDownClearsTheAddressBookAndSyncsItAgain() throws Exception {
        Activity contacts = contacts();
        View buttons = contacts.findViewById(R.id.contact_button_layout);
        // The buttons showing again means the first sync has finished.
        assertTrue(Screens.waitFor(5000, buttons::isShown));
        XRefreshView pull = contacts.findViewById(R.id.contact_refresh);
        pull.startRefresh();
        // Confirms the dialog the pull raises; the contacts are cleared only after this.
        Screens.confirm();
        // The buttons hide while the contacts are cleared and synced again.
        assertTrue(Screens.waitFor(8000, () -> !buttons.isShown()));
        // A second pull during that sync starts nothing and only shows the wait toast.
        pull.startRefresh();
        assertEquals(contacts.getString(R.string.tips_sync_contacts_wait), ShadowToast.getTextOfLatestToast());

        // Once the sync finishes the buttons return, and the class list has its class again.
        assertTrue(Screens.waitFor(5000, buttons::isShown));
        Screens.tapView(contacts, R.id.item_select_class);
        Activity classes = AppHost.next(contacts, 2000);
        Screens.await(classes, "一年级(1)班");
    }

    /**
     * The address book, pulled down and confirmed, is left before its contacts are cleared; once they are, the closed
     * screen is no longer told of the cache's changes.
     */
    @Test
    public void leavingTheAddressBookWhileItClearsLetsTheScreenGo() throws Exception {
        Activity contacts = contacts();
        ((XRefreshView) contacts.findViewById(R.id.contact_refresh)).startRefresh();
        Screens.confirm();
        // the person goes back at once; the system destroys the closed screen, which Robolectric leaves to the test
        contacts.finish();
        ReflectionHelpers.callInstanceMethod(Activity.class, contacts, "performDestroy");
        // Gives the clearing 2000 ms to run after the screen is destroyed.
        Screens.pass(2000);
        // Reads DBCacheChange's static LISTENERS list by reflection.
        List<?> listeners = ReflectionHelpers.getStaticField(DBCacheChange.class, "LISTENERS");
        // The destroyed screen's listener must be gone, or the static list would keep referring to
        // the closed activity.
        assertTrue(!listeners.contains(((ContactsActivity) contacts).listener));
    }

    /** The address book the message tab opens shows its groups row, which lists the user's chat groups. */
    @Test
    public void groupListShowsTheSeededChatGroup() throws Exception {
        Activity contacts = contacts();
        // Waits for the group row, which shows only once the contacts have synced.
        assertTrue(Screens.waitFor(5000, () -> contacts.findViewById(R.id.item_select_group).isShown()));
        Screens.tapView(contacts, R.id.item_select_group);
        Activity groups = AppHost.next(contacts, 2000);

        assertTrue(String.valueOf(groups), groups instanceof ContactsGroupActivity);
        assertTrue(Screens.texts(groups), Screens.waitFor(3000, () -> Screens.shows(groups, "一(1)班家长群(2)")));
    }

    /** The search bar of the address book finds classes and people in the cached contacts, and says when nothing matches. */
    @Test
    public void searchingTheAddressBookFindsClassesAndPeople() throws Exception {
        Activity contacts = contacts();
        Screens.tapView(contacts, R.id.search_edittext);
        Activity search = AppHost.next(contacts, 2000);
        assertTrue(String.valueOf(search), search instanceof SearchTotalActivity);
        // Same id as the address book's search box, but this lookup is in the search screen's own
        // layout.
        EditText key = search.findViewById(R.id.search_edittext);

        // Setting the text alone runs the search; no button is tapped between the three queries.
        key.setText("一年级");
        Screens.await(search, "一年级(1)班");
        key.setText("李老师");
        Screens.await(search, "李老师");
        key.setText("没有这个人");
        // A query that matches nothing shows the no-result text rather than an empty list.
        Screens.await(search, "没有找到相关结果");
    }

    /** Inviting a member makes the user's family circle, which the family list then shows with its settings. */
    @Test
    public void invitingFamilyMakesTheCircleWithItsSettings() throws Exception {
        Activity contacts = contacts();
        Screens.tapView(contacts, R.id.item_select_family);
        Activity family = AppHost.next(contacts, 2000);
        assertTrue(String.valueOf(family), family instanceof ContactsFamilyActivity);
        Screens.tapView(family, R.id.invite_family);
        Activity invite = AppHost.next(family, 2000);
        assertTrue(String.valueOf(invite), invite instanceof InviteActivity);
        // The phone field is the first EditText inside the invite target view.
        EditText phone = Screens.first(invite.findViewById(R.id.invite_circle_target), EditText.class);

        // Sending with no number or person only shows a toast asking for one.
        Screens.tapView(invite, R.id.invite_send);
        assertEquals(invite.getString(R.string.tips_please_input_or_select_person), ShadowToast.getTextOfLatestToast());
        phone.setText("13900000001");
        Screens.tapView(invite, R.id.invite_send);
        // The invite screen finishes once it has sent, and the server then holds an apply row
        // naming uid 20001.
        Screens.awaitFinish(invite);
        assertTrue(server.store().table("contact_applies").toString().contains("20001"));

        // Back on the family list, the new circle shows under the teacher's name.
        Screens.comeBack(family);
        Screens.tap(Screens.await(family, "王老师的家庭圈"));
        Activity members = AppHost.next(family, 2000);
        assertTrue(String.valueOf(members), members instanceof ClassMemberActivity);
        Screens.tapRight((ClassMemberActivity) members);
        assertTrue(Screens.tapInDialog(members.getString(R.string.str_chat_setting)));
        Activity settings = AppHost.next(members, 2000);
        assertTrue(String.valueOf(settings), settings instanceof SettingOfHostActivity);
    }

    /** A number not yet registered is offered an SMS invite, which opens the phone's SMS to it; inviting oneself is refused. */
    @Test
    public void invitingAnUnregisteredNumberOffersAnSms() throws Exception {
        Activity contacts = contacts();
        Screens.tapView(contacts, R.id.item_select_family);
        Activity family = AppHost.next(contacts, 2000);
        Screens.tapView(family, R.id.invite_family);
        Activity invite = AppHost.next(family, 2000);
        assertTrue(String.valueOf(invite), invite instanceof InviteActivity);
        EditText phone = Screens.first(invite.findViewById(R.id.invite_circle_target), EditText.class);

        phone.setText("13912345678");
        Screens.tapView(invite, R.id.invite_send);
        // The dialog text has the unregistered number formatted into it, so the match also checks
        // which number is offered.
        assertTrue(Screens.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                invite.getString(R.string.tips_some_not_in_system_and_sure_sms, "13912345678")) != null));
        // Confirming opens the phone's SMS app addressed to that number.
        Screens.confirm();
        assertEquals("smsto:13912345678", Shadows.shadowOf(invite).getNextStartedActivity().getDataString());
        // The logged-in teacher's own number is refused with a toast instead.
        phone.setText("13800000001");
        Screens.tapView(invite, R.id.invite_send);
        assertTrue(Screens.waitFor(5000, () -> invite.getString(R.string.tips_cannot_operate_myself)
                .equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * The "add" screen's search finds the teacher's class by its id and opens its card, which shares itself; an
     * unknown id finds nothing.
     */
    @Test
    public void searchingTheAppByIdOpensTheClassCard() throws Exception {
        ContactsActivity contacts = (ContactsActivity) contacts();
        contacts.onClickRight();
        Activity more = AppHost.next(contacts, 2000);
        assertTrue(String.valueOf(more), more instanceof ContactsMoreActivity);
        EditText key = more.findViewById(R.id.contact_search_more);

        // An id that matches nothing gives the not-exist toast and opens no screen.
        key.setText("99999");
        Screens.tapView(more, R.id.btn_search);
        assertTrue(Screens.waitFor(5000, () -> more.getString(R.string.tips_tel_not_exist)
                .equals(ShadowToast.getTextOfLatestToast())));
        // The class id 2001 finds the teacher's class and opens its card within 5000 ms.
        key.setText("2001");
        Screens.tapView(more, R.id.btn_search);
        Activity card = AppHost.next(more, 5000);
        assertTrue(String.valueOf(card), card instanceof ClassSettingNoticeActivity);
        Screens.await(card, "一年级(1)班");
        // the card shares itself; WeChat isn't on this phone
        Screens.tapView(card, R.id.class_setting_notice_shared);
        // Picks the WeChat item from the share dialog.
        assertTrue(Screens.tapInDialog(card.getString(R.string.core_app_share_wechat)));
        assertEquals(card.getString(R.string.tips_wx_not_support), ShadowToast.getTextOfLatestToast());
    }
    /**
     * The class invite's picker: the address book picks a friend and hands them back to the invite, which the server
     * answers: they are in the class already.
     */
    @Test
    public void theInvitesPickerHandsBackAFriendAlreadyInTheClass() throws Exception {
        Activity contacts = contacts();
        Screens.tapView(contacts, R.id.item_select_class);
        Activity classes = AppHost.next(contacts, 2000);
        Screens.tap(Screens.await(classes, "一年级(1)班"));
        ClassMemberActivity members = (ClassMemberActivity) AppHost.next(classes, 2000);
        Screens.tapRight(members);
        assertTrue(Screens.tapInDialog(members.getString(R.string.add_or_invite)));
        Activity invite = AppHost.next(members, 2000);
        assertTrue(String.valueOf(invite), invite instanceof ClassCreateSendNoticeActivity);

        // The invite's right button opens the address book as a picker.
        Screens.tapRight((ClassCreateSendNoticeActivity) invite);
        Activity picker = AppHost.next(invite, 2000);
        assertTrue(String.valueOf(picker), picker instanceof ContactsActivity);
        Screens.tapView(picker, R.id.item_select_friend);
        Activity friends = AppHost.next(picker, 2000);
        assertTrue(String.valueOf(friends), friends instanceof ContactsFriendActivity);
        // Taps the checkbox layout of the friend's row to pick them.
        Screens.tap(memberRow(friends, "张爸爸").findViewById(R.id.contact_checkbox_layout));
        // The right button confirms the pick and finishes the friend list.
        Screens.tapRight((ContactsFriendActivity) friends);
        Screens.awaitFinish(friends);
        // Returning to the picker lets it finish with the friend as its result.
        Screens.comeBack(picker);
        Screens.awaitFinish(picker);
        // The picker's result code and intent are handed to the invite through receiveResult,
        // which is how Robolectric delivers an activity result to its caller in a test.
        Shadows.shadowOf(invite).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());

        // The picked friend now shows on the invite.
        Screens.await(invite, "张爸爸");
        Screens.tapView(invite, R.id.class_create_send_notice_send);
        Screens.awaitFinish(invite);
        // The server answers that the friend is already in the class, and the toast names the
        // class as the place.
        assertEquals(invite.getString(R.string.tips_invite_user_has_on, invite.getString(R.string.str_class)),
                ShadowToast.getTextOfLatestToast());
    }
    /** Who sees a growth post is picked from the address book: a class member picked there is still ticked when the class opens again. */
    @Test
    public void aClassMemberPickedForAGrowthPostStaysTicked() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        // Opens the growth module from the home screen and expects the feed within 3000 ms.
        GrowthActivity feed = (GrowthActivity) AppHost.next(Screens.openModule(home, "成长足迹"), 3000);
        feed.onClickRight();
        Activity publish = AppHost.next(feed, 2000);
        assertTrue(String.valueOf(publish), publish instanceof GrowthpublishActivity);
        Screens.tapView(publish, R.id.growth_who_panner);
        Activity picker = AppHost.next(publish, 2000);
        assertTrue(String.valueOf(picker), picker instanceof ContactsActivity);
        // The picker is the address book itself, so it must finish its sync before the class row
        // can be tapped.
        assertTrue(Screens.waitFor(8000, () -> picker.findViewById(R.id.contact_button_layout).isShown()));
        Screens.tapView(picker, R.id.item_select_class);
        Activity classes = AppHost.next(picker, 2000);
        Screens.tap(Screens.await(classes, "一年级(1)班"));
        Activity members = AppHost.next(classes, 2000);
        assertTrue(String.valueOf(members), members instanceof ClassMemberActivity);
        // Ticks the student through the row's checkbox layout, then checks the box itself.
        Screens.tap(memberRow(members, "刘小红").findViewById(R.id.contact_checkbox_layout));
        assertTrue(((CheckBox) memberRow(members, "刘小红").findViewById(R.id.contact_checkbox)).isChecked());

        // Going back and opening the class again builds a new member screen.
        members.onBackPressed();
        Screens.awaitFinish(members);
        Screens.comeBack(classes);
        Screens.tap(Screens.await(classes, "一年级(1)班"));
        Activity again = AppHost.next(classes, 2000);
        assertTrue(String.valueOf(again), again instanceof ClassMemberActivity);
        // The tick survives on the new member screen, so the pick is kept beyond the member screen
        // that made it.
        assertTrue(((CheckBox) memberRow(again, "刘小红").findViewById(R.id.contact_checkbox)).isChecked());
    }

    /** The list row that shows {@code name}, with its checkbox. */
    private static View memberRow(Activity screen, String name) throws Exception {
        // Starts at the view that shows the name and climbs parents until one contains the
        // checkbox layout, which is the whole row.
        View row = Screens.await(screen, name);
        while (row.findViewById(R.id.contact_checkbox_layout) == null)
            row = (View) row.getParent();
        return row;
    }

    /**
     * A teacher's avatar on their post in a student's growth feed opens the teacher's timeline; the teacher's
     * details, answered once it shows, are put on it without an error that would end the app.
     */
    @Test
    public void aPostersAvatarInTheGrowthFeedOpensTheirTimeline() throws Exception {
        Activity home = AppHost.home("13700000001", "student123");
        GrowthActivity feed = (GrowthActivity) AppHost.next(Screens.openModule(home, "成长足迹"), 3000);
        View row = Screens.await(feed, "开学第一天");
        // Climbs from the post's title the same way to the row that holds the avatar.
        while (row.findViewById(R.id.growth_item_avatar) == null)
            row = (View) row.getParent();
        // A one-element array lets the handler lambda record the exception.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records any uncaught exception instead of letting it end the run; the old handler is put
        // back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            Activity timeline;
            // the server answers once the timeline shows, as over a slow network
            synchronized (server.store()) {
                // The store's lock is held across the tap, the wait for the timeline and a 500 ms
                // pass, and is released only at the end of the block.
                Screens.tap(row.findViewById(R.id.growth_item_avatar));
                timeline = AppHost.next(feed, 2000);
                Screens.pass(500);
            }
            assertTrue(String.valueOf(timeline), timeline instanceof GrowthPublishedBySomebodyActivity);
            Screens.await(timeline, "王老师");
            // A further 500 ms after the name shows gives a late exception time to reach the
            // handler before the check.
            Screens.pass(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // A null here means nothing was thrown while the late details were put on the timeline.
        assertEquals(null, crash[0]);
    }

    /** A student reaches their class's teachers from its member list; the teacher's number shows masked. */
    @Test
    public void studentContactsTheTeachersOfTheirClass() throws Exception {
        Activity contacts = contacts("13700000001", "student123");
        Screens.tapView(contacts, R.id.item_select_class);
        Activity classes = AppHost.next(contacts, 2000);
        Screens.tap(Screens.await(classes, "一年级(1)班"));
        Activity members = AppHost.next(classes, 2000);
        assertTrue(String.valueOf(members), members instanceof ClassMemberActivity);
        Screens.tapRight((ClassMemberActivity) members);
        // The student's title menu offers to contact the teachers, which opens the teacher list.
        assertTrue(Screens.tapInDialog(members.getString(R.string.contact_teacher)));
        Activity teachers = AppHost.next(members, 2000);
        assertTrue(String.valueOf(teachers), teachers instanceof ContactTeacherActivity);
        Screens.await(teachers, "王老师");
        // The teacher's number is shown masked to the student.
        Screens.await(teachers, "138****0001");
    }
}
