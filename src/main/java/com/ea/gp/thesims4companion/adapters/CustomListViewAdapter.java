package com.ea.gp.thesims4companion.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ea.gp.thesims4companion.models.RowItem;

import java.util.List;

/**
 * The left menu rows, each a TextView (the row layout's root) showing the row's title. Rows that are
 * not enabled, My Library and My Profile when logged out, are shown disabled (faded). They can still be
 * chosen, since HomeActivity answers them with the locked screens.
 */
public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

    public CustomListViewAdapter(Context context, int resource, List<RowItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        boolean enabled = getItem(position).isEnabled();
        row.setEnabled(enabled);
        row.setAlpha(enabled ? 1f : 0.5f);
        return row;
    }
}
