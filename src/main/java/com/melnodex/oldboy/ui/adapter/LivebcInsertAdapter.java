/*
 * Supplies live-room cells that an ILivebcStyleAdapter host inserts into its list, binding one
 * RoomInfo into a holder the host provides. convert maps the host's position to the room one slot
 * earlier. It collapses the cell and reports false when there are no rooms or the index is out of
 * range; otherwise it fills the cell and reports true. Tapping a bound cell sends an analytics
 * event and opens the audience screen on the whole room list at that room. The layout id, switch,
 * interval and first position go back to the host as given.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.ILivebcStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.ArrayList;

public class LivebcInsertAdapter implements ILivebcStyleAdapter {
    private ArrayList<RoomInfo> rooms;
    private int layoutId;
    private Context context;
    /**
     * Selects both the picture loader and the analytics source reported on tap.
     */
    private boolean showBigImage;

    public LivebcInsertAdapter(boolean isShowBigImage, Context context, ArrayList<RoomInfo> rooms, int layoutId){
        this.layoutId = layoutId;
        this.rooms = rooms;
        this.context = context;
        this.showBigImage = isShowBigImage;
    }

    @Override
    public boolean convert(BaseViewHolder holder, final int position) {
        Logger.log("livebcInsertAdapter===","" + position);
        if(CollectionUtils.isEmpty(rooms)){
            setItemVisible(holder.getView(R.id.item_layout),false);
            return false;
        }

        // Position 1 maps to room 0. With three rooms, positions 1 to 3 are shown, while position
        // 0 or 4 collapses.
        final int roomIndex = position - 1;
        if(roomIndex > rooms.size() - 1 || roomIndex < 0){
            setItemVisible(holder.getView(R.id.item_layout),false);
            return false;
        }
        setItemVisible(holder.getView(R.id.item_layout),true);
        RoomInfo roomInfo = rooms.get(roomIndex);
        ImageLoader2.loadImage(context, roomInfo.streamer.upic, (ImageView) holder.getView(R.id.iv_author_head), R.drawable.icon_author);
        ImageLoader2.loadLocalImage(context, R.drawable.living,(ImageView) holder.getView(R.id.iv_living));
        holder.setText(R.id.tv_author_name, roomInfo.streamer.name);
        holder.setText(R.id.item_title, roomInfo.room_name);
        holder.setText(R.id.item_subtitle, roomInfo.member_cnt+"");
        // Large mode uses the big-image loader with a fallback drawable. Otherwise the room
        // picture goes through the avatar loader.
        if(showBigImage){
            ImageLoader2.loadBigImage(context, roomInfo.room_pic, (ImageView) holder.getView(R.id.item_big_img),R.drawable.bz_default1);
        } else{
            AvatarLoader.displayAvatar(roomInfo.room_pic, (ImageView) holder.getView(R.id.item_big_img));
        }
        holder.getView(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showBigImage){
                    AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_from","bz_list");
                }else {
                    AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_from","video_play_list");
                }
                // Passes the full list plus the index, so the audience screen starts at this room
                // with the other rooms still reachable.
                AudienceActivity.startRoomList(context, rooms, roomIndex,false);
            }
        });
        return true;
    }

    /**
     * A hidden cell becomes GONE and is also shrunk to 0 by 0, so it takes no space in the host's
     * layout. Showing it restores full width and content height. A null view is skipped.
     */
    protected void setItemVisible(View v, boolean isShow){
        if(v == null){
            return ;
        }
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if(isShow){
            v.setVisibility(View.VISIBLE);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else {
            v.setVisibility(View.GONE);
            params.width = 0;
            params.height = 0;
        }
        v.setLayoutParams(params);
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public boolean isShowLivebc() {
        // Reads the switch from AdManager on each call rather than caching it.
        return AdManager.getInstance().isLivebcEnabled();
    }

    @Override
    public int getLivbcInterval() {
        // The interval and first position are fixed numbers handed to the host.
        return 7;
    }

    @Override
    public int getLivebcFirstPosition() {
        return 2;
    }

}
