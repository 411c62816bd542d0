/*
 * Lays out a RecyclerView as header rows, data rows, footer rows and an optional trailing
 * load-more row, and turns adapter positions into data indices by subtracting the header count.
 * Subclasses supply convert and may override getItemType and getLayoutId; rows come from a
 * DataList. The row total is cached in itemCount and is recomputed on attach, on every adapter
 * notification through DataObserver, and in loadMoreComplete, so it only follows data changes that
 * are notified. While the user is logged out, every non-header row is the login prompt. A next
 * page is requested when the load-more row is bound, when it is tapped after a failure, or when a
 * drag starts at the bottom after a failure.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.common.log.L;
import com.melnodex.oldboy.ui.view.comment.CommonViewHolder;
import com.melnodex.common.data.list.DataList;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.ui.widget.LoadMoreView;
import com.melnodex.oldboy.ui.widget.LoadMoreViewProvider;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    private static final String TAG = "CommonAdapter";

    protected Activity activity;
    protected DataList<T> dataSource;
    private int layoutResId;

    /**
     * Read from a GridLayoutManager or StaggeredGridLayoutManager on attach; full-width rows use
     * it as their span size.
     */
    private int spanCount = 1;
    /**
     * Set when a request is issued and cleared by any data notification, loadMoreComplete or
     * loadMoreFail; while it is set, rebinding the load-more row issues no further request.
     */
    private boolean loadingMore = false;
    /**
     * Stays 0 until onAttachedToRecyclerView calls updateItemCount.
     */
    private int itemCount = 0;

    private DataObserver dataObserver;
    private int emptyLayoutId;
    /**
     * Assigned on attach; while it is 0, logged-out users get the normal row count.
     */
    private int notLoginLayoutId;
    private OnItemClickListener itemListener;
    private RecyclerView recyclerView;

    /**
     * Keys are view types; SparseArrayCompat keeps its keys sorted ascending, so keyAt(i) returns
     * the i-th smallest type.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<View>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<View>();
    private LoadMoreView loadMoreView;
    /**
     * Decides whether binding the load-more row issues a request or sets status 4.
     */
    private boolean loadMoreEnabled = false;
    // 空界面
    private View emptyView;
    private OnLoadMoreListener loadMoreListener;

    /**
     * Fixed view types sit just below Integer.MAX_VALUE; values from getItemType must differ from
     * them and from the header and footer ranges.
     */
    public static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 3;
    public static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 4;
    public static final int ITEM_TYPE_LOGIN = Integer.MAX_VALUE - 5;
    public static final int ITEM_TYPE_ITEM = Integer.MAX_VALUE - 1;
    public static final int ITEM_TYPE_AD = Integer.MAX_VALUE - 2;
    /**
     * Each header's type is ITEM_TYPE_HEADER plus its insertion index, and footers use
     * ITEM_TYPE_FOOTER the same way; the 20000 gap between the two bases keeps the ranges apart.
     */
    public static final int ITEM_TYPE_HEADER = 2147463647;//Integer.MAX_VALUE-20000
    public static final int ITEM_TYPE_FOOTER = 2147443647;//Integer.MAX_VALUE-40000

    /**
     * Requires a listener, a view and at least one data row, so an empty list never shows a
     * load-more row.
     */
    private boolean hasLoadMore() {
        return loadMoreListener != null
                && loadMoreView != null
                && getDataCount() > 0;
    }

    private void onLoadMoreClick(View v) {
        // A tap retries only from status 3, the status set by loadMoreFail; taps in any other
        // status are ignored.
        if (loadMoreView.getStatus() == 3) {
            loadingMore = true;
            loadMoreView.setStatus(2);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMoreRequested();
            }
        }
    }

    private void dispatchClick(CommonViewHolder holder, View view) {
        if (itemListener != null) {
            // Layout position minus header count gives the data index: with 2 headers, a tap at
            // layout position 5 reports 3.
            itemListener.onItemClick(view, holder, holder.getLayoutPosition() - getHeaderCount());
        }
    }

    private boolean dispatchLongClick(CommonViewHolder holder, View view) {
        if (itemListener != null) {
            return itemListener.onItemLongClick(view, holder, holder.getLayoutPosition() - getHeaderCount());
        }
        return false;
    }

    private void bindItemListeners(final CommonViewHolder holder) {
        // onCreateViewHolder calls this only for data rows, so header, footer, empty, login and
        // load-more rows get no item callbacks.
        holder.getConvertView().setOnClickListener(v -> dispatchClick(holder, v));
        holder.getConvertView().setOnLongClickListener(v -> dispatchLongClick(holder, v));
    }

    private void updateItemCount() {
        //未登录只显示header和未登录界面
        if (!UserManager.getInstance().isLoggedIn() && notLoginLayoutId != 0) {
            // Example: 2 headers give 3 rows, namely the headers plus one prompt.
            itemCount = getHeaderCount() + 1;
        } else {
            // Example: 2 headers, 10 data rows, a load-more row and 1 footer give 14. With an
            // empty view and no data, the same setup gives 2+0+0+1+1 = 4, because hasLoadMore is
            // false at zero data.
            itemCount = getDataCount() + getLoadMoreCount() + getHeaderCount() + getFooterCount();
            //有空界面且没有数据 则要+1
            if ((emptyView != null || emptyLayoutId != 0) && getDataCount() == 0) {
                itemCount++;
            }
        }

    }

    @Deprecated
    private void attachScrollLoadListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int firstVisible = -1;
            private int lastVisible = -1;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager layoutManager = ((LinearLayoutManager) lm);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (firstVisibleItem != firstVisible) {
                    //头部往底部滑
                    if (firstVisible > firstVisibleItem
                            && getItemViewType(firstVisibleItem) == ITEM_TYPE_AD) {
                        // Moving up onto an ITEM_TYPE_AD row binds its holder again with null
                        // payloads; the block at the lower edge does the same.
                        RecyclerView.ViewHolder commonViewHolder = recyclerView.findViewHolderForAdapterPosition(firstVisibleItem);
                        if (commonViewHolder instanceof CommonViewHolder) {
                            CommonAdapter.this.onBindViewHolder(
                                    (CommonViewHolder) commonViewHolder, firstVisibleItem, null);
                        }
                    }
                    firstVisible = firstVisibleItem;
                }
                if (lastVisibleItem != lastVisible) {
                    //底部往头部滑
                    if (lastVisible < lastVisibleItem
                            && getItemViewType(lastVisibleItem) == ITEM_TYPE_AD) {
                        RecyclerView.ViewHolder commonViewHolder = recyclerView.findViewHolderForAdapterPosition(lastVisibleItem);
                        if (commonViewHolder instanceof CommonViewHolder) {
                            CommonAdapter.this.onBindViewHolder(
                                    (CommonViewHolder) commonViewHolder, lastVisibleItem, null);
                        }
                    }
                    lastVisible = lastVisibleItem;
                }
            }
        });
    }

    private void setFullSpan(RecyclerView.ViewHolder holder) {
        // Only staggered-grid params support full span; grid layouts get full width through the
        // SpanSizeLookup set on attach.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

    public CommonAdapter(Activity activity, @NonNull DataList<T> list) {
        this(activity, list, 0);
    }

    /**
     * A layoutResId of 0, which the two-argument constructor passes, makes onCreateViewHolder
     * throw for data rows unless getLayoutId is overridden.
     */
    public CommonAdapter(Activity activity, @NonNull DataList<T> list, int layoutResId) {
        this.activity = activity;
        dataSource = list;
        this.layoutResId = layoutResId;
    }

    private class ScrollLoadListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Checked only when a drag starts, so it runs once per gesture rather than on every
            // scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (recyclerView.getLayoutManager() == null) {
                    return;
                }
                View lastView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastView == null) {
                    return;
                }
                int lastViewBottom = lastView.getBottom();
                int targetBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastView);
                // The last laid-out child must sit flush with the bottom padding edge and be the
                // final adapter row. Only status 3 triggers a retry here; normal paging comes from
                // binding the load-more row.
                if (lastViewBottom == targetBottom && lastPosition
                        == recyclerView.getLayoutManager().getItemCount() - 1) {
                    //到底部了
                    if (loadMoreView != null
                            && loadMoreView.getStatus() == 3) {
                        loadingMore = true;
                        loadMoreView.setStatus(2);
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMoreRequested();
                        }
                    }
                }
            }
        }
    }

    /**
     * Every callback recounts rows and clears loadingMore, so any notified data change ends a
     * pending load as far as this adapter is concerned.
     */
    private class DataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            updateItemCount();
            loadingMore = false;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            updateItemCount();
            loadingMore = false;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateItemCount();
            loadingMore = false;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            updateItemCount();
            loadingMore = false;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateItemCount();
            loadingMore = false;
        }
    }

    private boolean isEmpty() {
        return (emptyView != null || emptyLayoutId != 0) && getDataCount() == 0;
    }

    private int getLoadMoreCount() {
        return hasLoadMore() ? 1 : 0;
    }

    private int getLastPosition() {
        // getItemCount returns the cached count, so this is only as current as the last recount.
        return getItemCount() - 1;
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // Example: 14 rows, 1 load-more row and 1 footer make position 12 the only footer; 13 is
        // the load-more row.
        return position >= getItemCount() - getLoadMoreCount() - getFooterCount()
                && position < getItemCount() - getLoadMoreCount();
    }

    // true when not every item is completely visible in the list
    private boolean isContentOverflow() {
        if (recyclerView == null) {
            return false;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            return false;
        }
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            if (dataSource == null) {
                return false;
            }
            // These positions count header, footer and load-more rows, and the result is compared
            // with the full row count.
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
            return firstVisible > 0 || lastVisible < getItemCount() - 1;
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) manager;
            if (dataSource == null) {
                return false;
            }
            // The staggered manager returns one position per span; the smallest first and the
            // largest last describe the whole visible range.
            int[] firstPositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);
            int[] lastPositions = layoutManager.findLastCompletelyVisibleItemPositions(null);
            int firstVisible = firstPositions[0];
            int lastVisible = lastPositions[0];
            for (int pos : firstPositions) {
                if (firstVisible > pos) {
                    firstVisible = pos;
                }
            }
            for (int pos : lastPositions) {
                if (lastVisible < pos) {
                    lastVisible = pos;
                }
            }
            return firstVisible > 0 || lastVisible < getItemCount() - 1;
        }
        return false;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void refreshItem(int position) {
        // Callers pass data indices; with 2 headers, data index 0 notifies adapter position 2.
        notifyItemChanged(position + getHeaderCount());
    }

    public void refreshItemWithPayload(int position, Object payload) {
        notifyItemChanged(position + getHeaderCount());
    }


    public void insertItem(int position) {
        notifyItemInserted(position + getHeaderCount());
    }

    public void refreshRange(int positionStart, int itemCount) {
        // Only the start is shifted by the header count; the length is passed unchanged.
        notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
    }

    public void refreshRangeWithPayload(int positionStart, int itemCount, Object payload) {
        notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
    }

    public void removeItem(int position) {
        int pos = position + getHeaderCount();
        // The item must already be gone from dataSource. notifyItemRemoved recounts through
        // DataObserver, and when no data is left a full refresh rebuilds the rows so the empty
        // layout, if any, replaces them and the load-more row goes away.
        if (pos < getItemCount()) {
            notifyItemRemoved(pos);
            if (getDataCount() == 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns one data type by default; subclasses with several row types override this together
     * with getLayoutId.
     */
    protected int getItemType(int position) {
        return CommonAdapter.ITEM_TYPE_ITEM;
    }

    protected abstract void convert(CommonViewHolder holder, T data, int position);

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        // do nothing, in order to use onBindViewHolder(@NonNull CommonViewHolder
        // holder, int position, List<Object> payloads)
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position,
                                 @Nullable List<Object> payloads) {

        // The checks run in the same order as in getItemViewType, so each kind of row is skipped
        // before data binding.
        int itemViewType = getItemViewType(position);
        L.v(TAG, "onBindViewHolder: " + "position = " + position);

        if (isHeaderPosition(position)) {
            return;
        } else if (!UserManager.getInstance().isLoggedIn()) {
            // Logged out, every non-header row is the static login prompt, which needs no data.
            return;
        }else if (itemViewType == ITEM_TYPE_LOAD_MORE) {
            // Binding the load-more row, which happens as it scrolls into view, requests the next
            // page in status 1 or 2 when no request is pending; with loading disabled it moves to
            // status 4 instead.
            if (!loadingMore && (loadMoreView.getStatus()
                    == 2 || loadMoreView.getStatus()
                    == 1)) {
                if (loadMoreEnabled) {
                    loadingMore = true;
                    loadMoreView.setStatus(2);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMoreRequested();
                    }
                } else {
                    loadMoreView.setStatus(4);
                }
            }

            return;
        } else if (isFooterPosition(position)) {
            return;
        } else if (isEmpty()) {
            return;
        }

        // Example: with 2 headers, position 5 binds data index 3.
        int realPosition = position - getHeaderCount();
        convertPayloads(holder, getItem(realPosition), realPosition, payloads);

    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The order matters: headers are matched before the login check, so they still show while
        // logged out, and footer and empty rows are only built while logged in.
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            CommonViewHolder holder = CommonViewHolder.fromView(parent.getContext(), loadMoreView.createView
                    (parent.getContext(), parent));
            holder.itemView.setOnClickListener(v -> onLoadMoreClick(v));
            return holder;
        } else if (headerViews.get(viewType) != null) {
            return CommonViewHolder.fromView(parent.getContext(), headerViews.get(viewType));
        } else if (!UserManager.getInstance().isLoggedIn()) {

            // The not-login layout must contain tv_login_tip and tv_login TextViews, since both
            // are looked up and used without null checks.
            CommonViewHolder notLoginHolder = CommonViewHolder.inflate3(parent
                    .getContext(), parent, notLoginLayoutId);
            ((TextView) notLoginHolder.itemView.findViewById(R.id.tv_login_tip)).getPaint()
                    .setFakeBoldText(true);
            final TextView loginTv = (TextView) notLoginHolder.itemView.findViewById(
                    R.id.tv_login);
            loginTv.getPaint().setFakeBoldText(true);
            loginTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneLoginUtils.getInstance().initAuth();
                    PhoneLoginUtils.getInstance().login(10001);
                }
            });
            return notLoginHolder;
            
        } else if (footerViews.get(viewType) != null) {
            return CommonViewHolder.fromView(parent.getContext(), footerViews.get(viewType));
        } else if (isEmpty()) {
            // isEmpty reflects the whole list's state, not this viewType; a set emptyView takes
            // precedence over emptyLayoutId.
            if (emptyView != null) {
                return CommonViewHolder.fromView(parent.getContext(), emptyView);
            } else {
                return CommonViewHolder.inflate3(parent.getContext(), parent, emptyLayoutId);
            }
        }

        int layoutId = getLayoutId(viewType);
        // Reached only for data rows, and only if getLayoutId returned a positive resource id.
        if (layoutId <= 0) {
            throw new IllegalArgumentException("layoutId can not be null");
        }

        CommonViewHolder holder = CommonViewHolder.inflate3(parent.getContext(), parent, layoutId);
        bindItemListeners(holder);
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CommonViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Header, footer, load-more and empty rows span all columns of a staggered grid; data rows
        // keep one span.
        if (getItemViewType(position) == ITEM_TYPE_LOAD_MORE) {
            setFullSpan(holder);
            return;
        }

        if (isHeaderPosition(position) || isFooterPosition(position)) {
            setFullSpan(holder);
            return;
        }

        if (isEmpty()) {
            setFullSpan(holder);
        }

    }

    public void setEmptyLayoutId(int emptyLayoutId) {
        this.emptyLayoutId = emptyLayoutId;
    }

    public void setLoadMoreEnabled(boolean isEnabled) {
        loadMoreEnabled = isEnabled;
        // Status changes only if a view already exists; calling this before setLoadMoreView or
        // setLoadMoreListener just records the flag.
        if (loadMoreView != null) {
            if (isEnabled) {
                loadMoreView.setStatus(1);
            } else {
                loadMoreView.setStatus(4);
            }
        }
    }


    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void setItemListener(OnItemClickListener itemClickListener) {
        itemListener = itemClickListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        if (loadMoreListener != null && loadMoreView == null) {
            // A default LoadMoreViewProvider lets hasLoadMore become true when only a listener is
            // supplied.
            loadMoreView = new LoadMoreViewProvider();
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // Example: with two headers, position 0 returns ITEM_TYPE_HEADER+1 and position 1
            // returns ITEM_TYPE_HEADER.
            return headerViews.keyAt(getHeaderCount() - 1 - position);
        }

        if (!UserManager.getInstance().isLoggedIn()) {
            // Returned for every non-header row while logged out, whatever notLoginLayoutId is.
            return ITEM_TYPE_LOGIN;
        }

        if (hasLoadMore() && position == getLastPosition()) {
            return ITEM_TYPE_LOAD_MORE;
        }
        if (isFooterPosition(position)) {
            // Example: with 14 rows, 1 load-more row and 2 footers, position 11 maps to 11-14+1+2
            // = 0, the first footer key.
            return footerViews.keyAt(position - getItemCount() + getLoadMoreCount() + getFooterCount());
        }
        if (isEmpty()) {

            return ITEM_TYPE_EMPTY;
        }
        // Subclasses receive the data index, not the adapter position.
        return getItemType(position - getHeaderCount());
    }

    public void addFooterView(View view) {
        // The new key is the base plus the current size; the cached row count only grows at the
        // next recount.
        footerViews.put(ITEM_TYPE_FOOTER + footerViews.size(), view);
    }

    public void addHeaderView(View view) {
        headerViews.put(ITEM_TYPE_HEADER + headerViews.size(), view);
    }

    protected T getItem(int position) {
        return dataSource.getListData(position);
    }

    protected int getDataCount() {
        return dataSource.getListSize();
    }

    /**
     * Hook for partial rebinds; by default payloads are ignored and the whole row is converted.
     */
    protected void convertPayloads(CommonViewHolder holder, T data, int position, List<Object> payloads) {
        convert(holder, data, position);
    }

    /**
     * 加载完毕
     */
    public void loadMoreComplete() {
        loadingMore = false;
        // The load-more count is captured before the recount because the insertion start must be
        // computed against the old layout.
        int loadMoreCount = getLoadMoreCount();
        int oldItemCount = getItemCount();
        updateItemCount();
        // If the count did not grow, nothing is notified and the status stays as it was.
        if (getItemCount() > oldItemCount) {
            if (loadMoreCount > 0) {
                loadMoreView.setStatus(1);
            }
            // Example: with no headers, 10 data rows, a load-more row and 1 footer, the old count
            // is 12; 5 new rows make it 17, so 5 rows are inserted at 12-1-1 = 10, directly after
            // the old data. The insertion notification triggers another recount through
            // DataObserver.
            notifyItemRangeInserted(oldItemCount - loadMoreCount - getFooterCount(),
                    getItemCount() - oldItemCount);
        }

    }

    /**
     * 加载失败
     */
    public void loadMoreFail() {
        loadingMore = false;
        if (loadMoreView != null) {
            // Status 3 enables retry by tapping the load-more row or by dragging at the bottom.
            loadMoreView.setStatus(3);
        }
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public View getFooterView(int position) {
        return footerViews.get(ITEM_TYPE_FOOTER + position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) manager);
            spanCount = gridManager.getSpanCount();
            // Load-more, header, footer and empty rows span the full grid width; data rows take
            // one column.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    if (itemViewType == ITEM_TYPE_LOAD_MORE) {
                        return spanCount;
                    } else if (headerViews.get(itemViewType) != null) {
                        return spanCount;
                    } else if (footerViews.get(itemViewType) != null) {
                        return spanCount;
                    } else if (isEmpty()) {
                        return spanCount;
                    } else {
                        return 1;
                    }
                }
            });
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridManager = ((StaggeredGridLayoutManager) manager);
            spanCount = staggeredGridManager.getSpanCount();
            //setFullSpan在onViewAttachedToWindow方法
        } else {
            spanCount = 1;
        }

        // Registered once per attach; onDetachedFromRecyclerView nulls the field so a later attach
        // registers a new observer.
        if (dataObserver == null) {
            dataObserver = new DataObserver();
            registerAdapterDataObserver(dataObserver);
        }

        this.recyclerView.addOnScrollListener(new ScrollLoadListener());
        // The prompt layout is set before the recount so the logged-out row count applies from the
        // first layout.
        notLoginLayoutId = R.layout.comment_not_login_view;//没有登录界面
        updateItemCount();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (dataObserver != null) {
            unregisterAdapterDataObserver(dataObserver);
            dataObserver = null;
        }
    }

    public View getHeaderView(int position) {
        return headerViews.get(ITEM_TYPE_HEADER + position);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }
}
