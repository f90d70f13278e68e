/*
 * Robolectric tests that push handling and the stored user session behave end to end. JPush
 * deliveries go through TestSupport.jpush and FCM through the messaging service. The tests then
 * check the badge number, the reports the test server receives, the stored PushDataRecord and the
 * screen a tap opens. Tests share the application's preferences, the test server's device list and
 * the shadow application's queue of started activities. Each getNextStartedActivity call consumes
 * one intent, so a test reads intents in the order they were started.
 */
package com.nordemex.mobile.isai.appbabyschool;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nordemex.mobile.isai.appbabyschool.activity.ClassRollCallLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ExamScoreDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PushRecordDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.db.local.dao.PushDataRecordDao;
import com.nordemex.mobile.isai.appbabyschool.fcm.MyFirebaseMessagingService;
import com.nordemex.mobile.isai.appbabyschool.receiver.JPushCallBack;
import com.nordemex.mobile.isai.appbabyschool.utils.PreferenceHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import static com.nordemex.mobile.isai.appbabyschool.TestSupport.deliverAndTap;
import static com.nordemex.mobile.isai.appbabyschool.TestSupport.extra;
import static com.nordemex.mobile.isai.appbabyschool.TestSupport.jpush;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs in through TestSupport first where it needs a user, because routing, stored user
 * ids and push registration depend on who is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSessionTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls through TestSupport.waitFor until the test server holds a report for msgId with the
     * given action, and returns the last match seen in that pass. Tests use action 1 after a push
     * is received and action 2 after it is opened.
     */
    private static JsonObject lastReport(final String msgId, final int action) {
        final JsonObject[] found = new JsonObject[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scan holds the server object's monitor, so it does not overlap other code
                // that synchronizes on the same object.
                synchronized (TestSupport.server()) {
                    for (JsonObject d : TestSupport.server().devices) {
                        if (d.has("pushMsgId") && msgId.equals(d.get("pushMsgId").getAsString())
                                && d.get("pushMsgAction").getAsInt() == action) {
                            found[0] = d;
                        }
                    }
                }
                // A null result keeps waitFor polling.
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void deliveredPushRaisesTheBadgeIsReportedAndStored() {
        TestSupport.signIn("teacher");
        // Starting from a known badge of 2 makes the change visible: receiving raises it to 3 and
        // opening lowers it back to 2.
        PreferenceHelper.saveBadgeNo(app, 2);
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "d1", extra(2, 1, 77), 3);
        assertEquals(3, PreferenceHelper.getBadgeNo(app));
        // 301 is the signed-in teacher's user id, the same id the stored record carries below.
        assertEquals(301, lastReport("d1", 1).get("userId").getAsLong());
        // The record stores targetType 2 and targetId 77 as passed to extra(2, 1, 77).
        PushDataRecord record = new PushDataRecordDao().findByMsgId(app, "d1");
        assertEquals("A new message", record.getMsg());
        assertEquals(77, record.targetId);
        assertEquals(2, record.targetType);
        assertEquals(301, record.userId);

        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, "d1", extra(2, 1, 77), 3);
        assertEquals(2, PreferenceHelper.getBadgeNo(app));
        lastReport("d1", 2);
        // The tap must start ReplyMsgActivity with the push's target id 77 as the subject id.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ReplyMsgActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(77L, opened.getLongExtra("EXTRA_NAME_SUBJECT_ID", 0));
    }

    @Test
    public void aTapOpensTheScreenOfItsTypeAndLevel() {
        TestSupport.signIn("teacher");
        // A target id of 0 opens the main activity on a list fragment for school 1, not a detail
        // screen.
        Intent list = deliverAndTap(extra(2, 1, 0));
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("com.nordemex.mobile.isai.appbabyschool.fragment.SchoolMsgFragment",
                list.getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        assertEquals(1, list.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0));

        Intent rollCall = deliverAndTap(extra(6, 1, 12));
        assertEquals(ClassRollCallLogActivity.class.getName(), rollCall.getComponent().getClassName());
        // Type 6 opens the roll-call log with a MsgTarget whose name comes from the signed-in
        // data.
        assertEquals("Rainbow", ((MsgTarget) rollCall.getSerializableExtra("EXTRA_MSG_TARGET")).targetName);
        assertNull("an unknown class opens nothing", deliverAndTap(extra(7, 1, 99)));
        assertEquals(ExamScoreDetailActivity.class.getName(), deliverAndTap(extra(9, 1, 5)).getComponent().getClassName());
        Intent pumpkinCard = deliverAndTap(extra(61, 1, 5));
        assertEquals(PumpkinCardEditActivity.class.getName(), pumpkinCard.getComponent().getClassName());
        assertEquals(5L, pumpkinCard.getLongExtra(PumpkinCardEditActivity.EXTRA_NAME_REPORT_CARD_ID, 0));
        assertEquals("com.nordemex.mobile.isai.appbabyschool.fragment.QrRollCallFragment",
                deliverAndTap(extra(44, 1, 0)).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        assertEquals("com.nordemex.mobile.isai.appbabyschool.fragment.FunCallLogFragment",
                deliverAndTap(extra(34, 1, 0)).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));

        // A type with no route, here 99, falls back to the push record detail screen, which is
        // given the message id.
        Intent unknown = deliverAndTap(extra(99, 1, 5));
        assertEquals(PushRecordDetailActivity.class.getName(), unknown.getComponent().getClassName());
        assertNotNull(unknown.getStringExtra("EXTRA_NAME_PUSH_RECORD_MSG_ID"));

        // Signing in as a parent switches routing: types 6 and 34, which open teacher screens
        // above, now open parent fragments.
        TestSupport.signIn("parent1");
        assertEquals("com.nordemex.mobile.isai.appbabyschool.fragment.ParentClassNotifyFragment",
                deliverAndTap(extra(6, 1, 11)).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        assertEquals("com.nordemex.mobile.isai.appbabyschool.fragment.ParentStayNotifyFragment",
                deliverAndTap(extra(7, 1, 11)).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        assertEquals("com.nordemex.mobile.isai.appbabyschool.fragment.ParentStudyRecordFragment",
                deliverAndTap(extra(10, 1, 5)).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        assertEquals("com.nordemex.mobile.isai.appbabyschool.fragment.ParentQrRollCallFragment",
                deliverAndTap(extra(13, 1, 0)).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        assertEquals("com.nordemex.mobile.isai.appbabyschool.fragment.FunCallParentNotifyFragment",
                deliverAndTap(extra(34, 1, 0)).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
    }

    @Test
    public void anUnknownSchoolUsesTheSelectedSchoolsUserAndBadJsonOpensNothing() {
        TestSupport.signIn("parent2");
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "u1", extra(2, 9, 3), 1);
        PushDataRecord record = new PushDataRecordDao().findByMsgId(app, "u1");
        assertEquals(201, record.userId);
        assertEquals(1, record.schoolId);

        // An extra that is not JSON leaves no record and starts no activity, neither on receipt
        // nor on open.
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "b1", "not json", 2);
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, "b1", "not json", 2);
        assertNull(new PushDataRecordDao().findByMsgId(app, "b1"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void funCallPushSendsTheLocalBroadcast() {
        TestSupport.signIn("teacher");
        final List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getStringExtra("msg"));
            }
        }, new IntentFilter("com.nordemex.mobile.isai.appbabyschool.FUN_CALL_ACTION_DONE_NOTIFY"));
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "f1", extra(34, 1, 0), 1);
        assertEquals(Arrays.asList("A new message"), got);
        // Receipt alone must not start any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deliveredPushRefreshesTheOpenHomePage() {
        List<User> users = TestSupport.signIn("teacher");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets pending work from activity setup finish before the list is inspected.
        TestSupport.settle();
        ListView home = (ListView) ((ViewGroup) main.findViewById(R.id.main_content)).getChildAt(0);
        assertEquals(2, home.getCount());
        // Turning this flag off and saving the session should cut the home list from 2 entries to
        // 1 once the type 17 push arrives.
        users.get(0).enableDegitalTeachingService = 0;
        PreferenceHelper.saveUserSession(app, users);
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "h1", extra(17, 1, 4), 1);
        assertEquals(1, home.getCount());
        assertEquals("Add report card", home.getItemAtPosition(0));
    }

    @Test
    public void aTimedOutAliasIsSetAgain() {
        new JPushCallBack().onAliasOperatorResult(app, new JPushMessage(0, 6002, "5_6", null));
        assertEquals("5_6", JPushInterface.getAlias(app));
        new JPushCallBack().onAliasOperatorResult(app, new JPushMessage(0, 6001, "7_8", null));
        assertEquals("5_6", JPushInterface.getAlias(app));
    }

    @Test
    public void fcmDeliversAndItsNotificationRoutesTheTap() {
        TestSupport.signIn("teacher");
        Intent message = new Intent().putExtra("msgId", "fcm1").putExtra("msg", "From FCM")
                .putExtra("extra", extra(2, 1, 42));
        // The service gets the message as intent extras and is started once, as the platform would
        // start it.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        TestSupport.settle();
        assertNotNull(new PushDataRecordDao().findByMsgId(app, "fcm1"));
        lastReport("fcm1", 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // The notification's content intent is a PendingIntent. Its saved intent carries the click
        // action that PushMsgHelper handles.
        Intent click = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(PushMsgHelper.getNotificationClickAction(), click.getAction());
        // Starting PushMsgHelper with that intent stands in for the tap. The activity starts
        // asynchronously, so the test waits for it.
        Robolectric.buildService(PushMsgHelper.class, click).create().startCommand(0, 1);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ReplyMsgActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(42L, opened.getLongExtra("EXTRA_NAME_SUBJECT_ID", 0));
        lastReport("fcm1", 2);
        // Opening the push also cancels its notification.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * cachedUsers is a static field, so it is set on a null instance. Clearing it forces the next
     * getUserSession to read the stored preferences, not memory.
     */
    private static void dropCachedSession() throws Exception {
        Field cache = PreferenceHelper.class.getDeclaredField("cachedUsers");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @Test
    public void sessionRoundTripsAndRegistersForPush() throws Exception {
        TestSupport.signIn("parent2");
        dropCachedSession();
        List<User> users = PreferenceHelper.getUserSession(app);
        assertEquals(2, users.size());
        // parent2 has two users, 201 and 211. The first is the selected school user, and its API
        // token is restored as well.
        assertEquals(211, users.get(1).userId);
        assertEquals("tok-parent-201", users.get(0).apiToken.token);
        assertEquals(201, PreferenceHelper.getSelectedSchoolUser(app).userId);

        // The alias joins the user ids in order with an underscore.
        assertEquals("201_211", JPushInterface.getAlias(app));
        assertEquals(new java.util.HashSet<>(Arrays.asList("sid_1", "sid_2")), JPushInterface.getTags(app));
        assertFalse(JPushInterface.isPushStopped(app));
        // The server learns the registration asynchronously, so the test polls for a device entry
        // matching both the alias and this device's registration id.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (TestSupport.server()) {
                    for (JsonObject d : TestSupport.server().devices) {
                        if (d.has("alias") && "201_211".equals(d.get("alias").getAsString())
                                && JPushInterface.getRegistrationID(app).equals(d.get("regId").getAsString())) {
                            // The first entry that matches decides the result. Its tags must be
                            // the comma-joined form of the JPush tags.
                            return "sid_1,sid_2".equals(d.get("tags").getAsString());
                        }
                    }
                }
                return false;
            }
        });

        // the same data under another token can't be read
        PreferenceHelper.getPrefs(app).edit().putString("API_TOKEN", "another").commit();
        // Without clearing the cache, the old in-memory users would hide the effect of the changed
        // token.
        dropCachedSession();
        assertNull(PreferenceHelper.getUserSession(app));
    }

    @Test
    public void logoutKeepsOrClearsTheFile() throws Exception {
        TestSupport.signIn("teacher");
        PreferenceHelper.saveBadgeNo(app, 4);
        PreferenceHelper.logout(app, true);
        assertNull(PreferenceHelper.getUserSession(app));
        assertEquals(4, PreferenceHelper.getBadgeNo(app));
        assertTrue(JPushInterface.isPushStopped(app));
        assertNull(JPushInterface.getAlias(app));

        // Signing in again after the first logout shows that push and session state can be set up
        // again.
        TestSupport.signIn("teacher");
        // read ids are written to the file, the second one too
        PreferenceHelper.markAdviseInfoRead(app, 11);
        PreferenceHelper.markAdviseInfoRead(app, 22);
        // The preferences XML is read directly so the assertion checks what reached disk, not an
        // in-memory value.
        String file = new String(java.nio.file.Files.readAllBytes(new java.io.File(app.getDataDir(),
                "shared_prefs/ZYO_ISAI_APPBABY_SCHOOL_PREF.xml").toPath()), "UTF-8");
        assertTrue(file, file.contains("<string>11</string>") && file.contains("<string>22</string>"));
        assertFalse(PreferenceHelper.isAdviseInfoUnread(app, 22));
        PreferenceHelper.saveUserPassword(app, "secret");
        assertEquals("secret", PreferenceHelper.getUserPassword(app));
        // After this logout the badge reads 0, and the password and session read as null.
        PreferenceHelper.logout(app, false);
        assertEquals(0, PreferenceHelper.getBadgeNo(app));
        assertNull(PreferenceHelper.getUserPassword(app));
        assertNull(PreferenceHelper.getUserSession(app));
    }
}
