/*
 * Stand-in for com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter (the
 * GroupedRecyclerViewAdapter library, not served by any registry). A RecyclerView adapter over
 * groups, each an optional header, its children and an optional footer. Only the members the
 * app's subclasses use are written: the constructor, mContext and the ten abstract methods.
 */
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * Flattens the groups into one list, each group giving an optional header, its children and an
 * optional footer; locate walks the groups from zero on every call to turn a position into type,
 * group and child. For example, a group with a header and 2 children takes positions 0 to 2.
 * Unlike the library, this stub has no click listeners.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_CHILD = 3;

    protected Context mContext;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    private int countGroupItems(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition)
                + (hasFooter(groupPosition) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItems(i);
        }
        return count;
    }

    /**
     * Maps a flat adapter position to {type, groupPosition, childPosition}.
     */
    private int[] locate(int position) {
        int start = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            int index = position - start;
            int size = countGroupItems(group);
            if (index < size) {
                if (hasHeader(group)) {
                    if (index == 0) {
                        return new int[]{TYPE_HEADER, group, -1};
                    }
                    index--;
                }
                if (index < getChildrenCount(group)) {
                    return new int[]{TYPE_CHILD, group, index};
                }
                return new int[]{TYPE_FOOTER, group, -1};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("position " + position + " out of " + getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[0];
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        if (viewType == TYPE_HEADER) {
            layoutId = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layoutId = getFooterLayout(viewType);
        } else {
            layoutId = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[0] == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, place[1]);
        } else if (place[0] == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, place[1]);
        } else {
            onBindChildViewHolder(holder, place[1], place[2]);
        }
    }
}
