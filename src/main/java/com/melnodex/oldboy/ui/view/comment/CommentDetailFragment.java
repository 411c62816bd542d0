/*
 * Shows one comment as a fixed header above a refreshable, pageable list of its replies, with a
 * bottom bar for writing a reply that can carry images or video. newInstance packs the arguments
 * into a Bundle; createDataList reads them into fields that the rest of the class relies on.
 * initViews then builds the header, the media strip and the click handlers, and registers for bus
 * events until onDestroyView. Tapping a reply or the header sets replyTarget, which the send flow
 * later reads. Sending runs a chain of checks and hands the selected media to the shared BCSUpload
 * uploader, whose report callback posts the comment synchronously and, on success, inserts a
 * locally built copy at the top of the list on the main thread.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.log.AppLog2;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.ui.view.comment.CommonViewHolder;
import com.melnodex.componentbase.local.LocalComponent;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.CommentReplyeeData;
import com.melnodex.oldboy.data.bean.CommentToData;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.SendCommentResponseData;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.data.bean.list.MelnodexList;
import com.melnodex.oldboy.data.bean.list.MyArrayList;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.CommentParser;
import com.melnodex.oldboy.data.parser.PostResponseParser;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.CommentNumEvent;
import com.melnodex.oldboy.event.model.CommentPraiseEvent;
import com.melnodex.oldboy.event.model.ResDetailUpdateEvent;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.IntentKeys;
import com.melnodex.oldboy.ui.view.phoneverification.PhoneVerifyActivity;
import com.melnodex.oldboy.ui.widget.PraiseView;
import com.melnodex.oldboy.utils.CommentBuilder;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailFragment extends CommentBaseListFragment<CommentList, PostDetailCommentAdapter> {
    private static final String TAG7 = "CommentDetailFragment";
    /**
     * Bundle keys written by newInstance and read back in createDataList; both sides must use the
     * same constant, or the value comes back as the Bundle default.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_COMMENT_TYPE = "key_comment_type";
    private static final String KEY_POST_ID = "key_post_id";
    private static final String KEY_POST_SUID = "key_post_suid";
    private static final String KEY_COMMENT_DATA = "key_comment_data";
    private static final String KEY_LOOK_AT_SOURCE = "key_look_at_source";

    private static final int REQUEST_CODE = 0x65;

    /**
     * Passed unchanged to ResDetailUpdateEvent after a refresh, and to CommentDetailActivity when
     * opening a parent comment.
     */
    private int listId;
    /**
     * Kind of item the main comment was made on. Only look-at-source and CommentNumEvent read it;
     * the reply list itself is always fetched as COMMENT type.
     */
    private CommentList.COMMENT_TYPE commentType;
    /**
     * Id of the item the main comment belongs to, either a post or a parent comment.
     * Look-at-source fetches it by this id.
     */
    private int postId;
    private int postSuid;
    /**
     * Main comment from the arguments. It is the header, the default reply target, the key for the
     * send rate limit and the parent in every outgoing reply. Most methods dereference it without
     * a null check, so the arguments must carry it.
     */
    private CommentBean comment;
    /**
     * Comment that the next send replies to. Both the request fields in the report callback and
     * the replyee in buildCommentBean read it.
     */
    private CommentBean replyTarget;

    private LinearLayout commentSendLayout;
    private EditText commentEdit;
    private RecyclerView mediaRecyclerView;
    private SendCommentMediaAdatper mediaAdapter;
    /**
     * One list instance shared by mediaAdapter, the picker's preselection and the upload. Deleting
     * and clearing change it in place so that the adapter sees the same contents.
     */
    private ArrayList<LocalMedia> selectedMedia;

    private ProgressDialog sendingDialog;
    private ProgressDialog loadingDialog;
    /**
     * One-shot flag for the cache fallback in onListEvent. initViews sets it back to true so that
     * a recreated view gets the fallback again.
     */
    private boolean firstLoad = true;
    /**
     * Whether the header shows the look-at-source link. It is read from the arguments and applied
     * in createCommentView.
     */
    private boolean lookAtSource = false;

    private int initialIndex;

    /**
     * The null-and-showing guard lets every failure path call this, repeatedly or before any
     * dialog was created, without error. The same holds for dismissSendingDialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void dismissSendingDialog() {
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }

    /**
     * Builds the header row by running the real reply adapter on a one-item list, so the main
     * comment looks like a reply row. Returns null if the list cannot be filled, and initViews
     * then shows no header.
     */
    private View createCommentView() {
        CommentList commentList = new CommentList(CommentList.COMMENT_TYPE.COMMENT, 0, false);
        MyArrayList<CommentBean> arrayList = new MyArrayList<>();
        arrayList.add(comment);

        // The private field mData is declared on CommentList's superclass. Writing it directly
        // makes the list hold exactly the main comment without loading anything. Any reflection
        // failure is logged and yields null.
        Class<? super CommentList> listClass = CommentList.class.getSuperclass();

        try {
            Field dataList = listClass.getDeclaredField("mData");
            dataList.setAccessible(true);
            dataList.set(commentList, arrayList);
        } catch (Exception e) {
            AppLog2.e(TAG7, "createCommentView: " + e.getMessage());
            return null;
        }

        // -1 is passed where the main adapter gets comment.getId(). The header adapter is
        // configured with both positions at -1, no reply preview, and the look-at-source link set
        // from the argument.
        PostDetailCommentAdapter adapter = new PostDetailCommentAdapter(getActivity(), commentList, -1);
        adapter.setAllPosition(-1);
        adapter.setHotPosition(-1);
        adapter.setShowReply(false);
        adapter.setShowLookAtSource(lookAtSource);
        // The holder is created with contentView as its parent and bound once at position 0 with
        // no payload. The header is therefore a snapshot that later list updates do not rebind,
        // which is why onMessageEvent edits its views by hand.
        CommonViewHolder viewHolder = adapter.onCreateViewHolder((ViewGroup) contentView, adapter.getItemViewType(0));
        adapter.onBindViewHolder(viewHolder, 0, null);
        adapter.setOnLookAtSourceListener(new LookAtSourceListener());
        return viewHolder.getConvertView();
    }

    /**
     * Positions at or beyond the list size are not replies and are ignored. The tapped reply
     * becomes replyTarget even when no hint can be set, because the hint only changes when both
     * the main comment and the reply have a user. The hint reads "回复 name：" (reply to name).
     */
    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);
        if (position >= dataList.getListSize()) {
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("click", "comment_click");
        AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", param);

        CommentBean commentData = dataList.getListData(position);
        if (commentData == null) {
            return;
        }

        replyTarget = commentData;
        if (commentEdit != null && comment.getUser() != null && commentData.getUser() != null) {
            commentEdit.setHint("回复 " + commentData.getUser().getName() + "：");
        }

        CommonUtils.showSoftInput(commentEdit, getActivity());
    }

    @Override
    protected void onListEvent(MelnodexList dataList, int eventType) {
        super.onListEvent(dataList, eventType);

        if (commentSendLayout != null) {
            // The send bar copies the recycler's visibility, so it disappears whenever the list is
            // hidden, for example behind the failed view.
            commentSendLayout.setVisibility(recyclerView.getVisibility());
        }

        // The rest runs once, and only when the first load ended with the failed view showing.
        if (!firstLoad || failedView.getVisibility() != View.VISIBLE) return;
        firstLoad = false;

        // The parameter dataList hides the field. When the incoming list is empty, the fragment's
        // own list is filled from its cache instead.
        if (dataList.getListSize() == 0) {
            this.dataList.readCache();
        }

        // Re-runs the event handling with type 0 so that the cached rows are drawn. firstLoad is
        // already false, so this nested call only runs super and the send bar sync, then returns
        // at the check above, and it does not recurse further.
        onListEvent(dataList, 0);

        // BaseQuickAdapter places header views first, so adapter position 0 is the main comment.
        // Scrolling to 1 with offset 0 puts the first reply at the top.
        if (this.dataList.getListSize() > 0) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(1, 0);
        }
    }

    /**
     * Besides the base class reloading the replies, this fetches the main comment again when there
     * is one. It broadcasts the fresh data in a ResDetailUpdateEvent tagged with listId.
     */
    @Override
    protected void forceRefresh() {
        super.forceRefresh();

        if (comment != null) {
            DuoHttpRequestFactory.newStringRequest().asyncGet(NetworkApi.getResDetail(4, comment.getId()),
                    new RemoteListener<String>() {
                        @Override
                        public void onRemoteStart() {

                        }

                        @Override
                        public void onRemoteResult(String data) {
                            // A null activity means the fragment has been detached, so the
                            // response is dropped without any toast.
                            if (getAct() == null) {
                                return;
                            }
                            // An unparseable response and a non-success response both end in a
                            // toast. A non-success response prefers the server's msg and otherwise
                            // shows "刷新失败" (refresh failed).
                            BaseResponse<CommentBean> response = CommentParser.getInstance().parseResponse(data);
                            if (response == null) {
                                CustomToast.showToast("刷新失败");
                                return;
                            }
                            if (response.isSuccess()) {
                                EventBusHelper.post(new ResDetailUpdateEvent(listId, response.getData()));
                            } else {
                                if (!TextUtils.isEmpty(response.getMsg())) {
                                    CustomToast.showToast(response.getMsg());
                                } else {
                                    CustomToast.showToast("刷新失败");
                                }
                            }
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onError(HttpError error) {
                            CustomToast.showToast("刷新失败");
                        }
                    });
        }

        super.forceRefresh();
    }

    /**
     * An empty reply list keeps the recycler visible and hides the empty view. The header comment
     * lives inside the recycler, so hiding it would also hide the main comment.
     */
    @Override
    protected void showEmptyView() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

    }

    @Override
    protected void initViews() {
        super.initViews();

        // Per-view state is reset here because a fragment instance can have its view destroyed and
        // built again.
        firstLoad = true;
        initialIndex = 0;
        // By default a reply goes to the main comment; onItemClick and the header click change
        // this.
        replyTarget = comment;

        HashMap<String, String> param = new HashMap<>();
        param.put("show", "page");
        AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", param);

        // The header is added only when createCommentView succeeded. Tapping it makes the main
        // comment the reply target again.
        View commentView = createCommentView();
        if (commentView != null) {
            adapter.addHeaderView(commentView);
            commentView.setOnClickListener(new CommentHeadClickListener());
        }

        // Sets the failed view's text to "评论详情加载失败，点击重试" (comment detail failed to load, tap to
        // retry). Tapping it retries.
        TextView failTv = failedView.findViewById(R.id.text_tv);
        failTv.setText("评论详情加载失败，点击重试");

        // Reply rows get a light grey rgb(245, 246, 247) background. The hot and all positions are
        // set to -1, the same as in the header adapter.
        adapter.setItemBackgroundColor(Color.rgb(245, 246, 247));
        adapter.setEmptyLayoutId(R.layout.comment_detail_empty_default);
        adapter.setHotPosition(-1);
        adapter.setAllPosition(-1);
        setItemDecoration(new CommentDividerDecoration2());

        // These views must be looked up before setupMediaList, which uses mediaRecyclerView
        // straight away.
        commentEdit = contentView.findViewById(R.id.comment_et);
        commentSendLayout = contentView.findViewById(R.id.comment_send_ll);
        mediaRecyclerView = contentView.findViewById(R.id.comment_send_media_rv);

        setupMediaList();

        contentView.findViewById(R.id.select_pic_iv).setOnClickListener(new SelectImageListener());
        contentView.findViewById(R.id.comment_send_tv).setOnClickListener(new CommentSendClickListener());

        // Paired with the unregister call in onDestroyView, so bus events reach this fragment only
        // while its view exists.
        EventBusHelper.register(this);
    }

    @Override
    protected PostDetailCommentAdapter createAdapter() {
        // Uses comment.getId(), so createDataList must already have read the arguments when the
        // base class asks for the adapter.
        return new PostDetailCommentAdapter(getActivity(), (MelnodexList) dataList, comment.getId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The sending dialog is dismissed and dropped, so the next send builds a fresh one for the
        // current activity. The bus subscription ends here as well.
        dismissSendingDialog();
        sendingDialog = null;
        EventBusHelper.unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        // A praise on the main comment is applied by hand to the header snapshot. A praise on a
        // reply triggers a payload refresh of that one row.
        if (baseEvent instanceof CommentPraiseEvent) {
            int commentId = ((CommentPraiseEvent) baseEvent).commentId;
            if (commentId == comment.getId() && adapter.getHeaderView(0) != null) {
                // The local count goes up by one and is shown through StringUtils.formatCount; for
                // example, 9 becomes 10.
                comment.setPraisenum(comment.getPraisenum() + 1);

                TextView textView = adapter.getHeaderView(0).findViewById(R.id.praise_tv);
                if (textView != null) {
                    textView.setText(StringUtils.formatCount(comment.getPraisenum()));
                }

                LinearLayout linearLayout = adapter.getHeaderView(0).findViewById(R.id.praise_ll);
                if (linearLayout != null) {
                    // Floats a "+1" PraiseView at praise_ll, using an offset of -10dp converted to
                    // pixels, and puts the praise block into its selected state.
                    PraiseView praiseView = new PraiseView(getAct());
                    praiseView.showText("+1");
                    praiseView.showAtAnchor(linearLayout, -DensityUtils2.dpToPx(10.0F));
                    linearLayout.setSelected(true);
                }

                return;
            }

            // A linear scan over the loaded replies. Only the first row with the matching id is
            // refreshed, with the "payloads_addpraisenum" payload. When nothing matches, nothing
            // happens.
            for (int i = 0; i < dataList.getListSize(); i++) {
                if (((CommentList) dataList).getListData(i) != null && dataList.getListData(i).getId() == commentId) {
                    adapter.refreshItemWithPayload(i, "payloads_addpraisenum");
                    return;
                }
            }
        } else if (baseEvent instanceof ResDetailUpdateEvent) {

        }
    }

    @Override
    protected CommentList createDataList() {
        // With no arguments there is no list. Otherwise every argument field is filled here,
        // before the adapter and views that use them are created.
        if (getArguments() == null) {
            return null;
        }

        comment = getArguments().getParcelable(KEY_COMMENT_DATA);
        listId = getArguments().getInt(KEY_LIST_ID);
        // commentType travels as its enum name(), so the string must match a COMMENT_TYPE constant
        // for valueOf to succeed.
        commentType = CommentList.COMMENT_TYPE.valueOf(getArguments().getString(KEY_COMMENT_TYPE));
        postId = getArguments().getInt(KEY_POST_ID);
        // postSuid falls back to -1 when the key is absent, and lookAtSource falls back to false.
        postSuid = getArguments().getInt(KEY_POST_SUID, -1);
        lookAtSource = getArguments().getBoolean(KEY_LOOK_AT_SOURCE, false);

        // The reply list is always requested as COMMENT type for the main comment's id, whatever
        // commentType holds.
        return CommentPresenterFactory.getInstance().getCommentList(CommentList.COMMENT_TYPE.COMMENT, comment.getId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_detail;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    /**
     * 构建一条新的评论
     *
     * @return 新评论信息
     */
    private CommentBean buildCommentBean(SendCommentResponseData.RetBean retBean) {
        // Builds the copy shown in the list right after a successful send. A null retBean yields a
        // bare bean with none of the fields below set.
        CommentBean data = new CommentBean();
        if (retBean == null) {
            return data;
        }

        data.setId(retBean.getId());
        data.setUser(UserManager.getInstance().getUserData());
        // The text is read live from the edit box. The success runnable calls this before it
        // clears the box; if that order were reversed, the local copy would show empty text.
        data.setText(commentEdit.getText().toString());

        // replyTarget defaults to the main comment, so replyee data is recorded even for a direct
        // reply. The censor status is set only in this branch.
        if (replyTarget != null) {
            CommentReplyeeData commentReplyeeData = new CommentReplyeeData();
            if (replyTarget.getUser() != null) {
                commentReplyeeData.setSuid(replyTarget.getUser().getSuid());
                commentReplyeeData.setName(replyTarget.getUser().getName());
            }

            commentReplyeeData.setCmtid(replyTarget.getId());
            data.setReplyee(commentReplyeeData);

            data.setCensor_status(2);
        }

        ArrayList<PostMediaBean> medias = new ArrayList<>();
        // Each selected item becomes a PostMediaBean built from the local thumb, the local file
        // path as url, and the local media type.
        if (selectedMedia != null && selectedMedia.size() > 0) {
            LocalMedia localMedia;
            PostMediaBean mediaBean;
            for (int i = 0; i < selectedMedia.size(); i++) {
                mediaBean = new PostMediaBean();
                localMedia = selectedMedia.get(i);

                mediaBean.setThumb(localMedia.getThumb());
                mediaBean.setUrl(localMedia.getPath());
                mediaBean.setVideo(localMedia.getType());

                medias.add(mediaBean);
            }
        }

        data.setMedia(medias);

        // Time comes from the server response. All counters start at zero, and the device name
        // comes from DeviceInfo.
        data.setTime(retBean.getTime());
        data.setPraisenum(0);
        data.setDissnum(0);
        data.setCommentnum(0);
        data.setSharenum(0);
        data.setViewnum(0);
        data.setTotal_reply(0);
        data.setDev(DeviceInfo.DEVICE_NAME);

        // The parent link is built from the main comment, carrying only its first media item, or
        // null when it has none.
        data.setTo_comment(CommentBuilder.buildComment(CommentList.COMMENT_TYPE.COMMENT,
                comment.getText(), comment.getId(), comment.getUser(),
                comment.getMedia() != null && comment.getMedia().size() > 0 ? comment.getMedia().get(0) : null));

        return data;
    }

    private void setupMediaList() {
        // A new empty list is created each time the view is built, so media chosen before the view
        // was recreated is dropped.
        selectedMedia = new ArrayList<>();
        mediaAdapter = new SendCommentMediaAdatper(selectedMedia);
        mediaAdapter.setOnItemChildClickListener(new MediaDeleteListener());
        // Dragging reorders the strip. enableDragItem receives the helper before the helper is
        // attached to the horizontal recycler.
        ItemTouchHelper.Callback callback = new ItemDragAndSwipeCallback(mediaAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        mediaRecyclerView.setLayoutManager(new SafeLinearLayoutManager(getAct(), RecyclerView.HORIZONTAL, false));
        mediaRecyclerView.addItemDecoration(new CommentSpacingDecoration());
        mediaAdapter.enableDragItem(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(mediaRecyclerView);
        mediaRecyclerView.setAdapter(mediaAdapter);
    }

    private class CommentHeadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Leaves without changes when there is no main comment.
            if (comment == null || createAdapter() == null) {
                return;
            }

            HashMap<String, String> eventParam = new HashMap<>();
            eventParam.put("click", "comment_head_view");
            AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);

            // Points replies back at the main comment and sets the hint "精彩评论将会优先展示哦～" (good
            // comments are shown first).
            replyTarget = comment;
            if (commentEdit != null && comment.getUser() != null) {
                commentEdit.setHint("精彩评论将会优先展示哦～");
            }

            CommonUtils.showSoftInput(commentEdit, getActivity());
        }
    }

    private class MediaDeleteListener implements BaseQuickAdapter.OnItemChildClickListener {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Only the delete icon inside a media row removes media. Other child clicks fall
            // through untouched.
            if (view.getId() == R.id.delete_iv && mediaAdapter != null && selectedMedia != null) {
                HashMap<String, String> eventParam = new HashMap<>();
                eventParam.put("click", "select_image_delete_btn");
                AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);

                mediaAdapter.notifyItemRemoved(position);
                selectedMedia.remove(position);
                // The rows after the removed one are rebound with "payloads_update_index". For
                // example, with 3 items, deleting index 0 leaves 2 and 0 < 2 triggers an update;
                // deleting index 2 leaves 2 and 2 < 2 is false, so no rows are rebound.
                if (position < selectedMedia.size()) {
                    mediaAdapter.notifyItemRangeChanged(position, selectedMedia.size(), "payloads_update_index");
                }
            }
        }
    }

    private class SelectImageListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (selectedMedia == null) {
                return;
            }

            HashMap<String, String> eventParam = new HashMap<>();
            eventParam.put("click", "select_image_btn");
            AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);

            // Opens the local picker in select mode for both video and images, preselecting the
            // current media.
            LocalComponent.Ins.service().pickMedia(getAct(),
                    new LocalPickConfig.Builder()
                            .setMode(LocalPickConfig.PAGE_TYPE_SELECT)
                            .addFlags(LocalPickConfig.DATA_TYPE_VIDEO)
                            .addFlags(LocalPickConfig.DATA_TYPE_IMAGE)
                            .setSelectedItems(selectedMedia)
                            .setResultCallback(new LocalPickConfig.MediaResultCallback() {

                                @Override
                                public void onResult(boolean isCancel, @NonNull List<LocalMedia> medias) {
                                    // The returned list replaces the adapter's data, and every row
                                    // is rebound with "payloads_update_itemdecoration".
                                    mediaAdapter.updateData((ArrayList<LocalMedia>) medias);
                                    mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.getItemCount(),
                                            "payloads_update_itemdecoration");
                                }
                            }).build()
            );
        }
    }

    /**
     * Each check below stops the send, shows a toast and records its own reason with the analytics
     * event. The checks run in this order: rate limit, empty content, an upload already running,
     * login, repeated text, then phone verification.
     */
    private class CommentSendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Without an activity, an edit box or a media list, a click does nothing and records
            // no analytics.
            if (getAct() == null || commentEdit == null || selectedMedia == null) {
                return;
            }

            HashMap<String, String> eventParam = new HashMap<>();
            eventParam.put("click", "send_comment_btn");

            // The rate limit is keyed by the main comment id and reads the time that onFinished
            // saves below. For example, if the last send was saved at t and the click comes at
            // t+4000, then 4000 < 10000 rejects it; at t+12000 it passes.
            long lastTime = SharedPrefsUtil.getPostOrCommentTime(false, comment.getId());
            if (System.currentTimeMillis() - lastTime < 10000) {
                CustomToast.showInfoToast("您评论太频繁了，请稍后在试哦");
                eventParam.put("comment_fail_reason", "too_frequently");
                AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);
                return;
            }

            // Empty text is allowed when media is attached. Only empty text with no media is
            // rejected.
            if (TextUtils.isEmpty(commentEdit.getText().toString()) && selectedMedia.size() == 0) {
                CustomToast.showInfoToast("您还没有输入评论哦");
                eventParam.put("comment_fail_reason", "no_content");
                AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);
                return;
            }

            if (BCSUpload.getInstance().isRunning()) {
                eventParam.put("comment_fail_reason", "has_uploading_task");
                AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);
                CustomToast.showInfoToast("您有正在上传的帖子，请稍后发表评论～");
                return;
            }

            if (!UserManager.getInstance().isLoggedIn()) {
                eventParam.put("comment_fail_reason", "go_login");
                AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "发评论");
                // Records the login entry point and starts phone login. This click ends here.
                PhoneLoginUtils.getInstance().login(10001);
                return;
            }

            // When addIfDissimilar returns true for this text, the send is rejected as a repeat
            // comment.
            if (TextHelper.addIfDissimilar(IntentKeys.COMMENTS, commentEdit.getText().toString())) {
                eventParam.put("comment_fail_reason", "repeat");
                AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);
                CustomToast.showInfoToast("不能发送重复评论");
                return;
            }

            // Phone verification is demanded only when the user has no phone number and AdManager
            // reports ads as enabled.
            if (!UserManager.getInstance().hasPhoneNumber() && AdManager.getInstance().isAdEnabled()) {
                PhoneVerifyActivity.startActivity(getAct(), true, false);
                eventParam.put("comment_fail_reason", "verify_phone");
                AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);
                return;
            }

            // This event, with no fail reason, records a click that passed every check.
            AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);
            showSendingDialog();

            // The listener is installed on the shared uploader before uploadFiles, so that it
            // receives onStart.
            BCSUpload.getInstance().setUploadListener(new BCSUpload.UploadListener() {
                @Override
                public void onStart() {
                    if (sendingDialog != null) {
                        sendingDialog.setMessage("正在发送(0%)...");
                    }
                }

                @Override
                public void onFinished() {
                    // Stores the send time that the rate check at the top of onClick compares
                    // against.
                    SharedPrefsUtil.savePostOrCommentTime(false, comment.getId());
                }

                @Override
                public void onError(int errorCode, Object errorMsg) {
                    if (getAct() == null) {
                        return;
                    }

                    String err;
                    // Codes 1000 to 1002 map to fixed messages. Code 1003 and unknown codes show
                    // the error's own text and fall back to a generic message when it is empty.
                    // Every path toasts and closes the dialog.
                    switch (errorCode) {
                        case 1000:
                            err = "发送失败！文件未找到";
                            break;
                        case 1001:
                            err = "发送失败！";
                            break;
                        case 1002:
                            err = "发送失败！网络错误";
                            break;
                        case 1003:
                            err = StringUtils.toStringOrDefault(errorMsg, "");
                            if (TextUtils.isEmpty(err)) {
                                err = "发送失败！";
                            }
                            break;
                        default:
                            err = StringUtils.toStringOrDefault(errorMsg, "");
                            if (TextUtils.isEmpty(err)) {
                                err = "很抱歉，发送失败了，请稍后重试。";
                            }
                    }

                    CustomToast.showInfoToast(err);
                    dismissSendingDialog();
                }

                @Override
                public void onProgress(long transferred, long total) {
                    if (sendingDialog != null) {
                        // Multiplying before dividing keeps integer division from losing the
                        // value. For example, 512 of 2048 gives 512*100/2048 = 25, whereas
                        // 512/2048*100 would give 0.
                        long percent = transferred * 100 / total;
                        sendingDialog.setMessage("正在发送(" + percent + "%)...");
                    }
                }

                @Override
                public void onItemDone(int itemNum, int totalNum) {

                }
            });
            // The uploader calls send with its params JSON. The returned ReportResult carries
            // success and a message back to BCSUpload.
            BCSUpload.getInstance().uploadFiles(selectedMedia, new BCSUpload.ReportCallback() {
                @Override
                public BCSUpload.ReportResult send(JSONObject params) {
                    if (comment == null || commentEdit == null) {
                        dismissSendingDialog();
                        return new BCSUpload.ReportResult(false, null);
                    }

                    // The main comment author's suid goes into the request URL, or -1 when the
                    // comment has no user.
                    final int suid;
                    if (comment.getUser() == null) {
                        suid = -1;
                    } else {
                        suid = comment.getUser().getSuid();
                    }

                    try {
                        // Reply fields are added only for a different reply with a positive id.
                        // For example, with a target id of 57 and a main comment id of 12,
                        // reply_cmtid is 57; replying to the main comment sends only
                        // to_comment_id.
                        if (replyTarget != null && replyTarget.getId() > 0 && replyTarget.getId() != comment.getId()) {
                            params.put("reply_cmtid", replyTarget.getId());
                            if (replyTarget.getUser() != null && replyTarget.getUser().getSuid() > 0) {
                                params.put("reply_suid", replyTarget.getUser().getSuid());
                            }
                        }

                        params.put("to_comment_id", comment.getId());
                        params.put("text", commentEdit.getText().toString());
                    } catch (JSONException e) {
                        AppLog2.e(TAG7, "reportToServer: " + e.getMessage());
                    }

                    final HashMap<String, String> newParams = new HashMap<>();
                    // The whole JSON object is sent as the string value of a single "data" field.
                    newParams.put("data", params.toString());

                    final int finalCommentId = comment.getId();
                    // Anonymous classes and lambdas can capture only effectively final locals, so
                    // one-element arrays let the callbacks write the result that is returned
                    // below.
                    final boolean[] netSuccess = new boolean[1];
                    final String[] netResp = new String[1];
                    // The post is synchronous, so the callbacks below have run before this method
                    // returns. The result returned reflects whether the server accepted the comment.
                    DuoHttpRequestFactory.newStringRequest().syncJsonPost(NetworkApi.getComment(suid), newParams,
                            new RemoteListener<String>() {
                                @Override
                                public void onRemoteStart() {
                                }

                                @Override
                                public void onRemoteResult(String data) {
                                    SendCommentResponseData commentResponse;
                                    try {
                                        commentResponse = JSON.parseObject(data, SendCommentResponseData.class);
                                    } catch (Exception e) {
                                        commentResponse = null;
                                    }

                                    // A body that cannot be parsed counts as a failure with "发送失败"
                                    // (send failed).
                                    if (commentResponse == null) {
                                        netSuccess[0] = false;
                                        netResp[0] = "发送失败";
                                        dismissSendingDialog();
                                    } else {
                                        // A non-zero code is a refusal. The server's msg is
                                        // toasted when it is present and becomes the failure
                                        // message.
                                        if (commentResponse.getCode() != 0) {
                                            if (!TextUtils.isEmpty(commentResponse.getMsg())) {
                                                CustomToast.showInfoToast(commentResponse.getMsg());
                                            }

                                            netSuccess[0] = false;
                                            netResp[0] = commentResponse.getMsg();
                                            dismissSendingDialog();
                                        } else {
                                            netSuccess[0] = true;
                                            netResp[0] = "评论成功";

                                            final SendCommentResponseData.RetBean ret = commentResponse.getRet();
                                            // The list and the views must be changed on the main
                                            // thread, so all success work is posted there.
                                            CommonUtils.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Inserted at index 0 so the new reply appears first,
                                                    // on the main thread together with the view updates.
                                                    dataList.addData(0, buildCommentBean(ret));
                                                    dismissSendingDialog();
                                                    CustomToast.showToast("评论成功，正在审核");

                                                    HashMap<String, String> eventParam = new HashMap<>();
                                                    eventParam.put("click", "comment_success");
                                                    eventParam.put("id", "" + finalCommentId);
                                                    AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", eventParam);

                                                    if (adapter != null) {
                                                        // A full refresh is needed because inserting at
                                                        // index 0 shifts every row.
                                                        adapter.notifyDataSetChanged();
                                                    }

                                                    if (commentEdit != null) {
                                                        commentEdit.setText("");
                                                    }

                                                    CommonUtils.hideSoftInput(getActivity());
                                                    // The text, the keyboard and the media are cleared
                                                    // only after buildCommentBean has read them above.
                                                    if (selectedMedia != null && mediaAdapter != null) {
                                                        selectedMedia.clear();
                                                        mediaAdapter.notifyDataSetChanged();
                                                    }

                                                    // Index 0 is the reply just inserted. It travels
                                                    // with the main comment id and the type name.
                                                    EventBusHelper.post(new CommentNumEvent(finalCommentId, commentType.name(), dataList.getListData(0)));
                                                }
                                            });
                                        }
                                    }
                                }
                            }, error -> {
                                // A connection error fails the report with "服务器连接失败" (server
                                // connection failed) and closes the dialog.
                                netSuccess[0] = false;
                                netResp[0] = "服务器连接失败";
                                dismissSendingDialog();
                            });

                    // The post is synchronous, so the arrays already hold the callbacks' outcome
                    // at this point.
                    return new BCSUpload.ReportResult(netSuccess[0], netResp[0]);
                }
            });
        }
    }

    private class LookAtSourceListener implements PostDetailCommentAdapter.OnLookAtSourceListener {

        @Override
        public void onLookAtSource(int position) {
            // The loading dialog is shown first. Every response and error path below dismisses it
            // before doing anything else.
            showLoadingDialog();

            HashMap<String, String> param = new HashMap<>();
            param.put("click", "look_at_source");
            AnalyticsManager.Ins_Analytics.sendEvent("comment_detail_page", param);

            // For a post, the post is fetched by postId and opened in PostDetailActivity. A
            // missing or failed post toasts "原帖子不存在" (original post not found) or the server
            // message.
            if (commentType == CommentList.COMMENT_TYPE.POST) {
                //跳转到帖子
                DuoHttpRequestFactory.newStringRequest().asyncGet(NetworkApi.getResDetail(1, postId),
                        new RemoteListener<String>() {
                            @Override
                            public void onRemoteStart() {

                            }

                            @Override
                            public void onRemoteResult(String data) {
                                dismissLoadingDialog();
                                // The dialog is dismissed even when the fragment has been
                                // detached. Only the UI steps after this check are skipped.
                                if (getAct() == null) {
                                    return;
                                }
                                BaseResponse<PostBean> postData = PostResponseParser.getInstance().parseResponse(data);
                                if (postData == null) {
                                    CustomToast.showToast("原帖子不存在");
                                    return;
                                }

                                if (postData.isSuccess()) {
                                    PostDetailActivity.start(getAct(), postData.getData(), 999999986, CommentList.COMMENT_TYPE.POST);
                                } else {
                                    if (!TextUtils.isEmpty(postData.getMsg())) {
                                        CustomToast.showToast(postData.getMsg());
                                    } else {
                                        CustomToast.showInfoToast("原帖子不存在");
                                    }
                                }
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onError(HttpError error) {
                                dismissLoadingDialog();
                                CustomToast.showToast("打开页面失败");
                            }
                        });
            } else if (commentType == CommentList.COMMENT_TYPE.COMMENT) {
                //跳转到父级评论
                DuoHttpRequestFactory.newStringRequest().asyncGet(NetworkApi.getResDetail(4, postId),
                        new RemoteListener<String>() {
                            @Override
                            public void onRemoteStart() {
                            }

                            @Override
                            public void onRemoteResult(String data) {
                                dismissLoadingDialog();
                                if (getAct() == null) {
                                    return;
                                }
                                BaseResponse<CommentBean> commentBean = CommentParser.getInstance().parseResponse(data);
                                if (commentBean == null) {
                                    CustomToast.showToast("打开页面失败");
                                    return;
                                }

                                if (commentBean.isSuccess()) {
                                    openCommentDetail(commentBean.getData());
                                } else {
                                    if (!TextUtils.isEmpty(commentBean.getMsg())) {
                                        CustomToast.showToast(commentBean.getMsg());
                                    } else {
                                        CustomToast.showToast("打开页面失败");
                                    }
                                }
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onError(HttpError error) {
                                dismissLoadingDialog();
                                CustomToast.showToast("打开页面失败");
                            }
                        });
            }
        }
    }

    /**
     * Lazily created and not cancelable by back or an outside tap. It is shown only when hidden,
     * so repeated calls do not stack dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getAct());
            loadingDialog.setMessage("正在获取资源，请稍后...");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Same pattern as the loading dialog. onProgress rewrites its message while an upload runs.
     */
    private void showSendingDialog() {
        if (sendingDialog == null) {
            sendingDialog = new ProgressDialog(getAct());
            sendingDialog.setMessage("正在发送...");
            sendingDialog.setCancelable(false);
            sendingDialog.setCanceledOnTouchOutside(false);
        }
        if (!sendingDialog.isShowing()) {
            sendingDialog.show();
        }
    }

    /**
     * Uses the first non-null target, checked in the order post, video, pic, comment. Its id is
     * parsed with a default of 0, for example "315" gives 315 and "abc" gives 0. When there is no
     * target, the id is -1 and the type is null. The parent screen is opened with lookAtSource set
     * to true.
     */
    private void openCommentDetail(CommentBean commentData) {
        int id = -1;
        int suid = -1;
        CommentList.COMMENT_TYPE commentType = null;

        CommentToData to_post = commentData.getTo_post();
        if (to_post != null) {
            id = StringUtils.toInt(commentData.getTo_post().getTo_post_id(), 0);
            if (commentData.getTo_post().getUser() != null) {
                suid = commentData.getTo_post().getUser().getSuid();
            }
            commentType = CommentList.COMMENT_TYPE.POST;
        } else if (commentData.getTo_video() != null) {
            id = StringUtils.toInt(commentData.getTo_video().getTo_video_id(), 0);
            if (commentData.getTo_video().getUser() != null) {
                suid = commentData.getTo_video().getUser().getSuid();
            }
            commentType = CommentList.COMMENT_TYPE.VIDEO;
        } else if (commentData.getTo_pic() != null) {
            id = StringUtils.toInt(commentData.getTo_pic().getTo_pic_id(), 0);
            if (commentData.getTo_pic().getUser() != null) {
                suid = commentData.getTo_pic().getUser().getSuid();
            }
            commentType = CommentList.COMMENT_TYPE.PIC;
        } else if (commentData.getTo_comment() != null) {
            id = StringUtils.toInt(commentData.getTo_comment().getTo_comment_id(), 0);
            if (commentData.getTo_comment().getUser() != null) {
                suid = commentData.getTo_comment().getUser().getSuid();
            }
            commentType = CommentList.COMMENT_TYPE.COMMENT;
        }

        CommentDetailActivity.start(getAct(), listId, commentType, id, suid, commentData, true);
    }

    /**
     * Builds the fragment with its arguments in a Bundle. The comment is stored as a Parcelable
     * and commentType as its name(), matching how createDataList reads them back.
     */
    public static CommentDetailFragment newInstance(int listId, CommentList.COMMENT_TYPE commentType, int postId, int postSuid,
                                                    CommentBean comment, boolean lookAtSource) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_COMMENT_DATA, comment);
        bundle.putInt(KEY_POST_ID, postId);
        bundle.putInt(KEY_POST_SUID, postSuid);
        bundle.putString(KEY_COMMENT_TYPE, commentType.name());
        bundle.putInt(KEY_LIST_ID, listId);
        bundle.putBoolean(KEY_LOOK_AT_SOURCE, lookAtSource);
        CommentDetailFragment commentDetailFragment = new CommentDetailFragment();
        commentDetailFragment.setArguments(bundle);
        return commentDetailFragment;
    }
}
