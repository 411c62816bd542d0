/*
 * Shows media in a three-column grid, either for browsing (PAGE_TYPE_LIST) or for picking items
 * into the ViewModel's selection (PAGE_TYPE_SELECT). Two check boxes narrow the grid to videos or
 * to pictures. LocalListViewModel holds the config, the displayed items, the selection, the
 * display mode, an optional folder filter and the loading and hasMore flags; onCreate fills it
 * once from objects that newInstance parked in DataHolder. New media reaches the grid through
 * onDataAdded, while the other load callbacks toggle hasMore and the empty prompt. While the view
 * exists the fragment is registered on the event bus, and each LocalItemWrapper it receives
 * updates the confirm button and the matching row.
 */
package com.melnodex.local.ui.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.common.util.DataHolder;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.ui.base.BaseFragment;
import com.melnodex.common.ui.view.GridItemDecoration;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.local.R;
import com.melnodex.local.event.EventBusHelper;
import com.melnodex.local.event.LocalItemBase;
import com.melnodex.local.event.LocalItemWrapper;
import com.melnodex.local.ui.detail.LocalDataDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 本地列表Fragment
 */

public class LocalListFragment extends BaseFragment {
    private static final int SPAN_COUNT = 3;

    private static final String FOLDER_PATH_KEY = "key_folder_path";
    /**
     * Holds the initial display mode passed to newInstance, read back in onCreate.
     */
    private static final String DISPLAY_MODE_KEY = "key_just_look_at_one_data";
    private static final String TAG_KEY = "key_tag";
    private static final String CONFIG_IDENTIFY_KEY = "key_config_identify";
    /**
     * These two keys hold int ids from DataHolder.put rather than the lists themselves; onCreate
     * removes the objects by these ids.
     */
    private static final String DATAS_IDENTIFY_KEY = "key_datas_identify";
    private static final String SELECT_DATAS_IDENTIFY_KEY = "key_select_datas_identify";

    //ui
    private RecyclerView recyclerView;
    private View emptyPromptView;
    private TextView emptyPromptText;
    private RelativeLayout bottomLayout;
    private AppCompatCheckBox videoOnlyCheckBox;
    private AppCompatCheckBox picOnlyCheckBox;
    private TextView confirmButton;
    //data
    private LocalListViewModel viewModel;
    private MediaAdapter adapter;
    /**
     * Set by newInstance outside the arguments and read only in onCreate, where it is handed to
     * the ViewModel on first initialization.
     */
    private boolean showEmptyPrompt;

    /**
     * 更新确定按扭状态和显示数目
     */
    private void updateConfirmButton() {
        // The label counts the selection against the limit: 2 selected with a maximum of 9 gives
        // 完成(2/9). A maximum of zero or less shows no count, and an empty selection disables the
        // button.
        if (viewModel.getItems().size() == 0) {
            confirmButton.setEnabled(false);
            confirmButton.setText("完成");
        } else {
            confirmButton.setEnabled(true);
            if (viewModel.getConfig().getMaxCount() > 0) {
                confirmButton.setText(String.format(Locale.getDefault(), "完成(%d/%d)", viewModel.getItems().size(), viewModel.getConfig().getMaxCount()));
            } else {
                confirmButton.setText("完成");
            }
        }
    }

    /**
     * 通知当前有数据改变
     * @param media 发生改变的数据
     */
    private void notifyDataItemChanged(LocalMedia media) {
        // Only select mode shows check marks, so browse mode ignores the change.
        if (viewModel.getConfig().getMode() == LocalPickConfig.PAGE_TYPE_SELECT) {
            List<LiveData<LocalMedia>> viewModelData;
            // The list must be the one the adapter currently shows: the video subset for MODE_VIDEO,
            // the picture subset for MODE_PIC, otherwise the whole folder. Any other list would give
            // positions that point at the wrong rows.
            if (getSelectMode() == MediaAdapter.MODE_VIDEO && adapter.getVideoItems() != null) {
                viewModelData = adapter.getVideoItems();
            } else if (getSelectMode() == MediaAdapter.MODE_PIC && adapter.getPicItems() != null) {
                viewModelData = adapter.getPicItems();
            } else {
                viewModelData = viewModel.getFolderLiveDatas();
            }
            if (viewModelData == null) {
                return;
            }
            int itemsSize = viewModelData.size();
            LiveData<LocalMedia> liveData;
            for (int i = 0; i < itemsSize; ++i) {
                liveData = viewModelData.get(i);
                //判断两个data是否是相同的data
                if (liveData.getValue() == media) {
                    // Values are compared by reference, so only the same LocalMedia object
                    // matches. The first match is redrawn with a check payload and the scan stops.
                    adapter.notifyItemChanged(i, "payloads_notify_check");
                    break;
                }
            }
        }
    }

