/*
 * A small popup that does not dim the screen and lists preset gift quantities. Tapping a row
 * passes that row's count to the registered OnCountSelectListener, and onStart positions the
 * window at the offsets given to the constructor.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.GiftCountBean;
import com.melnodex.oldboy.ui.adapter.GiftCountAdapter;

import java.util.ArrayList;

public class GiftCountDialog extends DialogFragment {
    /**
     * Window offsets read only in onStart. Which of them becomes x or y depends on orientation.
     */
    private int posX;
    private int posY;

    private View rootView;
    private RecyclerView recyclerView;

    private GiftCountAdapter adapter;
    private ArrayList<GiftCountBean> giftCounts = new ArrayList<>();

    public interface OnCountSelectListener {
        void onCountSelect(int count);
    }

    public OnCountSelectListener selectListener;

    /**
     * When the system recreates the fragment, it uses the empty constructor, so both offsets fall
     * back to 0.
     */
    public GiftCountDialog(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public GiftCountDialog() {
    }

    public void setOnCountSelectListener(OnCountSelectListener listener) {
        selectListener = listener;
    }

    protected void initView() {
        recyclerView = rootView.findViewById(R.id.rv_data);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity());
        layoutMgr.setOrientation(LinearLayoutManager.VERTICAL);

        // Rows appear largest first, and the tapped position indexes straight into giftCounts.
        giftCounts.add(new GiftCountBean(10000, "万事如意"));
        giftCounts.add(new GiftCountBean(6666, "六六大顺"));
        giftCounts.add(new GiftCountBean(1314, "一生一世"));
        giftCounts.add(new GiftCountBean(520, "我爱你"));
        giftCounts.add(new GiftCountBean(188, "要抱抱"));
        giftCounts.add(new GiftCountBean(66, "一切顺利"));
        giftCounts.add(new GiftCountBean(30, "想你"));
        giftCounts.add(new GiftCountBean(10, "十全十美"));
        giftCounts.add(new GiftCountBean(1, "一心一意"));
        // -1 marks the "other amount" row, so listeners must treat a negative count as a request
        // for a custom quantity.
        giftCounts.add(new GiftCountBean(-1, "其他数量"));

        recyclerView.setLayoutManager(layoutMgr);
        adapter = new GiftCountAdapter(giftCounts);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With no listener set, a tap does nothing, and this dialog never dismisses itself
                // on selection.
                if (selectListener != null) {
                    selectListener.onCountSelect(giftCounts.get(position).count);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gift_count_select_pop, null);
        initView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        int screenOrientation = getActivity().getRequestedOrientation();
        // Only an exact SCREEN_ORIENTATION_LANDSCAPE swaps the offsets; every other value takes
        // the portrait branch. For example, offsets (100, 400) place the window 100 from the left
        // and 400 from the top in portrait, but 400 from the right and 100 from the top in
        // landscape.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // in landscape the offsets are swapped
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            params.x = posY;
            params.y = posX;
        } else {
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = posX;
            params.y = posY;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);
    }
}
