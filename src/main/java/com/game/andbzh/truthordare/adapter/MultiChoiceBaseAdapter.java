/*
 * Keeps the checked state as a set of item ids rather than positions, and getView marks a row by
 * looking up getItemId(position) in that set. setAdapterView must be called to install the click
 * and long-click listeners that drive the mode. The adapter itself is the ActionMode callback, so
 * the end of the mode clears the set and the mode reference. Subclasses must provide getViewImpl
 * and the remaining ActionMode.Callback methods.
 */
package com.game.andbzh.truthordare.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Adapter whose items can be checked in an action mode: a long press starts the mode and checks
 * the item, a click in the mode checks or unchecks it, and closing the mode clears the checks.
 * Outside the mode a click goes to the listener given to setOnItemClickListener.
 */
public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements ActionMode.Callback {

    /**
     * getCheckedItems returns this live set itself, so callers see later toggles.
     */
    private final Set<Long> mCheckedItems = new HashSet<Long>();
    /**
     * Fixed at SELECT, so while the mode is open a click always toggles instead of reaching the
     * outside listener.
     */
    private final ItemClickInActionModePolicy mItemClickInActionModePolicy = ItemClickInActionModePolicy.SELECT;
    private AdapterView<?> mAdapterView;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Non-null exactly while the action mode is open; onDestroyActionMode sets it back to null.
     */
    private ActionMode mActionMode;

    public MultiChoiceBaseAdapter(Bundle savedInstanceState) {
        super();
    }

    public void setAdapterView(AdapterView<?> aAdapterView) {
        mAdapterView = aAdapterView;
        mAdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mActionMode != null && mItemClickInActionModePolicy == ItemClickInActionModePolicy.SELECT) {
                    toggleItem(id);
                } else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        mAdapterView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mActionMode == null) {
                    // Requires the list's context to be an ActionBarActivity; the mode is started
                    // once, and later long presses only toggle.
                    mActionMode = ((ActionBarActivity) mAdapterView.getContext()).startSupportActionMode(MultiChoiceBaseAdapter.this);
                }
                toggleItem(id);
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener aListener) {
        mOnItemClickListener = aListener;
    }

    public Set<Long> getCheckedItems() {
        return mCheckedItems;
    }

    public void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Unchecking the last checked item closes the action mode.
     */
    private void toggleItem(long id) {
        // A remove that returns false means the id was not checked, so one call toggles either
        // way.
        if (!mCheckedItems.remove(id)) {
            mCheckedItems.add(id);
        }
        if (mCheckedItems.isEmpty()) {
            // Finishing the mode runs onDestroyActionMode, which clears the set and nulls
            // mActionMode.
            finishActionMode();
        } else {
            // The title is the count, e.g. three checked rows show "3".
            mActionMode.setTitle(String.valueOf(mCheckedItems.size()));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mCheckedItems.clear();
        mActionMode = null;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewImpl(position, convertView, parent);
        boolean checked = mCheckedItems.contains(getItemId(position));
        // Unchecked rows are explicitly reset to no padding and a transparent background, because
        // a recycled convertView keeps the last settings.
        int padding = checked ? 12 : 0;
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(checked ? Color.rgb(51, 181, 229) : Color.TRANSPARENT);
        return view;
    }

    protected abstract View getViewImpl(int position, View convertView, ViewGroup parent);
}
