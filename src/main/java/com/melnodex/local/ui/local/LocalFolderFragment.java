/*
 * Shows the local media grouped by parent folder as a vertical list, and opens a folder's items in
 * the host LocalDataActivity when a row is tapped. The grouping lives in LocalFolderViewModel as a
 * map from folder path to item list, plus an ordered list of paths. The adapter is built on those
 * same two collections, and onDataAdded fills them in as media arrives. The load callbacks
 * (onFolderChanged, onAllDataLoaded, onLoadFinished, onLoadStopped) toggle the ViewModel's
 * empty-prompt flag, which decides whether the empty prompt appears. The ViewModel's loading flag
 * is raised when the view is created and lowered when it is destroyed.
 */
package com.melnodex.local.ui.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.common.util.DataHolder;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.ui.base.BaseFragment;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.local.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件夹列表Fragment
 */

public class LocalFolderFragment extends BaseFragment {
    private static final String TAG_KEY = "key_tag";
    /**
     * Holds the int id that DataHolder.put returned for the config, not the config itself;
     * onCreate removes the object by this id.
     */
    private static final String CONFIG_IDENTIFY_KEY = "key_config_identify";

    //ui
    private View emptyPromptView;

    //data
    private LocalFolderViewModel viewModel = null;
    /**
     * Built in onCreateView on the ViewModel's path list and folder map, so it stays null until
     * the view exists; the data callbacks check it before notifying.
     */
    private FolderListAdapter adapter;
    /**
     * Set by newInstance outside the arguments and read only in onCreate, where it seeds the
     * ViewModel's empty-prompt flag on first initialization.
     */
    private boolean showEmptyPrompt = false;

    /**
     * 用来判断Tag是否是匹配的
     */
    public static boolean matchesTag(String tag, Bundle bundle) {
        // A null tag or bundle never matches; otherwise the tag must equal the one newInstance
        // stored under TAG_KEY.
        if(tag==null||bundle==null){
            return false;
        }else{
            return tag.equals(bundle.getString(TAG_KEY));
        }
    }

    /**
     * 打开本地文件夹
     * @param path 需要打开的文件夹路径
     */
    private void openFolder(final String path) {
        // A null map means the ViewModel has no collections yet, so the open is retried on the
        // main thread after 100 ms instead of failing. A path with no entry in the map does
        // nothing.
        if (viewModel.getFolderDatas()!=null) {
            ArrayList<LiveData<LocalMedia>> data = viewModel.getFolderDatas().get(path);
            if (data != null) {
                ((LocalDataActivity)activity).openFolder(path, data);
            }
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            // openFolder and openFolderOrRetry hand off to each other, so the attempt repeats
            // every 100 ms until the map exists.
            handler.postDelayed(() -> openFolderOrRetry(path), 100);
        }
    }

    /**
     * Runs from the posted retry and does the same lookup as openFolder; if the map is still null
     * it calls openFolder, which schedules the next attempt.
     */
    private void openFolderOrRetry(final String path) {
        if (viewModel.getFolderDatas()!=null) {
            ArrayList<LiveData<LocalMedia>> data = viewModel.getFolderDatas().get(path);
            if (data != null) {
                ((LocalDataActivity)activity).openFolder(path, data);
            }
        } else {
            openFolder(path);
        }
    }

