/*
 * Shows one row per media folder: the folder's name, how many media items it holds, and a
 * thumbnail taken from its first item. Rows are indexed by position in an ordered path list, and
 * each path is the key into a map of that folder's LiveData media entries. A full bind sets the
 * click handler, title, count and thumbnail. A bind with a payload string redraws only the count
 * or only the thumbnail. Clicks are forwarded to an AdapterView.OnItemClickListener that is set
 * separately and read at click time.
 */
package com.melnodex.local.ui.local;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.image.ImageLoader2;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.local.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.FolderViewHolder> {

    /**
     * Row order. The entry at a position is the key used to look up that row's media in
     * folderFiles.
     */
    private ArrayList<String> folderPaths;

    /**
     * Folder path to that folder's media. The list size is shown as the count, and the value of
     * element 0 supplies the thumbnail.
     */
    private Map<String, ArrayList<LiveData<LocalMedia>>> folderFiles;
    /**
     * Called with a null parent, the row's layout position at click time, and the clicked view's
     * id as the item id.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private Context context;

    /**
     * Payload for a partial rebind that only rewrites the count text.
     */
    static final String PAYLOAD_NOTIFY_COUNT = "payloads_notify_count";
    /**
     * Payload for a partial rebind that only reloads the thumbnail.
     */
    static final String PAYLOAD_DATA_CHANGED = "payloads_data_changed";

    /**
     * Keeps the caller's list and map references rather than copying them, so later changes by the
     * caller show up on the next bind after a notify call.
     */
    FolderListAdapter(Context context, ArrayList<String> folderPaths, Map<String,
            ArrayList<LiveData<LocalMedia>>> folderFiles) {
        this.context = context;
        this.folderPaths = folderPaths;
        this.folderFiles = folderFiles;
    }

    /**
     * Uses getLayoutPosition at click time, so the reported position follows the row even if it
     * moved after it was bound.
     */
    private void dispatchItemClick(@NonNull FolderViewHolder holder, View view){
        if(itemClickListener != null){
            itemClickListener.onItemClick(null, view, holder.getLayoutPosition(), view.getId());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {

        // With no data the holder is left as it is, so a recycled view keeps its old contents and
        // no click handler is attached here.
        if(folderPaths == null || folderFiles == null){
            return ;
        }
        // Set on every bind because holders are recycled; the lambda captures this holder, so the
        // position is read when the click happens.
        holder.itemView.setOnClickListener(view -> dispatchItemClick(holder, view));

        String folderPath = folderPaths.get(position);
        List<LiveData<LocalMedia>> files = folderFiles.get(folderPath);
        // A path with no map entry returns before the title and count are set, leaving a recycled
        // row's previous text.
        if(files == null){
            return ;
        }
        // Known cache directories get a fixed label instead of the path's last segment. The paths
        // are matched by substring in this order, and the first branch that matches wins.
        if (folderPath.contains("Android/data/com.smile.gifmaker/cache/.video_cache")) {
            holder.titleView.setText("快手");
        }else if(folderPath.contains("Android/data/com.smile.gifmaker/cache/.awesome_cache")){
            holder.titleView.setText("快手");
        } else if(folderPath.contains("Android/data/com.smile.gifmaker/files/.awesome_cache")){
            holder.titleView.setText("快手");
        }
        else if (folderPath.contains("Android/data/com.ss.android.ugc.live/cache/video")) {
            holder.titleView.setText("火山小视频");
        } else if (folderPath.contains("Android/data/com.ss.android.ugc.aweme/cache/cache")) {
            holder.titleView.setText("抖音");
        }else if (folderPath.contains("Android/data/com.ss.android.ugc.aweme/cache/cachev2")) {
            holder.titleView.setText("抖音");
        }
        else if (folderPath.contains("Android/data/cn.xiaochuankeji.tieba/cache/video-cache")) {
            holder.titleView.setText("最右");
        } else if (folderPath.contains("CCDownload")) {
            holder.titleView.setText("糖豆");
        } else if (folderPath.contains("Android/data/com.ss.android.article.video/files/ttvideo_offline")) {
            holder.titleView.setText("西瓜视频");
        } else if (folderPath.contains("Android/data/com.ss.android.article.video/cache/mediattmp")) {
            holder.titleView.setText("西瓜视频");
        } else if (folderPath.contains("Android/data/com.ss.android.article.video/cache/dataloader")) {
            holder.titleView.setText("西瓜视频");
        }
        else {
            // Falls back to the last path segment, e.g. "/storage/emulated/0/DCIM/Camera" gives
            // "Camera". A trailing slash is dropped by split, so "/a/b/" gives "b". A path of "/"
            // splits into an empty array, which gives a blank title.
            String[] split = folderPath.split("/");
            if (split.length <= 0) {
                holder.titleView.setText("");
            } else {
                holder.titleView.setText(split[split.length - 1]);
            }
        }
        // The count is the list size, including any null entries.
        holder.countView.setText(String.valueOf(files.size()));
        // With no first entry there is no thumbnail to load, and a recycled row keeps the image it
        // showed before.
        if(files.size() == 0 || files.get(0) == null){
            return ;
        }
        LiveData<LocalMedia> liveData = files.get(0);
        // A LiveData that has not been given a value returns null here, and then nothing is
        // loaded.
        LocalMedia media = liveData.getValue();
        if (media != null) {
            // 300 * 300 = 90000 is passed to getImageSize. The two values it returns become the
            // override size, and the image is center-cropped.
            int []size = ImageUtils.getImageSize(media.getThumb(), 300 * 300);
            ImageLoader2.loadWithOptions(context, media.getThumb(), holder.thumbView,
                    ImageLoader2.ImageOptions.create().centerCrop().override(size[0], size[1]));
        }
    }

    /**
     * Only the first payload is examined, and it is cast to String, so a non-String payload throws
     * ClassCastException. A payload that matches neither constant leaves the row untouched.
     */
    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payload, the base class forwards to the two-argument full bind.
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        if (StringUtils.equalsTrimmedIgnoreCase((String) payloads.get(0), PAYLOAD_NOTIFY_COUNT)) {
            if(folderPaths == null || folderFiles == null){
                return ;
            }
            String folderPath = folderPaths.get(position);
            List<LiveData<LocalMedia>> files = folderFiles.get(folderPath);
            if(files == null){
                return ;
            }
            // Only the count is rewritten; the title, click handler and thumbnail stay as they
            // are.
            holder.countView.setText(String.valueOf(files.size()));
        }else if (StringUtils.equalsTrimmedIgnoreCase((String) payloads.get(0), PAYLOAD_DATA_CHANGED)) {
            if(folderPaths == null || folderFiles == null){
                return ;
            }
            String folderPath = folderPaths.get(position);
            List<LiveData<LocalMedia>> files = folderFiles.get(folderPath);
            // Same guards as the full bind: a missing map entry, an empty list or a null first
            // entry skip the thumbnail reload.
            if(files == null || files.size() == 0 || files.get(0) == null){
                return ;
            }
            LiveData<LocalMedia> liveData = files.get(0);
            LocalMedia media = liveData.getValue();
            if (media != null) {
                int []size = ImageUtils.getImageSize(media.getThumb(), 300 * 300);
                ImageLoader2.loadWithOptions(context, media.getThumb(), holder.thumbView,
                        ImageLoader2.ImageOptions.create().centerCrop().override(size[0], size[1]));
            }
        }
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.local_item_local_folder, viewGroup, false);
        return new FolderViewHolder(view);
    }

    /**
     * The listener is read on each click, so setting it after rows are bound still applies to
     * them.
     */
    void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getItemCount() {
        // A null path list means zero rows, so neither bind method is ever called.
        return folderPaths == null ? 0 : folderPaths.size();
    }

    /**
     * Looks up the thumbnail, title and count views once per inflated row so binds don't search
     * the hierarchy again.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView titleView;
        TextView countView;

        FolderViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.folder_icon_iv);
            titleView = itemView.findViewById(R.id.folder_tv);
            countView = itemView.findViewById(R.id.base_folder_tv);
        }
    }
}
