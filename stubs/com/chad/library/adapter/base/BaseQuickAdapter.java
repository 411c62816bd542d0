/*
 * Stand-in for com.chad.library.adapter.base.BaseQuickAdapter as the app's copy of
 * BaseRecyclerViewAdapterHelper 2.x (android.support; not served) is called: a RecyclerView
 * adapter over a List<T> that binds each item through convert(holder, item, position), with one
 * header row and one footer row (LinearLayouts holding the added views), an empty view, a
 * load-more row, item/child click listeners, and ad and live-room rows placed between the items by
 * an IAdStyleAdapter / ILivebcStyleAdapter. Positions given to convert and to the listeners are
 * indexes into getData().
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    protected static final String TAG = BaseQuickAdapter.class.getSimpleName();

    public static final int HEADER_VIEW = Integer.MIN_VALUE + 1;
    public static final int LOADING_VIEW = Integer.MIN_VALUE + 2;
    public static final int FOOTER_VIEW = Integer.MIN_VALUE + 3;
    public static final int EMPTY_VIEW = Integer.MIN_VALUE + 4;
    public static final int AD_VIEW = Integer.MIN_VALUE + 5;
    public static final int LIVEBC_VIEW = Integer.MIN_VALUE + 6;

    private static final int LOAD_MORE_DEFAULT = 1;
    private static final int LOAD_MORE_LOADING = 2;
    private static final int LOAD_MORE_FAIL = 3;
    private static final int LOAD_MORE_END = 4;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private RecyclerView mRecyclerView;
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private View mEmptyView;

    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable = false;
    private int mLoadMoreStatus = LOAD_MORE_DEFAULT;
    private boolean mLoadMoreEndGone = false;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemChildLongClickListener mOnItemChildLongClickListener;

    private IAdStyleAdapter mAdStyleAdapter;
    private ILivebcStyleAdapter mLivebcAdapter;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item, int position);

    // ---------------------------------------------------------------- data

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (mLoadMoreListener != null) {
            mLoadMoreEnable = true;
        }
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
        notifyDataSetChanged();
    }

    public void replaceData(Collection<? extends T> data) {
        if (data != mData) {
            mData.clear();
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setData(int index, T data) {
        mData.set(index, data);
        notifyItemChanged(getDataListPosition(index));
    }

    public void addData(T data) {
        addData(mData.size(), data);
    }

    public void addData(int position, T data) {
        List<T> one = new ArrayList<>();
        one.add(data);
        addData(position, one);
    }

    public void addData(Collection<? extends T> newData) {
        addData(mData.size(), newData);
    }

    public void addData(int position, Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        boolean wasEmpty = isEmptyShown();
        int oldRows = bodyRows(mData.size());
        mData.addAll(position, newData);
        if (wasEmpty || position != mData.size() - newData.size()) {
            notifyDataSetChanged();
        } else {
            // Ad and live-room rows only sit before items, so appending only appends rows.
            notifyItemRangeInserted(getHeaderLayoutCount() + oldRows, bodyRows(mData.size()) - oldRows);
        }
    }

    /** Shows items that its callers have already appended to the list the adapter was built with (which may hold ad and live-room rows). */
    public void addDataHasAd(Collection<? extends T> newData) {
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        int row = getDataListPosition(position);
        boolean slots = hasSlots();
        mData.remove(position);
        if (slots || isEmptyShown()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(row);
            notifyItemRangeChanged(row, getItemCount() - row);
        }
    }

    /** Redraws the row of the item at this data index. */
    public void notifyDataItemChange(int position) {
        notifyItemChanged(getDataListPosition(position));
    }

    public void notifyDataItemChange(int position, Object payload) {
        notifyItemChanged(getDataListPosition(position), payload);
    }

    // ---------------------------------------------------------------- ad and live-room rows

    public void setAdStyleAdapter(IAdStyleAdapter adStyleAdapter) {
        this.mAdStyleAdapter = adStyleAdapter;
    }

    public void setLivebcAdapter(ILivebcStyleAdapter livebcAdapter) {
        this.mLivebcAdapter = livebcAdapter;
    }

    private boolean isAdOn() {
        return mAdStyleAdapter != null && mAdStyleAdapter.isShowAd();
    }

    private boolean isLivebcOn() {
        return mLivebcAdapter != null && mLivebcAdapter.isShowLivebc();
    }

    private boolean hasSlots() {
        return isAdOn() || isLivebcOn();
    }

    /** Data indexes k in [0, n) with k >= start and (k - start) % interval == 0. */
    private static int slotCount(int n, int start, int interval) {
        int first = start;
        if (first < 0) {
            if (interval <= 0) {
                return 0;
            }
            first = start + ((-start + interval - 1) / interval) * interval;
        }
        if (n - 1 < first) {
            return 0;
        }
        if (interval <= 0) {
            return 1;
        }
        return (n - 1 - first) / interval + 1;
    }

    private int adSlots(int n) {
        if (!isAdOn()) {
            return 0;
        }
        return slotCount(n, mAdStyleAdapter.adFromPosition() + mAdStyleAdapter.getAdFirstPosition(),
                mAdStyleAdapter.getAdInterval());
    }

    private int livebcSlots(int n) {
        if (!isLivebcOn()) {
            return 0;
        }
        return slotCount(n, mLivebcAdapter.getLivebcFirstPosition(), mLivebcAdapter.getLivbcInterval());
    }

    /** Ad and live-room rows placed before the data items with index below n. */
    public int getAdViewCount(int n) {
        return adSlots(n) + livebcSlots(n);
    }

    /** Ad and live-room rows inserted among all the data items now. */
    public int getCurrentInsertAdCount() {
        return getAdViewCount(mData.size());
    }

    /** Adapter position of the item at this data index. */
    public int getDataListPosition(int index) {
        return getHeaderLayoutCount() + index + getAdViewCount(index + 1);
    }

    private int bodyRows(int n) {
        return n + getAdViewCount(n);
    }

    /** Data index of the body row r, or -1 - (index of the item it stands before) for a slot row. */
    private int resolveBodyRow(int r) {
        int lo = 0;
        int hi = mData.size() - 1;
        int k = mData.size();
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (mid + getAdViewCount(mid + 1) >= r) {
                k = mid;
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
        }
        if (k < mData.size() && k + getAdViewCount(k + 1) == r) {
            return k;
        }
        return -1 - k;
    }

    /** Data index shown in this adapter position, or -1 for any other row. */
    protected int getDataPositionOfRow(int position) {
        int r = position - getHeaderLayoutCount();
        if (r < 0 || isEmptyShown() || r >= bodyRows(mData.size())) {
            return -1;
        }
        int k = resolveBodyRow(r);
        return k >= 0 ? k : -1;
    }

    // ---------------------------------------------------------------- header, footer, empty

    public LinearLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public LinearLayout getFooterLayout() {
        return mFooterLayout;
    }

    public int addHeaderView(View header) {
        return addHeaderView(header, -1);
    }

    public int addHeaderView(View header, int index) {
        boolean created = false;
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            created = true;
        }
        int childCount = mHeaderLayout.getChildCount();
        if (index < 0 || index > childCount) {
            index = childCount;
        }
        mHeaderLayout.addView(header, index);
        if (created && mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
        return index;
    }

    public void removeHeaderView(View header) {
        if (getHeaderLayoutCount() == 0) {
            return;
        }
        mHeaderLayout.removeView(header);
        if (mHeaderLayout.getChildCount() == 0) {
            notifyItemRemoved(0);
        }
    }

    public void removeAllHeaderView() {
        if (getHeaderLayoutCount() == 0) {
            return;
        }
        mHeaderLayout.removeAllViews();
        notifyItemRemoved(0);
    }

    public int addFooterView(View footer) {
        return addFooterView(footer, -1);
    }

    public int addFooterView(View footer, int index) {
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int childCount = mFooterLayout.getChildCount();
        if (index < 0 || index > childCount) {
            index = childCount;
        }
        mFooterLayout.addView(footer, index);
        if (mFooterLayout.getChildCount() == 1) {
            notifyDataSetChanged();
        }
        return index;
    }

    public void removeFooterView(View footer) {
        if (getFooterLayoutCount() == 0) {
            return;
        }
        mFooterLayout.removeView(footer);
        if (mFooterLayout.getChildCount() == 0) {
            notifyDataSetChanged();
        }
    }

    public void removeAllFooterView() {
        if (getFooterLayoutCount() == 0) {
            return;
        }
        mFooterLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        setEmptyView(view);
    }

    public void setEmptyView(int layoutResId) {
        if (mRecyclerView == null) {
            throw new IllegalStateException("attach the adapter to a RecyclerView first");
        }
        setEmptyView(layoutResId, mRecyclerView);
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    private boolean isEmptyShown() {
        return mEmptyView != null && mData.isEmpty();
    }

    // ---------------------------------------------------------------- load more

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.mLoadMoreListener = listener;
        this.mLoadMoreEnable = true;
        this.mLoadMoreStatus = LOAD_MORE_DEFAULT;
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        if (mLoadMoreEnable == enable) {
            return;
        }
        mLoadMoreEnable = enable;
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
        notifyDataSetChanged();
    }

    public boolean isLoadMoreEnable() {
        return mLoadMoreEnable;
    }

    public boolean isLoading() {
        return mLoadMoreStatus == LOAD_MORE_LOADING;
    }

    private int getLoadMoreViewCount() {
        if (mLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        if (mLoadMoreStatus == LOAD_MORE_END && mLoadMoreEndGone) {
            return 0;
        }
        return 1;
    }

    private int getLoadMoreViewPosition() {
        return getHeaderLayoutCount() + bodyRows(mData.size()) + getFooterLayoutCount();
    }

    /** The page asked for has arrived; the next one is asked for when the list end shows again. */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
        notifyItemChanged(getLoadMoreViewPosition());
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more pages: the row says so, or goes away when gone is true. */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoadMoreEndGone = gone;
        mLoadMoreStatus = LOAD_MORE_END;
        if (gone) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    /** The page failed: the row offers a retry by tap. */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoadMoreStatus = LOAD_MORE_FAIL;
        notifyItemChanged(getLoadMoreViewPosition());
    }

    private void bindLoadMore(K holder) {
        TextView view = (TextView) holder.itemView;
        switch (mLoadMoreStatus) {
            case LOAD_MORE_FAIL:
                view.setText("加载失败，点击重试");
                break;
            case LOAD_MORE_END:
                view.setText("没有更多了");
                break;
            default:
                view.setText("正在加载...");
                break;
        }
        if (mLoadMoreStatus == LOAD_MORE_DEFAULT && mLoadMoreListener != null && mLoadMoreEnable) {
            mLoadMoreStatus = LOAD_MORE_LOADING;
            final RequestLoadMoreListener listener = mLoadMoreListener;
            // Asked after this layout pass, since the listener may change the data.
            view.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMoreRequested();
                }
            });
        }
    }

    private void onLoadMoreClick() {
        if (mLoadMoreStatus == LOAD_MORE_FAIL) {
            mLoadMoreStatus = LOAD_MORE_DEFAULT;
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    // ---------------------------------------------------------------- clicks

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        mOnItemChildLongClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public final OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public final OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public final OnItemChildLongClickListener getOnItemChildLongClickListener() {
        return mOnItemChildLongClickListener;
    }

    private void bindItemClicks(final K holder) {
        View view = holder.itemView;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getDataPositionOfRow(holder.getLayoutPosition());
                if (mOnItemClickListener != null && position >= 0) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = getDataPositionOfRow(holder.getLayoutPosition());
                if (mOnItemLongClickListener != null && position >= 0) {
                    return mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position);
                }
                return false;
            }
        });
    }

    // ---------------------------------------------------------------- rows

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /** The view with this id inside the row at this adapter position, if that row is laid out. */
    public View getViewByPosition(int position, int viewId) {
        if (mRecyclerView == null) {
            return null;
        }
        BaseViewHolder holder = (BaseViewHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
        if (holder == null) {
            return null;
        }
        return holder.getView(viewId);
    }

    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        if (recyclerView == null) {
            return null;
        }
        BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
        if (holder == null) {
            return null;
        }
        return holder.getView(viewId);
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            // While the empty view shows, this stub always keeps the header and footer rows. The
            // library drops them unless setHeaderFooterEmpty has turned them on.
            return getHeaderLayoutCount() + 1 + getFooterLayoutCount();
        }
        return getHeaderLayoutCount() + bodyRows(mData.size()) + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        int r = position - headers;
        if (isEmptyShown()) {
            return r == 0 ? EMPTY_VIEW : FOOTER_VIEW;
        }
        int body = bodyRows(mData.size());
        if (r < body) {
            int k = resolveBodyRow(r);
            if (k >= 0) {
                return getDefItemViewType(k);
            }
            return isAdRowBefore(-1 - k, r) ? AD_VIEW : LIVEBC_VIEW;
        }
        r -= body;
        if (r < getFooterLayoutCount()) {
            return FOOTER_VIEW;
        }
        return LOADING_VIEW;
    }

    /** For a slot row r before item k: the ad row comes first, then the live-room row. */
    private boolean isAdRowBefore(int k, int r) {
        int adHere = adSlots(k + 1) - adSlots(k);
        int firstSlotRow = k + getAdViewCount(k);
        return adHere > 0 && r == firstSlotRow;
    }

    /** View type of the item at this data index. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    private boolean isFixedViewType(int type) {
        return type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW;
    }

    private static View detached(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        K holder;
        switch (viewType) {
            case HEADER_VIEW:
                holder = createBaseViewHolder(detached(mHeaderLayout));
                break;
            case FOOTER_VIEW:
                holder = createBaseViewHolder(detached(mFooterLayout));
                break;
            case EMPTY_VIEW:
                holder = createBaseViewHolder(detached(mEmptyView));
                break;
            case LOADING_VIEW: {
                // The load-more row here is a plain TextView with fixed texts. The library
                // inflates it from its LoadMoreView, which setLoadMoreView can replace.
                TextView view = new TextView(mContext);
                view.setGravity(Gravity.CENTER);
                int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
                view.setPadding(pad, pad, pad, pad);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoadMoreClick();
                    }
                });
                holder = createBaseViewHolder(view);
                break;
            }
            case AD_VIEW:
                holder = createBaseViewHolder(getItemView(mAdStyleAdapter.getLayoutId(), parent));
                break;
            case LIVEBC_VIEW:
                holder = createBaseViewHolder(getItemView(mLivebcAdapter.getLayoutId(), parent));
                break;
            default:
                holder = onCreateDefViewHolder(parent, viewType);
                bindItemClicks(holder);
                break;
        }
        holder.setAdapter(this);
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(getItemView(layoutResId, parent));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMore(holder);
                break;
            case AD_VIEW:
                mAdStyleAdapter.convert(holder, position);
                break;
            case LIVEBC_VIEW: {
                int k = -1 - resolveBodyRow(position - getHeaderLayoutCount());
                mLivebcAdapter.convert(holder, livebcSlots(k + 1));
                break;
            }
            default: {
                int index = getDataPositionOfRow(position);
                convert(holder, getItem(index), index);
                break;
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        // Item rows get no appearance animation here. The library runs its load animation on them
        // once openLoadAnimation is on.
        int type = holder.getItemViewType();
        boolean full = isFixedViewType(type)
                || (type == AD_VIEW && mAdStyleAdapter != null && mAdStyleAdapter.isFullSpan())
                || type == LIVEBC_VIEW;
        if (full) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (isFixedViewType(type) || type == LIVEBC_VIEW
                            || (type == AD_VIEW && mAdStyleAdapter.isFullSpan())) {
                        return gridManager.getSpanCount();
                    }
                    return old != null ? old.getSpanSize(position) : 1;
                }
            });
        }
    }
}
