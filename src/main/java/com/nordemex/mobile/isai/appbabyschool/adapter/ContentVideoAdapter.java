/*
 * Binds videos in two forms, a grid cell or a list row for DigitalContentVideoActivity. Each bind
 * tags the row with its model, resets the frame to a placeholder, then asks the model for the
 * frame bitmap and the length text; both answers arrive through callbacks and are written only
 * while the row still carries the same model. The grid constructor passes no player, so no row is
 * marked there.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.activity.DigitalContentVideoActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;
import com.nordemex.mobile.isai.tommybear.R;

/**
 * Videos with their first frame, name and length: as a grid, or as the player's list, where the
 * row playing (the player's 1-based currentPlayIndex) is marked.
 */
public class ContentVideoAdapter extends DataListAdapter<TeachingContentModel> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Picks the layout when inflating; since it is final, one adapter never mixes recycled rows of
     * both layouts.
     */
    private final boolean isGrid;
    /**
     * Null in the grid form; getView checks it before reading currentPlayIndex.
     */
    private final DigitalContentVideoActivity player;

    public ContentVideoAdapter(Context context, boolean isGrid) {
        this(context, isGrid, null);
    }

    public ContentVideoAdapter(Context context, DigitalContentVideoActivity player) {
        this(context, false, player);
    }

    private ContentVideoAdapter(Context context, boolean isGrid, DigitalContentVideoActivity player) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
        this.player = player;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(isGrid ? R.layout.grid_item_digital_video : R.layout.list_item_digital_content,
                    parent, false);
        }
        final TeachingContentModel model = getData().get(position);
        final View row = convertView;
        row.setTag(model);
        ((TextView) row.findViewById(R.id.digital_content_name_tv)).setText(model.item_name);
        // 1-based index: position 2 is marked when currentPlayIndex is 3; without a player nothing
        // is marked.
        row.setActivated(player != null && player.currentPlayIndex == position + 1);
        final ImageView frame = (ImageView) row.findViewById(R.id.digital_content_image_iv);
        // Only a layout that contains the image view gets a frame; when it is not found, no bitmap
        // is requested.
        if (frame != null) {
            // Resetting to the placeholder first keeps a recycled row from showing the previous
            // video's frame until the new one arrives.
            frame.setImageResource(R.drawable.ic_video_frame);
            model.getContentImage(new TeachingContentModel.TeachingContentModelCallBack<Bitmap>() {
                @Override
                public void compliateFinish(Bitmap data) {
                    // the row may show another video by now
                    if (data != null && row.getTag() == model) {
                        frame.setImageBitmap(data);
                    }
                }
            });
        }
        final TextView time = (TextView) row.findViewById(R.id.digital_content_time_tv);
        // The length comes from getContentTime here, where the audio adapter calls
        // getContentUrlTime.
        model.getContentTime(context, new TeachingContentModel.TeachingContentModelCallBack<String>() {
            @Override
            public void compliateFinish(String data) {
                // Same stale-row check as for the frame, with no null check on the text.
                if (row.getTag() == model) {
                    time.setText(data);
                }
            }
        });
        return row;
    }
}
