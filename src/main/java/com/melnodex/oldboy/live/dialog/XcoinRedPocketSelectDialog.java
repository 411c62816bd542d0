/*
 * Picks one value for a red pocket setting from a fixed list chosen by type. The type and starting
 * position come from arguments set in newInstance and decide the title, the options, the list
 * height and which row is highlighted. Tapping a row passes its position and numeric value to
 * SelectCallback and closes the dialog. No request is made: getRequestUrl returns null, initData
 * is empty, and all setup happens in initView.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.GiftCountBean;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.RedSelectAdapter;

import java.util.ArrayList;

public class XcoinRedPocketSelectDialog extends BaseFragmentDialog{
	/**
	 * Type codes stored in the arguments; any other value leaves the option list empty and the
	 * title as the layout sets it.
	 */
	public static final int SELECT_EACH_RED_XCOIN = 10001;
	public static final int SELECT_WIN_USER_COUNT = 10002;
	public static final int SELECT_JOIN_TYPE = 10003;
	public static final int SELECT_COUNT_DOWN = 10004;

	private RecyclerView recyclerView;
	private TextView titleText;
	private ArrayList<GiftCountBean> options = new ArrayList<>();
	private RedSelectAdapter selectAdapter;
	/**
	 * Can be set directly or through setSelectCallback; while it is null, taps do nothing and the
	 * dialog stays open.
	 */
	public SelectCallback selectCallback;
	private int selectType = SELECT_EACH_RED_XCOIN;
	/**
	 * Index into options that the adapter highlights and the list scrolls to; it is not checked
	 * against the list size.
	 */
	private int selectedPos;

	public static XcoinRedPocketSelectDialog newInstance(int selectType, int selectPos){
		XcoinRedPocketSelectDialog xcoinRedPocketSelectDialog = new XcoinRedPocketSelectDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("type", selectType);
		bundle.putInt("select_pos", selectPos);
		xcoinRedPocketSelectDialog.setArguments(bundle);
		return xcoinRedPocketSelectDialog;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initView();
	}

	public void setSelectCallback(SelectCallback selectCallback){
		this.selectCallback = selectCallback;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.red_pocket_select_pop;
	}

	@Override
	protected RequestUrl getRequestUrl() {
		return null;
	}

	@Override
	protected void initData() {

	}

	protected void initView(){
		Bundle bundle = getArguments();
		// getArguments is used without a null check, so the dialog expects to be created through
		// newInstance.
		selectType = bundle.getInt("type", SELECT_EACH_RED_XCOIN);
		selectedPos = bundle.getInt("select_pos", 0);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_data);
		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		titleText.getPaint().setFakeBoldText(true);
		rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		if(selectType == SELECT_EACH_RED_XCOIN){
			// Builds 40 amounts from 5 to 200 in steps of 5, so position 3 holds 20 戏币.
			for(int i = 1; i <= 40; i++){
				int xcoin = i * 5;
				options.add(new GiftCountBean(xcoin, String.format("%d 戏币", xcoin)));
			}
			titleText.setText("单个红包金额");
		}else if(selectType == SELECT_WIN_USER_COUNT){
			titleText.setText("中奖人数");
			// Builds 19 counts from 2 to 20, so position 0 means 2 people.
			for(int i = 2; i <= 20; i++){
				options.add(new GiftCountBean(i, String.format("%d 人", i)));
			}
		}else if(selectType == SELECT_JOIN_TYPE){
			// Height is fixed at 150dp for the two join options, with values 1 and 2 in the order
			// listed.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
			params.height = (int) DensityUtils2.dp2px(150);
			recyclerView.setLayoutParams(params);
			titleText.setText("参与方式");
			options.add(new GiftCountBean(1, "关注主播"));
			options.add(new GiftCountBean(2, "口令红包"));
		}else if(selectType == SELECT_COUNT_DOWN){
			titleText.setText("倒计时");
			// Height is fixed at 250dp for the five countdown choices, whose values are minutes.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
			params.height = (int) DensityUtils2.dp2px(250);
			recyclerView.setLayoutParams(params);
			options.add(new GiftCountBean(1, "1 分钟"));
			options.add(new GiftCountBean(3, "3 分钟"));
			options.add(new GiftCountBean(5, "5 分钟"));
			options.add(new GiftCountBean(10, "10 分钟"));
			options.add(new GiftCountBean(15, "15 分钟"));
		}
		recyclerView.setLayoutManager(linearLayoutManager);
		selectAdapter = new RedSelectAdapter(options, selectedPos);
		recyclerView.scrollToPosition(selectedPos);
		recyclerView.setAdapter(selectAdapter);
		selectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				GiftCountBean giftCount = options.get(position);
				SelectCallback callback = selectCallback;
				if(callback != null){
					// The count is passed as the xcoin argument for every type, so it may also
					// carry a head count, a join-type code or minutes.
					callback.onSelect(position, giftCount.count);
					dismiss();
				}
			}
		});
	}

	public interface SelectCallback{
		void onSelect(int position, int xcoin);
	}
}
