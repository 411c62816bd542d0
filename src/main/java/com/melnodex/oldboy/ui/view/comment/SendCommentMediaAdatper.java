package com.melnodex.oldboy.ui.view.comment;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.BaseData;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.ui.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:发布评论 选择图片实体
 */
public class SendCommentMediaAdatper extends BaseItemDraggableAdapter<LocalMedia, BaseViewHolder> {

	/**
	 * Payload for which onBindViewHolder rebinds nothing at all.
	 */
	public final static String PAYLOADS_UPDATE_ITEMDECORATION = "payloads_update_itemdecoration";
	/**
	 * Payload for which only the 1-based index text is rewritten, leaving the loaded thumbnail as
	 * it is.
	 */
	public final static String PAYLOADS_UPDATE_INDEX = "payloads_update_index";

	public SendCommentMediaAdatper(ArrayList<LocalMedia> mdatas) {
		super(R.layout.item_send_comment_media, mdatas);
	}

	@Override
	protected void convert(BaseViewHolder helper, final LocalMedia item, int position) {
		if (item == null) {
			return;
		}

		// The index label is 1-based, so position 0 shows "1". Delete taps go to the adapter's
		// child-click listener, not the item click.
		helper.setText(R.id.index_tv, String.valueOf(position + 1))
				.setVisible(R.id.video_tag_iv, false)
				.addOnClickListener(R.id.delete_iv);

		String imgUrl = item.getThumb();
		// Loading is skipped for any thumb that TextHelper.isBlankOrZero rejects.
		if (!TextHelper.isBlankOrZero(imgUrl)) {
			ImageView imageView = (ImageView) helper.getView(R.id.media_iv);
			AvatarLoader.displayCover(imgUrl, imageView);
		}

	}


	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
		// Only the first payload is examined. Any other payload, or none, falls through to a full
		// bind.
		if (payloads != null && payloads.size() > 0
				&& payloads.get(0) != null && PAYLOADS_UPDATE_ITEMDECORATION.equalsIgnoreCase(payloads.get(0).toString())) {
			// only the item decoration changes, nothing to rebind
		} else if (payloads != null && payloads.size() > 0
				&& payloads.get(0) != null && PAYLOADS_UPDATE_INDEX.equalsIgnoreCase(payloads.get(0).toString())) {
			holder.setText(R.id.index_tv, String.valueOf(position + 1));
		} else {
			super.onBindViewHolder(holder, position, payloads);
		}
	}

	public void updateData(final ArrayList<LocalMedia> newList) {
		// A null or empty list removes every row. Nothing is notified when the list was already
		// empty.
		if (newList == null || newList.size() == 0) {
			if(mData.size() ==0){
				 return;
			}
			notifyItemRangeRemoved(0, mData.size());
			mData.clear();
			return;
		}
		// The callbacks read mData, so the diff must run before mData is overwritten below.
		// detectMoves is true, so reordered items are reported as moves.
		DiffUtil.calculateDiff(new DiffUtil.Callback() {
			@Override
			public int getOldListSize() {
				return mData.size();
			}

			@Override
			public int getNewListSize() {
				return newList.size();
			}

			/**
			 * Called by the DiffUtil to decide whether two objects represent the same Item.
			 * For example, if your items have unique ids, this method should check their id equality.
			 */
			@Override
			public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
				// Items match by equals. A null on either side never matches, so it counts as a
				// removal plus an insertion.
				return mData.get(oldItemPosition) != null && newList.get(newItemPosition) != null
						&& mData.get(oldItemPosition).equals(newList.get(newItemPosition));
			}

			/**
			 * Called by the DiffUtil when it wants to check whether two items have the same data.
			 * DiffUtil uses this information to detect if the contents of an item has changed.
			 * DiffUtil uses this method to check equality instead of {@link Object#equals(Object)}
			 * so that you can change its behavior depending on your UI.
			 */
			@Override
			public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
				return mData.get(oldItemPosition) != null && newList.get(newItemPosition) != null
						&& mData.get(oldItemPosition).equals(newList.get(newItemPosition));
			}
		}, true).dispatchUpdatesTo(this);
		mData.clear();
		mData.addAll(newList);
	}

	protected void onBindExtra(BaseViewHolder holder, BaseData item) {
	}

	@Override
	public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
		super.onItemDragEnd(viewHolder);
		viewHolder.itemView.setSelected(false);
		// A drag changes the order, so every row gets the index payload. Only the numbers are
		// rewritten, with no full rebind.
		notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_INDEX);
	}

	@Override
	public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
		super.onItemDragStart(viewHolder);
		viewHolder.itemView.setSelected(true);
		// A 10 ms haptic pulse on drag start. The service may be absent.
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(10);
		}
	}
}
