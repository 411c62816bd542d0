/*
 * Lists live-room categories as labels, four per row, and returns the one the user picks. initData
 * shows a loading state and starts a GET on the category URL. Its cached result and its remote
 * result both go through parseData. parseData rebuilds two parallel lists behind a leading "无"
 * entry with id 0, marks the label whose id matches the select_cat_id argument, and sets up the
 * labels. Picking a label hands the matching CommonBean to selectListener and closes the dialog.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.widget.LabelsView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomCateDialog extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * Parallel to cateBeans: index i here is the text for cateBeans.get(i), so a label position
     * indexes straight into cateBeans.
     */
    private List<String> labelNames = new ArrayList<>();
    private List<CommonBean> cateBeans = new ArrayList<>();
    private LabelsView labelsView;
    /**
     * Label position to mark as selected; stays 0, the "无" entry, when no category's id matches.
     */
    private int selectedIndex = 0;
    /**
     * Read from the arguments in initView, default 0; parseData compares each loaded category's
     * mRid against it.
     */
    private int selectedCatId;
    public CategorySelectListener selectListener;

    public interface CategorySelectListener {
        void onCategorySelected(CommonBean selectedBean);
    }

    /**
     * The preselected category id goes in the arguments under "select_cat_id".
     */
    public static RoomCateDialog newInstance(int catId) {
        RoomCateDialog dialog = new RoomCateDialog();
        Bundle args = new Bundle();
        args.putInt("select_cat_id", catId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        labelsView = rootView.findViewById(R.id.lv_labels);
        selectedCatId = getArguments().getInt("select_cat_id", 0);
    }

    @Override
    protected void initData() {
        viewHelper.showLoading();
        loadCategories();
    }

    private void loadCategories() {
        // The cached and the remote response both reach parseData, so it can run twice; it clears
        // both lists before refilling them.
        DuoHttpRequestFactory.newJsonRequest()
                .asyncGet(getRequestUrl(), new NetworkListeners.CacheListener<JSONObject>() {
                    @Override
                    public void onCacheResult(final JSONObject retObj) {
                        parseData(retObj);
                    }
                }, true, new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(final JSONObject retObj) {
                        parseData(retObj);
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                    }
                }, false);
    }

    private void parseData(final JSONObject retObj) {
        // Responses come back asynchronously. Once the fragment is off its activity, the label
        // view and getResources() in setupLabels can't be used.
        if (isDetached() || !isAdded()) return;
        labelNames.clear();
        cateBeans.clear();
        // Categories come from the "data" path of the response.
        ArrayList<CommonBean> list = CommonBeanParser.getInstance().parseListWithPath(retObj, "data", "");
        // first entry stands for "no category"
        labelNames.add("无");
        cateBeans.add(new CommonBean(0, "无"));
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                CommonBean bean = list.get(i);
                labelNames.add(bean.mName);
                cateBeans.add(bean);
                if (bean.mRid == selectedCatId) {
                    // Offset by one for the leading entry. Example: categories A (rid 5) and B
                    // (rid 8) with selectedCatId 8 give labels 无, A, B, and i=1 sets selectedIndex
                    // to 2.
                    selectedIndex = i + 1;
                }
            }
        }
        labelsView.setLabels(labelNames);
        labelsView.setSelects(new int[]{selectedIndex});
        viewHelper.hide();
        setupLabels();
    }

    private void setupLabels() {
        // Splits the screen width, less 10dp margins on both sides and three 7dp gaps, into four
        // label widths. Example: 1080 px with a dp2px factor of 3 gives (1080 - 60 - 63) / 4 = 239
        // px.
        labelsView.setLabelWidth((int) ((DeviceInfo.WIDTH - DensityUtils2.dp2px(10.0F) * 2.0F - DensityUtils2.dp2px(7.0F) * 3.0F) / 4.0F));
        labelsView.setLabelBackgroundDrawable(getResources().getDrawable(R.drawable.label_item_bg_dark_radius));
        labelsView.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        labelsView.setOnLabelSelectChangeListener(new LabelsView.LabelSelectListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                // Only a selection is forwarded, not a deselection. Position 0 hands back the "无"
                // bean with id 0.
                if (isSelect && selectListener != null) {
                    selectListener.onCategorySelected(cateBeans.get(position));
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    /**
     * Must be set before the user taps a label; with no listener a tap neither reports nor
     * dismisses.
     */
    public void setSelectListener(CategorySelectListener listener) {
        selectListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_cate;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getLivebcCategory();
    }
}
