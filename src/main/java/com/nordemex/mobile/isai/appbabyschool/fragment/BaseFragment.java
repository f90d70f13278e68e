package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.support.v4.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;

/**
 * Base of the fragments shown in a BaseActivity.
 */
public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void setHeaderTitle(String title) {
        if (getBaseActivity() != null) {
            getBaseActivity().setHeaderTitle(title);
        }
    }

    /**
     * Implemented by activities that host fragments talking back to them.
     */
    public interface OnFragmentInteractionListener {
    }
}