    private void onFolderItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (viewModel.getFolderPaths()!=null&&viewModel.getFolderDatas()!=null) {
            // The row position indexes the ordered path list, which onDataAdded appends in the
            // same order it inserts rows.
            openFolder(viewModel.getFolderPaths().get(position));
        }
    }

    /**
     * Registered only on the first item of each new folder. Any non-null update redraws every row
     * with a data-changed payload rather than finding the affected folder.
     */
    private void onDataChanged(LocalMedia news) {
        if (news != null) {
          if (adapter!=null) {
              adapter.notifyItemRangeChanged(0, adapter.getItemCount(),"payloads_data_changed");
          }
        }
    }

    public static LocalFolderFragment newInstance(LocalPickConfig config, String tag, boolean showEmptyPrompt) {
        Bundle args = new Bundle();
        args.putString(TAG_KEY, tag);
        // Only the tag and an int id go into the Bundle; the config object is parked in DataHolder
        // under that id.
        args.putInt(CONFIG_IDENTIFY_KEY,DataHolder.put(config));
        LocalFolderFragment fragment = new LocalFolderFragment();
        fragment.setArguments(args);
        fragment.showEmptyPrompt = showEmptyPrompt;
        return fragment;
    }

    /**
     * Reports the ViewModel's loading flag, which onCreateView sets and onDestroyView clears;
     * false before onCreate has created the ViewModel.
     */
    public boolean isLoading() {
        if (viewModel == null) {
            return false;
        }else {
            return viewModel.isLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment and survives configuration changes, so init and
        // the DataHolder removal run only on first creation.
        viewModel = ViewModelProviders.of(this).get(LocalFolderViewModel.class);
        if (!viewModel.isInitialized()) {
            LocalPickConfig config = (LocalPickConfig)DataHolder.remove(getArguments().getInt(CONFIG_IDENTIFY_KEY));
            viewModel.init(config,showEmptyPrompt);
        }
    }

    /**
     * 初始化View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_fragment_local_folder, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list_rv);
        emptyPromptView = view.findViewById(R.id.empty_prompt_rl);
        TextView emptyPromptTextView = view.findViewById(R.id.empty_prompt_tv);
        // Without a config, no view is created and null is returned before the adapter is built.
        if (viewModel.getConfig() == null) {
            return null;
        }
        // Flags 1, 2 and 3 pick the video, picture or combined wording of the empty prompt; any
        // other value keeps the layout's text.
        switch (viewModel.getConfig().getFlags()) {
            case 1 :
                emptyPromptTextView.setText("没有找到本地视频");
                break;
            case 2 :
                emptyPromptTextView.setText("没有找到本地图片");
                break;
            case 3 :
                emptyPromptTextView.setText("没有找到本地图片和视频");
                break;
            default:
                break;
        }
        // The prompt shows only while the flag is set and no folder has been grouped yet.
        if (viewModel.getEmptyPromptFlag()) {
            emptyPromptView.setVisibility(viewModel.getFolderDatas().size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            emptyPromptView.setVisibility(View.GONE);
        }
        // The adapter receives the ViewModel's own collections, so paths and lists added by
        // onDataAdded reach it once it is notified.
        adapter = new FolderListAdapter(activity, viewModel.getFolderPaths(), viewModel.getFolderDatas());
        adapter.setOnItemClickListener((parent, itemView, position, id) -> onFolderItemClick(parent, itemView, position, id));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Skipped by the early null return above, which leaves the flag unchanged.
        viewModel.setLoading(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.setLoading(false);
    }

    /**
     * Only raises the empty-prompt flag; path and itemPos are not used, and the prompt view is not
     * touched here.
     */
    void onFolderChanged(String path, int itemPos) {
        if (viewModel != null) {
            viewModel.setEmptyPromptFlag(true);
        }
        showEmptyPrompt = true;
    }

    void onAllDataLoaded() {
        if (viewModel != null) {
            viewModel.setEmptyPromptFlag(true);
        }
        showEmptyPrompt = true;
        // Shows the prompt at once if loading ended with no folders, and hides it otherwise.
        if (viewModel!=null && viewModel.getFolderDatas() != null && emptyPromptView != null) {
            emptyPromptView.setVisibility(viewModel.getFolderDatas().size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 将新增的数据按所在文件夹归类
     */
    void onDataAdded(List<LiveData<LocalMedia>> items, int itemPos, int viewHeight) {
        // Does nothing until the collections and the adapter exist, so items arriving before
        // onCreateView are not grouped.
        if (viewModel!=null&&viewModel.getFolderDatas() != null&&viewModel.getFolderPaths() != null) {
            if (adapter != null && items != null) {
                int addCount  = 0;
                boolean notifyAll = false;
                for (LiveData<LocalMedia> item : items) {
                    LocalMedia data = item.getValue();
                    if (data == null) {
                        continue;
                    }
                    String itemPath = data.getPath();
                    if (StringUtils.isEmpty(itemPath)) {
                        continue;
                    }
                    // Items without a path or without any slash are skipped. The folder key keeps
                    // the trailing slash: /sdcard/DCIM/a.jpg groups under /sdcard/DCIM/.
                    int lastSlashIndex = itemPath.lastIndexOf("/");
                    if (lastSlashIndex < 0) {
                        continue;
                    }
                    itemPath = itemPath.substring(0, lastSlashIndex + 1);
                    ArrayList<LiveData<LocalMedia>> list = viewModel.getFolderDatas().get(itemPath);
                    // The first item for a path creates its list, appends the path after the
                    // existing ones and counts as a new row. Later items only grow an existing
                    // list and request a full redraw of the counts.
                    if (list == null) {
                        list = new ArrayList<>();
                        list.add(item);
                        item.observe(this, news -> onDataChanged(news));
                        viewModel.getFolderDatas().put(itemPath, list);
                        viewModel.getFolderPaths().add(itemPath);
                        ++addCount;
                    } else {
                        list.add(item);
                        notifyAll = true;
                    }
                }
                if (addCount > 0) {
                    // The start is taken after the paths were appended. With 5 folders before and
                    // 2 new ones, the inserted range starts at 7 - 2 = 5 and covers 2 rows.
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - addCount, addCount);
                }
                if (notifyAll) {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "payloads_notify_count");
                }
            }
        }
    }

    /**
     * Clears the flag and hides the prompt; onLoadStopped does the same and ignores currentPos.
     */
    void onLoadFinished() {
        if (viewModel != null) {
            viewModel.setEmptyPromptFlag(false);
        }
        showEmptyPrompt = false;
        if (emptyPromptView != null) {
            emptyPromptView.setVisibility(View.GONE);
        }
    }

    void onLoadStopped(int currentPos) {
        if (viewModel != null) {
            viewModel.setEmptyPromptFlag(false);
        }
        showEmptyPrompt = false;
        if (emptyPromptView != null) {
            emptyPromptView.setVisibility(View.GONE);
        }
    }
}
