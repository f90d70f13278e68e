/*
 * Fills the audio list rows of DigitalAudioListFragment: the name, an activated state for the
 * track the fragment is playing, and a length text that the model delivers later through a
 * callback. Rows are recycled, so each bind tags the row with its model and a late callback only
 * writes if the tag still matches.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalAudioListFragment;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;
import com.nordemex.mobile.isai.tommybear.R;

/**
 * Audio tracks with name and length; the row playing (the fragment's 1-based currentPlayIndex)
 * is marked.
 */
public class ContentAudioAdapter extends DataListAdapter<TeachingContentModel> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Read in getView only, so the mark moves only when rows are bound again.
     */
    private final DigitalAudioListFragment player;

    public ContentAudioAdapter(Context context, DigitalAudioListFragment player) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.player = player;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_digital_content, parent, false);
        }
        final TeachingContentModel model = getData().get(position);
        final View row = convertView;
        // Overwriting the tag on each bind is what lets callbacks for the row's previous model be
        // ignored.
        row.setTag(model);
        ((TextView) row.findViewById(R.id.digital_content_name_tv)).setText(model.item_name);
        // currentPlayIndex is 1-based: position 0 matches index 1, and an index of 0 marks no row.
        row.setActivated(player.currentPlayIndex == position + 1);
        final TextView time = (TextView) row.findViewById(R.id.digital_content_time_tv);
        model.getContentUrlTime(context, new TeachingContentModel.TeachingContentModelCallBack<String>() {
            @Override
            public void compliateFinish(String data) {
                // Example: a row shows track A, scrolls off and is bound to track B; A's late
                // length result finds tag B and is dropped.
                if (row.getTag() == model) {
                    time.setText(data);
                }
            }
        });
        return row;
    }
}
