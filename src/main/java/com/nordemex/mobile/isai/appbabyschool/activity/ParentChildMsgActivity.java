package com.nordemex.mobile.isai.appbabyschool.activity;

/**
 * A screen of the larger app that this part only opens; it is left plain here. IS_RUNNING is
 * true while it is on screen, so a delivered push reopens it.
 */
public class ParentChildMsgActivity extends BaseActivity {
    public static boolean IS_RUNNING = false;

    @Override
    protected void onStart() {
        super.onStart();
        IS_RUNNING = true;
    }

    @Override
    protected void onStop() {
        IS_RUNNING = false;
        super.onStop();
    }
}
