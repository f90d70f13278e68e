/*
 * Base class for the digital-teaching fragments. It shows an empty TextView by default and
 * provides empty refreshData and clearPlayer hooks that subclasses override.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DigitalBaseFragment extends Fragment {
    public DigitalBaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new TextView(getActivity());
    }

    /**
     * 项目刷新，子类复写此方法
     */
    public void refreshData(boolean showDialog) {

    }

    /**
     * 清理播放控制器，子类复写此方法
     */
    public void clearPlayer() {

    }

}
