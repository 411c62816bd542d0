/*
 * Builds a tabbed page of Youku short-video channels. initData requests the channel list, and its
 * success callback passes the response to parseChannels. parseChannels sets the page state and
 * rebuilds one YkShortFeedFrg and one title per channel before wiring the indicator and pager. The
 * error and finish callbacks call showLoadFailed. channelBean is kept so that onPageSelected can
 * report the chosen channel to YoukuTracker by page position, and the first channel is reported
 * right after setup.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.oldboy.data.bean.YkCannelBean;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.thirdparty.youku.YoukuTracker;
import com.melnodex.oldboy.ui.base.BaseTabFragment;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class YkShortChannelFrg extends BaseTabFragment {
    private YkCannelBean channelBean;

    @Override
    protected int getOffscreenPageLimit() {
        // More than 5 pages gives a limit of 4; 3 to 5 pages keep every page alive (4 pages give
        // 3); 2 or fewer give 1.
        if (getFragments().size() > 5) {
            return 4;
        } else if (getFragments().size() > 2) {
            return getFragments().size() - 1;
        } else {
            return 1;
        }
    }

    @Override
    public void onPageSelected(int position) {

        if (channelBean != null && channelBean.getResult() != null) {
            // The position indexes the parsed channel list, which lines up with the pager because
            // parseChannels adds fragments in the same order.
            YkCannelBean.ResultBean bean = channelBean.getResult().get(position);
            YoukuTracker.reportChannel(bean.getChannel_key()+"",bean.getTrack_info());

        }
    }

    @Override
    protected void initData() {
        DuoHttpRequestFactory.getInstance().asyncGet(NetworkApi.channelList(),
                new ChannelSuccessCallback(this),true,new ChannelErrorCallback(this),new ChannelFinishCallback(this));
    }

    // The request callbacks (ChannelFinishCallback, ChannelErrorCallback) show the failed state here.
    void showLoadFailed() {
        setState(STATE_FAILED);
    }

    void parseChannels(String str)
    {
        // A response arriving after the fragment is detached is dropped.
        if (isDetached()){
            return;
        }
        try {
            channelBean = JSON.parseObject(str,YkCannelBean.class);
            if (channelBean != null){
                List<YkCannelBean.ResultBean> channels = channelBean.getResult();
                if (!ListUtils.isEmpty(channels)) {
                    // With a single channel, the indicator and its divider are hidden because the
                    // tab row would hold only one entry.
                    if(channels.size()<=1){
                        getMagicIndicator().setVisibility(View.GONE);
                        getBottomDivider().setVisibility(View.GONE);
                    }else{
                        getMagicIndicator().setVisibility(View.VISIBLE);
                        getBottomDivider().setVisibility(View.VISIBLE);
                    }
                    setState(STATE_SUCCESS);

                    // Clearing before refilling makes a repeated parse replace the tabs instead of
                    // appending to them.
                    getFragments().clear();
                    getTitles().clear();
                    for (YkCannelBean.ResultBean item:channels){
                        // The numeric channel key is turned into a String with +"" to serve as the
                        // feed fragment's argument.
                        getFragments().add(YkShortFeedFrg.newInstance(item.getChannel_key()+"",item.getChannel_name()));
                        getTitles().add(item.getChannel_name());
                    }

                    setupIndicatorAndPager();
                    YkCannelBean.ResultBean firstItem = channels.get(0);
                    YoukuTracker.reportChannel(firstItem.getChannel_key()+"",firstItem.getTrack_info());
                } else {
                    // STATE_EMPTY is used for a parsed but empty channel list; STATE_FAILED is used
                    // for a null parse result or any exception.
                    setState(STATE_EMPTY);
                }
            } else {
                setState(STATE_FAILED);
            }
        }catch (Exception e){
            // Any exception during parsing or tab setup leaves the page in the failed state.
            setState(STATE_FAILED);
        }
    }

    @Override
    protected void onNavigatorCreated(CommonNavigator navigator) {
        if (navigator != null) {
            // With adjust mode off, tabs are not stretched to share the width, so the tab row can
            // scroll.
            navigator.setAdjustMode(false);
            navigator.setAdapter(new TabIndicatorAdapter2(getViewPager(), getTitles()));
        }
    }

}
