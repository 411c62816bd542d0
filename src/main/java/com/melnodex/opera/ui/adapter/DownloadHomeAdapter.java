/*
 * Shows downloaded albums as an expandable list: the groups are a copied list of DownloadGroup,
 * and each group's children are album tasks. Each visible album row has a holder, and the album
 * keeps a back reference to it in album.holder, so code holding the album can redraw its row's
 * counts without refreshing the list. Binding moves that link: a recycled row first unlinks the
 * album it showed, then links the new one. Clicking a row opens DownloadDetailFrg with the album's
 * bundle.
 */
package com.melnodex.opera.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.util.ImageUtils;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.ui.helper.FragmentNavigator;
import com.melnodex.opera.ui.view.frg.DownloadDetailFrg;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded albums by category: a group per category, a row per album with its finished and
 * total counts. A row opens the album's downloads.
 */
public class DownloadHomeAdapter extends BaseExpandableListAdapter {

    private final List<DownloadGroup> groups = new ArrayList<>();

    /**
     * Copies the given list, so later changes to the caller's list don't show until setData is
     * called again; null leaves the list empty.
     */
    public void setData(List<DownloadGroup> data) {
        groups.clear();
        if (data != null) {
            groups.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, not a copy; changes made to it need notifyDataSetChanged
     * before they show.
     */
    public List<DownloadGroup> getData() {
        return groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public DownloadGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public DownloadTask getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from task ids, but hasStableIds returns false, so the list does not keep
        // them across data changes.
        return getChild(groupPosition, childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opera_item_download_group, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AlbumHolder holder;
        // The holder is created once per inflated row and stored as the row's tag, so views are
        // looked up only on inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opera_item_download_album, parent, false);
            holder = new AlbumHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AlbumHolder) convertView.getTag();
        }
        final DownloadTask album = getChild(groupPosition, childPosition);
        // A recycled row stops updating the album it showed before.
        if (holder.album != null && holder.album.holder == holder) {
            holder.album.holder = null;
        }
        holder.album = album;
        // If one album is bound in two rows, only the row bound last stays linked.
        album.holder = holder;
        holder.update(album);
        ImageUtils.loadImage(parent.getContext(), holder.cover, album.cover, R.drawable.opera_cover_default);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadDetailFrg frg = new DownloadDetailFrg();
                frg.setArguments(album.toBundle());
                FragmentNavigator.open(frg, "DownloadDetailFrg");
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views and serves as the album's update target. update redraws only the name
     * and counts, while the cover is loaded in getChildView.
     */
    private static class AlbumHolder implements DownloadTask.Holder {
        final ImageView cover;
        final TextView name;
        final TextView count;
        DownloadTask album;

        AlbumHolder(View row) {
            cover = (ImageView) row.findViewById(R.id.opera_cover);
            name = (TextView) row.findViewById(R.id.opera_title);
            count = (TextView) row.findViewById(R.id.opera_count);
        }

        @Override
        public void update(DownloadTask task) {
            name.setText(task.name);
            // For example, 3 finished out of 10 shows 已下载 3/10.
            count.setText("已下载 " + task.finishedCount + "/" + task.totalCount);
        }
    }
}
