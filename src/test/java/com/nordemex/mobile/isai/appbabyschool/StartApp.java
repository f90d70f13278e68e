package com.nordemex.mobile.isai.appbabyschool;

import android.app.Activity;
import android.view.View;

import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host (README): the school server stand-in, a saved
 * session of the account -Daccount (teacher by default) as the login would save it, then
 * MainActivity, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
    }

    @Test
    public void start() {
        String account = System.getProperty("account", "teacher");
        TestSupport.signIn(account);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        System.out.println("== " + account + " on the home screen ==");
        for (String text : TestSupport.shownTexts(activity.findViewById(android.R.id.content))) {
            System.out.println(text);
        }
    }
}
