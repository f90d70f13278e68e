package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.os.Bundle;

import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * A screen of the larger app that this part only opens and refreshes; it is left plain here.
 */
public class SchoolMsgFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseActivity.schoolMsgFragment = new WeakReference<>(this);
    }

    public void refreshList(boolean showDialog) {
    }
}
