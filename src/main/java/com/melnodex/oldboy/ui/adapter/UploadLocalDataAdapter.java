/*
 * Draggable grid of local media chosen for upload, with an extra add cell after the items until
 * the list holds 9. getItemCount, getItemViewType and onBindViewHolder all treat the last position
 * as the add cell whenever the list isn't full. Other positions bind as images (type 2) or videos
 * (types 1 and 3) through convert. The add cell's view is kept so updateData and the drag
 * callbacks can hide or show it. updateData diffs against the new list before replacing mData, and
 * the add cell is counted in both list sizes.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.utils.AvatarLoader;

import com.melnodex.common.util.FileUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件名：UploadLocalDataAdapter
 * 功能描述：作品上传 选择图片
 */

public class UploadLocalDataAdapter extends BaseItemDraggableAdapter<LocalMedia, BaseViewHolder> {

    /**
     * The last view bound as the add cell. It stays null until one is bound, and every use checks
     * for null first.
     */
    private View addItemView;

    /**
     * Keyed by media path. Each video bind replaces the entry for its path with the holder just
     * bound.
     */
    private Map<String, BaseViewHolder> holderMap = new HashMap<>();

    public UploadLocalDataAdapter(List<LocalMedia> data) {
        super(R.layout.item_upload_local_datas, data);
    }

    /**
     * The count is the media count plus one add cell unless the list is full. For example, 4 items
     * give 5 and 9 items give 9.
     */
    @Override public int getItemCount() {
        return computeItemCount(mData.size());
    }

    /**
     * The add cell reports getDefItemViewType(0), so it is inflated from the same layout as the
     * media items and differs only in which views are visible.
     */
    @Override public int getItemViewType(int position) {
        return !isMaxCount(mData.size()) && position == getItemCount() - 1
            ? getDefItemViewType(0) : super.getItemViewType(position);
    }

    /**
     * Any other type binds nothing and leaves the recycled content in place.
     */
    @Override protected void convert(BaseViewHolder helper, LocalMedia item, int position) {
        if (item.getType() == 2) {
            bindImageItem(helper, item);
        } else if (item.getType() == 1
            || item.getType() == 3) {
            bindVideoItem(helper, item);
        }
    }

