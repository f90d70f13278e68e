/*
 * Feeds a list view with album rows. setAlbums replaces the list and addAlbums extends it, and
 * both call notifyDataSetChanged so the view asks again for getCount and getView. getView binds
 * one album per row, reusing a recycled row and its holder when it gets one. It loads the cover
 * through Glide from the URL that ApiClient.getFullUrl builds from the cover path.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.vo.Album;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    /**
     * Starts empty and is never null. setAlbums keeps the caller's list itself rather than a copy,
     * so later addAlbums calls add into that same list.
     */
    private List<Album> albums;
    private LayoutInflater inflater;
    private Context context;

    public AlbumAdapter(Context context) {
        albums = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

    public void addAlbums(List<Album> albums) {
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums == null ? new ArrayList<Album>() : albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Album album = getAlbum(position);

        AlbumViewHolder albumViewHolder;
        // Only a newly inflated row gets a holder. Its views are found once and stored in the tag,
        // so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_album, parent, false);
            albumViewHolder = new AlbumViewHolder();
            convertView.setTag(albumViewHolder);
            albumViewHolder.coverImage = (ImageView) convertView.findViewById(R.id.cover_iv);
            albumViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
            albumViewHolder.dateText = (TextView) convertView.findViewById(R.id.date_tv);
        } else {
            albumViewHolder = (AlbumViewHolder) convertView.getTag();
        }

        // Even rows are white and odd rows use msg_read_status_item_bg; for example, position 3
        // gets the tinted colour. It is set on every bind because a recycled row keeps its old
        // colour.
        convertView.setBackgroundColor(position % 2 == 0 ?
                context.getResources().getColor(android.R.color.white) :
                context.getResources().getColor(R.color.msg_read_status_item_bg));

        Glide.with(convertView.getContext())
                .load(ApiClient.getFullUrl(album.coverPath))
                .override(300,300)
                .crossFade()
                .into(albumViewHolder.coverImage);
        albumViewHolder.titleText.setText(album.name);
        // Puts the date on the first line and the photo count below it; for example, a count of 12
        // shows as "12/pics".
        albumViewHolder.dateText.setText(String.format("%1$s\n%2$d/pics", album.date, album.photoCount));

        return convertView;
    }

    class AlbumViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView dateText;
    }
}
