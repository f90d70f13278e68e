/*
 * Shows the school's albums in a list and opens AlbumDetailActivity for a tapped one. The adapter
 * is made with the view, filled once from getAlbumList in onActivityCreated, and read by position
 * on a tap. The school id comes from the login user at tap time; the album id and type come from
 * the album.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.activity.AlbumDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.AlbumAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.Album;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The school's albums; a tap opens the album.
 */
public class SchoolActivityFragment extends BaseFragment {
    private AlbumAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = new AlbumAdapter(getActivity());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's albums, since mAdapter is the list's only
                // adapter.
                Album album = mAdapter.getAlbum(position);
                Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
                // Extras use literal key strings, so the reading side must use the same text.
                // Reading the school id needs a login user at the time of the tap.
                intent.putExtra("EXTRA_NAME_SCHOOL_ID", getBaseActivity().getLoginUser().schoolId);
                intent.putExtra("EXTRA_NAME_ALBUM_ID", album.albumId);
                intent.putExtra("EXTRA_NAME_ALBUM_TYPE", album.albumType);
                startActivity(intent);
            }
        });
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderTitle(getString(R.string.title_fragment_school_activity));
        BaseActivity activity = getBaseActivity();
        User user = activity.getLoginUser();
        // ProgressSubscriber closes this dialog on completion or failure, with a toast on failure.
        activity.showProgressDialog(R.string.loading);
        // The request runs on an io thread and delivers on the main thread, where the adapter can
        // be changed.
        ApiClient.getService().getAlbumList(user.userId, user.schoolId, user.apiToken.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<List<Album>>(activity, true) {
                    @Override
                    public void onNext(List<Album> albums) {
                        // Hands the albums to the adapter, once per onActivityCreated.
                        mAdapter.setAlbums(albums);
                    }
                });
    }
}
