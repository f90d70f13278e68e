/*
 * Fills one container, main_content: every intent ends in showContent, which stores a nonzero
 * school id in preferences and replaces the container with the fragment class named by
 * EXTRA_NAME_SHOW_CONTENT, built with the intent extras, or with a new HomePageFragment. onCreate
 * does this only on a fresh start, and onNewIntent does it for each later intent. showFragment
 * puts screens on top with back-stack support, and a single SecondaryMenuCallback can be stored,
 * replacing any earlier one.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.fragment.HomePageFragment;
import com.nordemex.mobile.isai.appbabyschool.utils.PreferenceHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.tommybear.R;

/**
 * The start screen. It shows the fragment named by EXTRA_NAME_SHOW_CONTENT, with the intent's
 * extras as its arguments, else the home page; EXTRA_NAME_SCHOOL_ID selects that school.
 */
public class MainActivity extends BaseActivity {
    public static final String EXTRA_NAME_SHOW_CONTENT = "EXTRA_NAME_SHOW_CONTENT";
    public static final String EXTRA_NAME_SCHOOL_ID = "EXTRA_NAME_SCHOOL_ID";

    private SecondaryMenuCallback mSecondaryMenuCallback;

    public interface SecondaryMenuCallback {
        void done(MsgTarget selectTarget);
    }

    public void setSecondaryMenuCallback(SecondaryMenuCallback callback) {
        mSecondaryMenuCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // A restored instance gets its fragment back from the fragment manager; replacing it here
        // would discard that state.
        if (savedInstanceState == null) {
            showContent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the latest intent rather than the one that started the activity.
        setIntent(intent);
        showContent(intent);
    }

    private void showContent(Intent intent) {
        // The default 0 means no school, so the stored selection is only overwritten by a nonzero
        // id.
        int schoolId = intent.getIntExtra(EXTRA_NAME_SCHOOL_ID, 0);
        if (schoolId != 0) {
            PreferenceHelper.putIntPref(this, PreferenceHelper.KEY_USER_SELECTED_SCHOOL_ID, schoolId);
        }
        String name = intent.getStringExtra(EXTRA_NAME_SHOW_CONTENT);
        // Fragment.instantiate builds the named class by reflection and gives it all extras as
        // arguments, the two control extras included.
        Fragment fragment = name == null ? new HomePageFragment()
                : Fragment.instantiate(this, name, intent.getExtras());
        // No back stack here, so a new intent discards the current screen instead of stacking on
        // it.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    /**
     * Shows a screen over the current one; back returns to it.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment)
                .addToBackStack(null).commit();
    }
}
