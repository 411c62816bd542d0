/*
 * Binds a horizontal strip of download entries for a RecyclerView. Position 0 is a summary of
 * downloads still in progress, and each later position shows one CommonBean. onBindViewHolder
 * sends position 0 to updateDownloadItem and passes every other position to the base adapter,
 * which calls convert. Both paths read DownloadManager2's task lists at bind time, so the counts
 * shown are only as fresh as the last rebind.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

import com.melnodex.common.util.DownloadFileUtils;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class MineDownAdapter
        extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * Pixel width shared by every row. It stays 0 when DeviceInfo.WIDTH was 0 at construction, and
     * convert then leaves the layout's own width untouched.
     */
    private int itemWidth;

    public MineDownAdapter(@Nullable List<CommonBean> data) {
        super(R.layout.item_mine_down, data);
        if (DeviceInfo.WIDTH != 0) {
            calcItemWidth();
        }
    }

    /**
     * Collapses the summary row to zero width when no task is downloading. Otherwise it sizes the
     * row like the others, shows rl_bg, and writes the number of downloading tasks into dock_tv.
     */
    private void updateDownloadItem(BaseViewHolder helper){
        View content = helper.getView(R.id.content_layout);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) content.getLayoutParams();
        if(CollectionUtils.isEmpty(DownloadManager2.getInstance().getDownloadingTasks())){
            lp.width = 0;
        }else{
            lp.width = itemWidth;
            helper.setVisible(R.id.rl_bg,true);
            helper.setText(R.id.item_title,"正在下载");
            helper.setText(R.id.dock_tv,"" + DownloadManager2.getInstance().getDownloadingTasks().size());
        }
        content.setLayoutParams(lp);
    }

    /**
     * Two fifths of the width left after 15dp on each side and a 10dp gap; the divide by 5
     * truncates before the doubling. At 1080px and density 3 this is 1080 - 90 - 30 = 960, then
     * 960 / 5 = 192, then 192 * 2 = 384.
     */
    private void calcItemWidth(){
        itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(),15) * 2 - UIUtil.dip2px(App.getContext(), 10)) / 5 * 2;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {
        View content = helper.getView(R.id.content_layout);
        if(itemWidth != 0){
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) content.getLayoutParams();
            lp.width = itemWidth;
            content.setLayoutParams(lp);
        }
        if (item != null) {
            // Only beans with episodes show a count, taken from the download tasks filed under
            // mRid; for example three tasks give "3个视频". Every other case clears the text so a
            // reused holder shows no stale count.
            if (item.epCount > 0) {
                List<?> items = DownloadManager2.getInstance().getTasksByPid(item.mRid);
                if (!CollectionUtils.isEmpty(items)) {
                    helper.setText(R.id.item_tracks, items.size() + "个视频");
                }else{
                    helper.setText(R.id.item_tracks, "");
                }
            } else {
                helper.setText(R.id.item_tracks, "");
            }
            ImageView img = helper.getView(R.id.item_img);
            ImageLoader2.loadRoundedBitmap(App.getContext(), item.mImgUrl, img, R.drawable.default_dance_square_cover);
            helper.setText(R.id.item_title, item.mName);
            // The "查看更多" entry shows only more_iv and the title, hiding the image and the track
            // count.
            if("查看更多".equals(item.mName)){
                helper.setVisible(R.id.more_iv,true);
                helper.setVisible(R.id.item_tracks,false);
                helper.setVisible(R.id.item_img,false);
            }else{
                helper.setVisible(R.id.more_iv,false);
                helper.setVisible(R.id.item_tracks,true);
                helper.setVisible(R.id.item_img,true);
            }
            // The summary path shows rl_bg and holders are reused, so each ordinary row hides it
            // again.
            helper.setVisible(R.id.rl_bg,false);
            // mark the item as completed when its file is already downloaded
            if (DownloadFileUtils.isDownloaded(item.mDUrl)) {
                // This writes into the shared bean during binding, so the changed state stays on
                // the item after its row scrolls away.
                item.mDownloadState = DownloadState.COMPELETED;
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Position 0 skips the base adapter entirely, so the bean at index 0 is never passed to
        // convert.
        if (position == 0) {
            updateDownloadItem(holder);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
