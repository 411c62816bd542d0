/*
 * Binds local videos and pictures, each wrapped in LiveData, into a grid RecyclerView and manages
 * a selection of them. setData or addItems sort each wrapper into an all list and, by type, a
 * video or picture list, and observe it. The display mode decides which of those lists adapter
 * positions index. When a wrapped value changes, its observer finds the wrapper's position in the
 * current list and sends a data-changed payload, so the partial bind refreshes a video's duration
 * and thumbnail without a full rebind. Check-icon taps add to or remove from the caller's
 * selection list and report to the SelectionListener, while selectAll and the check payload resync
 * the selected state of cells.
 */
package com.melnodex.local.ui.local;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.image.ImageLoader2;
import com.melnodex.oldboy.ui.view.comment.CommonViewHolder;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.local.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    private static final String TAG = "LocalDataAdapter";
    private static final int VIEW_TYPE_UNKNOWN = 0;
    private static final int VIEW_TYPE_VIDEO = 1;
    private static final int VIEW_TYPE_PIC = 2;

    /**
     * Display modes choose which list supplies positions: MODE_ALL uses mAllItems, MODE_VIDEO
     * mVideoItems, MODE_PIC mPicItems; any other value falls to the mAllItems branch everywhere.
     */
    static final int MODE_ALL = 11;
    static final int MODE_VIDEO = 12;
    static final int MODE_PIC = 13;

    /**
     * Payload tags are matched by the three-argument onBindViewHolder with a trimmed,
     * case-insensitive comparison; PAYLOAD_NOTIFY_CHECK only resyncs the selected state,
     * PAYLOAD_DATA_CHANGED refreshes a video cell's duration and thumbnail.
     */
    static final String PAYLOAD_NOTIFY_CHECK = "payloads_notify_check";
    static final String PAYLOAD_DATA_CHANGED = "payloads_data_changed";

    /**
     * Every item with a non-null value is in mAllItems; type 1 items are also in mVideoItems and
     * type 2 in mPicItems, so one LiveData instance can sit in two lists at different positions.
     */
    private List<LiveData<LocalMedia>> mAllItems;
    private List<LiveData<LocalMedia>> mVideoItems;
    private List<LiveData<LocalMedia>> mPicItems;
    private Context mContext;
    private LifecycleOwner mLifecycleOwner;

    /**
     * Fixed column count; a cell's width is the screen width divided by this, e.g. 1080 / 3 = 360
     * pixels.
     */
    private int mSpanCount = 3;
    /**
     * Width-to-height ratio of a cell: height = width / ratio, so a 360-pixel-wide cell at 1.5 is
     * 240 high.
     */
    private float mAspectRatio = 1.f;
    private boolean mSelectable;
    /**
     * The caller's list, kept by reference and changed in place, so the caller sees every
     * selection change directly; null turns off all selection handling.
     */
    private List<LocalMedia> mSelectedItems;
    /**
     * Zero or less means no limit for taps, while selectAll then caps the selection at 9.
     */
    private int mMaxSelect;
    // 决定超出最大选择数时提示消息的类型
    private int mSelectMode;

    private int mDisplayMode;
    private SelectionListener mSelectionListener;
    private AdapterView.OnItemClickListener mItemClickListener;

    /**
     * Starts in MODE_ALL with three empty lists; nothing is observed until setData or addItems
     * hands in wrappers.
     */
    MediaAdapter(Context context, LifecycleOwner lifecycleOwner, boolean selectable, List<LocalMedia> selectedItems,
                 int maxSelect, int selectMode) {
        mContext = context;
        mLifecycleOwner = lifecycleOwner;
        mSelectable = selectable;
        mSelectedItems = selectedItems;
        mMaxSelect = maxSelect;
        mSelectMode = selectMode;

        mDisplayMode = MODE_ALL;
        mAllItems = new ArrayList<>();
        mVideoItems = new ArrayList<>();
        mPicItems = new ArrayList<>();
    }

    /**
     * Observer callback attached by addItems. The wrapper is looked up in the list of the current
     * mode, so an item absent from that list, such as a picture while in MODE_VIDEO, is ignored;
     * if a wrapper appears twice, only its first position is updated.
     */
    private void onLiveDataChanged(LiveData<LocalMedia> wrapped, LocalMedia value) {
        List<LiveData<LocalMedia>> itemCollection = mAllItems;
        if (mDisplayMode == MODE_VIDEO) {
            itemCollection = mVideoItems;
        } else if (mDisplayMode == MODE_PIC) {
            itemCollection = mPicItems;
        }

        if (itemCollection == null) {
            return;
        }
        int itemPosition = itemCollection.indexOf(wrapped);
        if (itemPosition < 0) {
            return;
        }
        // The payload routes the rebind to the partial path; a full bind would return early
        // because the cell's tag still equals the item's path.
        notifyItemChanged(itemPosition, PAYLOAD_DATA_CHANGED);
    }

    /**
     * Toggles the item using the cell's selected state as the source of truth: a selected cell is
     * deselected and the item removed; otherwise the item is added only while the selection is
     * below the limit. Example: with mMaxSelect 3 and 3 already selected, the fourth tap is
     * refused with a toast chosen by mSelectMode 1, 2 or 3; any other mode refuses silently.
     */
    private void onVideoItemClick(CommonViewHolder holder, LocalMedia item, View v) {
        if (!mSelectable || mSelectedItems == null) {
            return;
        }
        if (holder.getConvertView().isSelected()) {
            holder.getConvertView().setSelected(false);
            mSelectedItems.remove(item);
        } else {
            if (mMaxSelect > 0 && mSelectedItems.size() >= mMaxSelect) {
                if (mSelectMode == 1) {
                    ToastUtil.showToast("\u6700\u591a\u9009\u62e9" + mMaxSelect + "\u4e2a\u89c6\u9891");
                } else if (mSelectMode == 2) {
                    ToastUtil.showToast("\u6700\u591a\u9009\u62e9" + mMaxSelect + "\u4e2a\u56fe\u7247");
                } else if (mSelectMode == 3) {
                    ToastUtil.showToast("\u6700\u591a\u9009\u62e9" + mMaxSelect + "\u4e2a\u56fe\u7247\u6216\u89c6\u9891");
                }
                return;
            }
            holder.getConvertView().setSelected(true);
            mSelectedItems.add(item);
        }
        // The listener receives the holder's layout position, not an index into the selection
        // list, and only after an actual change, since refused taps return earlier.
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged(holder.getLayoutPosition());
        }
    }

    /**
     * Same toggle as onVideoItemClick, but the limit toast is the same message whatever
     * mSelectMode is.
     */
    private void onPicItemClick(CommonViewHolder holder, LocalMedia item, View v) {
        if (!mSelectable || mSelectedItems == null) {
            return;
        }
        if (holder.getConvertView().isSelected()) {
            holder.getConvertView().setSelected(false);
            mSelectedItems.remove(item);
        } else {
            if (mMaxSelect > 0 && mSelectedItems.size() >= mMaxSelect) {
                ToastUtil.showToast("\u6700\u591a\u9009\u62e9" + mMaxSelect + "\u4e2a\u56fe\u7247\u6216\u89c6\u9891");
                return;
            }
            holder.getConvertView().setSelected(true);
            mSelectedItems.add(item);
        }
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged(holder.getLayoutPosition());
        }
    }

    /**
     * Observer callback attached by setData; performs the same lookup and sends the same payload
     * as onLiveDataChanged.
     */
    private void onLiveDataUpdated(LiveData<LocalMedia> wrapped, LocalMedia value) {
        List<LiveData<LocalMedia>> itemCollection = mAllItems;
        if (mDisplayMode == MODE_VIDEO) {
            itemCollection = mVideoItems;
        } else if (mDisplayMode == MODE_PIC) {
            itemCollection = mPicItems;
        }

        if (itemCollection == null) {
            return;
        }
        int itemPosition = itemCollection.indexOf(wrapped);
        if (itemPosition < 0) {
            return;
        }
        notifyItemChanged(itemPosition, PAYLOAD_DATA_CHANGED);
    }

    /**
     * Full bind for a video cell. It returns early when the view's tag already holds this item's
     * path, so rebinding the same item does not reload its thumbnail; the tag is set first so
     * later binds and the data-changed payload can recognise which item the view shows.
     */
    private void bindVideoItem(CommonViewHolder holder, LiveData<LocalMedia> data) {
        LocalMedia item = data.getValue();
        if (item == null) {
            return;
        }
        View itemView = holder.getConvertView();
        if (item.getPath() != null && item.getPath().equals(itemView.getTag())) {
            return;
        }

        itemView.setTag(item.getPath());
        ImageView pic = holder.getView(R.id.pic_iv);
        ImageView chk = holder.getView(R.id.check_iv);
        TextView duration = holder.getView(R.id.video_detail_tv);

        // Recomputed only on a full bind that passes the tag check, so a new mAspectRatio reaches
        // only cells bound after the change.
        ViewGroup.LayoutParams picParams = pic.getLayoutParams();
        picParams.width = ScreenUtils.getScreenWidth() / mSpanCount;
        picParams.height = (int) (picParams.width / mAspectRatio);
        pic.setLayoutParams(picParams);

        // Treats the duration as milliseconds: 125000 becomes 125 seconds, printed as 2:05;
        // minutes are not split into hours, so 3725000 prints as 62:05.
        duration.setText(String.format(Locale.getDefault(), "%d:%02d", (item.getDuration() / 1000) / 60,
                (item.getDuration() / 1000) % 60));
        chk.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
        chk.setOnClickListener(v -> onPicItemClick(holder, item, v));

        // Restored from the shared list because a recycled view may still carry the selected state
        // of the item it showed before.
        if (mSelectedItems != null) {
            holder.getConvertView().setSelected(mSelectedItems.contains(item));
        }

        if (item.getThumb() != null) {
            // 计算显示一张图片所需要的最大宽高
            int[] sizes = ImageUtils.getImageSize(item.getThumb(), 250000);
            ImageLoader2.loadWithOptions(mContext, item.getThumb(), pic,
                    ImageLoader2.ImageOptions.create().centerCrop().override(sizes[0], sizes[1]));
        }
    }

    /**
     * Full bind for a picture cell, with the same tag check and sizing as bindVideoItem; its check
     * icon is shown only when selection is enabled and more than one item may be picked.
     */
    private void bindPicItem(CommonViewHolder holder, LiveData<LocalMedia> data) {
        LocalMedia item = data.getValue();
        if (item == null) {
            return;
        }
        View itemView = holder.getConvertView();
        if (item.getPath() != null && item.getPath().equals(itemView.getTag())) {
            return;
        }

        itemView.setTag(item.getPath());
        ImageView pic = holder.getView(R.id.pic_iv);
        ImageView chk = holder.getView(R.id.check_iv);

        ViewGroup.LayoutParams picParams = pic.getLayoutParams();
        picParams.width = ScreenUtils.getScreenWidth() / mSpanCount;
        picParams.height = (int) (picParams.width / mAspectRatio);
        pic.setLayoutParams(picParams);

        chk.setVisibility(mSelectable && mMaxSelect > 1 ? View.VISIBLE : View.GONE);
        chk.setOnClickListener(v -> onVideoItemClick(holder, item, v));

        if (mSelectedItems != null) {
            holder.getConvertView().setSelected(mSelectedItems.contains(item));
        }

        if (item.getThumb() != null) {
            // 计算显示一张图片所需要的最大宽高
            int[] sizes = ImageUtils.getImageSize(item.getThumb(), 250000);
            ImageLoader2.loadWithOptions(mContext, item.getThumb(), pic,
                    ImageLoader2.ImageOptions.create().centerCrop().override(sizes[0], sizes[1]));
        }
    }

    /**
     * Forwards cell taps to an AdapterView.OnItemClickListener with a null parent, the holder's
     * layout position, and the tapped view's id in the id argument.
     */
    private void onItemClick(@NonNull CommonViewHolder holder, View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(null, v, holder.getLayoutPosition(), v.getId());
        }
    }

    /**
     * Appends without clearing and sends no notification, so the caller has to notify the adapter
     * for new rows to appear. Wrappers whose value is null are skipped; types other than 1 or 2 go
     * only into mAllItems. An observer is attached only when the LiveData has none, so a wrapper
     * passed in again is not observed twice, and observation ends with mLifecycleOwner.
     */
    void addItems(List<LiveData<LocalMedia>> mediaItems) {
        if (mAllItems == null || mVideoItems == null) {
            return;
        }

        for (LiveData<LocalMedia> liveData : mediaItems) {
            LocalMedia item = liveData.getValue();
            if (item == null) {
                continue;
            }

            if (item.getType() == 1) {
                mVideoItems.add(liveData);
            } else if (item.getType() == 2) {
                mPicItems.add(liveData);
            }
            mAllItems.add(liveData);
            if (!liveData.hasObservers()) {
                liveData.observe(mLifecycleOwner, value -> onLiveDataChanged(liveData, value));
            }
        }
    }

    List<LiveData<LocalMedia>> getPicItems() {
        return mPicItems;
    }

    List<LiveData<LocalMedia>> getVideoItems() {
        return mVideoItems;
    }

    /**
     * Counts the list that the current display mode binds from, so the count changes with
     * setDisplayMode even when no data changes.
     */
    @Override
    public int getItemCount() {
        if (mVideoItems == null || mPicItems == null || mAllItems == null) {
            return 0;
        }
        if (mDisplayMode == MODE_VIDEO) {
            return mVideoItems.size();
        } else if (mDisplayMode == MODE_PIC) {
            return mPicItems.size();
        } else {
            return mAllItems.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mAllItems == null || mAllItems.get(position) == null) {
            return VIEW_TYPE_UNKNOWN;
        }

        LocalMedia item = mAllItems.get(position).getValue();
        if (item == null) {
            return VIEW_TYPE_UNKNOWN;
        }

        if (mDisplayMode == MODE_VIDEO) {
            return VIEW_TYPE_VIDEO;
        } else if (mDisplayMode == MODE_PIC) {
            return VIEW_TYPE_PIC;
        } else {
            if (item.getType() == 1) {
                return VIEW_TYPE_VIDEO;
            } else if (item.getType() == 2) {
                return VIEW_TYPE_PIC;
            } else {
                return VIEW_TYPE_UNKNOWN;
            }
        }
    }

    /**
     * Full bind: picks the wrapper from the current mode's list, installs the cell tap listener,
     * then dispatches by view type; an unknown type gets only the tap listener.
     */
    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        if (mVideoItems == null || mPicItems == null || mAllItems == null) {
            return;
        }

        LiveData<LocalMedia> data;
        if (mDisplayMode == MODE_VIDEO) {
            data = mVideoItems.get(position);
        } else if (mDisplayMode == MODE_PIC) {
            data = mPicItems.get(position);
        } else {
            data = mAllItems.get(position);
        }

        if (data == null) {
            return;
        }

        holder.getConvertView().setOnClickListener(v -> onItemClick(holder, v));
        if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
            bindVideoItem(holder, data);
        } else if (getItemViewType(position) == VIEW_TYPE_PIC) {
            bindPicItem(holder, data);
        }
    }

    /**
     * Partial bind. Empty payloads or an unrecognised first payload fall back to the full bind;
     * only the first payload is read, so when several updates are merged the later tags are
     * ignored.
     */
    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        String payloadInfo = (String) payloads.get(0);
        String notifyCheck = PAYLOAD_NOTIFY_CHECK;
        String dataChanged = PAYLOAD_DATA_CHANGED;
        if (StringUtils.equalsTrimmedIgnoreCase(payloadInfo, notifyCheck)) {
            if (mSelectedItems == null || mVideoItems == null || mPicItems == null || mAllItems == null) {
                return;
            }
            // Only the selected state changes here; the image and text keep what the last full
            // bind set.
            LiveData<LocalMedia> data = null;
            if (mDisplayMode == MODE_VIDEO) {
                data = mVideoItems.get(position);
                holder.getConvertView().setSelected(mSelectedItems.contains(data.getValue()));
            } else if (mDisplayMode == MODE_PIC) {
                data = mPicItems.get(position);
                holder.getConvertView().setSelected(mSelectedItems.contains(data.getValue()));
            } else {
                data = mAllItems.get(position);
                holder.getConvertView().setSelected(mSelectedItems.contains(data.getValue()));
            }
        } else if (StringUtils.equalsTrimmedIgnoreCase(payloadInfo, dataChanged)) {
            if (mVideoItems == null || mPicItems == null || mAllItems == null) {
                return;
            }
            LiveData<LocalMedia> data;
            if (mDisplayMode == MODE_VIDEO) {
                data = mVideoItems.get(position);
            } else if (mDisplayMode == MODE_PIC) {
                data = mPicItems.get(position);
            } else {
                data = mAllItems.get(position);
            }
            if (data == null) {
                return;
            }
            // The video cell is refreshed only if its tag still equals the item's path, so a
            // recycled view now showing another item is left alone; picture cells get no partial
            // update.
            if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
                LocalMedia item = data.getValue();
                if (item == null) {
                    return;
                }

                View itemView = holder.getConvertView();
                if (item.getPath() == null || !item.getPath().equals(itemView.getTag())) {
                    return;
                }
                ImageView pic = holder.getView(R.id.pic_iv);
                TextView duration = holder.getView(R.id.video_detail_tv);

                duration.setText(String.format(Locale.getDefault(), "%d:%02d", (item.getDuration() / 1000) / 60,
                        (item.getDuration() / 1000) % 60));
                if (item.getThumb() != null) {
                    int[] sizes = ImageUtils.getImageSize(item.getThumb(), 250000);
                    ImageLoader2.loadWithOptions(mContext, item.getThumb(), pic,
                            ImageLoader2.ImageOptions.create().centerCrop().override(sizes[0], sizes[1]));
                }
            } else if (getItemViewType(position) == VIEW_TYPE_PIC) {
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CommonViewHolder holder;
        if (viewType == VIEW_TYPE_VIDEO) {
            holder = CommonViewHolder.inflate2(mContext, parent, R.layout.local_item_local_video);
        } else {
            // Don't determine @p viewType, for it might be VIEW_TYPE_UNKNOWN.
            holder = CommonViewHolder.inflate2(mContext, parent, R.layout.local_item_local_pic);
        }
        return holder;
    }

    /**
     * With flag true, the selection is replaced by the first items of the current mode's list, up
     * to mMaxSelect or 9 when no maximum is set: with mMaxSelect 0 and 20 pictures, 9 are
     * selected. With false it is cleared. Cells are resynced through the check payload instead of
     * a full rebind, and the SelectionListener is not called.
     */
    public void selectAll(boolean flag) {
        if (!mSelectable || mSelectedItems == null || mAllItems == null) {
            return;
        }
        if (flag) {
            mSelectedItems.clear();
            List<LiveData<LocalMedia>> items = mDisplayMode == MODE_VIDEO ? mVideoItems
                    : mDisplayMode == MODE_PIC ? mPicItems : mAllItems;
            int limit = mMaxSelect > 0 ? mMaxSelect : 9;
            for (int i = 0; i < items.size() && i < limit; ++i) {
                mSelectedItems.add(items.get(i).getValue());
            }
        } else {
            mSelectedItems.clear();
        }

        notifyItemRangeChanged(0, mAllItems.size(), PAYLOAD_NOTIFY_CHECK);
    }

    /**
     * Replaces the contents of all three lists in place; a null argument just empties them. Like
     * addItems it sends no notification and observes only LiveData that has no observer yet, here
     * with onLiveDataUpdated.
     */
    public void setData(List<LiveData<LocalMedia>> items) {
        if (mAllItems == null || mVideoItems == null || mPicItems == null) {
            return;
        }

        mAllItems.clear();
        mVideoItems.clear();
        mPicItems.clear();

        if (items == null) {
            return;
        }

        for (LiveData<LocalMedia> liveData : items) {
            LocalMedia item = liveData.getValue();
            if (item == null) {
                continue;
            }

            if (item.getType() == 1) {
                mVideoItems.add(liveData);
            } else if (item.getType() == 2) {
                mPicItems.add(liveData);
            }
            mAllItems.add(liveData);
            if (!liveData.hasObservers()) {
                liveData.observe(mLifecycleOwner, value -> onLiveDataUpdated(liveData, value));
            }
        }
    }

    public void setAspectRatio(float ratio) {
        mAspectRatio = ratio;
    }

    /**
     * A different mode triggers a full rebind because positions now index another list; setting
     * the current mode again does nothing.
     */
    void setDisplayMode(int newMode) {
        if (mDisplayMode == newMode) {
            return;
        }
        mDisplayMode = newMode;
        notifyDataSetChanged();
    }

    void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    void reset() {

    }

    public interface SelectionListener {
        void onSelectionChanged(int position);
    }
}
