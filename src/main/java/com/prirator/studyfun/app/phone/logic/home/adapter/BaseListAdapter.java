/*
 * Backs an adapter with one list: count and item both read it, and an item's id is just its
 * position.
 */
package com.prirator.studyfun.app.phone.logic.home.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List-backed adapter; subclasses supply getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> list = new ArrayList<T>();

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Neither addAll nor clear notifies the view, so call notifyDataSetChanged after them or the
     * list keeps showing the old rows.
     */
    public void addAll(Collection<? extends T> items) {
        list.addAll(items);
    }

    public void clear() {
        list.clear();
    }
}
