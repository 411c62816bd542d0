/*
 * Feeds an expandable list from a list of CommonBeanList groups: each group is a header showing
 * its title, and each CommonBean entry is a child row with a cover, a name and a
 * downloaded-of-total count. Rows are recycled, so each child row carries the bean it shows as its
 * tag. The change listener set on the bean checks that tag before redrawing the count. Ids are
 * plain positions and are not stable.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.ui.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The download home: one group a kind of download, titled by the list's title, with one row an
 * album showing how many of its items are downloaded. A row listens to its album, so a change
 * of the counts redraws just that row.
 */
public class DownloadGroupAdapter extends BaseExpandableListAdapter {

    /**
     * Never null, because setData swaps a null argument for an empty list, so the count methods
     * can call size() without a check.
     */
    private List<CommonBeanList> data = new ArrayList<>();

    public void setData(List<CommonBeanList> groups) {
        // The list passed in is kept by reference, so later changes to it appear after the next
        // notifyDataSetChanged.
        data = groups == null ? new ArrayList<CommonBeanList>() : groups;
        notifyDataSetChanged();
    }

    public List<CommonBeanList> getData() {
        return data;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        CommonBeanList group = data.get(groupPosition);
        // A null group counts as zero children instead of throwing.
        return group == null ? 0 : group.size();
    }

    @Override
    public CommonBeanList getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public CommonBean getChild(int groupPosition, int childPosition) {
        // There is no null check here, unlike getChildrenCount, which reports zero children for a
        // null group.
        return data.get(groupPosition).get(childPosition);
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
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_group, parent, false);
        }
        CommonBeanList group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.download_group_title)).setText(group == null ? "" : group.getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_album, parent, false);
        }
        final View row = convertView;
        CommonBean bean = getChild(groupPosition, childPosition);
        AvatarLoader.displayCover(bean.mImgUrl, (ImageView) row.findViewById(R.id.download_album_cover));
        ((TextView) row.findViewById(R.id.download_album_name)).setText(bean.mName);
        bindCount(row, bean);
        // The listener captures this row view rather than a holder. The tag check inside decides
        // whether the row still shows this bean when the count changes.
        bean.setInfoChangedLisener(new CommonBean.InfoChangeListener() {
            @Override
            public void onInfoChanged(CommonBean changed) {
                // A recycled row shows another album by now; only the row still showing it redraws.
                if (row.getTag() == changed) {
                    bindCount(row, changed);
                }
            }
        });
        // The tag is set after the listener, so the check compares against the bean this row now
        // shows. A listener left on a bean the row showed earlier fails the check from here on.
        row.setTag(bean);
        return row;
    }

    private static void bindCount(View row, CommonBean bean) {
        ((TextView) row.findViewById(R.id.download_album_count)).setText(row.getContext().getString(
                R.string.uis_download_album_count, bean.mDloadedItemCount, bean.mAllDloadItemCount));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
