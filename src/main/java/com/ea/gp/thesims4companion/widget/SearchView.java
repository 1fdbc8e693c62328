/*
 * Extends the platform SearchView so that, while expanded, a radio-group panel of search criteria
 * sits over the activity's content area, and picking a criterion changes the query hint. An
 * internal query listener passes the checked criterion id to TSMGApp.setSearchCriteria on submit,
 * then forwards the text to the caller's listener. setActivity must run before the view is
 * expanded, because expansion checks the radio group.
 */
package com.ea.gp.thesims4companion.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;

public class SearchView extends android.widget.SearchView {
    private OnQueryTextListener listener;
    private View searchCriteriaView;
    private RadioGroup criteria;
    private FrameLayout container;
    /**
     * Null until a button is checked or the view expands; a submit while it is null leaves the
     * app's criteria unchanged.
     */
    private Integer checkedId;
    public  void setActivity(Activity activity) {
        container = (FrameLayout) activity.getWindow().getDecorView().findViewById(
                android.R.id.content);
        // Inflated with no parent, so the panel only appears once onActionViewExpanded adds it to
        // the content FrameLayout.
        searchCriteriaView = activity.getLayoutInflater().inflate(R.layout.fragment_search_criteria, null);
        criteria = (RadioGroup) searchCriteriaView.findViewById(R.id.search_criteria);
        criteria.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                checkedId = id;
                // Any other id, including item_name, falls to the item-name hint.
                switch (checkedId) {
                    case    R.id.origin_id:
                            setQueryHint(getResources().getString(R.string.UI_Exchange_Filters_SearchBar_OriginDefaultText));
                            break;

                    case    R.id.hashtag:
                            setQueryHint(getResources().getString(R.string.UI_Exchange_Filters_SearchBar_HashtagDefaultText));
                            break;

                    default:
                            setQueryHint(getResources().getString(R.string.UI_Exchange_Filters_SearchBar_ItemDefaultText));
                            break;
                }
            }
        });
    }

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // Calls super directly, because the override below only stores the listener; this wrapper
        // is the one the platform calls.
        super.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (checkedId != null) {
                    TSMGApp.setSearchCriteria(checkedId);
                }
                // With no listener registered, returning false leaves the submit to the platform's
                // default handling.
                return listener != null ? listener.onQueryTextSubmit(s) : false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                return listener != null ? listener.onQueryTextChange(s) : false;
            }
        });
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActionViewCollapsed() {
        super.onActionViewCollapsed();
        if (searchCriteriaView != null)
            container.removeView(searchCriteriaView);
    }

    @Override
    public void onActionViewExpanded() {
        super.onActionViewExpanded();
        // Checking the button fires onCheckedChanged, so each expansion resets the hint to the
        // item-name text.
        criteria.check(R.id.item_name);
        // The panel opens on item name, and a submit searches by what the panel shows.
        checkedId = R.id.item_name;
        if (searchCriteriaView != null)
            container.addView(searchCriteriaView);
        // Finds the platform's query text field by its resource name.
        final TextView textView = (TextView) findViewById(getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        textView.setTextIsSelectable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
