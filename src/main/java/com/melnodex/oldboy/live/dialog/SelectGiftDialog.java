/*
 * Presents a paged grid of gifts parsed from a JSON argument, lets the user pick one and a
 * quantity, and hands the choice to a GiftSelectListener on confirm. initView binds the views and
 * registers for events. initData then parses the list, wires the custom quantity input and builds
 * the four-column PageMenuLayout, whose holders draw the highlight from the shared
 * selectedPosition. The quantity comes from either a GiftCountDialog preset or the custom input
 * field, and both write giftCount and countTv. onStart sizes the window as a right-side panel in
 * landscape or as a 350dp bottom sheet otherwise, and any SvgaGiftEvent closes the dialog.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.common.util.StringHelper;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.SvgaGiftEvent;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.IndicatorView;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.belvofen.PageMenuLayout;
import com.belvofen.holder.BaseHolder;
import com.belvofen.holder.HolderFactory;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class SelectGiftDialog extends BaseFragmentDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Payload string recognised by the payload bindView overload, which then redraws only the
     * selection background.
     */
    private static final String PAYLOAD_CHANGE_SELECT = "playloads_change_select";
    private View customCountLayout;

    /**
     * Receives the chosen gift's id, its index in the filtered list, and the quantity.
     */
    public interface GiftSelectListener {
        void onGiftSelected(int giftId, int giftIndex, int count);
    }

    private TextView countTv;
    /**
     * Quantity to send: it starts at 1 and is overwritten by a preset pick or by the custom input.
     */
    private int giftCount = 1;
    private EditText countInput;
    private IndicatorView indicatorView;
    private PageMenuLayout<GiftInfo> pageMenuLayout;
    private TextView confirmTv;
    /**
     * Index into gifts of the highlighted item; it starts at 0, so the first gift stays selected
     * until the user taps another.
     */
    private int selectedPosition;
    public GiftSelectListener giftSelectListener;
    private List<GiftInfo> gifts = new ArrayList<>();
    private InputMethodManager inputMethodManager;

    /**
     * The gift list travels as a JSON string under "gift_json" and is parsed in initData.
     */
    public static SelectGiftDialog newInstance(String giftJson) {
        SelectGiftDialog dialog = new SelectGiftDialog();
        Bundle bundle = new Bundle();
        bundle.putString("gift_json", giftJson);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initData() {
        // viewHelper may be null, so the loading state is shown and hidden only when it exists.
        if(viewHelper != null){
            viewHelper.showLoading();
        }

        Bundle args = getArguments();
       // With no arguments, gifts keeps its empty initial list; with an empty JSON string the
       // dialog dismisses and skips the rest of setup.
       if(null != args){
           String giftJson = args.getString("gift_json", "");
           if(StringUtils.isEmpty(giftJson)){
               dismiss();
               return ;
           }
           gifts = JsonUtils2.parseList(giftJson, GiftInfo.class);
           // Drop the first gift with id 10021 from the selectable list
           for(int i=0; i<gifts.size(); i++){
               boolean isFollowGift = gifts.get(i).id == 10021;
               if(isFollowGift){
                   // Stopping after the first removal keeps the loop index valid, since remove
                   // shifts every later item down by one.
                   gifts.remove(i);
                   break;
               }
           }
       }
        // Relies on initView having run first, because countInput and customCountLayout are
        // assigned there.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        countInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME done action is handled, and returning false for any other action
                // leaves it to the editor's default. An empty entry shows a toast and keeps the
                // keyboard open instead of parsing.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    String copys = countInput.getText().toString();
                    if (StringHelper.isEmpty(copys)){
                        CustomToast.show("请输入想要送礼物的个数");
                        return true;
                    }
                    countInput.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
                    customCountLayout.setVisibility(View.GONE);
                    // These steps match the tv_yes button in onClick, so both ways of confirming
                    // close the input panel the same way.
                    giftCount = Integer.parseInt(copys);
                    countTv.setText(String.format("%d",giftCount));
                    return true;
                }
                return false;
            }
        });
        initPmLayout();
        if(viewHelper != null){
            viewHelper.hide();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        confirmTv = (TextView) rootView.findViewById(R.id.tv_confirm);
        countTv = (TextView) rootView.findViewById(R.id.tv_count);
        customCountLayout = rootView.findViewById(R.id.rl_custom_count);
        countInput = (EditText) rootView.findViewById(R.id.input_count);
        pageMenuLayout = (PageMenuLayout) rootView.findViewById(R.id.pm_layout);
        indicatorView = (IndicatorView) rootView.findViewById(R.id.indicator);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.tv_yes).setOnClickListener(this);
        countTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        EventBus.registerIfNeeded(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_gift;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return null;
    }

    private void initPmLayout() {
        // Four items per row; the page count used for the indicator is read from PageMenuLayout
        // after the data is set.
        pageMenuLayout.setSpanCount(4);
        pageMenuLayout.setOnPageListener(this);
        pageMenuLayout.setPageDatas(gifts, new HolderFactory() {
            @Override
            public int getLayoutId() {
                return R.layout.item_gift;
            }

            @Override
            public BaseHolder createHolder(View itemView) {
                return new BaseHolder<GiftInfo>(itemView) {
                    private ImageView giftImage;
                    private TextView nameTv;
                    private TextView priceTv;
                    private View bgView;

                    @Override
                    protected void initView(View itemView) {
                        giftImage = (ImageView) itemView.findViewById(R.id.iv_gift);
                        nameTv = (TextView) itemView.findViewById(R.id.tv_gift_name);
                        priceTv = (TextView) itemView.findViewById(R.id.tv_gift_price);
                        bgView = itemView.findViewById(R.id.ll_select_bg);
                    }

                    @Override
                    public void bindView(RecyclerView.ViewHolder holder, GiftInfo data, final int position) {
                        nameTv.setText(data.name);
                        priceTv.setText(data.price+"戏币");
                        ImageLoader2.load(getActivity(), data.thumb, giftImage);
                        // The full bind draws the background from selectedPosition, so a holder
                        // rebound after a page swipe keeps the correct highlight.
                        if (selectedPosition == position){
                            bgView.setBackgroundResource(R.drawable.gift_select_bg);
                        }else {
                            bgView.setBackgroundResource(R.color.transparent);
                        }

                        bgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // While the custom quantity panel is open, a tap on any gift only
                                // closes the panel and hides the keyboard; the selection does not
                                // change.
                                if (customCountLayout.getVisibility() == View.VISIBLE){
                                    countInput.clearFocus();
                                    inputMethodManager.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
                                    customCountLayout.setVisibility(View.GONE);
                                    return;
                                }
                                // Tapping the item that is already selected does nothing.
                                if (position == selectedPosition){
                                    return;
                                }
                                // The old index is saved before selectedPosition is overwritten,
                                // because both indexes and the payload are passed to the next
                                // call.
                                int oldSelectedPosition = selectedPosition;
                                selectedPosition = position;
                                pageMenuLayout.c(oldSelectedPosition,position,PAYLOAD_CHANGE_SELECT);
                            }
                        });
                    }

                    @Override
                    public boolean bindView(RecyclerView.ViewHolder holder, GiftInfo data, int position, List<Object> playload) {
                        boolean aboutChange = false;
                        // Returns true only when the first payload item is PAYLOAD_CHANGE_SELECT,
                        // after redrawing the background; any other payload returns false and
                        // changes nothing here.
                        if (playload != null && playload.size() > 0 && playload.get(0) != null && playload.get(0).equals(PAYLOAD_CHANGE_SELECT)) {
                            if (selectedPosition == position){
                                bgView.setBackgroundResource(R.drawable.gift_select_bg);
                            }else {
                                bgView.setBackgroundResource(R.color.transparent);
                            }
                            aboutChange = true;
                        }
                        return aboutChange;
                    }
                };
            }
        });
        // The indicator is sized to the page count once and starts on page 0; onPageSelected moves
        // it after that.
        indicatorView.setIndicatorCount(pageMenuLayout.getPageCount());
        indicatorView.setCurrentIndicator(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.tv_count:
                final int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The popup's two constructor values are DeviceInfo.WIDTH minus 150dp and the
                // tapped view's screen top minus half its height minus 400dp. For example, with a
                // top of 1800px, a height of 100px and 3px per dp, the second value is 1800 - 50 -
                // 1200 = 550.
                final GiftCountDialog countDialog = new GiftCountDialog(DeviceInfo.WIDTH - (int) DensityUtils2.dpToPx(150),
                        (int)(location[1] - v.getHeight()/2 - DensityUtils2.dpToPx(400)));
                countDialog.show(getFragmentManager(),"GiftCountPopup");
                countDialog.setOnCountSelectListener(new GiftCountDialog.OnCountSelectListener() {
                    @Override
                    public void onCountSelect(int count) {
                        countDialog.dismiss();
                        // A count of -1 opens the custom input panel and shows the keyboard
                        // instead of setting giftCount; any other value becomes the quantity
                        // directly.
                        if (count == -1){
                            customCountLayout.setVisibility(View.VISIBLE);
                            countInput.requestFocus();
                            inputMethodManager.showSoftInput(countInput,0);
                        }else {
                            giftCount = count;
                            countTv.setText(String.format("%d",count));
                        }
                    }
                });
                break;
            case R.id.tv_confirm:
                // Without a listener the dialog just closes. The reported index refers to the
                // filtered list, so a gift at JSON index 5 is reported as 4 when an earlier gift
                // was dropped.
                if (giftSelectListener != null){
                    GiftInfo giftInfo = gifts.get(selectedPosition);
                    giftSelectListener.onGiftSelected(giftInfo.id, selectedPosition, giftCount);
                }
                dismiss();
                break;
            case R.id.tv_yes:
                // Same handling as the IME done action in initData: empty input shows a toast and
                // leaves the panel open.
                String copys = countInput.getText().toString();
                if (StringHelper.isEmpty(copys)){
                    CustomToast.show("请输入想要送礼物的个数");
                    return;
                }
                countInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
                customCountLayout.setVisibility(View.GONE);
                giftCount = Integer.parseInt(copys);
                countTv.setText(String.format("%d",giftCount));
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the page dots in step with the swiped page.
        indicatorView.setCurrentIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Window layout is set in onStart, once the dialog's window exists, and the decor padding
        // is cleared so the panel can reach the screen edges.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Only an explicitly requested SCREEN_ORIENTATION_LANDSCAPE counts; sensor and other
        // landscape modes take the bottom-sheet branch.
        boolean isLandscape = (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (isLandscape){
            window.setWindowAnimations(R.style.RightFade);
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.RIGHT;
        }else {
            window.setWindowAnimations(R.style.BottomIn);
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = (int)DensityUtils2.dpToPx(350);
            attributes.gravity = Gravity.BOTTOM;
        }
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        window.setAttributes(attributes);
    }

    public void setGiftSelectListener(GiftSelectListener giftSelectListener) {
        this.giftSelectListener = giftSelectListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Delivered on the main thread; any SvgaGiftEvent closes the dialog, and other BaseEvent types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent){
        if (baseEvent instanceof SvgaGiftEvent){
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerIfNeeded call in initView at the end of the fragment's life.
        EventBus.cancelEventDelivery(this);
    }
}
