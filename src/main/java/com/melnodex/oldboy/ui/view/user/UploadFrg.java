/*
 * Drives a screen for composing an upload: the user picks up to nine media items through the local
 * media component, reorders or removes them in a three-column grid, writes a description, chooses
 * topic tags and submits. The fragment arguments carry an int key into DataHolder. onViewInit
 * turns that key into localDatas and adds the default tags, and createContentView then builds both
 * lists and either opens the picker or fills in the description from the preloaded media. submit
 * runs a chain of checks before UploadManager receives the tags, media and text. Back navigation,
 * including MainActivity's exit through the interceptor set in bindListeners, ends in
 * onBackPressed.
 */
package com.melnodex.oldboy.ui.view.user;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.DataHolder;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.componentbase.local.LocalComponent;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.download.downso.FfmpegUtils;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.service.UploadManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.TagEditAdapter;
import com.melnodex.oldboy.ui.adapter.UploadLocalDataAdapter;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.controller.MainController;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.dialog.UploadProgressDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.phoneverification.PhoneVerifyActivity;
import com.melnodex.oldboy.ui.widget.ClickableLinkSpan;
import com.melnodex.oldboy.ui.widget.RecyclerTouchListener;
import com.melnodex.oldboy.ui.widget.TagDragCallback;
import com.melnodex.oldboy.utils.ServerConfig;
import com.melnodex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The flags below live on the fragment instance, so they decide one-time actions such as the
 * automatic picker per instance rather than per inflated view.
 */
public class UploadFrg extends BaseTitleFrg {
    /** 上传缓存目录 */
    public final static String UPLOAD_CACHE_DIR = StoragePaths.getDir(3);

    private UploadLocalDataAdapter localDataAdapter;

    private View contentView;

    private EditText descEt;

    private TextView tagTv;

    private RecyclerView picRv;

    private TextView submitTv;

    private TextView selectTagPromptTv;

    private LinearLayout selectTagPromptLayout;

    private UploadProgressDialog loadingDialog;

    private View toastView;

    /**
     * Bundle key for the int handle that DataHolder.put returns; onViewInit reads it back with
     * DataHolder.get.
     */
    private static final String KEY_LOCAL_DATAS_IDENTIFY = "key_local_datas_identify";

    private TagEditAdapter tagAdapter;
    private ItemTouchHelper picDragHelper;
    private ItemTouchHelper tagDragHelper;

    /** 最多只能添加的文件数量 */
    public final static int UPLOAD_MAX_SIZE = 9;

    /**
     * One list instance is shared by the grid adapter, the picker (as already-selected media), the
     * preview and UploadManager; onViewInit creates it and must run before createContentView reads
     * its size.
     */
    private List<LocalMedia> localDatas = null;
    /**
     * Filled with the default upload tags in onViewInit and handed to TagEditAdapter as its
     * starting selection.
     */
    private ArrayList<String> selectedTags = null;

    /** 正在上传的任务默认为否 */
    private boolean uploading = false;

    /** 首次进入时，正在选择照片 */
    private boolean pickerPending = true;

    /** 自动弹出照片选择器 */
    private boolean autoPickPending = true;

    /** 恢复执行返回处理 */
    private boolean resumePending = false;

    /**
     * Analytics page name; onViewInit switches it to the singing-upload page when media was
     * preloaded.
     */
    private String eventPage = "event_upload_page";

    private RecyclerView selectTagRv;

    private static final String TAG = "UploadFrg";

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Guards only the upper bound: with 3 items, position 3 is ignored and positions 0 to 2 reach
     * the adapter.
     */
    private void removeLocalData(int position) {
        if (localDataAdapter != null && picRv != null && localDatas != null && localDatas.size() > position) {
            localDataAdapter.removeItem(position);
        }
    }

