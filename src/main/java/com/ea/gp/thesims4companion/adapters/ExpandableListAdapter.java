package com.ea.gp.thesims4companion.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ea.gp.thesims4companion.models.ExpandableListGroup;

import java.util.ArrayList;

/**
 * The filter groups of the action bar popup: each group shows its title and subtitle, each child its
 * name, checked when selected (a radio choice in radial groups). The groups given at construction are
 * the base ones; others can be added after them and dropped again with resetGroups.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<ExpandableListGroup> baseGroups;
    private final ArrayList<ExpandableListGroup> groups;

    public ExpandableListAdapter(Activity activity, ArrayList<ExpandableListGroup> groups) {
        inflater = LayoutInflater.from(activity);
        baseGroups = groups;
        this.groups = new ArrayList<>(groups);
    }

    /**
     * Keeps only the base groups.
     */
    public void resetGroups() {
        groups.clear();
        groups.addAll(baseGroups);
        notifyDataSetChanged();
    }

    /**
     * Adds groups after the current ones.
     */
    public void addGroups(ArrayList<ExpandableListGroup> newGroups) {
        groups.addAll(newGroups);
        notifyDataSetChanged();
    }

    /**
     * Redraws the groups after a selection changed. The popup calls it for that; the list keeps
     * showing its groups rather than emptying as for data that is gone.
     */
    @Override
    public void notifyDataSetInvalidated() {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        ExpandableListGroup group = groups.get(groupPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(group.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(group.getSubTitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ExpandableListGroup group = groups.get(groupPosition);
        CheckedTextView view = (CheckedTextView) inflater.inflate(group.isRadial()
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, parent, false);
        view.setText(group.getChild(childPosition).getName());
        view.setChecked(group.getChild(childPosition).isSelected());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
