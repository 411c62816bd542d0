/*
 * Feeds a RecyclerView of lottery winners that seems to scroll without end. The adapter reports
 * Integer.MAX_VALUE items, and each bound position is folded back into the winners list by modulo.
 * Each row shows the winner's suid, name, and a fixed prefix followed by the prize run through
 * WheelGameAward.parse.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.lottery.WheelGameAward;
import com.melnodex.oldboy.live.roomutil.commondef.WinLotteryBean;

import java.util.List;

public class AutoWinnerAdapter extends RecyclerView.Adapter<AutoWinnerAdapter.AutoWinnerViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied. While it is empty, binding returns early, so rows keep
     * whatever they showed before.
     */
    private final List<WinLotteryBean>        winners;

    public AutoWinnerAdapter(Context context, List<WinLotteryBean> winners) {
        this.context = context;
        this.winners = winners;
    }

    @Override
    public void onBindViewHolder(AutoWinnerViewHolder autoWinnerViewHolder, int position) {
        if (winners.size() == 0) {
            return;
        }
        // The item count is unbounded, so positions wrap around the list
        WinLotteryBean winLotteryBean = winners.get(position % winners.size());
        // Appending "" makes setText receive a string; if getSuid returns an int, setText(int)
        // would treat the value as a string resource id.
        autoWinnerViewHolder.suidText.setText(winLotteryBean.getSuid() + "");
        autoWinnerViewHolder.nameText.setText(winLotteryBean.getName());
        autoWinnerViewHolder.giftText.setText("抽中" + WheelGameAward.parse(winLotteryBean.getPrize()));
    }

    @Override
    public AutoWinnerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.auto_winer_list_item, viewGroup, false);
        return new AutoWinnerViewHolder(view);
    }

    /**
     * Hides a view with GONE and zero width and height, or shows it as VISIBLE at match-parent
     * width and wrap-content height. The changed params are reapplied with setLayoutParams. A null
     * view is ignored, but the view must already have layout params.
     */
    protected void setViewShown(View view, boolean shown) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (shown) {
                view.setVisibility(View.VISIBLE);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                view.setVisibility(View.GONE);
                params.width = 0;
                params.height = 0;
            }
            view.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        // With three winners, position 7 shows winners.get(7 % 3), which is winners.get(1).
        return Integer.MAX_VALUE;
    }

    class AutoWinnerViewHolder extends RecyclerView.ViewHolder {

        TextView suidText;
        TextView giftText;
        TextView nameText;
        View     totalLayout;

        public AutoWinnerViewHolder(View itemView) {
            super(itemView);
            giftText = itemView.findViewById(R.id.tv_gift);
            suidText = itemView.findViewById(R.id.tv_suid);
            nameText = itemView.findViewById(R.id.tv_name);
            totalLayout = itemView.findViewById(R.id.ll_total);
        }
    }
}
