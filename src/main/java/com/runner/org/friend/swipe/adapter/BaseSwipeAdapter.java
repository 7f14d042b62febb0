package com.runner.org.friend.swipe.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.runner.org.friend.swipe.SwipeAdapterInterface;
import com.runner.org.friend.swipe.SwipeItemMangerImpl;

/**
 * A list adapter of swipe rows: generateView builds a row, fillValues binds it to its position,
 * and the rows' open state is kept by position, one open row at a time.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

    private SwipeItemMangerImpl itemManger = new SwipeItemMangerImpl(this);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = generateView(position, parent);
        }
        itemManger.bind(convertView, position);
        fillValues(position, convertView);
        return convertView;
    }
}
