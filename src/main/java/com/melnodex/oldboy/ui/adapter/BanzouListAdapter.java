/*
 * Binds accompaniment tracks to item_list_banzou rows: formatted duration, formatted sing count,
 * rounded cover, title, a strip of overlapping hot-singer avatars and a sing button. The button
 * passes the row position to the OnSingClickListener set through setListener.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.bean.HotSingerBean;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.ui.widget.CircleImageView;

import java.util.List;

public class BanzouListAdapter extends BaseQuickAdapter<BanzouBean, BaseViewHolder> {

    /**
     * May be null, and then sing clicks are ignored.
     */
    private OnSingClickListener listener;
    public BanzouListAdapter(@Nullable List<BanzouBean> data) {
        super(R.layout.item_list_banzou, data);
    }
    private void addHotSingers(BaseViewHolder helper, List<HotSingerBean> users) {
        LinearLayout linearLayout = helper.getView(R.id.hot_singer);
        // Rows are recycled, so the strip is cleared before rebuilding. Otherwise avatars from the
        // previous track would pile up.
        linearLayout.removeAllViews();
        for (int i = 0; i < users.size(); i++) {
            HotSingerBean user = users.get(i);
            CircleImageView imageView = new CircleImageView(mContext);
            // The 1 px padding lets the background show as a ring. The first four singers each get
            // their own ring, and the rest share a default one.
            imageView.setPadding(1,1,1,1);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.first_line);
            } else if (i == 1) {
                imageView.setBackgroundResource(R.drawable.second_line);
            } else if (i == 2) {
                imageView.setBackgroundResource(R.drawable.third_line);
            } else if (i == 3) {
                imageView.setBackgroundResource(R.drawable.forth_line);
            } else  {
                imageView.setBackgroundResource(R.drawable.bg_default);
            }
            ImageLoader2.loadRoundedBitmap(App.getContext(), user.getPic(), imageView,R.drawable.default_dance_square_cover );
            // The view is added before its params are read, because addView without params gives
            // it default LinearLayout params.
            linearLayout.addView(imageView);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            lp.width = DensityUtils2.dpToPx(24f);
            lp.height = DensityUtils2.dpToPx(24f);
            if (i != users.size() -1) {
                // Each avatar except the last overlaps the next by 3 dp, so three singers get two
                // negative margins.
                lp.rightMargin = -DensityUtils2.dpToPx(3f);
            }
            imageView.setLayoutParams(lp);
        }
    }

    @Override
    protected void convert(final BaseViewHolder helper, BanzouBean item, final int position) {
        if (item == null) return;
        helper.setText(R.id.item_tracks, DurationFormatter.formatClock(item.getDuration()));
        helper.setText(R.id.item_subtitle, CountFormatter.formatCount(item.getSingCount()));
        ImageLoader2.loadRoundedBitmap(mContext, item.getPic(), (ImageView)helper.getView(R.id.item_big_img),
                R.drawable.bz_default1);
        helper.setText(R.id.item_title, item.getName());

        // A null or empty singer list hides the whole strip with GONE.
        if (item.getHotSinger() != null && item.getHotSinger().size() > 0) {
            helper.setVisible(R.id.ll_hot_singer, true);
            addHotSingers(helper,item.getHotSinger());
        } else {
            helper.setGone(R.id.ll_hot_singer, false);
        }

        // The divider on the last row is made invisible but keeps its space.
        if (position == mData.size() - 1) {
            helper.setVisible(R.id.divide_line,false);
        } else {
            helper.setVisible(R.id.divide_line,true);
        }

        Button sing = helper.getView(R.id.btn_sing);
        // Each bind sets a new listener, which captures the position as of that bind.
        sing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSingClick(position);
                }
            }
        });
    }

    public void setListener(OnSingClickListener listener) {
        this.listener = listener;
    }

    public interface OnSingClickListener {
        void onSingClick(int position);
    }
}
