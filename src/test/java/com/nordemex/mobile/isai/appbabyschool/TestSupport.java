/*
 * Shared helpers for the Robolectric tests. They start StubSchoolServer once per JVM, save a
 * signed-in session, send JPush broadcasts to the app and pump the main looper so answers from
 * background threads reach the views. StartApp shows the order: signIn before MainActivity is
 * built, settle after it, then shownTexts to read the screen. The push helpers settle after each
 * broadcast themselves.
 */
package com.nordemex.mobile.isai.appbabyschool;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonProvider;
import com.nordemex.mobile.isai.appbabyschool.utils.PreferenceHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import schoolserver.StubSchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server, a saved session as the login would save it, JPush pushes, and waiting for
 * the app's background requests.
 */
public class TestSupport {
    /**
     * Counter for the ids used by deliverAndTap. The first call uses message id "m1" and
     * notification id 1, the second "m2" and 2.
     */
    private static int msgNo;

    public static StubSchoolServer server() {
        try {
            // The first call to shared() starts the server and sets the school.api.url and
            // qiniu.upload.host properties to its address. An IOException from starting it is
            // rethrown unchecked.
            return StubSchoolServer.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves the session of an account of stubs/data/school.json and selects its first school. */
    public static List<User> signIn(String account) {
        // Going through server() also starts the server, so its address properties are set before
        // the caller builds an activity.
        List<User> users = GsonProvider.getGson().fromJson(server().sessionJson(account),
                new TypeToken<List<User>>() {
                }.getType());
        PreferenceHelper.saveUserSession(RuntimeEnvironment.getApplication(), users);
        // The first user's schoolId becomes the selected school. An account with an empty user
        // list throws at get(0).
        PreferenceHelper.putIntPref(RuntimeEnvironment.getApplication(),
                PreferenceHelper.KEY_USER_SELECTED_SCHOOL_ID, users.get(0).schoolId);
        return users;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is checked only after the condition, so a condition that is already true
        // returns even past the deadline. Each round idles the looper and then sleeps 10 ms so
        // that worker threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the requests in flight finish and their answers reach the screen. */
    public static void settle() {
        // Thirty rounds of idling plus a 20 ms sleep take at least 600 ms of wall time. No
        // condition is checked, so a slower request may still be pending afterwards.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, so each later sleep in this loop throws at once
                // and the remaining rounds only idle.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs whatever the final sleep let a worker thread post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String extra(int targetType, int schoolId, long targetId) {
        // Every value is quoted as a string. For example, (1, 2, 30) gives
        // {"targetType":"1","schoolId":"2","targetId":"30"}.
        return "{\"targetType\":\"" + targetType + "\",\"schoolId\":\"" + schoolId + "\",\"targetId\":\"" + targetId + "\"}";
    }

    public static void jpush(String action, String msgId, String extra, int notifyId) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to receivers in the app's own package.
        Intent intent = new Intent(action).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, msgId)
                .putExtra(JPushInterface.EXTRA_ALERT, "A new message")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notifyId);
        app.sendBroadcast(intent);
        TestSupport.settle();
    }

    /** Delivers a push, then taps it; the screen it opens. */
    public static Intent deliverAndTap(String extra) {
        // Pre-increment, so both broadcasts of one call share the same message id and notification
        // id.
        String msgId = "m" + (++msgNo);
        Application app = RuntimeEnvironment.getApplication();
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, msgId, extra, msgNo);
        // getNextStartedActivity removes each entry it returns, so the empty loop body drains the
        // queue.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the tap opens counts
        }
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, msgId, extra, msgNo);
        // Null when opening the push starts no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The texts a person sees under the view, in order. */
    public static List<String> shownTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An INVISIBLE or GONE view cuts off its whole subtree. A text counts only when it and
        // every ancestor on the path to it are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
