/*
 * Robolectric tests of MainActivity's home screen. Each test signs in through TestSupport, starts
 * MainActivity and reads the texts shown in the content frame. They check that teachers, parents
 * and directors each see the entries for their role. They also check that a content extra opens
 * the named fragment and switches to the given school's account.
 */
package com.nordemex.mobile.isai.appbabyschool;

import android.app.Activity;
import android.content.Intent;

import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.PreferenceHelper;
import com.nordemex.mobile.isai.tommybear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts MainActivity without extras, so it shows the default home for the signed-in account,
     * and returns every text under main_content.
     */
    private static List<String> homeOf(String account) {
        TestSupport.signIn(account);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return TestSupport.shownTexts(activity.findViewById(R.id.main_content));
    }

    @Test
    public void teacherSeesTheHomeEntriesATeacherMayUse() {
        List<String> home = homeOf("teacher");
        assertTrue(home.contains("Digital teaching"));
        assertTrue(home.contains("Add report card"));
        assertFalse("parent's cards", home.contains("Report cards"));
        assertFalse("director's fees", home.contains("Fee summary"));
    }

    @Test
    public void parentAndDirectorSeeTheirOwnEntries() {
        List<String> parent = homeOf("parent1");
        assertTrue(parent.contains("Report cards"));
        assertFalse(parent.contains("Add report card"));
        List<String> director = homeOf("director");
        assertTrue(director.contains("Fee summary"));
        assertTrue(director.contains("Add report card"));
    }

    @Test
    public void namedContentIsShownAndItsSchoolSelected() {
        TestSupport.signIn("parent2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_NAME_SHOW_CONTENT,
                        "com.nordemex.mobile.isai.appbabyschool.fragment.SiteNotifyFragment")
                .putExtra(MainActivity.EXTRA_NAME_SCHOOL_ID, 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.settle();
        // The content extra is a full class name, and the fragment placed in main_content must be
        // of that class.
        assertEquals("SiteNotifyFragment", activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_content).getClass().getSimpleName());
        // Choosing school 2 selects the account's user 211 both in the saved preferences and as
        // the activity's current login user.
        assertEquals(211, PreferenceHelper.getSelectedSchoolUser(activity).userId);
        assertEquals(211, activity.getLoginUser().userId);
    }
}