    /**
     * 初始化Views
     */
    private void initView() {
        // With no config, the adapter is never created and no listeners are attached.
        if (viewModel.getConfig() == null) {
            return;
        }
        confirmButton.setBackgroundColor(viewModel.getConfig().getColor());
        bottomLayout.setVisibility(View.GONE);
        // Browse mode builds a non-selecting adapter and hides the confirm button. Select mode
        // builds a selecting one and labels the button from the current selection.
        switch (viewModel.getConfig().getMode()) {
            case LocalPickConfig.PAGE_TYPE_LIST: {
                adapter = new MediaAdapter(activity, this, false, viewModel.getItems(),
                        viewModel.getConfig().getMaxCount(), viewModel.getConfig().getFlags());
                confirmButton.setVisibility(View.GONE);
                break;
            }
            case LocalPickConfig.PAGE_TYPE_SELECT: {
                adapter = new MediaAdapter(activity, this, true, viewModel.getItems(),
                        viewModel.getConfig().getMaxCount(), viewModel.getConfig().getFlags());
                updateConfirmButton();
                // With a limit of one, a tap selects and confirms at once (see ItemClickHandler),
                // so the bar and the button are hidden.
                if(viewModel.getConfig().getMaxCount()==1){
                    bottomLayout.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                }else {
                    confirmButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                break;
        }
        // This switch runs after the mode switch. Flag 3 shows both filter boxes and makes the
        // bottom bar visible again, even when a limit of one hid it. Flags 1 and 2 (videos only or
        // pictures only, per the prompt text) hide both boxes.
        switch (viewModel.getConfig().getFlags()) {
            case 1: {
                emptyPromptText.setText("没有找到本地视频");
                videoOnlyCheckBox.setVisibility(View.GONE);
                picOnlyCheckBox.setVisibility(View.GONE);
                break;
            }
            case 2: {
                emptyPromptText.setText("没有找到本地图片");
                videoOnlyCheckBox.setVisibility(View.GONE);
                picOnlyCheckBox.setVisibility(View.GONE);
                break;
            }
            case 3: {
                emptyPromptText.setText("没有找到本地图片和视频");
                videoOnlyCheckBox.setVisibility(View.VISIBLE);
                picOnlyCheckBox.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
        // The prompt appears only while hasMore is set and the list is still empty; otherwise it
        // stays hidden until onAllDataLoaded checks again.
        if (viewModel.isHasMore()) {
            emptyPromptView.setVisibility(viewModel.getFolderLiveDatas().size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            emptyPromptView.setVisibility(View.GONE);
        }

        // This restores the filter from the ViewModel after recreation: MODE_VIDEO checks the video
        // box, MODE_PIC the picture box.
        videoOnlyCheckBox.setChecked(viewModel.getDisplayMode()== MediaAdapter.MODE_VIDEO);
        picOnlyCheckBox.setChecked(viewModel.getDisplayMode()== MediaAdapter.MODE_PIC);
        adapter.setDisplayMode(viewModel.getDisplayMode());
        adapter.setData(viewModel.getFolderLiveDatas());
        adapter.setOnItemClickListener(new ItemClickHandler());
        adapter.setSelectionListener(new SelectionChangeListener());
        GridLayoutManager layoutManager = new GridLayoutManager(activity, SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dpToPx(1.0F), DensityUtils.dpToPx(1.0F)));
        recyclerView.setAdapter(adapter);
        // The listeners are attached after the boxes were restored above, so restoring them does
        // not run the mode handlers.
        videoOnlyCheckBox.setOnCheckedChangeListener((button, isChecked)-> onVideoOnlyChecked(button, isChecked));
        picOnlyCheckBox.setOnCheckedChangeListener((button, isChecked)->onPicOnlyChecked(button, isChecked));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
    }

    /**
     * 用来判断Tag是否是匹配的
     * @param tag 发送通知的tag
     * @param bundle LocalListFragment保存的数据
     */
    public static boolean matchesTag(String tag, Bundle bundle) {
        if(tag==null||bundle==null){
            return false;
        }else{
            return tag.equals(bundle.getString(TAG_KEY));
        }
    }

    /**
     * Returns the parent directory with its trailing slash: /sdcard/DCIM/a.jpg gives
     * /sdcard/DCIM/. Returns null for a null item, an empty path or a path without a slash.
     */
    private String getFolderPath(LocalMedia data) {
        if (data == null) {
            return null;
        }
        String path = data.getPath();
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        int lastSlashIndex = path.lastIndexOf("/");
        if (lastSlashIndex < 0) {
            return null;
        }
        return path.substring(0, lastSlashIndex + 1);
    }

    /**
     * The two boxes act as a pair. Checking one unchecks the other, whose listener sees this box
     * already checked and so keeps the new mode. Unchecking the last box falls back to MODE_ALL.
     */
    private void onVideoOnlyChecked(CompoundButton buttonView, boolean isChecked) {
        if (videoOnlyCheckBox != null && picOnlyCheckBox != null) {
            if (isChecked) {
                picOnlyCheckBox.setChecked(false);
                viewModel.setDisplayMode(MediaAdapter.MODE_VIDEO);
                adapter.setDisplayMode(viewModel.getDisplayMode());
            }
            if (!isChecked && !picOnlyCheckBox.isChecked()) {
                viewModel.setDisplayMode(MediaAdapter.MODE_ALL);
                adapter.setDisplayMode(viewModel.getDisplayMode());
            }
        }
    }

    /**
     * Mirror of onVideoOnlyChecked, with the roles of the two boxes swapped.
     */
    private void onPicOnlyChecked(CompoundButton buttonView, boolean isChecked) {
        if (videoOnlyCheckBox != null && picOnlyCheckBox != null) {
            if (isChecked) {
                videoOnlyCheckBox.setChecked(false);
                viewModel.setDisplayMode(MediaAdapter.MODE_PIC);
                adapter.setDisplayMode(viewModel.getDisplayMode());
            }
            if (!isChecked && !videoOnlyCheckBox.isChecked()) {
                viewModel.setDisplayMode(MediaAdapter.MODE_ALL);
                adapter.setDisplayMode(viewModel.getDisplayMode());
            }
        }
    }

    private void onConfirmClick(View v) {
        // Confirming works only when the host is LocalDataActivity; elsewhere the click does
        // nothing.
        if (activity instanceof LocalDataActivity){
            ((LocalDataActivity)activity).saveAndFinish();
        }
    }

    /**
     * 生成本地列表Fragment
     * @param config 配置信息
     * @param displayMode 显示的模式
     * @param initFolder 指定哪个文件夹
     * @param tag 接收消息的tag
     * @param datas 当前的媒体数据
     * @param items 指定的数据
     * @param showEmptyPrompt 是否需要显示空
     */
    public static LocalListFragment newInstance(LocalPickConfig config, int displayMode,
                                                String initFolder, String tag, List<LiveData<LocalMedia>> datas,
                                                List<LocalMedia> items, boolean showEmptyPrompt) {
        // Only the display mode, folder and tag go directly into the Bundle. The config and both
        // lists are parked in DataHolder and referenced by int id.
        Bundle args = new Bundle();
        args.putInt(DISPLAY_MODE_KEY, displayMode);
        args.putString(FOLDER_PATH_KEY, initFolder);
        args.putString(TAG_KEY, tag);
        args.putInt(CONFIG_IDENTIFY_KEY, DataHolder.put(config));
        args.putInt(DATAS_IDENTIFY_KEY, DataHolder.put(datas));
        args.putInt(SELECT_DATAS_IDENTIFY_KEY, DataHolder.put(items));
        LocalListFragment fragment = new LocalListFragment();
        fragment.setArguments(args);
        fragment.showEmptyPrompt = showEmptyPrompt;
        return fragment;
    }

    /**
     * 刷新各个Items的选中状态
     */
    public void refreshItems() {
        if (adapter != null) {
            // Redraws every row's check state with a payload, then relabels the button once all
            // the objects it reads exist.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "payloads_notify_check");
        }
        if (viewModel != null && viewModel.getItems() != null && confirmButton != null
                && viewModel.getConfig() != null) {
            updateConfirmButton();
        }

    }

    // 选中数量变化时刷新确定按钮
    private class SelectionChangeListener implements MediaAdapter.SelectionListener {
        @Override
        public void onSelectionChanged(int count) {
            // The count argument is not used; updateConfirmButton recomputes the label from the
            // ViewModel's selection.
            if (confirmButton != null && viewModel != null && viewModel.getItems() != null) {
                updateConfirmButton();
            }
        }
    }

    // 条目点击事件回调
    private class ItemClickHandler implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (viewModel != null && viewModel.getFolderLiveDatas() != null && adapter != null) {
                List<LiveData<LocalMedia>> datas;
                // Both modes first pick the list the adapter shows for the current filter, so the
                // tapped position refers to the same item.
                switch (viewModel.getConfig().getMode()) {
                    case LocalPickConfig.PAGE_TYPE_LIST: {
                        if (getSelectMode() == MediaAdapter.MODE_VIDEO && adapter.getVideoItems() != null) {
                            datas = adapter.getVideoItems();
                        } else if (getSelectMode() == MediaAdapter.MODE_PIC && adapter.getPicItems() != null) {
                            datas = adapter.getPicItems();
                        } else {
                            datas = viewModel.getFolderLiveDatas();
                        }
                        // Browse mode opens the detail screen over the non-null values, with no
                        // config and no selection.
                        List<LocalMedia> mediaDatas = new ArrayList<>();
                        for (LiveData<LocalMedia> item : datas) {
                            if (item.getValue() != null) {
                                mediaDatas.add(item.getValue());
                            }
                        }
                        LocalDataDetailActivity.start(activity, position, mediaDatas, null,null);
                        break;
                    }
                    case LocalPickConfig.PAGE_TYPE_SELECT: {
                        if (getSelectMode() == MediaAdapter.MODE_VIDEO && adapter.getVideoItems() != null) {
                            datas = adapter.getVideoItems();
                        } else if (getSelectMode() == MediaAdapter.MODE_PIC && adapter.getPicItems() != null) {
                            datas = adapter.getPicItems();
                        } else {
                            datas = viewModel.getFolderLiveDatas();
                        }
                        // With a limit of one, the tapped item replaces the whole selection and
                        // the confirm button is clicked in code, which calls saveAndFinish when
                        // the host is LocalDataActivity.
                        if (viewModel.getConfig().getMaxCount() == 1 && datas != null && position < datas.size()) {
                            viewModel.getItems().clear();
                            viewModel.getItems().add(datas.get(position).getValue());
                            confirmButton.performClick();
                            break;
                        }
                        if (datas != null) {
                            List<LocalMedia> mediaDatas = new ArrayList<>();
                            for (LiveData<LocalMedia> item : datas) {
                                if (item.getValue() != null) {
                                    mediaDatas.add(item.getValue());
                                }
                            }
                            // With any other limit, the detail screen opens at the tapped position
                            // with the config and the ViewModel's selection list.
                            LocalDataDetailActivity.start(activity, position, mediaDatas,
                                    viewModel.getConfig(), viewModel.getItems());
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 获取当前显示的模式
     */
    public int getSelectMode() {
        // MODE_ALL is returned when no ViewModel exists, the same value used when neither filter is
        // checked.
        if (viewModel == null) {
            return MediaAdapter.MODE_ALL;
        }
        return viewModel.getDisplayMode();
    }

    /**
     * True from the end of onCreateView until onDestroyView; false before the ViewModel exists.
     */
    public boolean isLoading() {
        if (viewModel == null) {
            return false;
        }else{
            return viewModel.getLoading();
        }
    }

    /**
     * Only marks that more data is expected; folderPath and currentPos are not used.
     */
    void onLoadStarted(String folderPath, int currentPos) {
        if (viewModel != null) {
            viewModel.setHasMore(true);
        }
        showEmptyPrompt = true;
    }

    /**
     * Shows the prompt if loading ended with an empty list. hasMore stays set, so a later initView
     * still shows the prompt for an empty list.
     */
    void onAllDataLoaded() {
        if (viewModel != null && viewModel.getFolderLiveDatas() != null && emptyPromptView != null) {
            emptyPromptView.setVisibility(viewModel.getFolderLiveDatas().size() == 0 ? View.VISIBLE : View.GONE);
        }
        if (viewModel != null) {
            viewModel.setHasMore(true);
        }
        showEmptyPrompt = true;
    }

    /**
     * 添加新数据，设置了文件夹时只保留该文件夹下的数据
     */
    void onDataAdded(List<LiveData<LocalMedia>> items, int itemPos, int viewHeight) {
        // Items that arrive before the adapter exists are dropped, not queued, and are not added
        // to the ViewModel either.
        if (adapter == null) {
            return;
        }
        if (viewModel != null && viewModel.getFolderLiveDatas() != null && items != null) {
            // When a folder is set, only items whose parent directory equals it, ignoring case, are
            // kept. Otherwise every item is added.
            if (viewModel.getFolder() != null) {
                List<LiveData<LocalMedia>> list = new ArrayList<>();
                for (LiveData<LocalMedia> item : items) {
                    LocalMedia data = item.getValue();
                    if (data == null) {
                        continue;
                    }
                    String path = getFolderPath(data);
                    if (path != null && path.equalsIgnoreCase(viewModel.getFolder())) {
                        list.add(item);
                    }
                }
                items = list;
            }
            // The ViewModel list is extended too, so a recreated view gets these items through
            // setData in initView.
            viewModel.getFolderLiveDatas().addAll(items);
            // The count is read before addItems so the inserted range starts at the old end: 12
            // shown and 4 kept inserts rows 12 to 15. A fully filtered batch inserts zero rows.
            int insertStart = adapter.getItemCount();
            adapter.addItems(items);
            adapter.notifyItemRangeInserted(insertStart, items.size());
        }
    }

    /**
     * hasMore is cleared and the prompt hidden whether or not any item arrived; onLoadStopped does
     * the same and ignores currentPos.
     */
    void onLoadFinished() {
        if (viewModel != null) {
            viewModel.setHasMore(false);
        }
        showEmptyPrompt = false;
        if (emptyPromptView != null) {
            emptyPromptView.setVisibility(View.GONE);
        }
    }

    void onLoadStopped(int currentPos) {
        if (viewModel != null) {
            viewModel.setHasMore(false);
        }
        showEmptyPrompt = false;
        if (emptyPromptView != null) {
            emptyPromptView.setVisibility(View.GONE);
        }
    }

    /**
     * The ViewModel and adapter are updated first. Setting the boxes afterwards fires their
     * listeners, which end on the same mode. MODE_VIDEO checks only the video box, MODE_PIC only
     * the picture box, and any other value clears both.
     */
    public void setSelectMode(int selectMode) {
        this.viewModel.setDisplayMode(selectMode);
        if(adapter!=null){
            adapter.setDisplayMode(this.viewModel.getDisplayMode());
        }
        if(videoOnlyCheckBox!=null&&viewModel!=null){
            videoOnlyCheckBox.setChecked(selectMode== MediaAdapter.MODE_VIDEO);

        }
        if(picOnlyCheckBox!=null&&viewModel!=null){
            picOnlyCheckBox.setChecked(selectMode== MediaAdapter.MODE_PIC);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(LocalListViewModel.class);
        // On first creation only, the parked objects are removed from DataHolder and, together
        // with the mode and folder from the arguments, initialize the ViewModel. A recovered
        // ViewModel is reused as it is.
        if (!viewModel.isInitialized()) {
            LocalPickConfig config = (LocalPickConfig) DataHolder.remove(getArguments().getInt(CONFIG_IDENTIFY_KEY));
            List<LiveData<LocalMedia>> datas = (List<LiveData<LocalMedia>>) DataHolder.remove(getArguments().getInt(DATAS_IDENTIFY_KEY));
            List<LocalMedia> selectDatas = (List<LocalMedia>) DataHolder.remove(getArguments().getInt(SELECT_DATAS_IDENTIFY_KEY));
            int displayMode= getArguments().getInt(DISPLAY_MODE_KEY);
            String initFolder = getArguments().getString(FOLDER_PATH_KEY);
            viewModel.initialize(config, datas, selectDatas,showEmptyPrompt,displayMode,initFolder);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroyView, so events reach onMessageEvent only while
        // the view exists.
        EventBusHelper.registerIfAbsent(this);
        View view = inflater.inflate(R.layout.local_fragment_local_list, container, false);
        recyclerView = view.findViewById(R.id.list_rv);
        emptyPromptView = view.findViewById(R.id.empty_prompt_rl);
        emptyPromptText = view.findViewById(R.id.empty_prompt_tv);
        bottomLayout = view.findViewById(R.id.bottom_rl);
        videoOnlyCheckBox = view.findViewById(R.id.just_look_at_video_rb);
        picOnlyCheckBox = view.findViewById(R.id.just_look_at_pic_rb);
        confirmButton = view.findViewById(R.id.confirm_tv);
        initView();
        viewModel.setLoading(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment posts itself on the bus before unregistering, then resets the adapter and
        // clears the loading flag.
        EventBusHelper.post(this);
        EventBusHelper.unregister(this);
        if (adapter != null) {
            adapter.reset();
        }
        viewModel.setLoading(false);
    }

    // 用来接收eventBus传递消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocalItemBase localItemBase) {
        // Runs on the main thread. Ignores any other LocalItemBase, a wrapper without an item, and
        // events that arrive before the button or the selection exist.
        if (!(localItemBase instanceof LocalItemWrapper) || ((LocalItemWrapper) localItemBase).item == null || confirmButton == null || viewModel == null || viewModel.getItems() == null) {
            return;
        }
        // The button is relabeled first, then only the row holding the same LocalMedia object is
        // redrawn.
        updateConfirmButton();
        notifyDataItemChanged(((LocalItemWrapper) localItemBase).item);
    }
}
