/*
 * Shows a two-column grid of goods fetched from a remote router endpoint, and when one is tapped
 * it requests a promotion link for it and opens that link. createContentView builds the grid and
 * the page-state holder, wires the click handler and only then calls initData, so adapter and
 * pageState are assigned before a result can arrive. The list load and the link request are both
 * posted with syncJsonPost from newly started threads. The list result is moved to the UI thread
 * before it reaches the adapter, and the loading view is hidden only after a non-empty list
 * arrives.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.api.PddRequestBuilder;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.DDKGoodsBean;
import com.melnodex.oldboy.data.bean.DDKPUrlBean;
import com.melnodex.oldboy.data.parser.GoodsListParser;
import com.melnodex.oldboy.data.parser.PromotionUrlParser;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.GoodsAdapter;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.base.LoadViewHolder;
import com.melnodex.oldboy.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class GoodsFrg extends BaseTitleFrg {

    private RecyclerView recyclerView;
    /**
     * Wraps the loading, failed and hidden states of the root view; it is created showing loading
     * and is switched by initData's callbacks.
     */
    LoadViewHolder pageState;
    /**
     * Initial backing list for the adapter; on success, setNewData in initData replaces the
     * adapter's data with the fetched list.
     */
    private List<DDKGoodsBean.GoodsBasicDetailResponseBean.GoodsListBean> goodsList = new ArrayList<>();
    private GoodsAdapter adapter;

    @Override
    protected String getTitle() {
        // Title text supplied to BaseTitleFrg; it reads as goods list.
        return "商品列表";
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View root = getInflater().inflate(R.layout.fragment_goods, container, false);
        recyclerView = root.findViewById(R.id.goods_list);
        pageState = new LoadViewHolder(root);
        // Loading is shown before any request starts, and only a successful, non-empty load hides
        // it again.
        pageState.showLoading();
        // Two spans per row, scrolling vertically; despite the variable name, the manager is a
        // grid.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 2);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GoodsAdapter(goodsList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter can return null for a position it no longer holds, and in that case
                // the tap is ignored.
                final DDKGoodsBean.GoodsBasicDetailResponseBean.GoodsListBean goods = (DDKGoodsBean.GoodsBasicDetailResponseBean.GoodsListBean) adapter.getItem(position);
                if (goods == null) {
                    return;
                }
                AnalyticsManager.Ins_Analytics.sendEvent("event_goods_page", "click_goods");
                // Each tap starts its own thread for the promotion-link request, which is built
                // from the tapped goods.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DuoHttpRequestFactory.newStringRequest().syncJsonPost(NetworkApi.getPinduoduoRouterRequest(), PddRequestBuilder.getInstance().buildPromotionUrlParams(goods), new RemoteListener<String>() {
                            @Override
                            public void onRemoteStart() {

                            }

                            @Override
                            public void onRemoteResult(String result2) {
                                Logger.log("result2 !!!===", result2);
                                DDKPUrlBean pUrlBean = PromotionUrlParser.getInstance().parsePUrl(result2);
                                // If any level of the parsed response is missing, the generic
                                // retry-later toast is shown and the method returns, so no link is
                                // opened.
                                if (pUrlBean == null || pUrlBean.getGoods_promotion_url_generate_response() == null) {
                                    CustomToast.showShort("出现了一点小问题，请稍后再试");
                                    return;
                                }
                                List<DDKPUrlBean.GoodsPromotionUrlGenerateResponseBean.GoodsPromotionUrlListBean> sz = pUrlBean.getGoods_promotion_url_generate_response().getGoods_promotion_url_list();
                                // A null or empty link list is handled the same way as a malformed
                                // response.
                                if(sz == null || sz.size() <= 0){
                                    CustomToast.showShort("出现了一点小问题，请稍后再试");
                                    return;
                                }
                                // Only the first entry of the link list is used, and both its
                                // schema URL and its mobile web URL are read before any launch is
                                // tried.
                                DDKPUrlBean pUrlBean2 = PromotionUrlParser.getInstance().parsePUrl(result2);
                                String schema_url = pUrlBean2.getGoods_promotion_url_generate_response().getGoods_promotion_url_list().get(0).getSchema_url();
                                String mobile_url = pUrlBean2.getGoods_promotion_url_generate_response().getGoods_promotion_url_list().get(0).getMobile_url();
                                // Prefer the app deep link, fall back to the mobile web page
                                try {
                                    // startActivity throws ActivityNotFoundException when no
                                    // installed app handles the schema URL; that exception lands
                                    // in the catch, which opens the mobile URL as an ordinary web
                                    // link.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema_url));
                                    startActivity(intent);
                                    // The skip event is sent only after startActivity returns, so
                                    // its label records which of the two routes actually opened.
                                    AnalyticsManager.Ins_Analytics.sendEvent("ddk_goods_skip", "pdd");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mobile_url));
                                    startActivity(intent);
                                    AnalyticsManager.Ins_Analytics.sendEvent("ddk_goods_skip", "browser");
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HttpError error) {
                                // A network error shows the same toast as a bad response, and the
                                // request is not retried.
                                CustomToast.showShort("出现了一点小问题，请稍后再试");
                            }
                        });
                    }
                }).start();
            }
        });
        // Called only after adapter and pageState have been assigned.
        initData();
        AnalyticsManager.Ins_Analytics.sendEvent("event_goods_page", "show_page");
        return root;
    }

    /**
     * Fetches the goods list with a synchronous post made from a new thread. If the response fails
     * to parse or carries no goods, the method returns without touching the UI. A non-empty list
     * replaces the adapter data and hides the page state, while an HTTP error switches the page
     * state to failed. Both UI changes go through runOnUiThread on getAct().
     */
    public void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DuoHttpRequestFactory.newStringRequest().syncJsonPost(NetworkApi.getPinduoduoRouterRequest(), PddRequestBuilder.getInstance().buildGoodsListParams(), new RemoteListener<String>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(String result2) {
                        Logger.log("result !!!===", result2);

                        DDKGoodsBean listBean = GoodsListParser.getInstance().parse(result2);
                        if (listBean == null || listBean.getGoods_basic_detail_response() == null) return;
                        List<DDKGoodsBean.GoodsBasicDetailResponseBean.GoodsListBean> sz = listBean.getGoods_basic_detail_response().getGoods_list();
                        if (sz == null || sz.size() <= 0) return;
                        getAct().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The null checks cover calls to this public method made before
                                // createContentView has built the views.
                                if (adapter != null) adapter.setNewData(sz);
                                if (pageState != null) pageState.hide();
                            }
                        });
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        getAct().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // showFailed receives null, so this class supplies no retry
                                // action, and reloading needs another call to initData.
                                if (pageState != null) pageState.showFailed(null);
                            }
                        });
                    }
                });
            }
        }).start();
    }

}
