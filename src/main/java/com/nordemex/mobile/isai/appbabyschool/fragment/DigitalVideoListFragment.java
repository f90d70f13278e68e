/*
 * Shows the videos of one teaching item in a grid and opens the chosen one in
 * DigitalContentVideoActivity. newInstance stores the teaching id in the arguments, onCreate reads
 * it back, onCreateView finds the grid, and onActivityCreated builds the adapter and click
 * handler. refreshData, overridden from DigitalBaseFragment, fetches type "V" content for that id
 * and hands it to the adapter. It reads mBaseActivity and mContentVideoAdapter, so it must run
 * after onActivityCreated. The live request is kept so onDestroy can cancel it.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordemex.mobile.isai.appbabyschool.adapter.ContentVideoAdapter;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalContentVideoActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DigitalVideoListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DigitalVideoListFragment extends DigitalBaseFragment {
    /**
     * Argument key under which newInstance stores the teaching id and onCreate reads it.
     */
    private static final String ARG_TEACHING_ID = "param1";

    private String mTeachingId;
    private GridView mGridView;
    private BaseActivity mBaseActivity;

    private ContentVideoAdapter mContentVideoAdapter;

    private Subscription mSubscription;


    public DigitalVideoListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DigitalVideoListFragment.
     */
    public static DigitalVideoListFragment newInstance(String teachingId) {
        DigitalVideoListFragment fragment = new DigitalVideoListFragment();
        Bundle args = new Bundle();
        // Fragment arguments are restored when the system re-creates the fragment, which the empty
        // constructor relies on.
        args.putString(ARG_TEACHING_ID, teachingId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = (BaseActivity) getActivity();
        // Needs the host activity, which is only available from onActivityCreated on.
        mContentVideoAdapter = new ContentVideoAdapter(mBaseActivity,true);
        mGridView.setAdapter(mContentVideoAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mBaseActivity, DigitalContentVideoActivity.class);
                Bundle bundle = new Bundle();
                // Grid positions map straight to adapter data because there is no header row.
                bundle.putParcelable("model", mContentVideoAdapter.getData().get(i));
                // The teaching id travels in the same bundle as the chosen video model.
                bundle.putString("teaching_id",mTeachingId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mTeachingId stays null and is sent as-is to the request.
        if (getArguments() != null) {
            mTeachingId = getArguments().getString(ARG_TEACHING_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView =  inflater.inflate(R.layout.fragment_digital_video_list, container, false);
        mGridView = (GridView) fragmentView.findViewById(R.id.digital_video_gridview);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null) {
            // Drops a pending content request so its onNext no longer reaches the adapter after
            // destruction.
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void refreshData(boolean showDialog) {
        // Runs the base class's refresh handling before this fragment's own request.
        super.refreshData(showDialog);
        if (showDialog) {
            // The dialog appears only when the caller passes true.
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        // Kept so that onDestroy can drop an answer still on its way.
        mSubscription = ApiClient.getService().getTeachingContentInfo(mTeachingId,"V",mBaseActivity.getLoginUser().apiToken.token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber<List<TeachingContentModel>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onNext(List<TeachingContentModel> teachingContentModels) {
                        // A null body is ignored and leaves the grid as it was.
                        if(teachingContentModels==null) return;
                        // An empty list still reaches the adapter after the toast, clearing the
                        // grid.
                        if (teachingContentModels.size() == 0) {
                            ToastUtils.showToast(mBaseActivity, getString(R.string.digital_not_data_msg_string));
                        }
                        mContentVideoAdapter.setData(teachingContentModels);
                    }
                });

    }
}
