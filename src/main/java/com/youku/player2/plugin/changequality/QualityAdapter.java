/*
 * A RecyclerView adapter that lists quality items by display name and reports taps to one listener
 * with the tapped row's position. setData only stores the list reference, so the caller must
 * notify the adapter after changing it. Each row's view carries its position as a tag:
 * onBindViewHolder sets it, and the shared onClick reads it back.
 */
package com.youku.player2.plugin.changequality;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.oneplayer.core.R;
import com.youku.player2.data.QualityItem;

import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.MyViewHolder> implements View.OnClickListener {
	private Context mContext = null;
	private LayoutInflater inflater;
	private List<QualityItem> mList = null;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public QualityAdapter(Context context) {
        mContext = context;
        inflater= LayoutInflater.from(mContext);
    }


    /**
     * Returns null until setData has supplied a list; with a list, an out-of-range position makes
     * List.get throw.
     */
    public QualityItem getItem(int position) {
        if (mList != null) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// The tag is the Integer position stored at bind time, unboxed here.
			mOnItemClickListener.onItemClick(v, (int)v.getTag());
		}
	}

	public void setData(List<QualityItem> data) {
        mList = data;
    }

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		mOnItemClickListener = listener;
	}


	@Override
	public void onBindViewHolder(MyViewHolder viewHolder, int position) {
		if (mList != null) {
			QualityItem item = mList.get(position);
			viewHolder.item_txt.setText(item.getDisplayName());
			// The position is stored on the row view so the adapter-wide onClick can tell which
			// row was tapped.
			viewHolder.itemView.setTag(position);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every row shares the adapter itself as its click listener rather than getting a listener
		// of its own.
		MyViewHolder holder = new MyViewHolder(this, inflater.inflate(R.layout.full_func_language_quality_item, parent, false));
		//注册点击监听
		holder.itemView.setOnClickListener(this);
		return holder;
	}

	/**
	 * 清晰度列表项点击监听.
	 */
	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	static class MyViewHolder extends RecyclerView.ViewHolder {
		final QualityAdapter adapter;

		public MyViewHolder(QualityAdapter adapter, View view) {
			super(view);
			this.adapter = adapter;
			item_txt = (TextView) view.findViewById(R.id.title);
		}

		TextView item_txt = null;
	}
}