    private void setupProtocolText(View view) {
        TextView policyView = view.findViewById(R.id.policy_tv);
        String right = getString(R.string.protocol_right);
        String text = getString(R.string.upload_protocol_text, right);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The link span starts one character before the linked text and ends one after it; if the
        // text sits at index 10 with length 6, the span covers 9 up to 17 exclusive.
        builder.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getAct(), WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getRightsUrl());
                intent.putExtra("title", "");
                getAct().startActivity(intent);
            }
        }), text.indexOf(right) - 1, text.indexOf(right) + right.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyView.setText(builder);
        // A transparent highlight removes the colored flash on tap; LinkMovementMethod is what
        // makes the span receive clicks.
        policyView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the media preview at the tapped index over the same shared list.
     */
    private void onLocalItemClick(BaseQuickAdapter adapter, View view, int position) {
        sendInputMethodMessage(1, descEt);
        LocalComponent.Ins.service().previewMedia(getAct(), position, localDatas);
    }

    private void onBackConfirm(CommonDialog dialog) {
        dialog.dismiss();
        AnalyticsManager.Ins_Analytics.sendEvent(eventPage, "back_dialog_yes");
        // handleBack gets the first chance to navigate; only if it declines and the host is not
        // MainActivity is the activity finished.
        if (!NavigationUtils.handleBack(getAct()) && !(getAct() instanceof MainActivity)) {
            getAct().finish();
        }
    }

    /**
     * Result callback of the picker.
     */
    private void onLocalDataLoaded(boolean success, List list) {
        // An empty result while the first pick is still pending counts as cancelling the screen;
        // if the fragment is not resumed, the back handling waits for onResume.
        if (pickerPending && list.size() == 0) {
            if (isResumed()) {
                onBackPressed();
            } else {
                // 恢复后再执行返回处理
                resumePending = true;
            }
            return;
        }
        AnalyticsManager.Ins_Analytics.sendEvent(eventPage, "real_show");
        // pickerPending clears only once the adapter has received data, so later empty results
        // update the grid instead of leaving.
        if (localDataAdapter != null) {
            localDataAdapter.updateData(list);
            pickerPending = false;
        }
    }

    private void onPicChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Child clicks are refused while the uploading flag is set.
        if(uploading){
            CustomToast.show("正在上传，不能操作！");
            return;
        }
        sendInputMethodMessage(1, descEt);
        // The delete icon removes that item; the add tile reopens the picker with the current list
        // preselected.
        switch (view.getId()) {
            // 删除
            case R.id.delete_iv:
                removeLocalData(position);
                break;

            // 添加
            case R.id.pic_add_iv:
                openImagePicker();
                break;
            default:
                break;
        }
    }

    private boolean onTagRvTouch(View view, MotionEvent event) {
        sendInputMethodMessage(1, view);
        if (tagAdapter != null) {
            tagAdapter.exitEditMode();
        }
        // Returning false keeps the event flowing to the RecyclerView, so scrolling, clicks and
        // drags still work.
        return false;
    }

    private void onSubmitClick(View view) {
        sendInputMethodMessage(1, view);
        submit();
    }

    private void onClearTagsClick(View view) {
        sendInputMethodMessage(1, view);
        if (tagAdapter != null) {
            tagAdapter.exitEditMode();
        }
    }

    public static UploadFrg newInstance() {
        return newInstanceWithData(null);
    }

    /**
     * DataHolder holds the list itself and only its int key goes into the Bundle; newInstance
     * passes null, which leaves nothing preloaded.
     */
    public static UploadFrg newInstanceWithData(List<LocalMedia> list) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LOCAL_DATAS_IDENTIFY, DataHolder.put(list));
        UploadFrg frg = new UploadFrg();
        frg.setArguments(bundle);
        return frg;
    }

    // 打开照片选择器
    private void openImagePicker() {
        // Size bounds given to the picker: videos at most 1,048,576,000, GIFs 512,000, images
        // between 20,480 and 52,428,800, durations from 5,000 to 30,000,000; selection is capped
        // at UPLOAD_MAX_SIZE. Both checkers flag a path already in DataManager's upload paths.
        LocalPickConfig config = new LocalPickConfig.Builder().setThemeColor(getContext().getResources().getColor(R.color.theme_color))
                .setSelectMode(1).addMediaType(2).addMediaType(1)
                .setMaxVideoSize(1024 * 1024 * 1000L)
                .setMaxGifSize(512 * 1000L)
                .setMinVideoDuration(5000L)
                .setMaxVideoDuration(30 * 1000 * 1000L).setMinImageSize(20 * 1024L).setMaxImageSize(50 * 1024 * 1024L)
                .setImageWidth(400L).setImageHeight(800L).setCacheDir(UPLOAD_CACHE_DIR).setMaxSelectCount(UPLOAD_MAX_SIZE)
                .setSelectedMedia(localDatas).setUploadedChecker(path -> DataManager.getUploadPath().contains(path))
                .setUploadingChecker(path -> DataManager.getUploadPath().contains(path))
                .setFilterDirs(new ArrayList<String>(Arrays.asList("","","","","",""))).setResultListener(this::onLocalDataLoaded).build();
        // Results arrive asynchronously in onLocalDataLoaded.
        LocalComponent.Ins.service().pickMedia(getAct(), config);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        // While this fragment lives, MainActivity's exit is always intercepted and sent to
        // onBackPressed; onDestroy clears the interceptor.
        if (MainActivity.Instance != null) {
            if (MainActivity.Instance.mainController != null) {
                MainActivity.Instance.mainController.setExitInterceptor(new MainController.ExitInterceptor() {
                    @Override
                    public boolean shouldIntercept() {
                        onBackPressed();
                        return true;
                    }
                });
            }
        }

        localDataAdapter.setOnItemChildClickListener((adapter, view, position) -> onPicChildClick(adapter, view, position));

        // Dragging is started by hand here because both drag helpers turn off their own long-press
        // drag.
        picRv.addOnItemTouchListener(new RecyclerTouchListener(picRv) {

            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                // The last cell is the add tile unless the grid is full; with 4 items the count is
                // 5 and position 4 is not draggable, while with 9 items every position is.
                if(!uploading){
                    // 最后一项是添加按钮，未选满时不能拖动最后一项
                    if (localDataAdapter.isFull() || viewHolder.getLayoutPosition() != (localDataAdapter.getItemCount() - 1)) {
                        picDragHelper.startDrag(viewHolder);
                    }
                }
            }
        });

        // Touches on the picture grid take focus from the description field and leave tag edit
        // mode before the grid handles them.
        picRv.setOnTouchListener((view, event) -> onTagRvTouch(view, event));

        submitTv.setOnClickListener(view -> onSubmitClick(view));

        // Tapping the empty content area also ends tag edit mode.
        contentView.setOnClickListener(view -> onClearTagsClick(view));
    }

    /**
     * The selected tags are copied into a fresh list, or an empty list if there is no tag adapter,
     * before being queued.
     */
    private void saveUpload() {
        ArrayList tags = null;
        if (tagAdapter != null) {
            tags = new ArrayList(tagAdapter.getSelectedTags());
        }else{
            tags = new ArrayList();
        }
        UploadManager.getInstance().addUpload(tags, localDatas,descEt.getText().toString());
        // addUpload queues the entry and prepareUploads is called straight after it.
        UploadManager.getInstance().prepareUploads();
    }

    /**
     * Checks run in order and stop at the first failure: media present, at least one tag, a bound
     * phone number when the server requires one, then network.
     */
    private void submit() {
        AnalyticsManager.Ins_Analytics.sendEvent(eventPage, "submit_click");
        // 没有选择上传内容
        if (localDatas.isEmpty()) {
            CustomToast.show("");
            AnalyticsManager.Ins_Analytics.sendEvent(eventPage, "submit_click_no_content");
            return;
        }
        Set<String> tags = tagAdapter.getSelectedTags();
        // 如果没有选择标签提交
        if (tags == null || tags.size() == 0) {
            // Shakes the tag prompt as well as showing a toast so the missing field is easy to
            // find.
            shakeView(selectTagPromptLayout);
            CustomToast.show("请先选择一个话题");
            AnalyticsManager.Ins_Analytics.sendEvent(eventPage, "submit_click_no_tag");
            return;
        }
        // 先判断是否已绑定手机号
        if (!UserManager.getInstance().hasPhoneNumber() && AdManager.getInstance().isPhoneRequiredBeforeUpload()) {
            PhoneVerifyActivity.startActivity(getAct(), true, false);
            AnalyticsManager.Ins_Analytics.sendEvent(eventPage, "submit_click_no_phone");
            return;
        }
        // 检查网络
        if (!NetworkUtils.isNetworkAvailable(getAct())) {
            CustomToast.showLong("没有检查到网络，请打开网络开关");
            return;
        }
        // The last upload time is stored once all checks pass, before the upload is queued.
        DataManager.setUploadLastTime(System.currentTimeMillis());
        // On API 21 and above the upload waits for the compression library check; onResult ignores
        // isReady, so the upload is queued either way.
        if(Build.VERSION.SDK_INT >= 21){
            FfmpegUtils.Ins.checkCompressSoReady(getAct(),new FfmpegUtils.FfmpegReadyCallback() {
                @Override
                protected void onResult(boolean isReady) {
                    saveUpload();
                    getAct().finish();
                    // The user detail screen is started from the finishing activity, and the phone
                    // prompt may follow it.
                    UserDetailActivity.start(getAct(), UserManager.USER_DATA);

                    // 投稿成功，弹出验证码框
                    if (AdManager.getInstance().isPhoneVerifyAfterUpload() && !UserManager.getInstance().hasPhoneNumber()) {
                        PhoneVerifyActivity.startActivity(getAct(), true, false);
                    }
                }
            });
        }else{
            saveUpload();
            getAct().finish();
            UserDetailActivity.start(getAct(), UserManager.USER_DATA);

            // 投稿成功，弹出验证码框
            if (AdManager.getInstance().isPhoneVerifyAfterUpload() && !UserManager.getInstance().hasPhoneNumber()) {
                PhoneVerifyActivity.startActivity(getAct(), true, false);
            }
        }
    }

    /**
     * Builds the tag line as "# " plus each tag and a space; tags {a, b} give "# a b ", and no
     * tags give "# ".
     */
    private void refreshTagText(){
        sendInputMethodMessage(1, descEt);
        if(tagTv != null && tagAdapter != null){
            Set<String> set =tagAdapter.getSelectedTags();
            StringBuilder b = new StringBuilder();
            b.append("# ");
            for(String tag : set){
                b.append(tag).append(" ");
            }
            tagTv.setText(b.toString());
        }

    }

    @Override
    protected View createContentView(ViewGroup container) {
        // Pairs with EventBus.unregister in onDestroy.
        EventBus.register(this);
        View view = getInflater().inflate(R.layout.fragment_upload, container, false);

        contentView = view.findViewById(R.id.content_view);
        descEt = view.findViewById(R.id.desc_et);
        tagTv = view.findViewById(R.id.tag_tv);
        selectTagRv = view.findViewById(R.id.select_tag_rv);
        selectTagPromptLayout = view.findViewById(R.id.select_tag_prompt_ll);
        toastView = view.findViewById(R.id.tv_toast);
        selectTagPromptTv = view.findViewById(R.id.select_tag_prompt_tv);
        picRv = view.findViewById(R.id.pic_rv);
        submitTv = view.findViewById(R.id.submit_tv);

        // The hint is replaced only when the server config gives a non-empty value; otherwise the
        // layout's hint stays.
        String descHintText = ServerConfig.getInstance().getString("upload_desc_hint_text");
        descHintText = ValueUtils.orDefault(descHintText, "");
        if (!TextHelper.isEmpty(descHintText)) {
            descEt.setHint(descHintText);
        }

        AnalyticsManager.Ins_Analytics.sendEvent("upload_page_show");
        AnalyticsManager.Ins_Analytics.sendEvent(eventPage, "show");

        // 标签列表
        selectTagRv.setLayoutManager(new GridLayoutManager(getAct(), 5));
        tagAdapter = new TagEditAdapter(getAct(), selectedTags, -1);
        // Called once now for the starting tags and again on every selection change.
        refreshTagText();
        tagAdapter.setSelectionListener(()->refreshTagText());
        // Long-press drag is off, so tag drags start only through explicit startDrag calls.
        tagDragHelper = new ItemTouchHelper(new TagDragCallback(tagAdapter) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                int itemCount = tagAdapter.getItemCount();

                // The last tag position is fixed: a move from or onto it is reported as done
                // without reordering, so with 6 items nothing reaches position 5.
                if (toPosition == itemCount - 1 || itemCount - 1 == fromPosition) {
                    return true;
                }

                return super.onMove(recyclerView, source, target);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        });
        tagDragHelper.attachToRecyclerView(selectTagRv);
        selectTagRv.setAdapter(tagAdapter);

        // 图片列表
        picRv.setLayoutManager(new GridLayoutManager(getAct(), 3));
        picRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State
                    state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 2dp on every side, so neighbouring cells sit 4dp apart.
                final int space = DensityUtils2.dp2px(getAct(), 2.0F);
                outRect.set(space, space, space, space);
            }
        });

        localDataAdapter = new UploadLocalDataAdapter(localDatas);
        localDataAdapter.setOnItemClickListener((adapter, itemView, position) -> onLocalItemClick(adapter, itemView, position));

        // Drag moves reorder the adapter data, which is the shared localDatas list.
        picDragHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(localDataAdapter) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        });
        picDragHelper.attachToRecyclerView(picRv);

        picRv.setAdapter(localDataAdapter);

        // Needs localDataAdapter and the views above to exist first.
        bindListeners();

        // Opens the picker automatically only on the first empty view; with preloaded media the
        // first pick is treated as done and the description is prefilled with the first item's
        // name.
        if (autoPickPending && localDatas.size() <= 0) {
            openImagePicker();
            autoPickPending = false;
        } else if (localDatas.size() > 0) {
            pickerPending = false;

            StringBuilder sb = new StringBuilder();
            sb.append("我演唱了戏曲片段\"").append(localDatas.get(0).getName()).append("\"，一起听听吧！喜欢就点赞！");

            this.descEt.setText(sb.toString());
            // Moves the cursor to the end of the prefilled text.
            descEt.setSelection(descEt.getText().length());
        }

        setupProtocolText(view);
        return view;
    }

    /**
     * Backs out at once when nothing is selected; otherwise a dialog asks for confirmation and
     * onBackConfirm does the navigation.
     */
    protected void onBackPressed() {
        if(tagAdapter != null){
            tagAdapter.exitEditMode();
        }

        if (localDatas == null || localDatas.size() <= 0) {
            AnalyticsManager.Ins_Analytics.sendEvent(eventPage, "back_click");
            if (!NavigationUtils.handleBack(getAct()) && !(getAct() instanceof MainActivity)) {
                getAct().finish();
            }
            return;
        }

        AnalyticsManager.Ins_Analytics.sendEvent(eventPage, "back_dialog_show");
        new CommonDialog.Builder(getAct())
                .setMessage("确定取消当前编辑的内容吗？")
                .setPositiveButton("", dialog -> onBackConfirm(dialog))
                .setNegativeButton("", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        AnalyticsManager.Ins_Analytics.sendEvent(eventPage, "back_dialog_no");
                    }
                }).show();
    }

    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * Moves the view along X between -10 and +10 px at keyframes 0.10, then every 0.16 up to 0.90,
     * and back to 0 at the end, over 500 ms.
     */
    public void shakeView(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 0),
                        Keyframe.ofFloat(.10f, -10),
                        Keyframe.ofFloat(.26f, 10),
                        Keyframe.ofFloat(.42f, -10),
                        Keyframe.ofFloat(.58f, 10),
                        Keyframe.ofFloat(.74f, -10),
                        Keyframe.ofFloat(.90f, 10),
                        Keyframe.ofFloat(1f, 0))
        );
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down what this fragment set up: the loading dialog, MainActivity's exit
        // interceptor, the tag popup, the grid adapter and the EventBus registration.
        dismissLoading();
        if (MainActivity.Instance != null) {
            MainActivity.Instance.mainController.setExitInterceptor(null);
        }
        loadingDialog = null;
        if(tagAdapter != null){
            tagAdapter.dismissTagPopup();
        }
        if (localDataAdapter != null) {
            localDataAdapter.reset();
        }
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the back handling that onLocalDataLoaded held back while the fragment was not
        // resumed.
        if (resumePending) {
            onBackPressed();
        }
    }

    @Override
    protected void onViewInit(View contentView) {
        // Lists are created only if null, so one instance stays shared across calls.
        if (localDatas == null) {
            localDatas = new ArrayList<LocalMedia>();
        }

        if (selectedTags == null) {
            selectedTags = new ArrayList<String>();
        }

        uploading = false;
        // Reads back the list stored by newInstanceWithData; a non-null list is copied into
        // localDatas and marks the singing-upload flow.
        List<LocalMedia> preloaded = (List<LocalMedia>) DataHolder.get(getArguments().getInt(KEY_LOCAL_DATAS_IDENTIFY));
        if (preloaded != null) {
            localDatas.addAll(preloaded);
            // 戏曲上传页面的标识
            eventPage = "event_sing_upload_page";
        }
        // Default tags come from AdManager and are added to the starting selection that
        // createContentView hands to TagEditAdapter.
        List<String> savedTags = AdManager.getInstance().getDefaultUploadTags();
        if(savedTags.size() > 0){
            this.selectedTags.addAll(savedTags);
        }
    }
}