    /**
     * The add cell is handled here because no item in mData backs that position.
     */
    @Override public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (!isMaxCount(mData.size()) && position == getItemCount() - 1) {
            bindAddItem(holder);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    // 列表满9项时不再显示添加项
    public boolean isMaxCount(int count) {
        return count == 9;
    }

    private void bindAddItem(BaseViewHolder helper) {
        // Keeps the holder's itemView so later list changes and drags can toggle it without
        // rebinding.
        helper.itemView.setVisibility(isMaxCount(mData.size()) ? View.GONE : View.VISIBLE);
        addItemView = helper.itemView;
        // The add cell shows only the add icon and registers it as a child click. The delete icon
        // is hidden.
        helper.setVisible(R.id.pic_iv, false)
            .setVisible(R.id.pic_add_iv, true)
            .setVisible(R.id.video_detail_tv, false)
            .setVisible(R.id.delete_iv, false)
            .addOnClickListener(R.id.pic_add_iv);
    }

    private void bindImageItem(BaseViewHolder helper, LocalMedia item) {
        // Visibility is reset because this holder may earlier have been the add cell, which can be
        // hidden.
        helper.itemView.setVisibility(View.VISIBLE);
        helper.setVisible(R.id.pic_iv, true)
            .setVisible(R.id.pic_add_iv, false)
            .setVisible(R.id.video_detail_tv, false)
            .setVisible(R.id.delete_iv, true)
            .addOnClickListener(R.id.delete_iv);
        // The thumbnail loads only when FileUtils2 accepts the path. Otherwise the image view
        // keeps what it last showed.
        if (FileUtils2.isValidPath(item.getThumb())) {
            AvatarLoader.load(item.getThumb(), (ImageView) helper.getView(R.id.pic_iv));
        }
    }

    private void bindVideoItem(BaseViewHolder helper, LocalMedia item) {
        helper.itemView.setVisibility(View.VISIBLE);
        helper.setVisible(R.id.pic_iv, true)
            .setVisible(R.id.pic_add_iv, false)
            .setVisible(R.id.video_detail_tv, true)
            .setVisible(R.id.delete_iv, true)
            .addOnClickListener(R.id.delete_iv);
        // The view's tag and the holderMap entry are both keyed by the media path.
        helper.itemView.setTag(item.getPath());
        holderMap.put(item.getPath(), helper);
        AvatarLoader.load(item.getThumb(), (ImageView) helper.getView(R.id.pic_iv));
    }

    private int computeItemCount(int listSize) {
        return isMaxCount(listSize) ? super.getItemCount() : super.getItemCount() + 1;
    }

    /**
     * A null or empty list is ignored, so this method cannot clear the grid.
     */
    public void updateData(final List<LocalMedia> newList) {
        if (newList == null || newList.isEmpty()) {
            // 空列表不更新
        } else {
            // Both sizes include the add cell: the new size comes from computeItemCount, and the
            // old one from getItemCount while mData still holds the old items. An index equal to a
            // list's media count is its add cell, and it never matches. For example, with 3 old
            // items and 4 new ones, the old add cell at 3 is removed and a new one is inserted at
            // 4.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    if (oldItemPosition == mData.size() || newItemPosition == newList.size()) {
                        return false;
                    }

                    LocalMedia oldMedia = mData.get(oldItemPosition);
                    LocalMedia newMedia = newList.get(newItemPosition);
                    // The contents check uses the same id comparison as the identity check, so
                    // items with matching ids are never reported as changed.
                    return oldMedia.getId() == newMedia.getId();
                }

                @Override public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    if (oldItemPosition == mData.size() || newItemPosition == newList.size()) {
                        return false;
                    }

                    LocalMedia oldMedia = mData.get(oldItemPosition);
                    LocalMedia newMedia = newList.get(newItemPosition);
                    return oldMedia.getId() == newMedia.getId();
                }

                @Override public int getNewListSize() {
                    return computeItemCount(newList.size());
                }

                @Override public int getOldListSize() {
                    return UploadLocalDataAdapter.this.getItemCount();
                }
            });

            // Updates are dispatched before mData is replaced. The rebinding they cause happens in
            // a later layout pass, after the copy below.
            diffResult.dispatchUpdatesTo(this);

            mData.clear();
            mData.addAll(newList);
            // Hides the kept add cell when the new list reaches 9 and shows it otherwise.
            if (addItemView != null) {
                addItemView.setVisibility(isMaxCount(mData.size()) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Notifies the removal first. When the list was full it also notifies an insertion at the last
     * index so the add cell comes back, and only then removes the item from mData. For example,
     * removing index 2 from 9 items notifies removal at 2 and insertion at 8, leaving 8 items plus
     * the add cell.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);

        if (isMaxCount(mData.size())) {
            notifyItemInserted(mData.size() - 1);
        }

        mData.remove(position);
    }

    @Override public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragStart(viewHolder);
        // Hides the add cell for the whole drag so it can't be dropped on or shown mid-move.
        if (addItemView != null) {
            addItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The add cell is the last position. When the list isn't full, a move with the add cell as
        // source or target is dropped so it stays last. A full list has no add cell, so every move
        // passes through.
        int addItemPosition = getItemCount() - 1;
        if (isMaxCount(mData.size()) || (source.getLayoutPosition() != addItemPosition
            && target.getLayoutPosition() != addItemPosition)) {
            super.onItemDragMoving(source, target);
        }
    }

    @Override public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragEnd(viewHolder);
        // Brings the add cell back after a drag unless the list holds 9 items.
        if (!isMaxCount(mData.size()) && addItemView != null) {
            addItemView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isFull() {
        return isMaxCount(mData.size());
    }

    public void reset() {
    }
}
