package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in (see SlidingMenu): puts the menu layer over the activity's content once it is
 * created, keeps it open across a restart, and closes it on back.
 */
public class SlidingActivityHelper {
    private static final String KEY_MENU_SHOWING = "SlidingActivityHelper.menuShowing";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View behindView;
    private boolean menuShowingOnRestore;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
        menuShowingOnRestore = savedInstanceState != null
                && savedInstanceState.getBoolean(KEY_MENU_SHOWING, false);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The layer is attached without checking for a behind view; the library's helper throws in
        // onPostCreate when one is missing.
        if (slidingMenu.getParent() == null) {
            content.addView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (menuShowingOnRestore) {
            slidingMenu.showMenu();
        }
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        behindView = view;
        slidingMenu.setMenu(view);
    }

    /** The content view stays where the activity put it; the menu is laid over it. */
    public void registerAboveContentView(View view, ViewGroup.LayoutParams layoutParams) {
    }

    /**
     * Searches only the behind view; the library's helper searches the whole sliding menu.
     */
    public View findViewById(int id) {
        return behindView == null ? null : behindView.findViewById(id);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU_SHOWING, slidingMenu.isMenuShowing());
    }

    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void showContent() {
        slidingMenu.showContent();
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    /**
     * Opens the only menu there is; the library opens the secondary one.
     */
    public void showSecondaryMenu() {
        slidingMenu.showMenu();
    }

    /** Back closes an open menu and is consumed. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            showContent();
            return true;
        }
        return false;
    }
}
