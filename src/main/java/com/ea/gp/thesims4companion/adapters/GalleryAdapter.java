/*
 * Feeds a grid or list with exchange items shown as ItemSmallView cells. An optional header view
 * can take position 0, which shifts every item down one position. setData keeps the caller's list,
 * so removeIfHas deletes from that same list.
 */
package com.ea.gp.thesims4companion.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.views.ItemSmallView;

import java.util.ArrayList;
import java.util.Iterator;

public class GalleryAdapter extends BaseAdapter {

    private Context     context = null;
    private View        headerView = null;

    private ArrayList<EAExchangeEnvelope> items = null;



    public GalleryAdapter(Context c) {
        context     = c;
    }

    public GalleryAdapter(Context context, ArrayList<EAExchangeEnvelope> data) {
        this.context = context;
        setData(data);
    }

    public void setData(ArrayList<EAExchangeEnvelope> items) {
        this.items = items;
    }

    public ArrayList<EAExchangeEnvelope> getData() {
        ArrayList<EAExchangeEnvelope> ret = new ArrayList<EAExchangeEnvelope>();
        // Copies the items into a new list, so the caller gets its own list that does not share
        // changes with the adapter.
        Iterator<EAExchangeEnvelope> iter = items.iterator();
        while (iter.hasNext()) {
            ret.add(iter.next());
        }
        return ret;
    }

    /**
     * Removes only the first item whose uuid equals the given one. If nothing matches, the list is
     * unchanged. The adapter is not told to refresh, so callers must do that.
     */
    public void removeIfHas(String uuid) {
        EAExchangeEnvelope toErase = null;
        Iterator<EAExchangeEnvelope> iter = items.iterator();
        while (iter.hasNext()) {
            EAExchangeEnvelope current = iter.next();
            if (current.uuid.equals(uuid)) {
                toErase = current;
                break;
            }
        }
        if (toErase != null) {
            items.remove(toErase);
        }
    }

    public void setHeaderView(View view) {
        this.headerView = view;
    }


    @Override
    public int getCount() {
        // The header adds one row, so 5 items give 6 rows.
        return items.size() + (headerView == null ? 0 : 1);
    }

    @Override
    public EAExchangeEnvelope getItem(int position) {
        // With a header, position 0 maps to null and position 3 maps to items.get(2). Without a
        // header, positions map straight to the list.
        return (headerView != null ? (position == 0 ? null : items.get(position - 1)) : items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
        if (headerView != null && position == 0) {
            // The header view is returned unchanged each time and is never bound to a model.
            ret = headerView;
        }
        else {
            // A recycled view that is not an ItemSmallView, such as the header, is replaced with a
            // new cell.
            if (convertView == null || !(convertView instanceof ItemSmallView)) {
                convertView = new ItemSmallView(this.context);
            }
            EAExchangeEnvelope model = getItem(position);

            ItemSmallView itemView = (ItemSmallView) convertView;
            itemView.setModel(model);
            ret = convertView;
        }

        return ret;
    }
}
