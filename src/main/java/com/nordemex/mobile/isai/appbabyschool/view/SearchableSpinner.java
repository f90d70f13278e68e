/*
 * Replaces the spinner's own popup with a dialog built afresh on each click: a text box above a
 * list of the adapter's items. Each keystroke rebuilds the shown items from a snapshot taken at
 * open, and a tap maps the shown item back to its adapter position, selects it and closes the
 * dialog.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose choices open in a dialog with a text filter (case-insensitive, anywhere in the
 * name); picking one selects it, the positive button closes the dialog.
 */
public class SearchableSpinner extends Spinner {
    private String mTitle;
    private String mPositiveButton;
    /**
     * Rebuilt on every click and kept so that the list's item click can dismiss the current
     * dialog.
     */
    private AlertDialog mDialog;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPositiveButton(String text) {
        mPositiveButton = text;
    }

    /**
     * With no adapter, nothing opens, but the click still counts as handled.
     */
    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return true;
        }
        // A snapshot taken when the dialog opens; changes to the adapter while it is open don't
        // show.
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        // The ArrayAdapter works on this same list, so clearing and refilling it in place and then
        // calling notifyDataSetChanged is enough to redraw.
        final List<Object> shown = new ArrayList<>(items);
        final ArrayAdapter<Object> listAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, shown);
        EditText filter = new EditText(getContext());
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching uses each item's toString in lower case under the default locale. An
                // empty filter matches every item, and a null item is compared as "null".
                String text = s.toString().toLowerCase();
                shown.clear();
                for (Object item : items) {
                    if (String.valueOf(item).toLowerCase().contains(text)) {
                        shown.add(item);
                    }
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is in the filtered list, so it is looked up again in the snapshot.
                // From [Red, Blue] with filter "bl", position 0 is Blue, which is snapshot index
                // 1. Equal items resolve to the first one.
                setSelection(items.indexOf(shown.get(position)));
                mDialog.dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(filter);
        layout.addView(list);
        mDialog = new AlertDialog.Builder(getContext()).setTitle(mTitle).setView(layout)
                .setPositiveButton(mPositiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        return true;
    }
}
